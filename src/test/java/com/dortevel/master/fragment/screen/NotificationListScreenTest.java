/*
 * Feeds one push straight to the messaging service and checks that it appears in the notification
 * list. The payload JSON travels under the message key of a Bundle that is turned into a
 * RemoteMessage. After the looper settles, the drawer is opened and its notifications icon is
 * clicked. The list fragment, found by its tag, must then contain both the heading and the body
 * text.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dortevel.clientApp.fcm.InstappyFirebaseMessagingService;
import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.eureka.my.jiet.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationListScreenTest {

    @Test
    public void aReceivedNotificationIsListedInTheNotificationsScreen() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();
        Bundle push = new Bundle();
        push.putString("from", "test-sender");
        push.putString("message", "{\"action_tag\": \"1\", \"action_data\": \"client\", \"heading\": \"Winter sale\", \"message\": \"All shirts 20% off\", \"layoutType\": 2}");
        Robolectric.setupService(InstappyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        AppRun.settle();

        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // The icon is looked up inside the drawer's recycler view, so the drawer must be open and
        // settled first for that row to be bound.
        activity.recyclerView.findViewById(R.id.notifiactionsIcon).performClick();
        AppRun.settle();

        View list = activity.getFragmentManager().findFragmentByTag("NotificationListScreen").getView();
        assertNotNull(AppRun.findText(list, "Winter sale"));
        assertNotNull(AppRun.findText(list, "All shirts 20% off"));
        run.backend.stop();
    }
}
