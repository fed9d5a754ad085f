/*
 * Calendar screen that hosts a year, month or day child view, fills the app's local events store,
 * and shows dates in "yyyy-MM-dd HH:mm" text. The spinner picks the view: changeView only sets the
 * selection, and the spinner listener swaps the child and calls updateData. updateData checks the
 * events cached for the shown month or day and asks the screen controller for server data when
 * needed. Events reported through OnEvent are read from the system calendar provider, and events
 * passed to addEventLocally are taken as given. Both are split into one row per calendar day they
 * span, inserted, and then shown through updateView. fragmentCalendar is the date state shared
 * with the child views.
 */
package com.dortevel.master.fragment.screen;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.CalendarCallback;
import com.dortevel.master.common.CalendarPage;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.db.Contract;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.fragment.component.ComponentCalendarFlow;
import com.dortevel.master.fragment.component.FragmentDayView;
import com.dortevel.master.fragment.component.FragmentMonthView;
import com.dortevel.master.fragment.component.FragmentYearView;
import com.dortevel.master.global.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Screen_2 extends ScreenFragment2 implements CalendarCallback,CalenderEvent.Calender_EventID
{
    View rootView;
    MainActivity activity;
    LinearLayout rightButton,leftButton;
    Spinner spinner;
    TextView dateText;
    TextView rightArrow, leftArrow;
    /**
     * The shown date; getCalendar and getCurrentMonthCalendar hand out this same instance, and
     * updateData replaces it with whatever instance it receives.
     */
    public Calendar fragmentCalendar = Calendar.getInstance();
    Fragment calendarViewFragment=null;
    /**
     * Spinner position of the active child: 0 year, 1 month, 2 day; it selects the fetch rules in
     * updateData and the header format in getTimeString.
     */
    int currentViewInt;
    /**
     * Month and year last fetched, and day last fetched; they start at 0, and a year never reads
     * 0, so the first updateData outside year view always runs getMonthlyData.
     */
    int currentDay=0, currentMonth=0, currentYear=0;
	/**
	 * Cleared after the first monthly fetch, so each fragment instance refetches its first month
	 * even when rows are already cached.
	 */
	private boolean firstTimeFetching=true;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String TIME_FORMAT = "YYYY-MM-DD hh:mm:ss";
    public enum CalendarEnum
    {
        GET_CALENDAR_MONTHLY_DATA
    }

    @Override
    public void OnEvent(DialogFragment ob, int eventID, String kind) {
		Log.e("EventID",eventID+"");
		Log.e("EventID",kind+"");
        getLastEvents(eventID, kind);
    }

    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so index 2 gives "March".
     */
    String[] months= {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	int newDay,newMonth,newYear;

    @Override
    public void initializeScreen()
    {
        super.initializeScreen();
        hasData=1;
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // mView and localScreen are fields inherited from ScreenFragment2 and are set here before
        // the views are wired.
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        localScreen=true;
        mView=rootView;
        localScreen=true;
        setBackground();
        activity=(MainActivity)getActivity();
        // Views must be found before setListeners and changeView, since both use the buttons and
        // the spinner.
        declareView();
        setListeners();
		// start in month view
		changeView(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23, so older devices skip the call;
            // the argument is passed as is.
            AppState.getInstance().permissionHelper.checkPermission(4);
        }
        rootView.setBackgroundColor(Color.WHITE);
		return rootView;
	}

    private void declareView() {
		dateText = (TextView) rootView.findViewById(R.id.tvDate);
        leftButton = (LinearLayout) rootView.findViewById(R.id.leftButton);
        rightButton = (LinearLayout) rootView.findViewById(R.id.rightButton);
        leftArrow = (TextView) rootView.findViewById(R.id.imgLeft);
        rightArrow = (TextView) rootView.findViewById(R.id.imgRight);
		leftArrow.setTypeface(AppState.getInstance().themeStyle.getTypeface());
		rightArrow.setTypeface(AppState.getInstance().themeStyle.getTypeface());
		leftArrow.setText("\uE179");
		rightArrow.setText("\uE179");

		spinner = (Spinner) rootView.findViewById(R.id.calendar_view);

		String[] options = {"Year View", "Month View","Day View"};
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, options);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// Month view is selected first; onCreateView selects it again through changeView.
		spinner.setSelection(1);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				currentViewInt = pos;
				changeViewBySpinner(currentViewInt);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}
	
    private void setListeners() {

        // The arrows move nothing themselves; the active child's CalendarPage gets the call and is
        // expected to report the new date back through updateData.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onPreviousPressed();
                
            }
        });
        
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onNextPressed();
            }
        });

		// componentList is inherited from ScreenFragment2 and starts empty here.
		componentList = new ArrayList<>();
	}

	/**
	 * Builds an "MM-yyyy" key with a zero-padded month (month 3 gives "03") and counts the rows
	 * cached for it. It requests server data when that count is 0 or when this is the first fetch.
	 * Exceptions are printed and otherwise ignored.
	 */
	private void getMonthlyData()
	{
		DbQueryHelper databaseHelper=new DbQueryHelper(AppState.getInstance().context);
		try
		{
			String current_month,current_year;
			int countT=0;
			current_month=""+(fragmentCalendar.get(Calendar.MONTH)+1);
			current_year=""+(fragmentCalendar.get(Calendar.YEAR));
			if(current_month.length()==1)
			{
				current_month="0"+current_month;
			}
			Cursor cursor=databaseHelper.getEventsByMonth(current_month+"-"+current_year);
			if(cursor != null &&  cursor.getCount() >= 0)
			{
				countT=cursor.getCount();
			}
			if(cursor != null)
			{
				cursor.close();
			}

            if(countT == 0 || firstTimeFetching)
            {
					// Only on the first fetch, and only with cached rows and a network connection,
					// is the row with _id "1004" deleted before refetching.
					if(firstTimeFetching && countT > 0 && AppUtils.isNetworkConnected(getActivity()))
					{
						Log.e("DELETE CALENDAR","deleted row = "+getActivity().getContentResolver().delete(Contract.Events.contentUri, "_id = ? ", new String[] {"1004"}));
					}
                    fetchMonthlyData();
					firstTimeFetching=false;
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for one day, keyed "dd-MM-yyyy" with both parts zero-padded; unlike the monthly
	 * check, it fetches only when no rows are cached, with no first-time rule.
	 */
	private void getDailyData()
	{
		DbQueryHelper databaseHelper=new DbQueryHelper(AppState.getInstance().context);
		try
		{
			String current_day,current_month,current_year;
			current_day=""+(fragmentCalendar.get(Calendar.DAY_OF_MONTH));
			current_month=""+(fragmentCalendar.get(Calendar.MONTH)+1);
			current_year=""+(fragmentCalendar.get(Calendar.YEAR));
			if(current_day.length()==1)
			{
				current_day="0"+current_day;
			}
			if(current_month.length()==1)
			{
				current_month="0"+current_month;
			}
			Cursor cursor=databaseHelper.getEventsByDay(current_day+"-"+current_month+"-"+current_year);

			if(cursor != null &&  cursor.getCount() > 0)
			{
				Log.e("cursor","cursor count = "+cursor.getCount());
			}
			else
			{
				fetchDailyData();
			}
			if(cursor != null)
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Sends a month and year request to the "eventDataTest.php/event" path. rootView goes along
     * with the request and carries, as its tag, a ComponentCalendarFlow holding the data key and a
     * reference back to this screen.
     */
    private void fetchMonthlyData() {
        ComponentCalendarFlow componentFlow = new ComponentCalendarFlow();
        componentFlow.dataKey = CalendarEnum.GET_CALENDAR_MONTHLY_DATA.ordinal();
        componentFlow.screen_2 = Screen_2.this;
        rootView.setTag(componentFlow);
        List<Pair> list = new ArrayList();
        String current_month,current_year;
        current_month=""+(fragmentCalendar.get(Calendar.MONTH)+1);
        current_year=""+(fragmentCalendar.get(Calendar.YEAR));
        if(current_month.length()==1)
		{
			current_month="0"+current_month;
		}
		list.add(new Pair("month", current_month));
        list.add(new Pair("year", current_year));
        AppState.getInstance().screenController.requestFilteredData(screenId, rootView, list, "eventDataTest.php/event");
    }

    private void fetchDailyData() {
        ComponentCalendarFlow componentFlow = new ComponentCalendarFlow();
        // The daily request reuses the monthly data key; only the added "day" parameter sets it
        // apart from fetchMonthlyData.
        componentFlow.dataKey = CalendarEnum.GET_CALENDAR_MONTHLY_DATA.ordinal();
        componentFlow.screen_2 = Screen_2.this;
        rootView.setTag(componentFlow);
        List<Pair> list = new ArrayList();
        String current_day,current_month,current_year;
        current_day=""+(fragmentCalendar.get(Calendar.DAY_OF_MONTH));
        current_month=""+(fragmentCalendar.get(Calendar.MONTH)+1);
        current_year=""+(fragmentCalendar.get(Calendar.YEAR));
        if(current_day.length()==1)
		{
			current_day="0"+current_day;
		}
		if(current_month.length()==1)
		{
			current_month="0"+current_month;
		}
        list.add(new Pair("year", current_year));
        list.add(new Pair("month", current_month));
        list.add(new Pair("day", current_day));
        AppState.getInstance().screenController.requestFilteredData(screenId, rootView, list, "eventDataTest.php/event");
    }

    /**
     * Only moves the spinner; the child swap happens in its listener, which calls
     * changeViewBySpinner.
     */
    @Override
	public void changeView(int viewInt) {

    	spinner.setSelection(viewInt);

	}
	
	private void changeViewBySpinner(int viewInt)
    {
		// A position outside 0 to 2 keeps the previous calendarViewFragment and replaces the
		// content with it again.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

    	// 0 = year view, 1 = month view, 2 = day view
    	switch (viewInt) {
    	case 0:
        	currentViewInt = 0;
    		calendarViewFragment=new FragmentYearView();
			break;
    	case 1:
        	currentViewInt = 1;
    		calendarViewFragment=new FragmentMonthView();
    		break;
    	case 2:
        	currentViewInt = 2;
    		calendarViewFragment=new FragmentDayView();
    		break;
    	default:
    		break;
    	}
    	
    	transaction.replace(R.id.calendarContent, calendarViewFragment);
    	// commit is asynchronous, so the new child is attached later; updateData needs only
    	// fragmentCalendar and the header view.
    	transaction.commit();
    	updateData(fragmentCalendar);
    }

	@Override
	public void updateView() {
		// The active child must implement CalendarPage, since it is cast without a check.
		super.updateView();
        ((CalendarPage) calendarViewFragment).updateView(fragmentCalendar);
		updateData(fragmentCalendar);
	}
	
	public void createEvent()
    {
        // The dialog gets this fragment as its target with request code 3; OnEvent is the
        // Calender_EventID callback this class implements.
        FragmentManager manager=AppState.getInstance().mainActivity.getFragmentManager();
        CalenderEvent ob=new CalenderEvent();
        ob.setTargetFragment(this, 3);
        ob.show(manager, "createEvent");

	}
	
	/**
	 * Takes the calendar as the new shared state and refreshes the header. Outside year view, a
	 * month or year change fetches the month. In day view, a day change also fetches the day. Only
	 * day-of-month is compared, so moving from day 5 of one month to day 5 of the next runs only
	 * the monthly check.
	 */
	public void updateData(Calendar calendar) {
		fragmentCalendar=calendar;
		newDay =fragmentCalendar.get(Calendar.DAY_OF_MONTH);
		newMonth=fragmentCalendar.get(Calendar.MONTH);
		newYear= fragmentCalendar.get(Calendar.YEAR);
        if((newYear != currentYear || newMonth != currentMonth) && currentViewInt != 0)
        {
            currentMonth=newMonth;
            currentYear=newYear;
            getMonthlyData();
        }
        if ((newDay != currentDay) && currentViewInt == 2)
        {
            currentDay=newDay;
            getDailyData();
        }
        dateText.setText(getTimeString());
	}

    private void onNextPressed()
    {
        if(calendarViewFragment!=null)
            ((CalendarPage) calendarViewFragment).onNextPressed();
    }

	private void onPreviousPressed()
    {
		if(calendarViewFragment!=null)
            ((CalendarPage) calendarViewFragment).onPreviousPressed();
	}
	
	@Override
	public Calendar getCalendar() {
		return fragmentCalendar;
	}


	/**
	 * Header text for the active view, for example "2021" in year view, "March - 2021" in month
	 * view and "5 - March - 2021" in day view; any other value gives "".
	 */
	private String getTimeString() {

		String time = "";
		switch (currentViewInt) {

		case 0:
			time = time + fragmentCalendar.get(Calendar.YEAR);
			break;

		case 1:
			time = time + months[fragmentCalendar.get(Calendar.MONTH)] + " - " + fragmentCalendar.get(Calendar.YEAR);
			break;

		case 2:
			time = time + fragmentCalendar.get(Calendar.DAY_OF_MONTH) + " - " + months[fragmentCalendar.get(Calendar.MONTH)] + " - " + fragmentCalendar.get(Calendar.YEAR);
			break;
		default:
			break;
		}

		return time;
	}


    /**
     * Reads the first row of the system calendar's events/<id> and copies it into the app's events
     * store, one row per day. Each row keeps the same event id and the given kind, and its display
     * JSON comes from getJson. After inserting, updateView refreshes the screen, but only when a
     * row was found.
     */
    private void getLastEvents(int eventID, String kind) {
        Cursor cur = null;
        try {
            String[] mProjection =
                    {
                            "title", "dtstart","dtend","description","eventLocation","eventTimezone","allDay",
                    };

            // Column names are those of the Android calendar provider's Events table.
            cur = getCalendarManagedCursor(mProjection, null,"events/" +eventID);

            if (cur != null && cur.moveToFirst())
            {
                StringBuilder sb = new StringBuilder();

                int titleInd = cur.getColumnIndex(mProjection[0]);
                int startInd = cur.getColumnIndex(mProjection[1]);
                int endInd = cur.getColumnIndex(mProjection[2]);
                int detailInd = cur.getColumnIndex(mProjection[3]);
                int locationInd = cur.getColumnIndex(mProjection[4]);
                int timezoneInd = cur.getColumnIndex(mProjection[5]);
                int allDayInd = cur.getColumnIndex(mProjection[6]);

                int count=cur.getCount();
                if(count>0)
                {
                    String title = cur.getString(titleInd);
                    long start = cur.getLong(startInd);
                    long end = cur.getLong(endInd);
                    String detail = cur.getString(detailInd);
                    String location = cur.getString(locationInd);
                    String timezone = cur.getString(timezoneInd);
                    String allDay = cur.getString(allDayInd);
                    String startTime = "";
                    String endTime = "";

                    sb.append(title + "\n\n"+"\n----------------\n");
                    // n_days is the number of date boundaries between start and end, so the loop
                    // below writes n_days + 1 rows.
                    long n_days=getNumberOfDays(start, end);

                    // Example with n_days = 2. Day 0 keeps the real start time and an empty end,
                    // with the source all-day flag. Day 1 moves start one day ahead, keeping its
                    // clock time to the minute, and is marked all day. Day 2 moves start ahead
                    // again, with allDay "0", so getJson labels it with the end time.
                    for(int day=0;day<=n_days;day++)
                    {
                        if(day ==0){
                            startTime= getDateStr(""+start);
                            // Only a single-day event gets an end time on its first row, and only
                            // when end differs from start.
                            if(n_days==0 && start!= end){
                                endTime= getDateStr(""+end);
                            }
                        }
                        else  if(day > 0 && day <n_days ){

                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat timeformat = new SimpleDateFormat(DATE_FORMAT);

                            c.setTime(timeformat.parse(getDateStr(""+start)));
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            start= c.getTimeInMillis();
                            startTime=timeformat.format(c.getTime());
                            endTime= getDateStr(""+end);
                            allDay="1";

                        }
                        else if(day ==n_days){
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat timeformat = new SimpleDateFormat(DATE_FORMAT);

                            c.setTime(timeformat.parse(getDateStr(""+start)));
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            start= c.getTimeInMillis();
                            startTime=timeformat.format(c.getTime());
                            endTime= getDateStr(""+end);
                            allDay="0";
                        }

                        ContentValues initialValues = new ContentValues();
                        initialValues.put("calendar_name", getResources().getString(R.string.user_calendar));
                        initialValues.put("_id", eventID);
                        initialValues.put("all_day", allDay);
                        initialValues.put("start_time",startTime);
                        initialValues.put("end_time", endTime);
                        initialValues.put("tag", "etag");
                        initialValues.put("kind", kind);
                        initialValues.put("event_visible", 1);
                        initialValues.put("component_type", 10);
                        String eventJson = getJson(detail,title,startTime,endTime,allDay,n_days,(n_days==day));
                        initialValues.put("json_data", eventJson);
                        // Each insert has its own catch, so one failed day is logged and the
                        // remaining days are still tried.
                        try {
                            Uri uri=getActivity().getContentResolver().insert(Contract.Events.contentUri,initialValues);
                            Log.e("USER CALENDAR","inserted "+uri.toString());
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                updateView();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }


    }

	/**
	 * Formats epoch milliseconds, given as text, in the device's default time zone; non-numeric
	 * text makes Long.parseLong throw NumberFormatException.
	 */
	public static String getDateStr(String miliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		long millisInput	= Long.parseLong(miliseconds);
		Date dates	= new Date(millisInput);
		String dateString		= sdf.format(dates);
		return dateString;
	}

	private Cursor getCalendarManagedCursor(String[] projection, String whereclause,String path) {
		final String CONTENT_URI_MIN_INC_BOUNDARY = "content://calendar/";
		final String CONTENT_URI_PLUS_INC_BOUNDARY = "content://com.android.calendar/";
		Uri calendar = Uri.parse(CONTENT_URI_MIN_INC_BOUNDARY + path);
		Cursor c = null;
		try {
			c = AppState.getInstance().mainActivity.managedQuery(calendar, projection, whereclause, null, null);
		}
		catch (IllegalArgumentException e) {
		}
		if (c == null) {
			/* try content://com.android.calendar/ */
			calendar = Uri.parse(CONTENT_URI_PLUS_INC_BOUNDARY + path);
			try {
				c = AppState.getInstance().mainActivity.managedQuery(calendar, projection, whereclause, null, null);
			}
			catch (IllegalArgumentException ex) {
			}
		}
		return c;
	}

	/**
	 * Builds the card JSON for one event row. The right label is built from the clock parts of the
	 * times, the text after the first space, for example "09:30".
	 */
	private String getJson(String detail,String title,String startTime, String endTime,String allDay, long n_days, boolean isLast)
	{
		String right_label_text=startTime.substring(startTime.indexOf(" ")+1);
		if(endTime!=""){
			endTime=endTime.substring(endTime.indexOf(" ")+1);
		}

		// Timed rows: a single-day row shows "09:30 - 11:00", or just the start when there is no
		// end. A first row shows "Start at: 09:30", and the last row shows "End at: " with the end
		// time. Any all-day flag other than "0" gives "All day".
		if(allDay.equalsIgnoreCase("0")) {
			if (n_days==0){
                if(!endTime.isEmpty())
				right_label_text=right_label_text+" - "+endTime;
            }
			else if(!isLast){
				right_label_text="Start at: "+right_label_text;
			}
			else
				right_label_text="End at: "+endTime;
		}
		else {
			right_label_text="All day";
		}

		String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("default_reminder_time","30");
            object.put("remiender_default","true");
            object.put("remiender_minutes","30");
            JSONObject image = new JSONObject();
            image.put("media_type","image");
            image.put("image_url","res:///" + R.drawable.event_icon);
            image.put("width","1");
            image.put("height","1");
            object.put("image",image);

            JSONObject left_lable_up = new JSONObject();
            left_lable_up.put("text",title);
            left_lable_up.put("font_size","14");
            left_lable_up.put("font_color","#000000");
            left_lable_up.put("font_typeface","System");

            object.put("left_label_up",left_lable_up);

            JSONObject right_label_up = new JSONObject();
            right_label_up.put("text",right_label_text);
            right_label_up.put("font_size","14");
            right_label_up.put("font_color","#4d4d4d");
            right_label_up.put("font_typeface","System");


            object.put("right_label_up",right_label_up);

            JSONObject left_label_down= new JSONObject();
            left_label_down.put("text",detail);
            left_label_down.put("font_size","14");
            left_label_down.put("font_color","#4d4d4d");
            left_label_down.put("font_typeface","System");

            object.put("left_label_down",left_label_down);

            JSONObject right_label_down = new JSONObject();
            right_label_down.put("text","");
            right_label_down.put("font_size","");
            right_label_down.put("font_color","");
            right_label_down.put("font_typeface","");

            object.put("right_label_down",right_label_down);

            // Any JSONException leaves json as "", so the row is stored with empty json_data.
            json=object.toString();
        }
        catch (Exception e)
        {

        }

		return json;
	}
	@Override
	public void addEventLocally(int eventID, int allDay, long end, long start, String title, String description) {

		try{
			String startTime = "" ,endTime = "";
			int id=AppState.getInstance().appPreferences.nextLocalEventId();
			long n_days=getNumberOfDays(start, end);

			for(int day=0;day<=n_days;day++)
			{
				if(day ==0){
					startTime= getDateStr(""+start);
					if(n_days==0 && start!= end){
						endTime= getDateStr(""+end);
					}
				}
				else  if(day > 0 && day <n_days ){

					Calendar c = Calendar.getInstance();
                    SimpleDateFormat timeformat = new SimpleDateFormat(DATE_FORMAT);
					c.setTime(timeformat.parse(getDateStr(""+start)));
					c.add(Calendar.DAY_OF_MONTH, 1);
					start= c.getTimeInMillis();
					startTime=timeformat.format(c.getTime());
					endTime= getDateStr(""+end);
					allDay=1;

				}
				else if(day ==n_days){
					Calendar c = Calendar.getInstance();


					SimpleDateFormat timeformat = new SimpleDateFormat(DATE_FORMAT);
					c.setTime(timeformat.parse(getDateStr(""+start)));
					c.add(Calendar.DAY_OF_MONTH, 1);
					start= c.getTimeInMillis();
					startTime=timeformat.format(c.getTime());
					endTime= getDateStr(""+end);
					allDay=0;
				}

				ContentValues initialValues = new ContentValues();
				initialValues.put("calendar_name", getResources().getString(R.string.user_calendar));
				initialValues.put("_id", id);
				initialValues.put("all_day", allDay);
				initialValues.put("start_time", startTime);
				initialValues.put("end_time", endTime);
				initialValues.put("tag", "etag");
				initialValues.put("kind", 0);
				initialValues.put("event_visible", 1);
				initialValues.put("component_type", 10);

				String eventJson = getJson(description,title,startTime,endTime,""+allDay,n_days,(n_days==day));
				initialValues.put("json_data", eventJson);

				Uri uri=getActivity().getContentResolver().insert(Contract.Events.contentUri,initialValues);
				Log.e("Calendar Event"," inserted: "+uri.toString());
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		updateView();

	}

	@Override
	public Calendar getCurrentMonthCalendar() {
		return fragmentCalendar;
	}

	/**
	 * Compares only the calendar dates of the two instants in the default time zone. For example,
	 * day 10 at 23:00 to day 12 at 01:00 gives 2, and an end before the start gives a negative
	 * count. Rounding absorbs 23- or 25-hour days at daylight-saving changes. A parse failure
	 * returns 0.
	 */
	private long getNumberOfDays(long starttime,long endtime){
		String mstartDate_time,mendDate_time,mstartDate,mendDate ;
		long n_days=0;
		mstartDate_time=getDateStr(starttime+"");
		mendDate_time=getDateStr(endtime+"");
		mstartDate=mstartDate_time.substring(0,mstartDate_time.indexOf(" "));
		mendDate=mendDate_time.substring(0,mendDate_time.indexOf(" "));

		SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd");
		Date b = null,a=null;{
		try {
			b = dfDate.parse(mstartDate);
			a= dfDate.parse(mendDate);
			long diff = a.getTime() - b.getTime();
			long days= Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
			n_days=days;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		}
		return n_days;
	}


}
