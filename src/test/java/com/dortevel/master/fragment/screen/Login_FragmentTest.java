/*
 * Exercises login through the real login screen, which is reached from the drawer, with AppRun
 * filling in the credentials. The first test walks through the social button without an app id,
 * then a wrong password, then a correct one, reading the stored user from the shared AppState
 * preferences. The second checks where a login lands when it is started from the drawer's user
 * header after an earlier login and a logout.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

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
public class Login_FragmentTest {

    private AppRun run;

    @After
    public void closeApp() {
        AppRun.closeApp(run);
    }

    @Test
    public void demoUserLogsInFromTheDrawerAndAWrongPasswordIsRefused() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Login");
        // Facebook login has no app id here, so it ends in its error message.
        AppRun.tap(activity.findViewById(R.id.fb_login));
        assertEquals("FB app id is empty", ShadowToast.getTextOfLatestToast());

        AppRun.logIn(activity, "demo@example.org", "wrong");
        assertEquals("Wrong e-mail address or password", ShadowToast.getTextOfLatestToast());
        // A refused login must leave the stored e-mail empty, not set to the rejected address.
        assertEquals("", AppState.getInstance().appPreferences.getUserEmail());

        AppRun.logIn(activity, "demo@example.org", "demo123");
        assertEquals("demo@example.org", AppState.getInstance().appPreferences.getUserEmail());
        assertEquals("Demo User", AppState.getInstance().appPreferences.getUserName());
        // The drawer is opened without animation and then settled, so its list is bound before it
        // is searched for the user's name.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        assertNotNull(AppRun.findText(activity.recyclerView, "Demo User"));
    }

    @Test
    public void aLoginFromTheProfileAfterOneFromTheDrawerOpensTheProfile() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Login");
        AppRun.logIn(activity, "demo@example.org", "demo123");
        // Back on the home screen (Robolectric's Activity.onBackPressed only finishes, so the pop is done here).
        activity.getFragmentManager().popBackStackImmediate();
        // Logout is chosen from the settings and its screen popped, which returns to home before
        // the drawer is opened again.
        AppRun.openSetting(activity, "Logout");
        activity.getFragmentManager().popBackStackImmediate();

        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        AppRun.tap(activity.recyclerView.findViewById(R.id.user_name));
        AppRun.logIn(activity, "demo@example.org", "demo123");
        // A login started from the user header is expected to end on the profile screen.
        assertTrue(AppState.getInstance().currentFragment instanceof ViewProfileFragment);
    }
}
