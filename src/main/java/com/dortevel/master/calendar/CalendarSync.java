/*
 * Copies calendar events from a JSON response into the Events content provider. saveCalendarDates
 * walks the "calendar_date" array and passes each object to insertEvent, which maps JSON keys to
 * column names and inserts one row per event.
 */
package com.dortevel.master.calendar;

import android.content.ContentValues;
import android.database.SQLException;

import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSync {

    public void saveCalendarDates(JSONObject dates) {
        // This SQLException catch wraps the whole loop, so one failed insert stops processing and
        // later events in the array are not inserted.
        try {
            JSONArray events = dates.optJSONArray("calendar_date");
            if (events != null) {
                for (int i = 0; i < events.length(); i++) {
                    JSONObject date = events.optJSONObject(i);
                    if (date != null) {
                        insertEvent(date);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void insertEvent(JSONObject dateObject) {
        if (dateObject != null) {
            try {
                ContentValues values = new ContentValues();
                // getString throws JSONException when a key is missing, and the empty catch below
                // then drops just this event; of three events where the second lacks "kind", the
                // first and third are still inserted.
                values.put("calendar_name", dateObject.getString("calendar_name"));
                // optInt gives 0 when "id" is absent or not numeric instead of throwing.
                values.put("_id", dateObject.optInt("id"));
                values.put("all_day", dateObject.getString("all_day"));
                values.put("start_time", dateObject.getString("start_time"));
                values.put("end_time", dateObject.getString("end_time"));
                values.put("tag", dateObject.getString("etag"));
                values.put("event_visible", dateObject.optInt("event_type_visibility"));
                values.put("kind", dateObject.getString("kind"));
                values.put("component_type", dateObject.getString("comp_type"));
                values.put("json_data", dateObject.getString("comp_elements"));
                AppState.getInstance().context.getContentResolver().insert(Contract.Events.contentUri, values);
            } catch (JSONException e) {
            }
        }
    }
}
