/*
 * Tests what tapping a push notification opens, and what chat pushes store. pushAndTap delivers a
 * payload and returns the intent saved in the newest notification's contentIntent. A test then
 * builds a new MainActivity from that intent, as the system would on a tap, and checks the screen,
 * link or chat it reaches. action_tag 1 targets the app or a screen id, and 2 opens a link. Tag 5
 * is a private chat message, and tags 6 to 10 are group and member events. The chat tests first
 * seed chat data through PrivateChatTest and open the chat hub once, so members are known before
 * any push arrives.
 */
package com.dortevel.clientApp.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.dortevel.master.firebasechat.ui.ChatRoomActivity;
import com.dortevel.master.network.ApiUrls;
import com.eureka.my.jiet.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationTapTest {

    /** Delivers a push and returns the intent that tapping its newest notification sends. */
    private static Intent pushAndTap(Context context, String json) {
        push(Robolectric.setupService(InstappyFirebaseMessagingService.class), json);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        // Takes the last posted notification, because earlier pushes in the same test leave theirs
        // in the list. getSavedIntent reads the wrapped intent without sending it.
        return Shadows.shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    /**
     * Takes the service as an argument, so the group test can reuse one instance across many
     * pushes.
     */
    private static void push(InstappyFirebaseMessagingService service, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "test-sender");
        bundle.putString("message", json);
        service.onMessageReceived(new RemoteMessage(bundle));
        AppRun.settle();
    }

    /**
     * Counts the rows of the given table that match the selection. The varargs become the
     * selection arguments, and the null projection asks for all columns.
     */
    private static int rows(Context context, android.net.Uri table, String where, String... args) {
        try (Cursor rows = context.getContentResolver().query(table, null, where, args, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void tag1TapOpensTheAppAndTag2TapOpensTheLink() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = run.launch();

        Intent tap = pushAndTap(main, "{\"action_tag\": \"1\", \"action_data\": \"client\", \"heading\": \"Winter sale\", \"message\": \"All shirts 20% off\", \"layoutType\": 2}");
        // A tag 1 tap with target "client" is expected to open MainActivity itself.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The old activity is finished before the tap is replayed on a fresh MainActivity built
        // from the saved intent.
        main.finish();
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        // The app opens on its home screen, still served by the same backend.
        assertNotNull(AppRun.findHomeTile(reopened, "Open more"));
        // The reopened app must still use the test backend's base URL.
        assertEquals(run.backend.getBaseUrl(), ApiUrls.getBaseUrl());
        // A screen id as the target: the tap opens that screen.
        tap = pushAndTap(main, "{\"action_tag\": \"1\", \"action_data\": \"6\", \"heading\": \"Meet the team\", \"message\": \"New faces\", \"layoutType\": 2}");
        reopened.finish();
        MainActivity team = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        // Screen 6's content, one of its names, must appear in the content frame.
        assertNotNull(AppRun.findText(team.findViewById(R.id.content_frame), "Anna Berg"));

        // main is only used as a context for the notification service here, so finishing it
        // earlier does not matter.
        tap = pushAndTap(main, "{\"action_tag\": \"2\", \"action_data\": \"https://shop.example.org/sale\", \"heading\": \"Sale\", \"message\": \"Today only\", \"layoutType\": 2}");
        // A tag 2 tap is expected to be a VIEW intent whose data is the action_data URL.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://shop.example.org/sale", tap.getDataString());
        run.backend.stop();
    }

    @Test
    public void chatPushIsStoredAndItsTapOpensThePrivateChat() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        MainActivity main = run.launch();
        // The chat hub learns the members; then the person leaves it.
        PrivateChatTest.openFromMore(main, "Chat with members", ChatRoomActivity.class).finish();

        // Tag 5 payloads carry the sender uid, the message body, the message node key and a
        // millisecond timestamp string.
        Intent tap = pushAndTap(main, "{\"action_tag\": \"5\", \"uid\": \"12\", \"messageBody\": \"Are you coming?\", \"icon\": \"\","
                + " \"photoUrl\": \"\", \"owner\": \"12\", \"key\": \"-Nk1\", \"timestamp\": \"1765929600000\", \"heading\": \"Ann Lee\"}");
        // The message is stored in the recent list under the payload's uid and key, once.
        try (Cursor row = main.getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message"},
                "userid = ? AND message_node_key = ?", new String[]{"12", "-Nk1"}, null)) {
            assertEquals(1, row.getCount());
        }

        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        // MainActivity does not show the chat itself; it starts ChatRoomActivity, read here as the
        // next started activity.
        Intent started = Shadows.shadowOf(reopened).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), started.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, started).setup().get();
        AppRun.settle();
        assertNotNull(AppRun.findText(chat.findViewById(R.id.container), "Are you coming?"));
        run.backend.stop();
    }

    @Test
    public void aChatPushFromAMemberWithoutEmailOpensTheirChat() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        // Adds member 13 with an empty email, the case this test covers.
        PrivateChatTest.addUser(app, "13", "Bo Nash", "");
        MainActivity main = run.launch();
        PrivateChatTest.openFromMore(main, "Chat with members", ChatRoomActivity.class).finish();

        Intent tap = pushAndTap(main, "{\"action_tag\": \"5\", \"uid\": \"13\", \"messageBody\": \"Lunch?\", \"icon\": \"\","
                + " \"photoUrl\": \"\", \"owner\": \"13\", \"key\": \"-Nb1\", \"timestamp\": \"1765929600000\", \"heading\": \"Bo Nash\"}");
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        Intent started = Shadows.shadowOf(reopened).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), started.getComponent().getClassName());
        // The uid string "13" arrives as the int extra user_id.
        assertEquals(13, started.getIntExtra("user_id", 0));
        run.backend.stop();
    }

    @Test
    public void groupAndMemberPushesAreStoredAndAGroupTapOpensTheGroupChat() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.doraWithAnn();
        MainActivity main = run.launch();
        PrivateChatTest.openFromMore(main, "Chat with members", ChatRoomActivity.class).finish();
        // The host hands every push to one running service.
        InstappyFirebaseMessagingService service = Robolectric.setupService(InstappyFirebaseMessagingService.class);
        // These fields are shared by the tag 6, 7, 9 and 10 payloads, so all of them refer to
        // group -G1. The users value lists member ids separated by '!'.
        String group = "\"groupId\": \"-G1\", \"groupName\": \"Trip\", \"groupCreated\": \"1765929600000\", \"admin\": \"12\", ";

        // A private tag 5 push arrives before the group events.
        push(service, "{\"action_tag\": \"5\", \"uid\": \"12\", \"messageBody\": \"Hi\", \"icon\": \"\", \"photoUrl\": \"\","
                + " \"owner\": \"12\", \"key\": \"-P1\", \"timestamp\": \"1765929500000\", \"heading\": \"Ann Lee\"}");
        // 6: Ann created a group with Dora; 7: she writes in it.
        push(service, "{\"action_tag\": \"6\", " + group + "\"groupPic\": \"\", \"adminName\": \"Ann Lee\", \"users\": \"12!11\"}");
        // Tag 6 creates one group row.
        assertEquals(1, rows(main, Contract.GroupList.contentUri, "group_id = ?", "-G1"));
        // Tag 6 alone is expected to leave two recent-list rows for the group.
        assertEquals(2, rows(main, Contract.RecentList.contentUri, "message_group_id = ?", "-G1"));
        push(service, "{\"action_tag\": \"7\", " + group + "\"icon\": \"\", \"users\": \"12!11\", \"messageBody\": \"Bring boots\","
                + " \"photoUrl\": \"\", \"owner\": \"12\", \"timestamp\": \"1765929660000\", \"key\": \"-M1\"}");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        Notification last = shown.get(shown.size() - 1);
        // The notification text is the sender's name, a colon and a space, then the messageBody.
        assertEquals("Ann Lee: Bring boots", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap is captured now, because the later pushes may post newer notifications.
        Intent tap = Shadows.shadowOf(last.contentIntent).getSavedIntent();

        // 8: a member's profile is stored once; 9 and 10: membership events replace the group's users.
        push(service, "{\"action_tag\": \"8\", \"userId\": \"14\", \"name\": \"Eve Oak\", \"email\": \"eve@example.org\", \"photoUrl\": \"\"}");
        // Tag 8 stores exactly one user row for uid 14.
        assertEquals(1, rows(main, Contract.UserList.contentUri, "uid = ?", "14"));
        push(service, "{\"action_tag\": \"9\", " + group + "\"icon\": \"\", \"users\": \"12!11!14\", \"messageBody\": \"Ann Lee added Eve Oak\","
                + " \"owner\": \"12\", \"timestamp\": \"1765929720000\", \"key\": \"-M2\"}");
        push(service, "{\"action_tag\": \"10\", " + group + "\"icon\": \"\", \"users\": \"12!11\", \"messageBody\": \"Eve Oak left the group.\","
                + " \"owner\": \"14\", \"timestamp\": \"1765929780000\", \"key\": \"-M3\"}");
        // Tag 9 sets users to "12!11!14", then tag 10 sets "12!11". The single group row holds the
        // latest string, so each event replaces the list rather than merging it.
        assertEquals(1, rows(main, Contract.GroupList.contentUri, "group_id = ? AND group_users = ?", "-G1", "12!11"));
        // The count is 2 rows from tag 6, plus one each from tags 7, 9 and 10, which gives 5.
        assertEquals(5, rows(main, Contract.RecentList.contentUri, "message_group_id = ?", "-G1"));

        // Replays the tap from the tag 7 group message, after all later events were stored.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        Intent started = Shadows.shadowOf(reopened).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, started).setup().get();
        AppRun.settle();
        // A group tap passes the group id as the string extra group_id.
        assertEquals("-G1", started.getStringExtra("group_id"));
        assertNotNull(AppRun.findText(chat.findViewById(R.id.container), "Bring boots"));
        // Messages stored after the tapped one, such as the tag 10 event, also show in the opened
        // chat.
        assertNotNull(AppRun.findText(chat.findViewById(R.id.container), "Eve Oak left the group."));
        run.backend.stop();
    }
}
