/*
 * Blocks the app with a single screen that offers one request button. On creation it hides the
 * main activity's toolbar and action bar padding and locks the navigation drawer closed, so the
 * user cannot navigate away. The button opens a dialog that cannot be cancelled. Its OK button
 * clears all database tables and stored preferences, then finishes the activity.
 */
package com.dortevel.master.fragment.screen;

import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.global.AppState;

public class Screen_App_Invalid extends AppSettings {

    View rootView;
    Button btn_publish;
    TextView textView;

    AppCompatDialog appCompatDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_invalid_screen, container, false);
        textView = (TextView) rootView.findViewById(R.id.text);
        btn_publish = (Button) rootView.findViewById(R.id.request);

        AppState.getInstance().mainActivity.toolbar.setVisibility(View.GONE);
        AppState.getInstance().mainActivity.findViewById(R.id.actionBarPadding).setVisibility(View.GONE);


        // Not every layout of the main activity has a drawer, so the lock is applied only when one
        // exists.
        if (AppState.getInstance().mainActivity.drawerLayout != null)
            AppState.getInstance().mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        btn_publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setMessage("Your request has been sent to the publisher. Thank you for using our app");
                // Without cancellation the dialog can only be closed through its OK button, which
                // runs the cleanup.
                builder.setCancelable(false);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            DbQueryHelper dbHelper = new DbQueryHelper(AppState.getInstance().context);
                            try {
                                // An SQLException from either clear call is only logged; the
                                // activity is still finished afterwards, so a partial clear is
                                // possible.
                                dbHelper.clearAllTables();
                                dbHelper.clearPreferences();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            getActivity().finish();
                        } catch (Exception e) {

                        }
                    }
                });

                appCompatDialog = builder.create();
                appCompatDialog.show();


            }
        });

        return rootView;
    }

}
