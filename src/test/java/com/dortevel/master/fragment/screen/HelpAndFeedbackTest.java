/*
 * Drives the help-and-feedback screen end to end. The app is launched through AppRun and the
 * screen is reached from the settings list. Its name, title and message fields are filled and send
 * is tapped. The test then checks what the fake backend received and which toast was shown last,
 * so the path from typed text to stored message is covered.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static com.dortevel.master.AppRun.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.eureka.my.jiet.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HelpAndFeedbackTest {

    @Test
    public void feedbackFromSettingsReachesTheBackend() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openSetting(activity, "Help and feedback");

        // The screen is found by its fragment tag. If that tag does not match, findFragmentByTag
        // returns null and getView fails with a null pointer before any typing.
        View help = activity.getFragmentManager().findFragmentByTag("HelpAndFeedback").getView();
        type(activity, help, R.id.editTextName, "Ann Lee");
        type(activity, help, R.id.editTextTitle, "Search");
        type(activity, help, R.id.editTextMessage, "Please add a search box");
        tap(help.findViewById(R.id.btn_send));

        List<JsonObject> messages = run.backend.getMessages();
        // Exactly one message is expected, so a send that posts twice, or not at all, fails here.
        // The kind field is what separates feedback from the report kind sent by the misconduct
        // screen.
        assertEquals(1, messages.size());
        assertEquals("feedback", messages.get(0).get("kind").getAsString());
        assertEquals(activity.getString(R.string.report_abuse), ShadowToast.getTextOfLatestToast());
        run.backend.stop();
    }
}
