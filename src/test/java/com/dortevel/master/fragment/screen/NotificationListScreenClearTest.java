/*
 * Checks that swiping notifications out of the notification list removes them from the screen and
 * from storage. Two pushes are fed straight to the messaging service, the list is opened from the
 * drawer's notifications icon, and each row is dragged off with raw touch events. Afterwards the
 * empty-state view must show and the notifications provider must return no rows.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dortevel.clientApp.fcm.InstappyFirebaseMessagingService;
import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.eureka.my.jiet.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationListScreenClearTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    /** A finger drags the first row across the list, as a person swipes it away. */
    private static void swipeFirstRow(RecyclerView list) {
        // Only the child at index 0 is dragged. If the list has no rows, getChildAt returns null
        // and getTop throws.
        View row = list.getChildAt(0);
        // The touches run along the row's vertical middle, in list coordinates, because the row is
        // a direct child of the list.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Each move steps 20 pixels, starting at x 30 and stopping at the list width, and is
        // stamped x milliseconds after the down. On a 320-pixel list this gives 15 moves, at 30,
        // 50 and so on up to 310.
        for (int x = 30; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        AppRun.settle();
    }

    @Test
    public void swipingTheNotificationsAwayClearsThem() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        for (String heading : new String[]{"Winter sale", "Spring sale"}) {
            Bundle push = new Bundle();
            push.putString("from", "test-sender");
            push.putString("message", "{\"action_tag\": \"1\", \"action_data\": \"client\", \"heading\": \"" + heading
                    + "\", \"message\": \"All shirts 20% off\", \"layoutType\": 2}");
            // A fresh service instance handles each push. The RemoteMessage built from the Bundle
            // carries the JSON under the message key.
            Robolectric.setupService(InstappyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        }
        AppRun.settle();
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        activity.recyclerView.findViewById(R.id.notifiactionsIcon).performClick();
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        AppRun.settle();

        View screen = activity.getFragmentManager().findFragmentByTag("NotificationListScreen").getView();
        RecyclerView list = screen.findViewById(R.id.notificationList);
        // There is one row per push, and each swipe must lower the count by one.
        assertEquals(2, list.getAdapter().getItemCount());
        swipeFirstRow(list);
        assertEquals(1, list.getAdapter().getItemCount());
        swipeFirstRow(list);

        assertTrue(screen.findViewById(R.id.noNotifications).isShown());
        // Querying the provider checks storage and not just the adapter: zero rows means both
        // swipes deleted their stored notifications.
        try (Cursor rows = activity.getContentResolver().query(Contract.Notifications.contentUri, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
