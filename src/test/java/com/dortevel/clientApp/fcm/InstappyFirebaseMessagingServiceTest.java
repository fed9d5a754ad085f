/*
 * Tests what the messaging service does with incoming push payloads. Each test creates an AppRun,
 * launches MainActivity, delivers a JSON payload through push, and then checks the result. The
 * result is read from the notifications table, from the notifications posted to the shadow
 * NotificationManager, or from the screen table. The payloads cover action_tag 1 with a text
 * layout (layoutType 2) and with a picture layout (layoutType 1) that has an empty imageUrl. They
 * also cover action_tag 3, which carries a dirty_screen list inside its action_data string.
 */
package com.dortevel.clientApp.fcm;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.eureka.my.jiet.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InstappyFirebaseMessagingServiceTest {

    /**
     * Wraps the JSON under the "message" key of a RemoteMessage bundle, as the service reads it,
     * and hands it to a newly set up service.
     */
    private static void push(String json) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "test-sender");
        bundle.putString("message", json);
        Robolectric.setupService(InstappyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        // Lets the work the push started finish, so the assertions see its database rows and
        // notifications.
        AppRun.settle();
    }

    @Test
    public void textNotificationIsStoredAndShown() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();

        push("{\"action_tag\": \"1\", \"action_data\": \"client\", \"heading\": \"Winter sale\", \"message\": \"All shirts 20% off\", \"layoutType\": 2}");

        try (Cursor rows = activity.getContentResolver().query(Contract.Notifications.contentUri,
                new String[]{"notification_heading", "notification_subheading"}, null, null, null)) {
            // Exactly one row means the push was stored once.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Winter sale", rows.getString(0));
            assertEquals("All shirts 20% off", rows.getString(1));
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The launch posts nothing here, so the first notification is the one from the push.
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Winter sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        run.backend.stop();
    }

    @Test
    public void aPictureNotificationWithoutAPictureIsShown() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();

        // With imageUrl empty the picture layout has no image to load, and the test still expects
        // a notification with the heading as its title.
        push("{\"action_tag\": \"1\", \"action_data\": \"client\", \"heading\": \"Photo sale\", \"message\": \"See the picture\", \"layoutType\": 1, \"imageUrl\": \"\"}");

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Photo sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        run.backend.stop();
    }

    @Test
    public void dirtyScreensPushMarksThemDirty() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();
        // Walks up from the label to its first clickable ancestor, because the text view itself
        // need not handle the click.
        View open = AppRun.findText(activity.findViewById(R.id.content_frame), "Open news");
        while (!open.isClickable()) open = (View) open.getParent();
        open.performClick();
        AppRun.settle();

        // Home is not the screen shown, so nothing reloads it: it keeps the mark for its next visit.
        push("{\"action_tag\": \"3\", \"action_data\": \"{\\\"dirty_screen\\\": [{\\\"screen_id\\\": 1, \\\"server_time\\\": \\\"1765929600\\\"}]}\"}");

        // Screen 1's row must carry dirty_flag 1 and the exact server_time string from the
        // payload, "1765929600", as its time_stamp.
        try (Cursor row = activity.getContentResolver().query(Contract.Screen.contentUri,
                new String[]{"dirty_flag", "time_stamp"}, "screen_id = 1", null, null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
            assertEquals("1765929600", row.getString(1));
        }
        run.backend.stop();
    }
}
