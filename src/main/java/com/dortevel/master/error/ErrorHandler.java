/*
 * Shows error dialogs and reacts to failed requests by changing the bottom bar and container held
 * in AppState. showErrorDialog builds an alert on the UI thread, hides both views, and when OK is
 * pressed goes back if the current screen has no components. handleError treats codes 0, 1, 2 and
 * 4 alike and passes the request's screen id to refreshErrorScreen, while other codes are only
 * logged.
 */
package com.dortevel.master.error;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.AppSettings;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.common.RequestInfo;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.global.AppState;

public class ErrorHandler implements FWConstants {

    final String errorTag = "framework_error_handler";
    private static ErrorHandler instance = null;

    public ErrorHandler() {

    }

    /**
     * Creates the shared instance on the first call and returns that same one afterward.
     */
    public static ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
            return instance;
        }
        return instance;
    }

    public void showErrorDialog(final String title, final String message, final int iconId) {
        // Does nothing when no main activity is set; an exception thrown while building or posting
        // the dialog is printed instead of propagated.
        if (AppState.getInstance().mainActivity != null) {

            try {

                AppState.getInstance().mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog dialog = new AlertDialog.Builder(AppState.getInstance().mainActivity).create();
                        dialog.setTitle(title);
                        dialog.setMessage(message);
                        dialog.setIcon(AppState.getInstance().context.getResources().getDrawable(iconId));
                        dialog.setButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog2, int which) {
                                dialog.cancel();

                                // After OK, a current screen whose component list is null or empty
                                // is left through the back action.
                                if(AppState.getInstance().screenController.currentScreen.componentList==null || AppState.getInstance().screenController.currentScreen.componentList.size()==0)
                                    AppState.getInstance().mainActivity.onBackPressed();

                            }
                        });
                        dialog.show();

                        // Both views are hidden as soon as the dialog is shown, before the user
                        // answers it.
                        AppState.getInstance().containerLayout.setVisibility(View.GONE);
                        AppState.getInstance().bottomBar.setVisibility(View.GONE);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void handleError(byte errorCode, RequestInfo reqInfo, byte requestType) {
        Log.i(errorTag, "Error");
        // Code 3 and any other value match no case, so they produce only the log entry above.
        switch (errorCode) {
            case 0:
            case 1:
            case 2:
            case 4:
                Log.e("RETRY", "SHow retry");
                refreshErrorScreen(reqInfo.screenId);
                break;
        }
    }


    /**
     * For a non-splash screen, this acts only when the failed request's screen id matches the
     * current screen; the splash screen always acts and also hides the container. In both branches
     * showBottomBar is called first, and the bottom bar is then set to GONE, so the bar ends
     * hidden.
     */
    private void refreshErrorScreen(int screenId) {
        AppSettings screenFragment = AppState.getInstance().screenController.currentScreen;
        // special handling for splash screen
        if (!(screenFragment instanceof ScreenFragmentSplash)) {
            if (screenFragment.screenId == screenId) {
                AppUtils.showBottomBar();
                AppState.getInstance().bottomBar.setVisibility(View.GONE);
            }
        } else {
            AppUtils.showBottomBar();
            AppState.getInstance().bottomBar.setVisibility(View.GONE);
            if (AppState.getInstance().screenController.currentScreen instanceof ScreenFragmentSplash)
                AppState.getInstance().containerLayout.setVisibility(View.GONE);
        }
    }
}
