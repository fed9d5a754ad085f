/*
 * Checks the misconduct report screen, opened from the settings. Sending with an empty message is
 * refused with a toast and nothing reaches the fake backend. A filled message is then posted once
 * as a report carrying the message text and a reason.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class Screen_14Test {

    @Test
    public void aReportNeedsAMessageAndThenReachesTheBackendWithItsReason() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openSetting(activity, "Report misconduct");

        View report = activity.getFragmentManager().findFragmentByTag("Screen_14").getView();
        tap(report.findViewById(R.id.btn_send));
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        // The refusal must come before any backend call, so the backend still holds no messages.
        assertEquals(0, run.backend.getMessages().size());

        EditText message = report.findViewById(R.id.message);
        message.setText("Spam in the comments");
        message.requestFocus();
        // The shadow is also told that the field is the activity's current focus. Anything reading
        // getCurrentFocus during the send therefore gets the message field.
        shadowOf(activity).setCurrentFocus(message);
        tap(report.findViewById(R.id.btn_send));

        List<JsonObject> messages = run.backend.getMessages();
        assertEquals(1, messages.size());
        assertEquals("report", messages.get(0).get("kind").getAsString());
        assertEquals("Spam in the comments", messages.get(0).get("message").getAsString());
        // No reason is tapped, so the report is expected to carry the text of the first option.
        String firstReason = ((TextView) report.findViewById(R.id.option1)).getText().toString();
        assertEquals(firstReason, messages.get(0).get("ra_content").getAsString());
        run.backend.stop();
    }
}
