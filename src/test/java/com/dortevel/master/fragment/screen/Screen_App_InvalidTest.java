/*
 * Checks what happens when the backend reports the app as invalid. Launch shows only the
 * invalid-app screen, with the drawer locked shut. The request button opens a dialog whose neutral
 * button clears the launch data flag and finishes the activity.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class Screen_App_InvalidTest {

    @Test
    public void anInvalidAppShowsOnlyTheRequestScreenWhichWipesTheDataAndCloses() throws Exception {
        AppRun run = new AppRun();
        // This is set before launch, because the invalid screen is expected in the content frame
        // as soon as launch returns.
        run.backend.setAppValid(false);
        MainActivity activity = run.launch();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Screen_App_Invalid);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(Gravity.START));

        activity.findViewById(R.id.request).performClick();
        AppRun.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the one tested. Pressing it must both clear the launch data and
        // finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.settle();
        assertFalse(AppState.getInstance().appPreferences.isLaunchData());
        assertTrue(activity.isFinishing());
        run.backend.stop();
    }
}
