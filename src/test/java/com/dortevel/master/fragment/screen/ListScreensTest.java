/*
 * Checks three list-style screens reached from home tiles, all in one app run. Each row of the
 * table gives the tile to tap, the toolbar title expected, and two item texts that must appear
 * inside the content frame. After each check the back stack is popped, so the next tile is tapped
 * from the home screen again.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.dortevel.master.AppRun.tap;

import android.view.View;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ListScreensTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void theGridAndListScreensShowTheirComponents() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // type 11 (grid of full-width square cells, the first of which fills the screen), 15 (grid), 22 (list)
        String[][] screens = {{"Open team", "Team", "Anna Berg", "Editor"},
                {"Open showcase", "Showcase", "Lamp", "Chair"},
                {"Open event list", "Event list", "Concert", "Market"}};
        // All rows share one activity. Each pass therefore pops back to the screen it started from
        // and lets queued work run before the next tile is looked up.
        for (String[] screen : screens) {
            tap(AppRun.findHomeTile(activity, screen[0]));
            View content = activity.findViewById(R.id.content_frame);
            assertEquals(screen[1], activity.toolbar.getTitle().toString());
            // The expected text is also the assertion message, so a failure names the missing
            // item.
            assertNotNull(screen[2], AppRun.findText(content, screen[2]));
            assertNotNull(screen[3], AppRun.findText(content, screen[3]));
            activity.getFragmentManager().popBackStackImmediate();
            AppRun.settle();
        }
    }
}
