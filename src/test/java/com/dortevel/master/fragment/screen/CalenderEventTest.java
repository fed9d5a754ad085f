/*
 * Drives the calendar's new-event dialog under Robolectric against the test backend that AppRun
 * starts. newEvent launches the app, reaches the calendar through the drawer with the network
 * briefly cut, and returns the dialog held by the fragment tagged "createEvent". Each test then
 * works the dialog's date and time pickers through ShadowDialog.getLatestDialog and reads fields
 * back with text. The run field is set only inside newEvent, and the @After method stops that
 * run's backend, so every test has to call newEvent first.
 */
package com.dortevel.master.fragment.screen;

import static com.dortevel.master.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.AppRun;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.db.Contract;
import com.eureka.my.jiet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CalenderEventTest {

    /**
     * Set by newEvent; holds the launched app and its backend for the test and for stopBackend.
     */
    private AppRun run;

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    /**
     * Reads the shown text of the view with the given id inside the dialog; the view must be a
     * TextView or the cast throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Launches the app, opens the calendar and its new event dialog. */
    private Dialog newEvent() throws Exception {
        run = new AppRun();
        MainActivity activity = run.launch();
        // Opened offline, as in ScreensTest, so the month's events cannot arrive before the month view is laid out.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real connection can be put back once the calendar is open; setting it to
        // null makes the app see no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppRun.settle();
        tap(AppRun.findText(activity.recyclerView, "Calendar"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        RecyclerView month = (RecyclerView) activity.findViewById(R.id.calendarContent).findViewById(R.id.recyclerView);
        // Scrolls the month list by 200 pixels, then settles queued work, before the add button is
        // tapped.
        month.scrollBy(0, 200);
        AppRun.settle();
        tap(activity.findViewById(R.id.floatingAddEventButton));
        // The new-event fragment is found by the tag it was shown under, and its dialog is what
        // the tests fill in.
        return ((CalenderEvent) activity.getFragmentManager().findFragmentByTag("createEvent")).getDialog();
    }

    @Test
    public void aPickedStartDateAndTimeLandInTheNewEventAndPushTheEndAlong() throws Exception {
        Dialog event = newEvent();

        tap(event.findViewById(R.id.from_date));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March and the field should then read "Mar 14,
        // 2031".
        datePicker.updateDate(2031, 2, 14);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals("Mar 14, 2031", text(event, R.id.from_date));
        // A start past the end moves the end to the start.
        assertEquals("Mar 14, 2031", text(event, R.id.to_date));

        tap(event.findViewById(R.id.from_time));
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 plus one hour runs past midnight: 00:59 on Mar 15, shown in 12-hour form as
        // 12:59AM.
        timePicker.updateTime(23, 59);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals("11:59PM", text(event, R.id.from_time));
        // A start time past the end puts the end one hour later, on the next day here.
        assertEquals("Mar 15, 2031", text(event, R.id.to_date));
        assertEquals("12:59AM", text(event, R.id.to_time));
    }

    @Test
    public void anEventOverTheNightTheClocksGoForwardKeepsARowForEachOfItsDays() throws Exception {
        // The default zone is saved here and put back in the finally block, so tests that run
        // later in the same JVM keep their zone.
        TimeZone zone = TimeZone.getDefault();
        // Berlin's clocks go forward in the night to Sunday, March 30, 2031.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Dialog event = newEvent();
            ((EditText) event.findViewById(R.id.event_name)).setText("Spring fair");
            // ids and days are paired by index: the start date gets the 29th and the end date the
            // 31st, both in March (month 2).
            int[] ids = {R.id.from_date, R.id.to_date};
            int[] days = {29, 31};
            for (int i = 0; i < 2; i++) {
                tap(event.findViewById(ids[i]));
                DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                datePicker.updateDate(2031, 2, days[i]);
                datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppRun.settle();
            }
            // Creating the event writes rows to the app's content provider; the query below counts
            // rows whose json_data contains the event name.
            tap(event.findViewById(R.id.create_event));

            // March 29, 30 and 31.
            try (Cursor rows = run.controller.get().getContentResolver().query(Contract.Events.contentUri, null,
                    "json_data LIKE ?", new String[]{"%Spring fair%"}, null)) {
                assertEquals(3, rows.getCount());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
