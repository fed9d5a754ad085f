/*
 * Shows one EventListFragment page per calendar, each filled with that calendar's event list, with
 * pages and titles ordered by calendar name. The sorted name list is built once in the
 * constructor, so the map passed in at that point fixes the page order.
 */
package com.dortevel.master.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dortevel.master.common.EventListFragment;
import com.dortevel.master.common.ComponentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	private HashMap<String, ArrayList<ComponentData>> eventsByCalendar;
	private ArrayList<String> calendarNames;
	private final String calendarNameKey = "calendar_name";


	@Override
	public CharSequence getPageTitle(int position) {
		return getTitleAt(position);
	}

	public CalendarPagerAdapter(FragmentManager fm, HashMap<String, ArrayList<ComponentData>> items_by_calendar) {
		super(fm);
		eventsByCalendar = items_by_calendar;
		calendarNames = getSortedCalendarNames();
	}

	@Override
	public Fragment getItem(int position) {
		EventListFragment fragment = new EventListFragment();
		// A fresh fragment is built each time the pager asks for this position.
		fragment.setEvents(eventsByCalendar.get(calendarNames.get(position)));
		return fragment;
	}

	@Override
	public int getCount() {
		return eventsByCalendar.size();
	}

	public String getTitleAt(int position) {
		String result = "unknown";
		// Positions past the name list get the title "unknown" instead of throwing.
		if (position < calendarNames.size()) {
			result = calendarNames.get(position);
		}

		return result;
	}
	
	public ArrayList<String> getSortedCalendarNames() {
		ArrayList<String> calendaNames = new ArrayList<>();
		for (String calendarName : eventsByCalendar.keySet()) {
			calendaNames.add(calendarName);
		}
		// Uses natural String order, which is case-sensitive: "Work" sorts before "home".
		Collections.sort(calendaNames);
		return calendaNames;
	}
}
