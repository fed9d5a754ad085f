/*
 * Routes server API responses, by their request tag, to storage, preferences and the screen
 * controller. handleResponse checks for a body and tag and unwraps the nested response object. It
 * stops early with an invalid-app screen when app_valid is present and not true. On a success
 * result it maps the tag to a numeric code with getRequestCode. Per code it saves launch or screen
 * data, records registration settings, flags dirty screens, or forwards a Message carrying the
 * RequestInfo to the ScreenController; other results show an error dialog for most tags.
 * updateComponentView separately hands component-data bodies to the ComponentData stored on the
 * request's view.
 */
package com.dortevel.master.callbacks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.eureka.my.jiet.R;
import com.dortevel.master.calendar.LaunchDataStore;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.RequestInfo;
import com.dortevel.master.controller.ScreenController;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.db.Contract;
import com.dortevel.master.error.ErrorHandler;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_App_Invalid;
import com.dortevel.master.global.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseHandler implements FWConstants{

    /**
     * Lazily created singleton; getInstance builds it from whatever the static appContext holds at
     * that moment.
     */
    private static ServerResponseHandler instance;
    /**
     * Static, so every constructor call replaces the context shared by all instances.
     */
    private static Context appContext;

    /**
     * Keys read at the top level of the register response (login_enable, login_details) and from
     * its nested register object (EncryptoAuth, app_type).
     */
    private static String loginEnableKey = "login_enable";
    private static String loginDetailsKey = "login_details";
    private static String encryptoAuthKey = "EncryptoAuth";
    private static String appTypeKey = "app_type";
    
    /**
     * constructor of Server Handler
     * @param context
     */
    public ServerResponseHandler(Context context) {
        // Only sets the shared static context that getInstance later uses; constructing directly
        // does not register the singleton.
        appContext = context;
    }

    /**
     * Returns the single handler, creating it on first call with the current appContext, which is
     * still null if no constructor has run yet.
     */
    public static ServerResponseHandler getInstance(){

        if(instance == null){
            instance = new ServerResponseHandler(appContext);
            return instance;
        }
        else{
            return instance;
        }

    }


    /**
     * Handles a server response according to its request tag.
     * @param context
     * @param requestInfo
     */
    public synchronized void handleResponse(Context context, final RequestInfo requestInfo){
        JSONObject response = null;
        JSONArray dirtyScreenArray;
        boolean reloadAll = false;
        String result = null;
        // The whole body; the status fields live in its nested response object.
        final JSONObject resObj = requestInfo.jsonBody;
        String tag = requestInfo.tag;
        String appValid="";
        Message msg;
        String reqAction = requestInfo.action;
        Log.e("=REQUEST", "requestTag ================================================== " + tag);
        Log.e("=RESPONSE", "====================================================\n" + resObj);

        // With a null body or tag, only an error dialog is posted on the UI thread and nothing
        // else runs.
        if(resObj==null || tag==null) {
            AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandler.getInstance().showErrorDialog("Alert", "Api returned null data.", R.drawable.server_error);
                }
            });
            return;
        }

        // A body without a response object is dropped after the stack trace is printed, with no
        // dialog.
        try {
            response = resObj.getJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        result = response.optString("result");
        appValid= response.optString("app_valid");
        // A missing or "null" app_valid counts as valid
        boolean validApp = true;
        // Any other value counts as valid only if it equals "true" ignoring case, so "false" or
        // "0" both mark the app invalid.
        if(!appValid.equals("") && !appValid.equals("null")){
            validApp = appValid.equalsIgnoreCase("true");
        }

        if(!validApp){
            try {
                //application is in-valid
                Log.e("APP_INVALID","............");
                // The fragment swap and container hiding must run on the UI thread;
                // commitAllowingStateLoss lets the swap go ahead even after the activity has saved
                // its state.
                AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppState.getInstance().mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new Screen_App_Invalid()).commitAllowingStateLoss();
                        AppState.getInstance().containerLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // No tag-specific handling happens for an invalid app.
            return;
        }

        // Only "success" in any case takes this branch; every other result, including an empty
        // one, goes to the error branch.
        if(result.equalsIgnoreCase("success")){
            // A pooled Message carries the RequestInfo as obj; each case sets what before handing
            // it to the controller through a direct handleMessage call.
            msg = Message.obtain();
            msg.obj = requestInfo;
            switch (getRequestCode(tag)) {

                case 1:
                    //handler for default screen data
                    try {
                         // Launch data: the full body is stored and the launch-data preference is
                         // set, and a fresh ThemeStyle is created before the controller handles
                         // the screen update.
                         new LaunchDataStore(context).saveLaunchData(resObj);
                         AppState.getInstance().appPreferences.setLaunchData(true);
                         ScreenController dataController = AppState.getInstance().screenController;
                         msg.what = ScreenController_Messages.SCREEN_DATA_UPDATE.ordinal();
                         AppState.getInstance().themeStyle = new ThemeStyle();

                         dataController.handleMessage(msg);
                     }catch (Exception ex){
                         ex.printStackTrace();
                     }

                    break;
                case 2:
                    //handler for screen data
                    try {
                        // Only the screen_data sub-object is stored; any failure here hides the
                        // container and bottom bar on the UI thread.
                        new LaunchDataStore(context).saveScreenUpdate(resObj.optJSONObject("screen_data"));
                        ScreenController dataController = AppState.getInstance().screenController;
                        msg.what = ScreenController_Messages.SCREEN_DATA_UPDATE.ordinal();
                        dataController.handleMessage(msg);
                    }catch (Exception ex){
                        AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppState.getInstance().containerLayout.setVisibility(View.GONE);
                                AppState.getInstance().bottomBar.setVisibility(View.GONE);
                            }
                        });

                        ex.printStackTrace();
                    }

                    break;
                case 4:
                    try {
                        ScreenController dataController = AppState.getInstance().screenController;
                        // Component data is only forwarded, tagged COMPONENT_DATA_UPDATE, with the
                        // RequestInfo attached.
                        msg.what = ScreenController_Messages.COMPONENT_DATA_UPDATE.ordinal();
                        dataController.handleMessage(msg);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                case 5:

                    //handler for register device data
                    try {
                        // The register object is read first with getJSONObject, so a body without
                        // it skips every preference update below through the JSONException catch.
                        JSONObject registerJson = resObj.getJSONObject("register");
                        msg.what = ScreenController_Messages.SCREEN_DATA_UPDATE.ordinal();
                        AppState.getInstance().appPreferences.setLoginEnabled(resObj.optInt(loginEnableKey));
                        // Login details are stored with optString, which is empty when the key is
                        // absent. When login is enabled (1), they are stored again with getString,
                        // which throws if the key is missing and skips the rest of registration.
                        AppState.getInstance().appPreferences.setLoginJson(resObj.optString(loginDetailsKey));
                        if (AppState.getInstance().appPreferences.getLoginEnabled() == 1 ){
                            AppState.getInstance().appPreferences.setLoginJson(resObj.getString(loginDetailsKey));
                        }

                            // Auth token and app type come from the nested register object; either
                            // one missing also ends the case through the catch.
                            AppState.getInstance().appPreferences.setAuthToken(registerJson.getString(encryptoAuthKey));
                            AppState.getInstance().appPreferences.setAppType(registerJson.getString(appTypeKey));
                            try {
                                // The installed version code is saved, and the push token is sent
                                // unless it is already marked as sent for this version. Case 22
                                // sets that mark once the server accepts the token.
                                int appVersionCode = AppState.getInstance().mainActivity.getPackageManager().getPackageInfo(AppState.getInstance().mainActivity.getPackageName(), 0).versionCode;
                                AppState.getInstance().appPreferences.setVersionCode(appVersionCode);
                                if(!AppState.getInstance().appPreferences.isPushSendToServer(AppState.getInstance().appPreferences.getVersionCode() + "")){
                                    AppState.getInstance().requestManager.sendPushToken(AppState.getInstance().appPreferences.getPushToken());
                            }
                                Log.e("VERSION CODE",appVersionCode+"");

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The controller is notified even when the package lookup failed,
                            // because that exception is caught just above.
                            AppState.getInstance().screenController.handleMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 6:
                    try {

                        Log.e("DIRTY=", resObj.toString());
                        // Clears the shared ready flag before any screen row is flagged; a missing
                        // dirty_screen array throws and is caught below with the flag still
                        // cleared.
                        AppState.getInstance().ready =false;

                        dirtyScreenArray = resObj.getJSONArray("dirty_screen");
                        if (dirtyScreenArray != null) {

                            // Each entry flags its screen row as dirty with the server's time;
                            // e.g. {screen_id: 12, server_time: t} updates row 12 with dirty_flag
                            // 1 and time_stamp t.
                            for (int i = 0; i < dirtyScreenArray.length(); i++) {
                                JSONObject dirtyItemObject = dirtyScreenArray.getJSONObject(i);
                                int screenId = dirtyItemObject.getInt("screen_id");
                                String dirtyTime = dirtyItemObject.getString("server_time");
                                // A screen_id of -4 requests a full reload, which happens only
                                // after every row in the array has been updated.
                                if(screenId == -4)
                                    reloadAll = true;
                                ContentValues values = new ContentValues();
                                values.put("dirty_flag", 1);
                                values.put("time_stamp", dirtyTime);
                                AppState.getInstance().mainActivity.getContentResolver().update(Contract.Screen.getUriForScreen(screenId), values, null, null);
                            }
                        }

                        // A full reload clears the launch-data preference, then finishes the
                        // activity and restarts it with its original intent.
                        if(reloadAll){
                            AppState.getInstance().appPreferences.setLaunchData(false);
                            Intent intent = AppState.getInstance().mainActivity.getIntent();
                            AppState.getInstance().mainActivity.finish();
                            AppState.getInstance().mainActivity.startActivity(intent);

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case 7:
                    //handler for search recent data
                    try {
                        msg.what = ScreenController_Messages.SEARCH_DATA_UPDATE.ordinal();
                        AppState.getInstance().screenController.handleMessage(msg);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;

                case 20:
                    //handler for search filter data
                    try {
                        msg.what = ScreenController_Messages.SEARCH_DATA_FILTER_UPDATE.ordinal();
                        AppState.getInstance().screenController.handleMessage(msg);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;

                // User-list responses, like codes 3 and 10 to 18 that have no case, need no action
                // on success.
                case 21:
                    break;

                case 8:
                    msg.what = ScreenController_Messages.REPORT_ABUSE_RESULT.ordinal();
                    AppState.getInstance().screenController.handleMessage(msg);
                    break;
                case 22:
                    // Records that the push token was delivered for the saved version code, which
                    // case 5 checks before sending again.
                    AppState.getInstance().appPreferences.setPushSendToServer(AppState.getInstance().appPreferences.getVersionCode() + "");
                    break;
                case 19:
                    // Dynamic form results reach the controller only while a current screen is
                    // set; arg1 is 1 here and 0 in the failure branch.
                    if(AppState.getInstance().screenController.currentScreen != null) {
                        try {
                            msg.what = ScreenController_Messages.DYNAMIC_FORMRESULT.ordinal();
                            msg.arg1=1;
                            AppState.getInstance().screenController.handleMessage(msg);
                        }catch(Exception ex){

                        }
                    }
                    break;
                default:
                    break;
            }

        }else{
            msg = Message.obtain();
            msg.obj = requestInfo;
            // The server's msg field is the text shown in any error dialog below.
            final String errorMsg = response.optString("msg");
            ErrorHandler errorHandler = ErrorHandler.getInstance();
            switch (getRequestCode(tag)) {

                // Launch failures show the same dialog as the default case.
                case 1:
                    boolean splash = AppState.getInstance().screenController.currentScreen instanceof ScreenFragmentSplash;
                    errorHandler.showErrorDialog("failure", errorMsg, R.drawable.server_error);
                    break;
                // A failed dirty request shows no dialog.
                case 6:
                    String dirtyMsg = errorMsg + "\nDirty call returned nothing";
                    break;
                case 19:
                    if(AppState.getInstance().screenController.currentScreen != null) {
                        try {
                            msg.what = ScreenController_Messages.DYNAMIC_FORMRESULT.ordinal();
                            msg.arg1=0;
                            AppState.getInstance().screenController.handleMessage(msg);
                        }catch(Exception ex){

                        }
                    }
                    break;
                // Every other tag, including unknown ones mapped to 0, shows the server message in
                // an error dialog.
                default:

                    errorHandler.showErrorDialog("failure",errorMsg,R.drawable.server_error);


                    break;
            }
        }
    }

    /**
     * this method returns code of selected method
     * @param requestTag
     * @return
     */
    public int getRequestCode(String requestTag) {

        // Tags are matched case-insensitively, in order; a null tag would throw here, which is why
        // handleResponse rejects it first.
        if(requestTag.equalsIgnoreCase("screen_data")) {

            return 2;
        }
        if(requestTag.equalsIgnoreCase("component_data")) {

            return 4;
        }
        if(requestTag.equalsIgnoreCase("launch_data_tag")) {

            return 1;
        }
        if(requestTag.equalsIgnoreCase("facebook_feed_data_tag")) {

            return 3;
        }

        if(requestTag.equalsIgnoreCase("register_data_tag")) {

            return 5;
        }
        if(requestTag.equalsIgnoreCase("dirty_request")) {

            return 6;
        }
        if(requestTag.equalsIgnoreCase("search_data")) {

            return 7;
        }
        if(requestTag.equalsIgnoreCase("search_filter_data")) {

            return 20;
        }
        if(requestTag.equalsIgnoreCase("user_list_tag")) {

            return 21;
        }
        if(requestTag.equalsIgnoreCase("report_tag")) {

            return 8;
        }
        if(requestTag.equalsIgnoreCase("feedback_tag")) {

            return 10;
        }
        if(requestTag.equalsIgnoreCase("signup_tag")) {

            return 11;
        }
        if(requestTag.equalsIgnoreCase("contactus_tag")) {

            return 12;
        }
        if(requestTag.equalsIgnoreCase("login_tag")) {

            return 13;
        }
        if(requestTag.equalsIgnoreCase("reverify_id")) {

            return 14;
        }
        if(requestTag.equalsIgnoreCase("forgot_pass")) {

            return 15;
        }
        if(requestTag.equalsIgnoreCase("login_applogo")) {

            return 16;
        }
        if(requestTag.equalsIgnoreCase("verify_signup")) {

            return 17;
        }
        if(requestTag.equalsIgnoreCase("reset_password")) {

            return 18;
        }
        if(requestTag.equalsIgnoreCase("pushToken")) {

            return 22;
        }
        if(requestTag.equalsIgnoreCase("dynamic_form")) {

            return 19;
        }


        // Unknown tags return 0, which no case in either switch handles.
        return 0;
    }



    // Passes component data responses on to the component view stored in the request's view tag.
    public synchronized void updateComponentView(Context context, final RequestInfo requestInfo) {
        JSONObject resObj = requestInfo.jsonBody;
        String tag = requestInfo.tag;
        String reqAction = requestInfo.action;

        // Only component_data responses are acted on here; every other tag is ignored.
        switch (getRequestCode(tag)) {
            case 4:
                // The view's tag must hold a ComponentData, which receives the view and the body
                // as JSON text.
                ComponentData componentData = (ComponentData) requestInfo.view.getTag();
                componentData.upDateView(requestInfo.view, resObj.toString());
                break;

            default:
                break;
        }

    }

}
