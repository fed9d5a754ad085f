/*
 * Holds a full-screen loading indicator with a message that other code shows and hides. The views
 * are found in onCreateView. Both public methods check for null, so calls made before the view
 * exists do nothing instead of throwing.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;

public class Screen_Loader extends Fragment {

    private TextView textMsg;
    private ProgressBar progressBar;
    private RelativeLayout loaderLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.loader, container, false);
        loaderLayout = (RelativeLayout) v.findViewById(R.id.global_progress_bar_for_app);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        textMsg = (TextView) v.findViewById(R.id.msgBox);
        return v;
    }

    public void showLoader(String msg) {
        // A null, empty or whitespace-only message leaves the loader as it is; "  Saving " is
        // shown as "Saving".
        if (msg != null && msg.trim().length() > 0) {
            if (loaderLayout != null) loaderLayout.setVisibility(View.VISIBLE);
            if (textMsg != null) {
                textMsg.setText(msg.trim());
            }
        }
    }

    public void dismissLoader() {
        // Only once the views have been found does this hide the loader and clear its message, so
        // a later show starts with no leftover text.
        if (progressBar != null) {
            loaderLayout.setVisibility(View.GONE);
            if (textMsg != null) {
                textMsg.setText("");
            }
        }
    }
}
