/*
 * Shows a dialog where the user enters an event title, description, start and end date and time,
 * an all-day flag and a device calendar, then writes the event into the Android calendar provider
 * or hands its fields back to the host for local storage. Dates and times live only as formatted
 * text in four labels: the picker callbacks rewrite those labels, compareDate re-parses them to
 * keep the end from falling before the start, and createEvent parses them once more when the
 * create button is pressed. The host is the target fragment, cast in onAttach to Calender_EventID;
 * it supplies the initial calendar and receives either the provider row id or the raw event
 * fields. The target fragment must be set before the dialog attaches, because onCreateView calls
 * the listener at once.
 */
package com.dortevel.master.fragment.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.global.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalenderEvent extends DialogFragment implements DateTimePicker.DateTimePickerDialogListener, TimePicker.DatePickerDialogListener {
    private Button createEvent, cancelEvent;
    private TextView fromDate,toDate,fromTime,toTime, endText;
    private EditText eventNameEdt, description;
    private Spinner spinnerCalendar;
    View rootView;
    private SwitchCompat allDaySwitch;
    /**
     * Null until getCalendars reads at least one provider row; while null the spinner is hidden
     * and selectedCalendarId stays at its sentinel.
     */
    private MyCalendar[] mCalendars;
    /**
     * The "0" sentinel means no device calendar was chosen, which makes createEvent return -1 and
     * flag the event for local storage instead of a provider insert.
     */
    private String selectedCalendarId = "0";
    /**
     * 1 when the all-day switch is on, 0 otherwise; it is written straight into the provider's
     * ALL_DAY column and picks which branch createEvent takes.
     */
    private int allDay;

    /**
     * Set by createEvent when no device calendar is selected and read once by the create button
     * handler, which then clears it.
     */
    boolean addLocally = false;
    Calender_EventID calenderListener;

    /**
     * Callbacks the target fragment must implement: OnEvent gets the provider row id after a
     * device insert, addEventLocally gets the raw values when no device calendar was chosen, and
     * getCurrentMonthCalendar seeds the default start.
     */
    public interface Calender_EventID{
        void OnEvent(DialogFragment dialogFragment,int eventId, String selectedCalendarId);
        Calendar getCurrentMonthCalendar();
        void addEventLocally(int eventId, int allDay, long endDate, long startDate, String eventName, String description);
    }

    /**
     * Filled by compareDate and createEvent from the label text; the create handler reads them
     * after createEvent returns.
     */
    Date startDate = null,endDate = null;
    Calendar calendar = null;
    Calendar currentCalendar = Calendar.getInstance();
    /**
     * text_date and text_time must stay in step with the combined pattern "MMM dd, yyyy, hh:mma"
     * used for parsing, since labels written with them are joined with ", " and parsed back.
     */
    SimpleDateFormat text_date = new  SimpleDateFormat("MMM dd, yyyy");
    SimpleDateFormat text_time = new SimpleDateFormat("hh:mma");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.calendar_event,container,false);

        // Requires calenderListener to be set already, which onAttach does from the target
        // fragment.
        calendar = calenderListener.getCurrentMonthCalendar();

        fromDate = (TextView) rootView.findViewById(R.id.from_date);
        toDate = (TextView) rootView.findViewById(R.id.to_date);
        fromTime = (TextView) rootView.findViewById(R.id.from_time);
        toTime = (TextView) rootView.findViewById(R.id.to_time);
        endText = (TextView) rootView.findViewById(R.id.end_text);
        description = (EditText) rootView.findViewById(R.id.desc);
        createEvent = (Button) rootView.findViewById(R.id.create_event);
        cancelEvent = (Button) rootView.findViewById(R.id.cancel_event);

        // When the host's calendar lies after the current moment, as when a later month is
        // displayed, the default start moves to the first day of that month; otherwise the host's
        // own day is kept.
        if (currentCalendar.before(calendar))
            calendar.set(Calendar.DAY_OF_MONTH,1);

        // All four labels start from the same instant, so the initial event has zero length until
        // the user changes a label.
        fromDate.setText(text_date.format(calendar.getTime()));
        toDate.setText(text_date.format(calendar.getTime()));
        fromTime.setText(text_time.format(calendar.getTime()));
        toTime.setText(text_time.format(calendar.getTime()));

        eventNameEdt = (EditText) rootView.findViewById(R.id.event_name);
        // Below Lollipop the title field's underline is tinted by a color filter on its background
        // drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            eventNameEdt.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.edittext_line), PorterDuff.Mode.SRC_ATOP);
        }
        rootView.findViewById(R.id.event_background).setBackgroundColor( AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            allDaySwitch = (SwitchCompat) rootView.findViewById(R.id.allday);

            // The first state matches an unchecked switch and the second a checked one, so each
            // color array below lists its off color first and its on color second.
            final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}};

            // Builds the track color string from the toolbar color by swapping its first character
            // for a fixed prefix, then parses it with the same fallback helper as the other
            // colors.
            String trackColor = "#6c"+AppState.getInstance().appPreferences.getPrimaryToolbarColor().substring(1);
            final int[] thumbColors = new int[]{
                    Color.LTGRAY,
                    AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()),
            };

            final int[] trackColors = new int[]{
                    Color.GRAY,
                    AppUtils.parseColorOrDefault(trackColor),
            };

            DrawableCompat.setTintList(DrawableCompat.wrap(allDaySwitch.getThumbDrawable()),
                    new ColorStateList(states, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(allDaySwitch.getTrackDrawable()),
                    new ColorStateList(states, trackColors));

            allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Turning all-day on hides everything but the start date, because only that
                    // date is used: createEvent sets the end to the last millisecond of the start
                    // day.
                    if (isChecked){
                        allDay = 1;
                        fromTime.setVisibility(View.INVISIBLE);
                        toDate.setVisibility(View.INVISIBLE);
                        toTime.setVisibility(View.INVISIBLE);
                        endText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        allDay = 0;
                        // fromDate is made visible here too, even though the checked branch never
                        // hides it.
                        fromDate.setVisibility(View.VISIBLE);
                        fromTime.setVisibility(View.VISIBLE);
                        toDate.setVisibility(View.VISIBLE);
                        toTime.setVisibility(View.VISIBLE);
                        endText.setVisibility(View.VISIBLE);
                    }
                }
            });


        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date pickers receive the current calendar time under "TIME" and a "Button" tag;
                // request code 0 marks start fields and 1 marks end fields.
                DialogFragment newFragment = new TimePicker();
                Bundle vals = new Bundle();
                vals.putBoolean("isFromDate",true);
                vals.putString("Button","from_date");
                vals.putLong("TIME",calendar.getTimeInMillis());
                newFragment.setArguments(vals);
                newFragment.setTargetFragment(CalenderEvent.this,0);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        fromTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Time pickers get no "TIME" value, only the from or to flag and the "Button" tag.
                DialogFragment newFragment = new DateTimePicker();
                Bundle vals = new Bundle();
                vals.putBoolean("isFromTime",true);
                vals.putString("Button","from_time");
                newFragment.setArguments(vals);
                newFragment.setTargetFragment(CalenderEvent.this,0);
                newFragment.show(getFragmentManager(), "TimePicker");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new TimePicker();
                Bundle vals = new Bundle();
                vals.putBoolean("isFromDate",false);
                vals.putString("Button","to_date");
                vals.putLong("TIME",calendar.getTimeInMillis());
                newFragment.setArguments(vals);
                newFragment.setTargetFragment(CalenderEvent.this,1);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        toTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DateTimePicker();
                Bundle vals = new Bundle();
                vals.putBoolean("isFromTime",false);
                vals.putString("Button","to_time");
                newFragment.setTargetFragment(CalenderEvent.this,1);
                newFragment.setArguments(vals);
                newFragment.show(getFragmentManager(), "TimePicker");
            }
        });

        createEvent.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        createEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createEvent returns 0 when input is rejected, -1 when the event should be stored
                // by the host, or the provider row id of the new event.
                int createEventId = createEvent();
                if (createEventId!=0){
                    // For a local all-day event the end sent to the host is the end of the start
                    // day, matching what the provider branch would store.
                    if (addLocally){
                        calenderListener.addEventLocally(createEventId, allDay, allDay == 1 ? getEndOfDay(startDate).getTime() : endDate.getTime(), startDate.getTime(), eventNameEdt.getText().toString(), description.getText().toString());
                        addLocally = false;
                    }else {
                        calenderListener.OnEvent(CalenderEvent.this,createEventId,selectedCalendarId);
                    }
                    // The dialog is dismissed only after a nonzero result, so on a missing title
                    // it stays open with the user's input.
                    Toast.makeText(getActivity().getApplicationContext(),"Event Created ",Toast.LENGTH_LONG).show();
                    getDialog().dismiss();
                }
            }
        });

        cancelEvent.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        cancelEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // From Marshmallow on, calendars are listed only if WRITE_CALENDAR is already granted;
        // otherwise mCalendars stays null and any event created goes to the host through
        // addEventLocally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                getCalendars();
            } else {
                Toast.makeText(AppState.getInstance().mainActivity , "Cannot create event as permission is denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            getCalendars();
        }

        // Runs even when getCalendars was skipped, in which case the spinner is hidden.
        populateCalendarSpinner();

       return rootView;
    }

    /**
     * Fills the calendar spinner from mCalendars and keeps selectedCalendarId in step with the
     * user's choice.
     */
    private void populateCalendarSpinner() {
        spinnerCalendar = (Spinner) rootView.findViewById(R.id.email);

        if (mCalendars != null) {
            spinnerCalendar.setVisibility(View.VISIBLE);
            ArrayAdapter<MyCalendar> adapter = new ArrayAdapter<MyCalendar>(getActivity(), android.R.layout.simple_spinner_item, mCalendars);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerCalendar.setAdapter(adapter);
            // Selecting position 0 leads to an onItemSelected callback once the spinner is laid
            // out, so the first calendar's id replaces the "0" sentinel without user action.
            spinnerCalendar.setSelection(0);
            spinnerCalendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // An ArrayAdapter reports each item's position as its id, so the cast id
                    // indexes mCalendars directly.
                    selectedCalendarId = mCalendars[(int)id].id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            spinnerCalendar.setVisibility(View.GONE);
        }
    }


    @SuppressLint("MissingPermission")
    private void getCalendars() {
        String[] EVENT_PROJECTION = new String[]{
                CalendarContract.Calendars._ID,                           // 0
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME         // 1
        };

        // Run query
        Cursor cur = null;

        try {
            cur = getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                // The array is sized from the row count and filled in cursor order; an empty
                // result skips this block and leaves mCalendars null.
                mCalendars = new MyCalendar[cur.getCount()];

                int i = 0;
                do {
                    String cId = cur.getString(0);
                    String cName = cur.getString(1);
                    mCalendars[i] = new MyCalendar(cName, cId);
                    i++;
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Calendar", "get calendar exception " + e.toString());
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cur != null) {
                cur.close();
            }
        }
    }


    /**
     * Parses the four labels into startDate and endDate, validates the title, then either inserts
     * a provider event or marks the event for local storage, returning the codes listed at the
     * create button handler.
     */
    private int createEvent() {

        String eventName = eventNameEdt.getText().toString();
        String startDateCal = fromDate.getText().toString();
        String startTimeCal = fromTime.getText().toString();
        String endDateCal = toDate.getText().toString();
        String endTimeCal = toTime.getText().toString();
        String startDateOutput = startDateCal + ", " + startTimeCal;
        String endDateOutput = endDateCal + ", " + endTimeCal;
        // The labels are joined as, for example, "Jan 05, 2020" plus "10:30AM" into "Jan 05, 2020,
        // 10:30AM", which this pattern parses back into a Date in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy, hh:mma");
        try {
            startDate = format.parse(startDateOutput);
            endDate = format.parse(endDateOutput);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Timed events need both dates parsed and a non-empty title; all-day events check only the
        // title, and a failed check shows a toast and falls through to return 0.
        if (allDay == 0){
            if (startDate!=null && endDate!=null && !eventName.equalsIgnoreCase("")){
                if (!selectedCalendarId.equalsIgnoreCase("0")){
                    ContentResolver cr = AppState.getInstance().mainActivity.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId);
                    values.put(CalendarContract.Events.TITLE, eventName);
                    EditText editTextDescription = (EditText) rootView.findViewById(R.id.desc);
                    values.put(CalendarContract.Events.DESCRIPTION, editTextDescription.getText().toString());
                    values.put(CalendarContract.Events.DTSTART, startDate.getTime());
                    values.put(CalendarContract.Events.DTEND, endDate.getTime());
                    values.put(CalendarContract.Events.ALL_DAY, allDay);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                    Uri insertUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // For higher API Level, the Uri data is different
                        insertUri = Uri.parse("content://com.android.calendar/events");
                    } else {
                        insertUri = Uri.parse("content://calendar/events");
                    }
                    Uri newEventUri = cr.insert(insertUri, values);
                    // The provider returns the new row's URI, whose last path segment is the
                    // numeric event id passed back to the caller.
                    return Integer.parseInt(newEventUri.getLastPathSegment());
                }else {
                    // No device calendar selected: the caller stores the event itself
                    addLocally = true;
                    return -1;
                }
            }else {
                Toast.makeText(getActivity().getApplicationContext(),"Please enter a title.",Toast.LENGTH_LONG).show();
            }
        }else {
            // All-day branch: the end written to the provider is the end of the start day, so the
            // end labels are ignored.
            if (!eventName.equalsIgnoreCase("")){
                if (!selectedCalendarId.equalsIgnoreCase("0")){
                    ContentResolver cr = AppState.getInstance().mainActivity.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId);
                    values.put(CalendarContract.Events.TITLE, eventName);
                    EditText editTextDescription = (EditText) rootView.findViewById(R.id.desc);
                    values.put(CalendarContract.Events.DESCRIPTION, editTextDescription.getText().toString());
                    values.put(CalendarContract.Events.DTSTART, startDate.getTime());
                    values.put(CalendarContract.Events.DTEND, getEndOfDay(startDate).getTime());
                    values.put(CalendarContract.Events.ALL_DAY, allDay);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                    Uri insertUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // For higher API Level, the Uri data is different
                        insertUri = Uri.parse("content://com.android.calendar/events");
                    } else {
                        insertUri = Uri.parse("content://calendar/events");
                    }
                    Uri newEventUri = cr.insert(insertUri, values);
                    return Integer.parseInt(newEventUri.getLastPathSegment());
                }else {
                    // No device calendar selected: the caller stores the event itself
                    addLocally = true;
                    return -1;
                }
            }else {
                Toast.makeText(getActivity().getApplicationContext(),"Please enter a title.",Toast.LENGTH_LONG).show();
            }
        }
        // Reached only after a validation toast; 0 tells the click handler to keep the dialog
        // open.
        return 0;
    }


    @Override
    public void onDatePicked(DialogFragment dialog, Calendar date, boolean isFromDate, String Btn) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
        String resultDate = null;
        if(date!=null){
            resultDate = format.format(date.getTime());
        }
        if(isFromDate){
            fromDate.setText(resultDate);
        }else{
            toDate.setText(resultDate);
        }
        compareDate(Btn);
    }


    @Override
    public void onTimePicked(DialogFragment dialog, int hour, int minute, String resultTime, boolean isFromTime, String Btn) {

        if (isFromTime){
            fromTime.setText(resultTime);
        }else {
            toTime.setText(resultTime);
        }
        compareDate(Btn);

    }

    /**
     * Returns the same calendar day at 23:59:59.999 in the default time zone; for example a start
     * at 10:30AM maps to 11:59:59.999PM on that day.
     */
    public Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Captures the target fragment as the listener; callers must call setTargetFragment before
     * showing this dialog, or onCreateView calls methods on a null listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment receives the event callbacks
        try {
            calenderListener = (Calender_EventID) getTargetFragment();

        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /**
     * Spinner item pairing a provider calendar id with its display name.
     */
    class MyCalendar {
        public String name;
        public String id;
        public MyCalendar(String pName, String pId) {
            name = pName;
            id = pId;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Re-parses all four labels after a change and, depending on which label changed (Btn), moves
     * the end so it is not before the start.
     */
    private void compareDate(String Btn){

        String startDateCal = fromDate.getText().toString();
        String startTimeCal = fromTime.getText().toString();
        String endDateCal = toDate.getText().toString();
        String endTimeCal = toTime.getText().toString();

        String startDateOutput = startDateCal + ", " + startTimeCal;
        String endDateOutput = endDateCal + ", " + endTimeCal;

        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy, hh:mma");
        try {
            startDate = format.parse(startDateOutput);
            endDate = format.parse(endDateOutput);
            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            startCal.setTime(startDate);
            endCal.setTime(endDate);

            if (Btn.equalsIgnoreCase("from_time")) {
                // A start time moved past the end pushes the end to one hour after the new start:
                // start 10:00AM with end 9:00AM becomes end 11:00AM on the start's date.
                if (startCal.after(endCal)) {
                    startCal.setTimeInMillis(startCal.getTimeInMillis() + 3600000);
                    toDate.setText(text_date.format(startCal.getTime()));
                    toTime.setText(text_time.format(startCal.getTime()));
                }

            }else if (Btn.equalsIgnoreCase("to_time")) {
                // An end time picked before the start is moved one day later: start 10:00AM and
                // end 9:00AM on the same date becomes 9:00AM on the next day.
                if (endCal.before(startCal)) {
                    endCal.setTimeInMillis(endCal.getTimeInMillis() + 86400000);
                    toDate.setText(text_date.format(endCal.getTime()));
                    toTime.setText(text_time.format(endCal.getTime()));
                }

            }else if (Btn.equalsIgnoreCase("to_date")) {
                // An end date before the start copies the start date and time into the end labels,
                // giving a zero-length event.
                if (endCal.before(startCal)){
                    toDate.setText(text_date.format(startCal.getTime()));
                    toTime.setText(text_time.format(startCal.getTime()));
                }

            }else if (Btn.equalsIgnoreCase("from_date")) {
                // A start date moved past the end does the same, resetting the end to equal the
                // new start.
                if (startCal.after(endCal)){
                    toDate.setText(text_date.format(startCal.getTime()));
                    toTime.setText(text_time.format(startCal.getTime()));
                }
            }
        } catch (Exception e) {
        }
    }
}
