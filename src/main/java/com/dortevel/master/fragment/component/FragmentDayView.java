/*
 * Shows one day's events, grouped by calendar name, in an FWViewPager inside a parent fragment
 * that implements CalendarCallback. onResume takes the current day from the parent and calls
 * updateView, which runs showDayList. The next and previous handlers move that day by one and pass
 * it to the parent before redrawing. showDayList builds a dd-MM-yyyy key, and setEventList queries
 * each calendar with it, builds one ComponentData per row by reflection, and hands the
 * name-to-list map to the pager as its tag.
 */
package com.dortevel.master.fragment.component;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.CalendarCallback;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.CalendarPage;
import com.dortevel.master.db.DbQueryHelper;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FragmentDayView extends Fragment implements CalendarPage
{
    Calendar dayCalendar;
    ArrayList<String> distinctCalendar;
    CalendarCallback parentCalendarFragment;
    FWViewPager fwViewPager;
    View rootView;
    Activity activity;
    public long timeStamp = 0;
    public Bundle arguments = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = getActivity();
        arguments = getArguments();


        rootView = inflater.inflate(R.layout.fragment_day_view, container, false);

        fwViewPager = (FWViewPager) rootView.findViewById(R.id.viewpager);
        // The parent fragment must implement CalendarCallback or this cast throws
        // ClassCastException; onResume and both navigation handlers depend on it.
        parentCalendarFragment = (CalendarCallback)getParentFragment();
        return rootView;
    }

    @Override
    public void onNextPressed()
    {
        // Calendar.add carries into month and year, so stepping forward from the last day of a
        // month lands on the 1st of the next.
        dayCalendar.add(Calendar.DATE, 1);
        parentCalendarFragment.updateData(dayCalendar);
        updateView(dayCalendar);
    }

    @Override
    public void onPreviousPressed() {
        dayCalendar.add(Calendar.DATE, -1);
        parentCalendarFragment.updateData(dayCalendar);
        updateView(dayCalendar);
    }

    @Override
    public void updateView(Calendar calendar) {
        showDayList();
    }

    @Override
    public void onResume() {
        // dayCalendar is assigned only here, so the navigation handlers rely on onResume having
        // run first.
        dayCalendar = parentCalendarFragment.getCalendar();
        updateView(dayCalendar);
        super.onResume();
    }

    private void showDayList()
    {
        DbQueryHelper _helper = new DbQueryHelper(AppState.getInstance().context);

        distinctCalendar = _helper.getCalendarNames();

        try
        {
            // Day and month are zero-padded to two digits, and the zero-based MONTH gets +1, so
            // DATE 5 with MONTH 2 gives "05-03-" followed by the four-digit year.
            String _tmpDayCalendarDay = dayCalendar.get(Calendar.DATE) + "";
            if (_tmpDayCalendarDay.length() == 1)
                _tmpDayCalendarDay = "0" + _tmpDayCalendarDay;

            String _tmpDayCalendarMonth = (dayCalendar.get(Calendar.MONTH) + 1) + "";
            if (_tmpDayCalendarMonth.length() == 1)
                _tmpDayCalendarMonth = "0" + _tmpDayCalendarMonth;

            String _tmpDayCalendarYear = dayCalendar.get(Calendar.YEAR) + "";
            String strDayCalendar = _tmpDayCalendarDay + "-" + _tmpDayCalendarMonth + "-" + _tmpDayCalendarYear;

            // With no calendar names there is nothing to query, so only the noEvent view is shown
            // and the pager keeps its previous data.
            if(distinctCalendar.size() > 0)
            {
                rootView.findViewById(R.id.noEvent).setVisibility(View.INVISIBLE);
                setEventList(strDayCalendar,_helper);
            }
            else
            {
                rootView.findViewById(R.id.noEvent).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void setEventList(String calendarDay, DbQueryHelper helper)
    {
        HashMap<String,ArrayList<ComponentData>> hmap = new HashMap<>();
        Cursor _cursor = null;
        ComponentData _component = null;
        ArrayList<ArrayList<ComponentData>> listCalendar = new ArrayList<>();
        // Each calendar name gets a list even when its query returns null, so the map holds an
        // entry, possibly empty, for every name.
        for(String calendarTag:distinctCalendar)
        {
            _cursor = helper.getEventsByDayAndCalendar(calendarDay, calendarTag);
            ArrayList<ComponentData> _listComponentData = new ArrayList<>();
            listCalendar.add(_listComponentData);
            if (_cursor != null)
            {
                // The do-while reads the current row before moving, so the helper must return a
                // cursor already positioned on its first row.
                do
                {
                    try
                    {
                        // Column 8 holds the type number appended to the Component_ class name,
                        // and column 9 holds the JSON properties that initializeComponent parses.
                        _component = (ComponentData) Class.forName("com.dortevel.master.fragment.component.Component_" + _cursor.getInt(8)).newInstance();
                        _component.componentProperties = _cursor.getString(9);
                        if (_component instanceof Component_10)
                        {
                            _component.component.componentType = 10;
                        }
                        _component.initializeComponent();
                        _component.component.linkTO = _component.componentJsonObject.optInt("linkto_screenid");
                        _listComponentData.add(_component);
                    } catch (Exception ex)
                    {
                        // If the class for that type cannot be loaded or built, the row is
                        // rendered as a Component_9 with the same properties; if that also fails,
                        // the row is dropped.
                        try
                        {
                            ComponentData dateRowData = new Component_9();

                            dateRowData.componentProperties = _cursor.getString(9);
                            dateRowData.initializeComponent();

                            dateRowData.component.linkTO = dateRowData.componentJsonObject.optInt("linkto_screenid");
                            _listComponentData.add(dateRowData);
                        }
                        catch (Exception exBtn)
                        {
                            exBtn.printStackTrace();
                        }
                    }
                } while (_cursor.moveToNext());
                _cursor.close();
            }
            hmap.put(calendarTag,_listComponentData);
        }

        // The map reaches the pager only as its view tag, and getMyJson runs after setTag has
        // stored it.
        fwViewPager.setTag(hmap);
        fwViewPager.getMyJson();
    }

}
