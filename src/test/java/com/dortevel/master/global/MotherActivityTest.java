/*
 * Checks behaviour MainActivity shows across screens. The QR scanner tile asks for the camera, and
 * a refusal is reported in a toast. A rating prompt appears on a later launch, and its positive
 * button opens the store page. A screen that shows ads still shows its content when no ad loads.
 * The @After hook only stops the backend of the AppRun stored in run, so every test must assign
 * run before anything can fail.
 */
package com.dortevel.master.global;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.AppPreferences;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MotherActivityTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void theScannersCameraRequestAnsweredNoIsToldToThePerson() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findHomeTile(activity, "Open qr scanner"));

        // Robolectric records the permission request but does not answer it, so the denial is
        // delivered by hand with the same request code 7.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot open, camera permission is denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRatingPromptDueOnOpeningHomeOpensTheMarket() throws Exception {
        run = new AppRun();
        run.launch();
        AppPreferences prefs = AppState.getInstance().appPreferences;
        // Two rating intervals (one day each) have passed, and no last screen is saved, so home opens.
        prefs.setLastTimeAppLaunched(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        prefs.setSavedScreenId(0);
        // The first activity is taken fully down so the next launch starts over and reads the
        // saved time and screen id.
        run.controller.pause().stop().destroy();

        MainActivity activity = run.launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The positive button both starts a market URI carrying this app's package and sets the
        // liked flag in preferences.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(prefs.isLiked());
    }

    @Test
    public void anAdScreenStillShowsWhenNoAdLoads() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findText(activity.findViewById(R.id.content_frame), "Open stories"));

        // The story title shows the content appeared even though no ad loaded.
        assertNotNull(AppRun.findText(activity.findViewById(R.id.content_frame), "A day at the lake"));
        // A positive last-ad time shows the attempt was still recorded.
        assertTrue(AppState.getInstance().appPreferences.getLastAdTime(5) > 0);
    }
}
