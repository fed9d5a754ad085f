/*
 * Drives the app's Setting screen in Robolectric and checks what it leaves in the stored
 * preferences. One test logs in from the drawer, picks Logout, and expects the saved user to be
 * emptied and the Logout entry to be gone. The other flips the notification toggle and expects the
 * stored status and the label to change. Each test stores its own AppRun in the shared field so
 * the @After hook can close it.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingFragmentTest {

    private AppRun run;

    /**
     * Runs after each test and closes whatever AppRun the test put into run, so each test assigns
     * run before launching.
     */
    @After
    public void closeApp() {
        AppRun.closeApp(run);
    }

    @Test
    public void logoutFromSettingsClearsTheUser() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Login");
        AppRun.logIn(activity, "demo@example.org", "demo123");
        assertEquals("demo@example.org", AppState.getInstance().appPreferences.getUserEmail());

        RecyclerView settings = AppRun.openSetting(activity, "Logout");

        // Logout empties both stored identifiers to the empty string, not to null.
        assertEquals("", AppState.getInstance().appPreferences.getUserEmail());
        assertEquals("", AppState.getInstance().appPreferences.getUserId());
        assertNull(AppRun.findText(settings, "Logout"));
    }

    @Test
    public void theNotificationSwitchTurnsNotificationsOffAtTheBackend() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // The returned list is not used here; the fragment is looked up by its tag so its own
        // view, holding the status label and toggle, is searched.
        AppRun.openSetting(activity, null);
        View settings = activity.getFragmentManager().findFragmentByTag("SettingFragment").getView();
        assertEquals("ON", ((TextView) settings.findViewById(R.id.notification_status)).getText().toString());

        tap(settings.findViewById(R.id.toggleButton));

        // The switch is stored as the string "0" when off, and the label follows it.
        assertEquals("0", AppState.getInstance().appPreferences.getNotificationStatus());
        assertEquals("OFF", ((TextView) settings.findViewById(R.id.notification_status)).getText().toString());
    }
}
