/*
 * Runs the app's queries and bulk deletes against its content provider tables through the
 * ContentResolver, and clears the "fwprefs" preferences file. Most query methods return a Cursor
 * already moved to its first row, or null when there is no row, and leave the open cursor for the
 * caller to read and close. The pagination check, the dirty-flag lookups and the calendar-name
 * list close their cursors themselves and return plain values. Event queries compare SQLite
 * STRFTIME text, so day and month arguments must use the same hyphen-joined day, month and year
 * layout.
 */
package com.dortevel.master.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dortevel.master.common.FWConstants;

import java.util.ArrayList;

public class DbQueryHelper {

	/**
	 * Taken from the context in the constructor and used by every query and delete.
	 */
	ContentResolver resolver;

	private Context context;
	
	public DbQueryHelper(Context context) {
		resolver=context.getContentResolver();
		this.context = context;
	}

	public void clearAllTables() {
		// A null selection deletes every row, so this empties all eight tables.
		resolver.delete(Contract.Screen.contentUri, null, null);
		resolver.delete(Contract.Component.contentUri, null, null);
		resolver.delete(Contract.Events.contentUri, null, null);
		resolver.delete(Contract.RecentList.contentUri, null, null);
		resolver.delete(Contract.UserList.contentUri, null, null);
		resolver.delete(Contract.Notifications.contentUri, null, null);
		resolver.delete(Contract.GroupList.contentUri, null, null);
		resolver.delete(Contract.LocalPhotoList.contentUri, null, null);
	}

	public void clearPreferences() {
		// This is the same file AppPreferences uses, so afterwards every value there, including
		// the auth token and user id, reads back as its default; apply() finishes the write in the
		// background.
		context.getSharedPreferences("fwprefs", Context.MODE_PRIVATE).edit()
				.clear().apply();
	}

	public void clearChatTables() {

		// Empties only the four chat tables; screens, components, events and notifications stay.
		resolver.delete(Contract.UserList.contentUri, null, null);
		resolver.delete(Contract.RecentList.contentUri, null, null);
		resolver.delete(Contract.LocalPhotoList.contentUri, null, null);
		resolver.delete(Contract.GroupList.contentUri, null, null);
	}

	public Cursor getRootScreens(){

		// Root screens are those whose parent_id is 0.
		Cursor cursor = resolver.query(Contract.Screen.contentUri, FWConstants.SCREEN_PROJECTION, "parent_id = ? ",
				new String[]{"0"},
				null, null);

		// The cursor is returned open and on its first row, and the caller must close it; the
		// other cursor-returning queries work the same way.
		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;
	}

	public Cursor getScreenById(int screenId){

		Cursor cursor = resolver.query(Contract.Screen.getUriForScreen(screenId), FWConstants.SCREEN_PROJECTION, null, null, null);

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;
	}

	/**
	 * The sort argument becomes "8 LIMIT <start>,10000000". In SQLite, ordering by 8 sorts on the
	 * eighth result column, and LIMIT 20,10000000 skips the first 20 rows and returns the rest, so
	 * startingPosition counts the rows already shown.
	 */
	public Cursor getComponentsPage(int screenId, int startingPosition){

		// The sort clause also carries the paging offset
		Cursor cursor = resolver.query(Contract.Component.contentUri, FWConstants.COMPONENT_PROJECTION, "screen_id = ?",
				new String[]{screenId+""}, "8"
				+" LIMIT "+startingPosition+",10000000");

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;
	}

	public Cursor getLikedComponents(){

		// is_liked is matched against the text "1".
		Cursor cursor = resolver.query(Contract.Component.contentUri, FWConstants.COMPONENT_PROJECTION, "is_liked = ? ",
				new String[]{"1"}, null);

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;

	}

	public Cursor getEventsByMonth(String yearMonth){

		// yearMonth must be a two-digit month, a hyphen and a four-digit year, as '%m-%Y' formats
		// start_time; only visible events are returned, in start-time order.
		Cursor cursor = resolver.query(Contract.Events.contentUri, FWConstants.EVENT_PROJECTION,"STRFTIME ('%m-%Y',start_time ) = ? AND event_visible = ? ",
				new String[]{yearMonth, "1"}, "DATETIME( start_time )");

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;

	}

	public boolean isCofScreen(int screenId){

		// The where clause already requires pagination to be "cof", so any matching row yields
		// true and no row yields false.
		Cursor cursor = resolver.query(Contract.Screen.contentUri, FWConstants.SCREEN_PROJECTION,
				"screen_id = ? AND pagination = ?",
				new String[]{screenId+"", "cof"}, null);

		if(cursor != null && cursor.moveToFirst()) {
			// column 11 holds the pagination value
			String pagination = cursor.getString(11);
			cursor.close();
			if(pagination.equalsIgnoreCase("cof")) {
				return true;
			} else {
				return false;
			}

		}

		if(cursor != null) {
			cursor.close();
		}

		return false;

	}

	public Cursor getDistinctEventDates(String yearMonth){

		// DISTINCT applies to the whole start_time value, so two events on the same day at
		// different times give two rows; events in "User Calendar" are left out.
		Cursor cursor = resolver.query(Contract.Events.contentUri, new String[]{"DISTINCT start_time"},
				"STRFTIME('%m-%Y',start_time ) = ? AND calendar_name != ?",
				new String[]{yearMonth, "User Calendar"}, null);

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;

	}

	public Cursor getEventsByDay(String day){

		// day must be a two-digit day, a two-digit month and a four-digit year joined by hyphens;
		// only visible events match.
		Cursor cursor = resolver.query(Contract.Events.contentUri, FWConstants.EVENT_PROJECTION,
				"STRFTIME('%d-%m-%Y', start_time) = ? AND event_visible = 1 "
				, new String[]{day}, null );

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;

	}

	public Cursor getComponentByScreenAndId(int screenId, int componentId){

		Cursor cursor = resolver.query(Contract.Component.contentUri, FWConstants.COMPONENT_PROJECTION, "screen_id = ? AND component_id = ? ", new String[]{screenId+"", componentId+""}, null);

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;

	}

	public ArrayList<String> getCalendarNames(){

		ArrayList<String> calendarNames = new ArrayList<>();

		Cursor calendarCursor = resolver.query(Contract.Events.contentUri, new String[]{"DISTINCT calendar_name"}, null,
				null,null );
		// Each distinct calendar name is collected and logged at error level; with no events the
		// list comes back empty.
		if (calendarCursor != null && calendarCursor.getCount() > 0 && calendarCursor.moveToFirst()) {

			do {

				calendarNames.add(calendarCursor.getString(0));
				Log.e("EVENT NAME",calendarCursor.getString(0));

			} while (calendarCursor.moveToNext());
		}
		if (calendarCursor != null) {
			calendarCursor.close();
		}
		return calendarNames;
	}

	public Cursor getEventsByDayAndCalendar(String day, String calendarName){

		// Unlike getEventsByDay, this query does not filter on event_visible, so hidden events of
		// that calendar are included.
		Cursor cursor = resolver.query(Contract.Events.contentUri, FWConstants.EVENT_PROJECTION,
				"STRFTIME('%d-%m-%Y', start_time) = ? AND calendar_name = ? "
				, new String[]{day, calendarName}, null );

		if(cursor != null && cursor.moveToFirst()){
			return cursor;
		}

		return null;

	}

	/**
	 * Reads the screen row through its own URI. Returns 0 when the resolver returns no cursor or
	 * no row.
	 */
	public int getDirtyFlagById(int id){

		Cursor cursor = resolver.query(Contract.Screen.getUriForScreen(id),
				new String[]{"dirty_flag"}, null, null, null);

		int dirtyFlag = 0;

		if(cursor != null) {
			try {
				if (cursor.moveToFirst())
					dirtyFlag = cursor.getInt(0);
			} finally {
				cursor.close();
			}
		}

		return dirtyFlag;

	}

	public int getDirtyFlagByScreen(int screenId){

		// Looks the screen up by its screen_id column instead of its URI, and returns 0 when no
		// row matches.
		Cursor cursor = resolver.query(Contract.Screen.contentUri, new String[]{"dirty_flag"},
				"screen_id = ?",
				new String[]{screenId+""}, null);

		if(cursor != null && cursor.moveToFirst()){
			int dirtyFlag = cursor.getInt(0);
			cursor.close();
			return dirtyFlag;
		}

		if(cursor != null) {
			cursor.close();
		}

		return 0;

	}


}
