/*
 * Runs the splash screen and chooses where the app goes next from stored preferences. On a fresh
 * start, onCreateView creates the theme and posts a timer that sets splashTimeOut and calls
 * launchFrameWorkFragments; onResume and updateView call that method too. Before the timer fires
 * it only runs recursiveLoop. recursiveLoop registers the device or requests launch data when
 * online; offline, it shows the bottom bar and, without login JSON, an error dialog. After the
 * timer, routing goes to the invalid-app, home, retail or login screen, or back to recursiveLoop.
 * onDestroyView cancels the pending timer.
 */
package com.dortevel.master.fragment.screen;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.ui.fragment.RetailLaunchScreen;

import com.eureka.my.jiet.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.EmptyStateFragment;
import com.dortevel.master.decoration.ThemeStyle;
import com.dortevel.master.error.ErrorHandler;
import com.dortevel.master.global.AppState;

public class ScreenFragmentSplash extends EmptyStateFragment{

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Delay in milliseconds before the splash timer lets navigation proceed.
     */
    private static int SPLASH_TIME_OUT = 3000;
    View rootView;
    public int retryCount;
    boolean splashTimeOut = false;
    private Handler splashHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When restored from saved state nothing is inflated and no timer is posted, so
        // splashTimeOut stays false.
        if (savedInstanceState == null) {
            rootView = inflater.inflate(R.layout.fragment_splash, container, false);


            AppState.getInstance().themeStyle = new ThemeStyle();

            splashHandler = new Handler();
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashTimeOut = true;
                    launchFrameWorkFragments();
                }
            }, SPLASH_TIME_OUT);
        }

        return rootView;
    }


    public void recursiveLoop() {

        if (!AppState.getInstance().appPreferences.getLoginJson().isEmpty()) {
            // With login JSON stored, the theme is rebuilt once launch data exists or login is
            // enabled; only when neither holds is launch data requested, or, offline, the bottom
            // bar shown.
            if (AppState.getInstance().appPreferences.isLaunchData() || AppState.getInstance().appPreferences.getLoginEnabled() != 0) {
                AppState.getInstance().themeStyle = new ThemeStyle();
            } else {
                if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
                    AppState.getInstance().requestManager.sendLaunchData();
                } else {
                    AppUtils.showBottomBar();
                }
            }
        } else {
            if (AppUtils.isNetworkConnected(AppState.getInstance().context)) {
                AppState.getInstance().requestManager.registerDevice();
            } else {
                // Offline with no login JSON, the toolbar, its padding, the bottom bar and the
                // content container are hidden, leaving only the error dialog.
                AppState.getInstance().mainActivity.findViewById(R.id.toolbar).setVisibility(View.GONE);
                AppState.getInstance().mainActivity.findViewById(R.id.actionBarPadding).setVisibility(View.GONE);
                AppUtils.showBottomBar();
                AppState.getInstance().bottomBar.setVisibility(View.GONE);
                AppState.getInstance().containerLayout.setVisibility(View.GONE);


                try {


                    // Resources come from the activity, so the dialog is shown even when the
                    // fragment is not attached.
                    ErrorHandler.getInstance().showErrorDialog(AppState.getInstance().mainActivity.getResources().getString(R.string.faliure), AppState.getInstance().mainActivity.getResources().getString(R.string.un_network), R.drawable.server_error);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        // Lets updates from elsewhere rerun the routing; before the timer it only repeats
        // recursiveLoop.
        launchFrameWorkFragments();

    }

    /**
     * The empty body means the superclass's onViewCreated is not run for this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        if (splashHandler != null) {
            // Removing the pending runnable stops the timer from navigating after the view is
            // gone.
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    public void launchFrameWorkFragments(){
        // Branches are tried in order: invalid app, launch data without login, login without
        // launch data, else retry. For example, isLaunchData true with loginEnabled 1 matches
        // neither middle branch, so the container is shown and recursiveLoop runs.
        if (splashTimeOut) {
            if (!AppState.getInstance().appPreferences.isAppValid()) {
                FragmentManager fragmentManager = AppState.getInstance().mainActivity.getFragmentManager();
                // commitAllowingStateLoss lets the replacement proceed even after the activity has
                // saved its state, at the cost of the transaction being lost on restore.
                fragmentManager.beginTransaction().replace(R.id.content_frame, new Screen_App_Invalid()).commitAllowingStateLoss();
            } else if (AppState.getInstance().appPreferences.isLaunchData() && AppState.getInstance().appPreferences.getLoginEnabled() == 0) {
                AppState.getInstance().mainActivity.setupNavigationDrawer();

                try {
                    // The catch lets routing continue when setting the ad unit id fails with
                    // IllegalStateException.
                    AppState.getInstance().mainActivity.adView.setAdUnitId(AppState.getInstance().appPreferences.getAdMobUnitId());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Launch type 1 opens home; 2 or 3 stores the mode as a string and shows
                // RetailLaunchScreen. Other values stop after the drawer setup.
                if (AppState.getInstance().appPreferences.getPrimaryAppType() == 1) {

                    AppState.getInstance().screenController.restoreLastScreen();

                } else if(AppState.getInstance().appPreferences.getPrimaryAppType() == 2 || AppState.getInstance().appPreferences.getPrimaryAppType() == 3) {

                    if (AppState.getInstance().appPreferences.getPrimaryAppType() == 2)
                        AppState.getInstance().appPreferences.setRetailAppType("2");
                    else
                        AppState.getInstance().appPreferences.setRetailAppType("3");

                    AppState.getInstance().mainActivity.navigateToFragment(new RetailLaunchScreen());
                }


            } else if (!AppState.getInstance().appPreferences.isLaunchData() && AppState.getInstance().appPreferences.getLoginEnabled() == 1) {
                // The Login_Fragment singleton gets its logout call, current-fragment slot and
                // flag before it replaces the content; any failure is printed and the splash stays
                // in place.
                try {
                    Login_Fragment.getInstance().logoutFromFacebook();
                    AppState.getInstance().currentFragment = Login_Fragment.getInstance();
                    Login_Fragment.getInstance().flag = 2;

                    AppState.getInstance().mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, Login_Fragment.getInstance()).commitAllowingStateLoss();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppState.getInstance().containerLayout.setVisibility(View.VISIBLE);
                recursiveLoop();
            }
        }else{
            recursiveLoop();
        }
    }

    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the Play services resolution
        // dialog with PLAY_SERVICES_RESOLUTION_REQUEST as request code; an unrecoverable one
        // finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppState.getInstance().mainActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, AppState.getInstance().mainActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Push Alert Token", "This device is not supported.");
                AppState.getInstance().mainActivity.finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns routing, so coming back after the timer continues navigation; before
        // it, only recursiveLoop runs again.
        launchFrameWorkFragments();
    }
}
