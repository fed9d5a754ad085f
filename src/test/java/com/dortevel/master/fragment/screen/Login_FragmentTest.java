package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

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

    /** Closes the app as a person would, so the shared login screen is free for the next run. */
    @After
    public void closeApp() {
        run.backend.stop();
        run.controller.pause().stop().destroy();
    }

    private static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppRun.settle();
    }

    private static void openDrawerItem(MainActivity activity, String name) {
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        tap(AppRun.findLastText(activity.recyclerView, name));
    }

    private static void logIn(MainActivity activity, String email, String password) {
        EditText emailField = activity.findViewById(R.id.email);
        assertTrue(emailField.isShown());
        emailField.setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        emailField.requestFocus();
        shadowOf(activity).setCurrentFocus(emailField);
        tap(activity.findViewById(R.id.login));
    }

    @Test
    public void demoUserLogsInFromTheDrawerAndAWrongPasswordIsRefused() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        openDrawerItem(activity, "Login");

        logIn(activity, "demo@example.org", "wrong");
        assertEquals("Wrong e-mail address or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppState.getInstance().database.getUserEmail());

        logIn(activity, "demo@example.org", "demo123");
        assertEquals("demo@example.org", AppState.getInstance().database.getUserEmail());
        assertEquals("Demo User", AppState.getInstance().database.getUserName());
        assertNull(activity.getFragmentManager().findFragmentByTag("Login_Fragment"));
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        assertNotNull(AppRun.findText(activity.recyclerView, "Demo User"));
    }
}
