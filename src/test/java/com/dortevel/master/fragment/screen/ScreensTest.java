/*
 * Runs one scenario per screen type against the app and its fake backend. Each test launches its
 * own AppRun, and the @After hook stops that run's backend. Screens are reached from home tiles,
 * the drawer or the toolbar, and are driven by taps, scrolls and raw touch events. Results are
 * checked through view text, toasts, shadow state, the backend's recorded entries and content
 * provider queries. The collect helper gathers views of one class for tests that reach inputs or
 * month grids without ids.
 */
package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dortevel.master.AppRun.tap;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWCalendarView;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScreensTest {

    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void webPageScreenLoadsItsComponentsUrl() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open website");
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("https://www.example.org/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tabbedScreenShowsItsHeaderAndTabs() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open about us");
        View content = activity.findViewById(R.id.content_frame);
        assertNotNull(AppRun.findText(content, "Since 2010"));
        assertNotNull(AppRun.findText(activity.findViewById(R.id.sliding_tabs), "Story"));
        assertNotNull(AppRun.findText(activity.findViewById(R.id.sliding_tabs), "Team"));
    }

    @Test
    public void calendarShowsTheBackendsEventsOfTheMonthAndAddsOne() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        // Online, and with the clock held still, the month's events arrive before the month view is laid out.
        View row = AppRun.findText(activity.recyclerView, "Calendar");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // Two rounds of a real one-second wait, each followed by running the main looper, give
        // work off the main thread time to finish and post its results.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
        }
        AppRun.settle();
        activity.drawerLayout.closeDrawer(Gravity.START, false);

        View calendar = activity.findViewById(R.id.calendarContent);
        // The backend's events are in December 2026; page there from today's month, past it and back.
        Calendar now = Calendar.getInstance();
        // Gives the distance from today's month to the target, with both counted as year times
        // twelve plus month index. Today three months earlier gives 3, so three right taps. Today
        // two months later gives -2, so two left taps.
        int months = 2026 * 12 + Calendar.DECEMBER - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        // When already in the target month, the test turns one page right and sets -1, so the loop
        // turns back once and every run pages at least once.
        if (months == 0) {
            tap(activity.findViewById(R.id.rightButton));
            months = -1;
        }
        for (int i = 0; i < Math.abs(months); i++) {
            tap(activity.findViewById(months > 0 ? R.id.rightButton : R.id.leftButton));
        }
        assertEquals("December - 2026", ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());
        // Below the month grid, which fills this small screen: the add button, then the month's events.
        RecyclerView month = (RecyclerView) calendar.findViewById(R.id.recyclerView);
        month.scrollBy(0, 200);
        AppRun.settle();

        tap(activity.findViewById(R.id.floatingAddEventButton));
        CalenderEvent dialog = (CalenderEvent) activity.getFragmentManager().findFragmentByTag("createEvent");
        ((EditText) dialog.getDialog().findViewById(R.id.event_name)).setText("Team lunch");
        tap(dialog.getDialog().findViewById(R.id.create_event));
        // The new event is found in the events provider by its name inside the stored JSON.
        // Exactly one match is expected, so a doubled insert fails.
        try (Cursor events = activity.getContentResolver().query(Contract.Events.contentUri, null,
                "json_data LIKE ?", new String[]{"%Team lunch%"}, null)) {
            assertEquals(1, events.getCount());
        }

        // scrollToText is used because the events sit below the grid and may not be bound yet.
        assertNotNull(AppRun.scrollToText(month, "Christmas market"));
        assertNotNull(AppRun.scrollToText(month, "Carol concert"));
    }

    @Test
    public void aTouchOnAMonthOfTheYearViewOpensThatMonthAfterTheGridScrolled() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Calendar");
        ((Spinner) activity.findViewById(R.id.calendar_view)).setSelection(0);
        AppRun.settle();
        // Scrolled down and back, the grid's month cards are bound again to other months.
        RecyclerView year = (RecyclerView) activity.findViewById(R.id.recyclerview_year_view);
        year.scrollBy(0, 2000);
        AppRun.settle();
        year.scrollBy(0, -2000);
        AppRun.settle();

        View january = (View) AppRun.findText(year, "January").getParent();
        // Only a single down event at (10, 10) inside January's day list is sent, with no up, so
        // the month must open on the down alone.
        january.findViewById(R.id.month_day_list).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.settle();
        assertTrue(((TextView) activity.findViewById(R.id.tvDate)).getText().toString().startsWith("January - "));
    }

    @Test
    public void searchFromTheToolbarFiltersTheMatchesByBrandAndASwipeAddsOneToTheCart() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // the seeded shop user, logged in the way the login screen stores it
        AppState.getInstance().appPreferences.setUserId("1");
        AppState.getInstance().appPreferences.setUserEmail("demo@example.org");
        MenuItem search = activity.toolbar.getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("light", true);
        AppRun.settle();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.listView);
        TextView count = (TextView) activity.findViewById(R.id.result_count_text);
        assertEquals("Showing 6 results for 'light'", count.getText().toString());

        tap(activity.findViewById(R.id.filter_layout));
        View filters = AppState.getInstance().currentFragment.getView();
        tap(AppRun.findText(filters, "Brand"));
        // The checkbox is reached through the brand label's parent row, found by its text, because
        // every filter row uses the same id.
        tap(((View) AppRun.findText(filters, "Lumen").getParent()).findViewById(R.id.is_selected));
        activity.toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        AppRun.settle();
        // The Northwind shirt is gone; the Lumen lamp is left, last after the matching content.
        assertEquals("Showing 5 results for 'light'", count.getText().toString());
        // Position 4 is the last of the five filtered results. It is scrolled into view so that
        // its row is bound.
        results.scrollToPosition(4);
        AppRun.settle();
        // A finger swipes the lamp's row to the right.
        View lamp = AppRun.findText(results, "Table lamp");
        while (lamp.getParent() != results) lamp = (View) lamp.getParent();
        float y = lamp.getTop() + lamp.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Moves run from x 5 in 20-pixel steps to just short of the width. The up at the full
        // width then completes the rightward swipe.
        for (int x = 5; x < results.getWidth(); x += 20) {
            results.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        results.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, results.getWidth(), y, 0));
        AppRun.settle();
        assertEquals(activity.getString(R.string.added_to_cart), ShadowToast.getTextOfLatestToast());

        ((SearchView) search.getActionView()).setQuery("zeppelin", true);
        AppRun.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
        // With no match the empty view shows and the count text is blanked, rather than showing
        // zero.
        assertEquals("", count.getText().toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aMonthShowsItsLastDaysWhereTheWeekStartsOnMonday() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        AppRun.openDrawerItem(activity, "Calendar");
        // January 2027 starts on a Friday: French weeks count four of its rows, the Sunday-first grid six.
        Calendar now = Calendar.getInstance();
        int months = 2027 * 12 + Calendar.JANUARY - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        for (int i = 0; i < Math.abs(months); i++) {
            tap(activity.findViewById(months > 0 ? R.id.rightButton : R.id.leftButton));
        }
        List<FWCalendarView> grids = new ArrayList<>();
        collect(activity.findViewById(R.id.calendarContent), FWCalendarView.class, grids);
        // The tag is boxed to the Integer 31, and findViewWithTag compares with equals, so the day
        // cell must be tagged with an Integer, not the string 31. The first grid found in tree
        // order is taken as the month on screen.
        assertNotNull(grids.get(0).findViewWithTag(31));
    }

    @Test
    public void formRefusesAnEmptyMandatoryFieldAndSubmitsAFilledOne() throws Exception {
        MainActivity activity = AppRun.openFromHome(run = new AppRun(), "Open contact form");
        RecyclerView fields = (RecyclerView) activity.findViewById(R.id.linearlist);

        // The 10000-pixel scroll overshoots on purpose, reaching the end of the form where Submit
        // is bound.
        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));
        assertEquals(0, run.backend.getFormEntries().size());

        fields.scrollBy(0, -10000);
        AppRun.settle();
        assertNotNull(AppRun.findText(fields, "Name is mandatory"));
        List<EditText> inputs = new ArrayList<>();
        collect(fields, EditText.class, inputs);
        // Inputs come out in tree order, so indexes 0 and 1 are the first two fields on screen,
        // taken to be name and e-mail.
        inputs.get(0).setText("Ada Lovelace");
        inputs.get(1).setText("ada@example.org");
        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));

        assertEquals(1, run.backend.getFormEntries().size());
        String sent = run.backend.getFormEntries().get(0).toString();
        assertTrue(sent, sent.contains("Ada Lovelace") && sent.contains("ada@example.org"));
    }

    /**
     * Walks the tree depth first, visiting the root before its children and the children by index,
     * so matches come out in layout order. The root itself counts when it matches, and any view
     * that is not a ViewGroup ends the recursion.
     */
    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }
}
