/*
 * Launches the app against the local backend and checks three things a user meets. The first
 * launch stores the launch data and a single root screen and shows home and drawer. A launch
 * intent from another app cannot change the server the app talks to. A screen opened once comes
 * back from the database on a later launch with the backend stopped. Each test builds its own
 * AppRun and stops its backend before it ends.
 */
package com.dortevel.master.activity;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.network.ApiUrls;
import com.eureka.my.jiet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {

    @Test
    public void firstLaunchStoresTheLaunchDataAndShowsHomeAndDrawer() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();

        assertTrue(AppState.getInstance().appPreferences.isLaunchData());
        // Root screens are the rows with parent_id 0, and exactly one must be stored.
        // Try-with-resources closes the cursor even when the assertion fails.
        try (Cursor screens = activity.getContentResolver().query(Contract.Screen.contentUri, null, "parent_id = 0", null, null)) {
            assertEquals(1, screens.getCount());
        }
        View content = activity.findViewById(R.id.content_frame);
        assertNotNull(AppRun.findText(content, "Open news"));

        // Opened without animation, so the drawer's rows are laid out once settle has run.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        assertNotNull(AppRun.findText(activity.recyclerView, "Calendar"));
        run.backend.stop();
    }

    @Test
    public void anotherAppsLaunchCannotPointTheAppAtItsServer() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        String backend = ApiUrls.getBaseUrl();
        // A launch carrying its own baseUrl extra must leave the URL that launch() set untouched.
        Intent other = new Intent(Intent.ACTION_MAIN).putExtra("baseUrl", "http://elsewhere.example/api/");
        Robolectric.buildActivity(MainActivity.class, other).setup();
        assertEquals(backend, ApiUrls.getBaseUrl());
        run.backend.stop();
    }

    @Test
    public void secondLaunchOfflineOpensTheLastScreenFromSqlite() throws Exception {
        AppRun run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findText(activity.findViewById(R.id.content_frame), "Open news"));
        assertNotNull(AppRun.findText(activity.findViewById(R.id.content_frame), "Summer festival opens"));
        // With the backend stopped and the activity destroyed, the next launch() points the app at
        // a server that no longer answers. The news text can therefore only come from what the
        // first run stored.
        run.backend.stop();
        run.controller.pause().stop().destroy();

        MainActivity again = run.launch();
        assertNotNull(AppRun.findText(again.findViewById(R.id.content_frame), "Summer festival opens"));
    }
}
