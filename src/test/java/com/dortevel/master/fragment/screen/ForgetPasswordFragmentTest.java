/*
 * Walks the reset-password flow from the login screen against the test backend: ask for a code by
 * email, try a wrong code and see the error on the code field, enter the mailed code with a new
 * password, then log in with that password. The login fragment's view is kept from before the
 * reset and typed into again at the end.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static com.dortevel.master.AppRun.type;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TextInputLayout;
import android.view.View;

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
public class ForgetPasswordFragmentTest {

    private AppRun run;

    @After
    public void closeApp() {
        AppRun.closeApp(run);
    }

    @Test
    public void aMailedResetCodeSetsANewPasswordAndAWrongCodeIsShownAtTheCodeField() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Login");
        View login = activity.getFragmentManager().findFragmentByTag("Login_Fragment").getView();
        tap(login.findViewById(R.id.forgetPass));

        View reset = activity.getFragmentManager().findFragmentByTag("ForgetPasswordFragment").getView();
        type(activity, reset, R.id.email, "demo@example.org");
        tap(reset.findViewById(R.id.send_active_code));
        String code = run.backend.getMailedCode("demo@example.org");
        // Picks a code sure to differ from the mailed one: "2222" when the mailed code is "1111",
        // otherwise "1111".
        type(activity, reset, R.id.edt_activecode, code.equals("1111") ? "2222" : "1111");
        type(activity, reset, R.id.new_password, "newpass1");
        type(activity, reset, R.id.confirm_password, "newpass1");
        tap(reset.findViewById(R.id.confirm));
        // String.valueOf turns a missing error (null) into "null", so the assertion fails rather
        // than throwing.
        assertEquals("Wrong reset code", String.valueOf(((TextInputLayout) reset.findViewById(R.id.active_code_wrapper)).getError()));

        // Only the code changes; both password fields still hold "newpass1" from the first try.
        type(activity, reset, R.id.edt_activecode, code);
        tap(reset.findViewById(R.id.confirm));

        type(activity, login, R.id.email, "demo@example.org");
        type(activity, login, R.id.password, "newpass1");
        tap(login.findViewById(R.id.login));
        // A stored user email shows the login with the new password succeeded.
        assertEquals("demo@example.org", AppState.getInstance().appPreferences.getUserEmail());
    }
}
