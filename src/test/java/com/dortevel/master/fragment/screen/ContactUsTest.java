/*
 * Checks the Contact us screen: it shows its intro text, refuses a submit while the message is
 * empty, and once the message is filled sends one contact message to the test backend and leaves
 * the form. The type helper fills a field and marks it as the focused view in Robolectric's shadow
 * activity.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactUsTest {

    /**
     * Sets the text, then records the field as the shadow activity's current focus as well, so
     * code that asks the activity for its focused view gets this field.
     */
    private static void type(MainActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
    }

    @Test
    public void anEmptyMessageIsRefusedAndAFilledFormReachesTheBackend() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Contact us");
        assertEquals("Write to us with the form below. Or you can call us now at +15550101",
                ((TextView) activity.findViewById(R.id.contact_us_text)).getText().toString());

        type(activity, R.id.editTextName, "Ann Lee");
        type(activity, R.id.editTextEmail, "ann@example.org");
        type(activity, R.id.editTextPhone, "5550001234");
        tap(activity.findViewById(R.id.submitButton));
        TextInputLayout messageWrapper = activity.findViewById(R.id.editTextMessageWrapper);
        // getError returns a CharSequence that may be null; String.valueOf turns null into "null",
        // so a missing error fails the comparison instead of throwing.
        assertEquals(activity.getString(R.string.message_error), String.valueOf(messageWrapper.getError()));
        // Zero messages shows the refused submit made no request.
        assertEquals(0, run.backend.getMessages().size());

        type(activity, R.id.editTextMessage, "Please call me back");
        tap(activity.findViewById(R.id.submitButton));
        List<JsonObject> messages = run.backend.getMessages();
        assertEquals(1, messages.size());
        // The sent message is a JSON object whose kind must be "contact" and whose message is the
        // typed text.
        assertEquals("contact", messages.get(0).get("kind").getAsString());
        assertEquals("Please call me back", messages.get(0).get("message").getAsString());
        // After a sent message the content frame shows a view with the "Open news" text, so the
        // form was left.
        assertNotNull(AppRun.findText(activity.findViewById(R.id.content_frame), "Open news"));
        // The backend is stopped at the end of the test itself; this class has no @After method.
        run.backend.stop();
    }
}
