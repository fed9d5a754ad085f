package com.dortevel.master.fragment.screen;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.widget.CommonMergeFragment;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.adapter.SettingsAdapter;
import com.dortevel.master.bean.SettingItem;
import com.dortevel.master.bean.Settings;
import com.dortevel.master.db.Contract;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends CommonMergeFragment implements AppRequest{


    /**
     * Marks the logout entry; it is compared with each item's type string after that string is
     * parsed as an integer.
     */
    private static final int LOGOUT_VIEW_TYPE = 2;

    private RecyclerView settingRecyclerView;

    private TextView copyrightTextView;
    private SettingsAdapter settingAdapter;
    private List<SettingItem> settingItemList;
    View rootView;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings_view, container, false);
        // screen_title is inherited; onResume passes it to the activity's action bar.
        screen_title = "Settings";


        settingRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        settingRecyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(AppState.getInstance().mainActivity, R.drawable.setting_divider), false, false));
        // Tells RecyclerView that item changes never resize the view itself, so it can skip a full
        // relayout.
        settingRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(AppState.getInstance().mainActivity);
        settingRecyclerView.setLayoutManager(layoutManager);

        copyrightTextView = (TextView) rootView.findViewById(R.id.copyrightTextView);

        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.getInstance().mainActivity);
        builder.setTitle(getResources().getString(R.string.pls_wait));
        builder.setMessage(getResources().getString(R.string.fetch_data));
        builder.setCancelable(false);
        // The dialog is built once and reused for every request. onRequestStarted only shows an
        // existing dialog, so it must be created before the request below is issued.
        appCompatDialog = builder.create();

        setCopyRightText();

        ApiRequests.getInstance().getSettingList(AppState.getInstance().mainActivity, this, Constants.RequestParam.SETTING_DEATILS);

        return rootView;
    }

    /**
     * Sets the text only when the running package name equals the wizard_package_name resource;
     * otherwise the view keeps its layout text. The year comes from the device clock at the time
     * the view is created.
     */
    private void setCopyRightText() {

        if (getActivity().getPackageName().equals(getString(R.string.wizard_package_name))) {

            String copyRText = getString(R.string.wizard_name) + "\n" +
                    "version: 1.0.1\n" +
                    "Copyright @" + getString(R.string.wizard_company)
                    + " " + Calendar.getInstance().get(Calendar.YEAR);
            copyrightTextView.setText(copyRText);
        }
    }

    /**
     * Any exception in parsing or building is caught and printed, and the RecyclerView then keeps
     * whatever adapter it had before.
     */
    private void createList(JSONObject jsonObject){
        try {

            Gson gson = new Gson();

            Settings setting = gson.fromJson(jsonObject.toString(), Settings.class);

            ArrayList<SettingItem> list = setting.getItems();

            // hide the logout entry when no user id is stored
            for (int i = 0; i < list.size(); i++) {

                // A non-numeric type makes parseInt throw; the catch below absorbs it and no
                // adapter is set.
                if (Integer.parseInt(list.get(i).getType()) == LOGOUT_VIEW_TYPE) {

                    if (AppState.getInstance().appPreferences.getUserId().isEmpty()) {
                        list.remove(i);
                    }
                }

            }

            // Only the row count of the form history provider is used; just the id column is
            // requested.
            Cursor countSubQandAns = AppState.getInstance().context.getContentResolver().query(Contract.FormHistory.contentUri, new String[]{"id"}, null, null, null);

            if (countSubQandAns != null && countSubQandAns.getCount() > 0) {

                // With at least one history row, a Form History entry of type 7 is appended after
                // all server items.
                list.add(new SettingItem(7, "Form History", null, "0", "", "false"));
            }

            // The cursor is closed whether or not it had rows.
            if (countSubQandAns != null) {
                countSubQandAns.close();
            }


            // A new adapter is created on each call, so a refresh replaces the list rather than
            // merging into it.
            settingAdapter = new SettingsAdapter(list, AppState.getInstance().mainActivity);
            settingRecyclerView.setAdapter(settingAdapter);

            settingAdapter.notifyDataSetChanged();



        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private AppCompatDialog appCompatDialog;

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam code) {

        // The isShowing check keeps a second request from showing the same dialog twice.
        if(appCompatDialog!=null && !appCompatDialog.isShowing()){

            appCompatDialog.show();
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam code) {

        if(appCompatDialog!=null && appCompatDialog.isShowing()){

            appCompatDialog.dismiss();
        }

        try {

            // Expects a top-level "response" object holding "result"; a missing key throws
            // JSONException and leaves the list unchanged.
            JSONObject jsonObject=baseTask.getJsonResponse().getJSONObject("response");

            String result=jsonObject.getString("result");

            if(result.equalsIgnoreCase("success")) {

                // "Settings" is read from the top level of the response, beside "response", not
                // from inside it.
                jsonObject=baseTask.getJsonResponse().getJSONObject("Settings");
                createList(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam code) {

        if(appCompatDialog!=null && appCompatDialog.isShowing()){

            appCompatDialog.dismiss();
        }
    }

    @Override
    public void onResume() {

        // The title is set on every resume, so it is restored when the user returns from another
        // screen.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
        super.onResume();
    }

    @Override
    public void refreshView() {

        ApiRequests.getInstance().getSettingList(AppState.getInstance().mainActivity, this, Constants.RequestParam.SETTING_DEATILS);

        super.refreshView();
    }
}
