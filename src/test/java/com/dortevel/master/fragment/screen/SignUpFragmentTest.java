/*
 * Exercises sign-up starting from the drawer's Login screen. signUp fills and sends the form, and
 * each test then checks the result: either the verification screen and the stored user after the
 * mailed code is entered, or a refusal toast for an address the backend already has. Screens are
 * found by fragment tag because each one is added over the previous one, so the tag picks the view
 * of the right screen. The correct code is read from the backend held by AppRun, and the @After
 * hook closes the run each test created.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static com.dortevel.master.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
public class SignUpFragmentTest {

    private AppRun run;

    @After
    public void closeApp() {
        AppRun.closeApp(run);
    }

    /** The view of the screen that is on top (screens are added over each other). */
    private static View screen(MainActivity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** From the drawer's Login, fills the sign-up form with name and email and sends it. */
    private static void signUp(MainActivity activity, String name, String email) {
        AppRun.openDrawerItem(activity, "Login");
        // Login_Fragment's own sign_up button is tapped; the sign-up form has a button with the
        // same id, so each search stays inside one fragment's view.
        tap(screen(activity, "Login_Fragment").findViewById(R.id.sign_up));

        View signUp = screen(activity, "SignUpFragment");
        type(activity, signUp, R.id.name, name);
        type(activity, signUp, R.id.email, email);
        // Phone and both passwords are fixed and the two passwords match, so only name and email
        // vary between tests.
        type(activity, signUp, R.id.phone, "5550001234");
        type(activity, signUp, R.id.password, "secret1");
        type(activity, signUp, R.id.confirm_password, "secret1");
        tap(signUp.findViewById(R.id.sign_up));
    }

    @Test
    public void signUpFromTheLoginScreenThenVerifyWithTheMailedCodeLogsTheUserIn() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        signUp(activity, "Ann Lee", "ann@example.org");

        View verification = screen(activity, "EmailVerificationFragment");
        assertEquals("ann@example.org", ((EditText) verification.findViewById(R.id.edt_emailid)).getText().toString());
        String code = run.backend.getMailedCode("ann@example.org");
        // Types a code sure to differ from the mailed one: 2222 if the mailed code is 1111,
        // otherwise 1111.
        type(activity, verification, R.id.edt_activecode, code.equals("1111") ? "2222" : "1111");
        tap(verification.findViewById(R.id.verify));
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        // A wrong code must not log anyone in, so the stored email stays empty.
        assertEquals("", AppState.getInstance().appPreferences.getUserEmail());

        type(activity, verification, R.id.edt_activecode, code);
        tap(verification.findViewById(R.id.verify));

        assertEquals("ann@example.org", AppState.getInstance().appPreferences.getUserEmail());
        assertEquals("Ann Lee", AppState.getInstance().appPreferences.getUserName());
    }

    @Test
    public void signUpWithARegisteredAddressShowsTheRefusalAndStaysOnTheForm() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        signUp(activity, "Demo User", "demo@example.org");

        assertEquals("This e-mail address is already registered", ShadowToast.getTextOfLatestToast());
        // A refused sign-up never adds the verification screen.
        assertNull(activity.getFragmentManager().findFragmentByTag("EmailVerificationFragment"));
    }
}
