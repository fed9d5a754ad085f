/*
 * Opens the services screen from its home tile and checks each component laid out on it: the
 * feeds' loading panels with no network, the map's text, the banner's page count, shape and
 * automatic turn, and the grid's rows. openServices sets the run field read by stopBackend, cuts
 * the network right after the tap, and then settles. scrollTo moves through the screen's list one
 * position at a time until a view of the wanted class is laid out, and find searches a view tree
 * depth first.
 */
package com.dortevel.master.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.firebasechat.PrivateChatTest;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The components of the services screen (type 12): a map (type 7), a banner (18), a grid (6) and the two feeds. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ComponentWidgetsTest {

    /**
     * Set by openServices in each test and read by stopBackend.
     */
    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void facebookFeedShowsItsLoadingPanelAndTwitterFeedEndsItsOwnWhileNoFeedCanBeHad() throws Exception {
        MainActivity activity = openServices();
        FacebookFeedView facebook = scrollTo(activity, FacebookFeedView.class);
        TwitterView twitter = scrollTo(activity, TwitterView.class);
        assertNotNull(facebook);
        assertNotNull(twitter);
        // Both feed views use the id progressBarTwitter for their panels. The Facebook panel is
        // expected to stay visible.
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.progressBarTwitter).getVisibility());
        // The timeline request failed: its panel no longer spins.
        assertEquals(View.GONE, twitter.findViewById(R.id.progressBarTwitter).getVisibility());
    }

    @Test
    public void mapComponentMarksItsPlaceUnderItsHeading() throws Exception {
        MainActivity activity = openServices();
        FWMapView map = scrollTo(activity, FWMapView.class);
        TextView shown = find(map, TextView.class);
        // Both checks read the same text: it must start with the heading and coordinates and end
        // with the zoom.
        assertTrue(shown.getText().toString(), shown.getText().toString().startsWith("Our office (48.25, 16.375)"));
        assertTrue(shown.getText().toString().endsWith("zoom 15.0"));
    }

    @Test
    public void bannerTurnsItsPagesAndGridRowsHoldItsColumns() throws Exception {
        MainActivity activity = openServices();
        FWAutoScrollViewPager banner = scrollTo(activity, FWAutoScrollViewPager.class);
        assertEquals(3, banner.getAdapter().getCount());
        // A 2:1 card on the screen's width.
        assertEquals(banner.getWidth() / 2, banner.getHeight());
        int page = banner.getCurrentItem();
        // Moving the main looper five seconds ahead must turn the banner by exactly one page.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(page + 1, banner.getCurrentItem());

        FWGridView grid = scrollTo(activity, FWGridView.class);
        // Two rows are expected, the second holding two cells, and the text Video is in its second
        // cell.
        assertEquals(2, grid.getChildCount());
        LinearLayout lastRow = (LinearLayout) grid.getChildAt(1);
        assertEquals(2, lastRow.getChildCount());
        assertNotNull(AppRun.findText(lastRow.getChildAt(1), "Video"));
    }

    private MainActivity openServices() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        View tile = AppRun.findHomeTile(activity, "Open services");
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tile.performClick();
        // The screen's request is out; the feeds it shows find no network (and reach no outside host).
        AppRun.setNetwork(null);
        AppRun.settle();
        return activity;
    }

    /** Scrolls the screen's list until a view of type is laid out; returns it. */
    private static <T extends View> T scrollTo(MainActivity activity, Class<T> type) {
        RecyclerView list = PrivateChatTest.lastList(activity.findViewById(R.id.content_frame));
        // The loop scrolls to each position in turn and stops as soon as find sees the type. If
        // nothing appears by the last item, the final find returns null.
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, type) == null; i++) {
            list.scrollToPosition(i);
            AppRun.settle();
        }
        return find(list, type);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root is checked before its children, and the children in index order, so the first
        // match in that order is returned.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
