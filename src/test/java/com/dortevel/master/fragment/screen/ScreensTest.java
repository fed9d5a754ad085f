package com.dortevel.master.fragment.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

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

    private static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppRun.settle();
    }

    private MainActivity openFromHome(String subheading) throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        tap(AppRun.findHomeTile(activity, subheading));
        return activity;
    }

    @Test
    public void webPageScreenLoadsItsComponentsUrl() throws Exception {
        MainActivity activity = openFromHome("Open website");
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("https://www.example.org/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tabbedScreenShowsItsHeaderAndTabs() throws Exception {
        MainActivity activity = openFromHome("Open about us");
        View content = activity.findViewById(R.id.content_frame);
        assertNotNull(AppRun.findText(content, "Since 2010"));
        assertNotNull(AppRun.findText(activity.findViewById(R.id.sliding_tabs), "Story"));
        assertNotNull(AppRun.findText(activity.findViewById(R.id.sliding_tabs), "Team"));
    }

    @Test
    public void calendarShowsTheBackendsEventsOfTheMonthAndAddsOne() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // Opened offline, so that this phone's clock (which stands still while the stand-in answers)
        // cannot deliver the first month's events before the month view is laid out.
        ConnectivityManager connectivity = (ConnectivityManager) AppState.getInstance().context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        tap(AppRun.findText(activity.recyclerView, "Calendar"));
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        shadowOf(connectivity).setActiveNetworkInfo(online);

        View calendar = activity.findViewById(R.id.calendarContent);
        // The backend's events are in December 2026; page there from today's month, past it and back.
        Calendar now = Calendar.getInstance();
        int months = 2026 * 12 + Calendar.DECEMBER - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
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
        try (Cursor events = activity.getContentResolver().query(Contract.Events.contentUri, null,
                "json_data LIKE ?", new String[]{"%Team lunch%"}, null)) {
            assertEquals(1, events.getCount());
        }

        month.scrollBy(0, 10000);
        AppRun.settle();
        assertNotNull(AppRun.findText(calendar, "Christmas market"));
        assertNotNull(AppRun.findText(calendar, "Carol concert"));
    }

    @Test
    public void searchFromTheToolbarShowsTheBackendsMatches() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        MenuItem search = activity.toolbar.getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("festival", true);
        AppRun.settle();

        View results = activity.findViewById(R.id.listView);
        assertNotNull(AppRun.findText(results, "Summer festival opens"));
        assertEquals("Showing 1 results for 'festival'",
                ((TextView) activity.findViewById(R.id.result_count_text)).getText().toString());
    }

    @Test
    public void formRefusesAnEmptyMandatoryFieldAndSubmitsAFilledOne() throws Exception {
        MainActivity activity = openFromHome("Open contact form");
        RecyclerView fields = (RecyclerView) activity.findViewById(R.id.linearlist);

        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));
        assertEquals(0, run.backend.getFormEntries().size());

        fields.scrollBy(0, -10000);
        AppRun.settle();
        List<EditText> inputs = new ArrayList<>();
        collect(fields, EditText.class, inputs);
        inputs.get(0).setText("Ada Lovelace");
        inputs.get(1).setText("ada@example.org");
        fields.scrollBy(0, 10000);
        AppRun.settle();
        tap(AppRun.findText(fields, "Submit"));

        assertEquals(1, run.backend.getFormEntries().size());
        String sent = run.backend.getFormEntries().get(0).toString();
        assertTrue(sent, sent.contains("Ada Lovelace") && sent.contains("ada@example.org"));
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }
}
