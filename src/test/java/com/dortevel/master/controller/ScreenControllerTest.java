/*
 * Drives the main activity end to end under Robolectric against a local backend that each test
 * starts through AppRun. The tests cover navigation between screens with back, paging of the home
 * list, fetching again a screen marked dirty by a call or by a push, and fetching a page that was
 * asked for while offline. Each test creates its AppRun in run so the @After method can stop that
 * backend. After every action AppRun.settle runs before the assertions read the outcome. Screen
 * state is read back through the AppState singleton's screenController and rootView.
 */
package com.dortevel.master.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dortevel.master.AppRun.tap;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.dortevel.clientApp.fcm.InstappyFirebaseMessagingService;
import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.notification.NetworkChangeReceiver;
import com.eureka.my.jiet.R;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScreenControllerTest {

    /**
     * Assigned by each test before launch and read by stopBackend, so every test must set it.
     */
    private AppRun run;

    @After
    public void stopBackend() {
        // Runs after each test, pass or fail, so the backend one test started does not carry into
        // the next.
        run.backend.stop();
    }

    /**
     * Back as the phone does it past MotherActivity.onBackPressed: the platform's Activity.onBackPressed
     * pops the fragment back stack (Robolectric's shadow of it only finishes the activity).
     */
    private static void back(MainActivity activity) {
        // The pop is synchronous, so the previous screen's fragment is in place before settle runs
        // and the caller asserts.
        activity.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
    }

    private static View content(MainActivity activity) {
        // Text lookups are limited to this frame, which holds the current screen, so a match
        // elsewhere in the window does not count.
        return activity.findViewById(R.id.content_frame);
    }

    @Test
    public void drawerOpensAScreenAComponentLinksOnAndBackReturns() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();

        // false opens the drawer without animation, so its rows are laid out at once for the tap.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // Tapping the drawer row opens that screen in the content frame and sets the toolbar title
        // to it.
        tap(AppRun.findText(activity.recyclerView, "News"));
        assertNotNull(AppRun.findText(content(activity), "Summer festival opens"));
        assertEquals("News", activity.toolbar.getTitle().toString());
        // The drawer's closing slide runs on draw passes, which this phone has none of.
        activity.drawerLayout.closeDrawer(Gravity.START, false);

        // Back from that screen returns to Home: the item text is gone and the title reads Home
        // again.
        back(activity);
        assertNull(AppRun.findText(content(activity), "Summer festival opens"));
        assertEquals("Home", activity.toolbar.getTitle().toString());

        // A component on Home links to another screen, so navigation also starts from content and
        // not only from the drawer.
        tap(AppRun.findText(content(activity), "Open articles"));
        assertNotNull(AppRun.findText(content(activity), "Getting started"));
        assertEquals("Articles", activity.toolbar.getTitle().toString());

        back(activity);
        assertNull(AppRun.findText(content(activity), "Getting started"));
        // Home has screen id 1, so after the second back the controller's current screen is Home
        // again.
        assertEquals(1, AppState.getInstance().screenController.currentScreen.screenId);
    }

    @Test
    public void theListEndLoadsTheNextPagesOfHome() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_rootview);
        // Home's first page holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling far past the end reaches the bottom of the list, which loads the next page: 10
        // + 10 = 20 rows.
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(20, list.getAdapter().getItemCount());
        // the page is added below the rows seen, which stay in place
        assertNull(AppRun.findText(list, "Open news"));
        // The second reach of the end brings a page of one row (21), and the third leaves the
        // count at 21, so reaching the end after the last page adds no rows.
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void aScreenChangedOnTheServerIsFetchedAgainAfterTheDirtyFlagCall() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // Opens screen 2 and then changes it on the backend, so the stored copy no longer matches
        // the server.
        tap(AppRun.findText(content(activity), "Open news"));
        run.backend.updateScreen(2, "Latest news");

        // sendDirtyFlags asks the backend which screens changed, and the screen shown is fetched
        // again and redrawn with the new title.
        AppState.getInstance().requestManager.sendDirtyFlags();
        AppRun.settle();

        assertEquals("Latest news", AppState.getInstance().screenController.currentScreen.title);
        assertNotNull(AppRun.findText(content(activity), "Summer festival opens"));
        // The stored row is rewritten as well: dirty_flag back to 0 and screen_json holding the
        // new title.
        try (Cursor screen = activity.getContentResolver().query(Contract.Screen.contentUri,
                new String[]{"dirty_flag", "screen_json"}, "screen_id = 2", null, null)) {
            screen.moveToFirst();
            assertEquals(0, screen.getInt(0));
            assertTrue(screen.getString(1).contains("Latest news"));
        }
    }

    @Test
    public void aDirtyScreenPushRefetchesTheScreenShown() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findText(content(activity), "Open news"));
        run.backend.updateScreen(2, "Latest news");

        // Builds the push as the messaging service receives it: a message string of JSON with
        // action_tag 3 and action_data listing screen 2 with a server_time.
        Bundle data = new Bundle();
        data.putString("message", new JSONObject().put("action_tag", "3").put("action_data",
                "{\"dirty_screen\": [{\"screen_id\": 2, \"server_time\": \"1900000000\"}]}").toString());
        // setupService creates the service, so onMessageReceived runs as it would for a delivered
        // push.
        Robolectric.setupService(InstappyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        AppRun.settle();

        assertEquals("Latest news", AppState.getInstance().screenController.currentScreen.title);
        assertNotNull(AppRun.findText(content(activity), "Summer festival opens"));
    }

    @Test
    public void aPageAskedForOfflineIsFetchedOnReconnect() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_rootview);
        // askNextPageOffline returns the NetworkInfo to restore later, and while the page is still
        // owed, AppState's rootView is visible.
        NetworkInfo online = AppRun.askNextPageOffline(list);
        assertEquals(View.VISIBLE, AppState.getInstance().rootView.getVisibility());

        AppRun.setNetwork(online);
        // The connectivity broadcast is delivered by hand; on reconnect the owed page is fetched,
        // giving 20 rows, and rootView is hidden.
        new NetworkChangeReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.settle();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, AppState.getInstance().rootView.getVisibility());
    }
}
