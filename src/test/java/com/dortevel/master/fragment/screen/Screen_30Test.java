/*
 * Opens the loyalty screen from the drawer while logged out and checks what it shows. A toast asks
 * the user to log in, yet the screen still becomes the controller's current screen. Its counters
 * and referral list are filled from the bundled settings file. The app is closed after the test
 * through the shared run field.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Screen_30Test {

    private AppRun run;

    @After
    public void closeApp() {
        AppRun.closeApp(run);
    }

    @Test
    public void theLoyaltyRowShowsTheReferralsOfTheSettingsFileAndAsksALoggedOutUserToLogIn() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Loyalty");

        assertEquals("Please Login to see Loyalty Points", ShadowToast.getTextOfLatestToast());
        // The screen is read through AppState's screen controller, not through the fragment
        // manager.
        assertTrue(AppState.getInstance().screenController.currentScreen instanceof Screen_30);
        View screen = AppState.getInstance().screenController.currentScreen.getView();
        // assets/settings.txt: no shares, no points, an empty referral list.
        assertEquals("0", ((TextView) screen.findViewById(R.id.noOfRefree)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.earned)).getText().toString());
        assertNotNull(AppRun.findText(screen, "No referrals yet"));
        // A gone progress bar means loading has finished, rather than the screen being caught
        // mid-load.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
    }
}
