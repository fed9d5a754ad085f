/*
 * Lists a month's events in a RecyclerView whose CalendarAdapter holds an FWCalendarView grid
 * alongside event rows, all backed by the shared componentList. updateView and onResume query the
 * month's events through DbQueryHelper twice. markDaysInMonthData puts an event strip on each day
 * that has events, and showMothList rebuilds componentList with a date header before each new
 * day's events. Rows become ComponentData objects by reflection on the type number in column 8.
 * Picking a date in the grid stores it, reports it to the parent and asks it for changeView(2),
 * while next and previous move the month by one.
 */
package com.dortevel.master.fragment.component;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.adapter.CalendarAdapter;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.CalendarCallback;
import com.dortevel.master.common.CalendarPage;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWCalendarView;
import com.dortevel.master.widget.FWRecyclerView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragmentMonthView extends Fragment implements CalendarPage,FWCalendarView.CalendarListener
{
    CalendarAdapter calendarMonthAdapter;
    LinearLayoutManager linearLayoutManager;

    FWRecyclerView fwRecyclerView;
    Activity activity;
    Calendar monthCalendar;
    /**
     * showMothList clears and refills this same list in place, then calls notifyDataSetChanged on
     * the adapter it was given to.
     */
    List<ComponentData> componentList;
    CalendarCallback parentCalendarFragment;
    View view;
    private FWCalendarView fwCalendarView;
    /**
     * JSON key whose integer value is copied into component.linkTO; optInt yields 0 when the key
     * is absent.
     */
    private static final String LINK_TO_SCREEN_ID = "linkto_screenid";
    /**
     * The type number from column 8 is appended to this prefix to load a class; for example, type
     * 9 loads Component_9.
     */
    private static final String COMPONENT_PATH = "com.dortevel.master.fragment.component.Component_";

    public long timeStamp = 0;
    public Bundle arguments = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        arguments = getArguments();
        parentCalendarFragment = (CalendarCallback) getParentFragment();
        view = inflater.inflate(R.layout.fragment_month_view, container, false);
        fwRecyclerView  =(FWRecyclerView) view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(AppState.getInstance().context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fwRecyclerView.setLayoutManager(linearLayoutManager);
        componentList=new ArrayList<>();
        calendarMonthAdapter = new CalendarAdapter(componentList,this,parentCalendarFragment);
        fwRecyclerView.setAdapter(calendarMonthAdapter);
        return view;
    }
    @Override
    public void onDateSelected(Date dateSelected)
    {
        // monthCalendar now holds the picked day, which the grid highlights and updateData passes
        // to the parent before changeView(2).
        monthCalendar.setTimeInMillis(dateSelected.getTime());
        fwCalendarView.highlightDate(monthCalendar.getTime());
        parentCalendarFragment.updateData(monthCalendar);
        parentCalendarFragment.changeView(2);
    }

    @Override
    public void onNextPressed()
    {
        try
        {
            // Adding a month pins the day to the new month's length, so the 31st plus one month
            // into a 30-day month becomes the 30th.
            monthCalendar.add(Calendar.MONTH, 1);
            updateView(monthCalendar);
            parentCalendarFragment.updateData(monthCalendar);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPreviousPressed()
    {
        monthCalendar.add(Calendar.MONTH, -1);
        updateView(monthCalendar);
        parentCalendarFragment.updateData(monthCalendar);
    }

    @Override
    public void updateView(Calendar calendar)
    {
        // The calendar is stored before the early return, so it is not lost when the grid row is
        // not yet bound.
        monthCalendar = calendar;
        // Events may arrive before the adapter binds the calendar row; binding it calls this again.
        if (calendarMonthAdapter == null || calendarMonthAdapter.calendarView == null) return;
        fwCalendarView = calendarMonthAdapter.calendarView;
        fwCalendarView.bindCalendar(monthCalendar, this);
        markDaysInMonthData();
        showMothList();
    }

    @Override
    public void onResume()
    {
        // fwCalendarView may still be null here; markDaysInMonthData then skips the strips, and
        // they appear once updateView has bound the grid.
        monthCalendar = parentCalendarFragment.getCalendar();
        markDaysInMonthData();
        showMothList();
        super.onResume();
    }
    private void markDaysInMonthData()
    {
        DbQueryHelper _helper = new DbQueryHelper(AppState.getInstance().context);
        Cursor _cursor = null;
        try
        {
            // The month key has the form MM-yyyy; MONTH 2 (zero-based) gives "03-" followed by the
            // year, the same key showMothList builds.
            String _tmpDayCalendarDay = (monthCalendar.get(Calendar.MONTH) + 1) + "";
            if (_tmpDayCalendarDay.length() == 1)
                _tmpDayCalendarDay = "0" + _tmpDayCalendarDay;
            String _tmpDayCalendarYear = monthCalendar.get(Calendar.YEAR)+"";

            _cursor = _helper.getEventsByMonth(_tmpDayCalendarDay + "-" + _tmpDayCalendarYear);

            if (_cursor != null)
            {
                String fullDate,showDate="";
                Date _date;
                do
                {
                    // Column 3 holds the start time, and the text before its first space is parsed
                    // as yyyy-MM-dd. A value without a space makes substring throw, which ends the
                    // loop through the outer catch.
                    fullDate =  _cursor.getString(3);

                    showDate = fullDate.substring(0,fullDate.indexOf(" "));

                    _date = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).parse(showDate);

                    if(showDate != null && null != fwCalendarView)
                    {
                        fwCalendarView.showEventStrip(_date);
                    }
                }while (_cursor.moveToNext());
                // The adapter is notified after all strips are set, so the grid redraws once.
                calendarMonthAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // The cursor is closed even when a row fails part way through the loop.
            if (_cursor != null) _cursor.close();
        }

    }

    /**
     * Compared with the current month key in showMothList; while it holds "00-0000" no built key
     * can match, because the month part is at least 01.
     */
    String previousMonth = "00-0000";
    private void showMothList()
    {
        DbQueryHelper _helper = new DbQueryHelper(AppState.getInstance().context);
        Cursor _cursor = null;
        try
        {
            String _tmpDayCalendarDay = (monthCalendar.get(Calendar.MONTH) + 1) + "";
            if (_tmpDayCalendarDay.length() == 1)
                _tmpDayCalendarDay = "0" + _tmpDayCalendarDay;
            String _tmpDayCalendarYear = monthCalendar.get(Calendar.YEAR)+"";
            String strDayCalendar = _tmpDayCalendarDay + "-" + _tmpDayCalendarYear;
            // Only a differing key clears componentList; a matching key would append this month's
            // rows to the ones already there.
            if(!previousMonth.equalsIgnoreCase(strDayCalendar))
            {
                componentList.clear();
            }
                _cursor = _helper.getEventsByMonth(_tmpDayCalendarDay + "-" + _tmpDayCalendarYear);

            if (_cursor != null)
            {
                ComponentData _component;
                String _tempDate = "";
                do {
                    String fullDate,showDate="";
                    // If no class exists for this type number, the exception escapes to the outer
                    // catch, and the list keeps only the rows added so far.
                    _component = (ComponentData) Class.forName(COMPONENT_PATH + _cursor.getInt(8)).newInstance();
                    _component.component.componentType = _cursor.getInt(8);

                    // event components also carry the event's start/end time, id and kind
                    if(_component instanceof Component_9)
                    {
                        // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form; if one column
                        // fails, the fields after it keep their defaults and the row is still
                        // listed.
                        try {
                            ((Component_9) _component).starTime = Timestamp.valueOf(_cursor.getString(3));
                            ((Component_9) _component).endTime = Timestamp.valueOf(_cursor.getString(4));
                            ((Component_9) _component).eventAutoId = _cursor.getLong(1);
                            ((Component_9) _component).kind = _cursor.getString(6);
                        }catch (Exception e){

                        }
                    }

                    try
                    {
                        _component.componentProperties = _cursor.getString(9);
                        _component.initializeComponent();
                        _component.component.linkTO = _component.componentJsonObject.optInt(LINK_TO_SCREEN_ID);
                        fullDate =  _cursor.getString(3);
                        showDate = fullDate.substring(0,fullDate.indexOf(" "));
                        // _tempDate starts empty and is never set to null here, so each row either
                        // joins the current day or starts a new one. Rows dated A, A, B become
                        // header A, event, event, header B, event, which requires each day's rows
                        // to arrive together.
                        if(_tempDate!=null)
                        {
                            if(_tempDate.equalsIgnoreCase(showDate))
                            {
                                componentList.add(_component);
                            }

                        }
                        // a new day starts with a date header row
                        if(_tempDate!=null && !_tempDate.equalsIgnoreCase(showDate))
                        {
                            try
                            {
                                // The header is a type 16 component whose properties come from
                                // getDateRowJson for this row's date.
                                ComponentData dateRowData = new Component_16();


                                dateRowData.component.componentType = 16;
                                dateRowData.componentProperties = getDateRowJson(showDate);
                                dateRowData.initializeComponent();

                                componentList.add(dateRowData);
                                componentList.add(_component);


                            }
                            catch (Exception exBtn)
                            {

                            }
                            // If building the header throws, neither the header nor this row is
                            // added, but _tempDate still advances, so the rest of that day's rows
                            // appear without a header.
                            _tempDate = showDate;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }while (_cursor.moveToNext());
                // The adapter is notified once, after the whole month is rebuilt.
                calendarMonthAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (_cursor != null) _cursor.close();
        }


    }

    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onRightButtonClick() {

    }
    /**
     * Expects a yyyy-MM-dd string: month 03 and day 05 give the heading text "March 05, " plus the
     * year. A shorter string throws inside the try, and the method returns an empty string.
     */
    private String getDateRowJson(String _date)
    {
        try
        {

            String Year = _date.substring(0, 4);
            String Month = _date.substring(5, 7);
            Log.e("Month",Month);
            String Day = _date.substring(8, 10);


            String month = getMonthName(Month)+ " "+Day +", "+Year;
            JSONObject jsonObjectData = new JSONObject();
            JSONObject jsonObjectHeading = new JSONObject();
            jsonObjectHeading.put("text", month);
            jsonObjectHeading.put("font_size", "16");
            jsonObjectHeading.put("font_color", "#ffffff");
            jsonObjectHeading.put("font_typeface", "arial");
            jsonObjectData.put("heading", jsonObjectHeading);
            jsonObjectData.put("background_color", "#ffffff");
            return jsonObjectData.toString();
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    private String getMonthName(String month)
    {
        // Only the zero-padded keys "01" to "12" match; "3" or "13" returns an empty name.
        switch (month)
        {
            case "01":
                return "January";
            case "02":
                return "February";
            case "03":
                return "March";
            case "04":
                return "April";
            case "05":
                return "May";
            case "06":
                return "June";
            case "07":
                return "July";
            case "08":
                return "August";
            case "09":
                return "September";
            case "10":
                return "October";
            case "11":
                return "November";
            case "12":
                return  "December";
            default:
                return "";

        }
    }
}
