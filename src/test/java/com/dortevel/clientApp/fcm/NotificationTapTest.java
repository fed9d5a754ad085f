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
        Bundle bundle = new Bundle();
        bundle.putString("from", "test-sender");
        bundle.putString("message", json);
        Robolectric.setupService(InstappyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        AppRun.settle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        return Shadows.shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void tag1TapOpensTheAppAndTag2TapOpensTheLink() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = run.launch();

        Intent tap = pushAndTap(main, "{\"action_tag\": \"1\", \"action_data\": \"client\", \"heading\": \"Winter sale\", \"message\": \"All shirts 20% off\", \"layoutType\": 2}");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        main.finish();
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        // The app opens on its home screen, still served by the same backend.
        assertNotNull(AppRun.findHomeTile(reopened, "Open more"));
        assertEquals(run.backend.getBaseUrl(), ApiUrls.getBaseUrl());

        tap = pushAndTap(main, "{\"action_tag\": \"2\", \"action_data\": \"https://shop.example.org/sale\", \"heading\": \"Sale\", \"message\": \"Today only\", \"layoutType\": 2}");
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://shop.example.org/sale", tap.getDataString());
        run.backend.stop();
    }

    @Test
    public void chatPushIsStoredAndItsTapOpensThePrivateChat() throws Exception {
        AppRun run = new AppRun();
        DatabaseReference app = PrivateChatTest.freshAppNode();
        PrivateChatTest.logIn(app, "11", "Dora Demo", "dora@example.org");
        PrivateChatTest.addUser(app, "12", "Ann Lee", "ann@example.org");
        MainActivity main = run.launch();
        // The chat hub learns the members; then the person leaves it.
        PrivateChatTest.openFromMore(main, "Chat with members", ChatRoomActivity.class).finish();

        Intent tap = pushAndTap(main, "{\"action_tag\": \"5\", \"uid\": \"12\", \"messageBody\": \"Are you coming?\", \"icon\": \"\","
                + " \"photoUrl\": \"\", \"owner\": \"12\", \"key\": \"-Nk1\", \"timestamp\": \"1765929600000\", \"heading\": \"Ann Lee\"}");
        try (Cursor row = main.getContentResolver().query(Contract.RecentList.contentUri, new String[]{"message"},
                "userid = ? AND message_node_key = ?", new String[]{"12", "-Nk1"}, null)) {
            assertEquals(1, row.getCount());
        }

        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppRun.settle();
        Intent started = Shadows.shadowOf(reopened).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), started.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, started).setup().get();
        AppRun.settle();
        assertNotNull(AppRun.findText(chat.findViewById(R.id.container), "Are you coming?"));
        run.backend.stop();
    }
}
