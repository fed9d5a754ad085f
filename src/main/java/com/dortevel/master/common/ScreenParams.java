/*
 * Lists stored form submissions in a RecyclerView through HistoryAdapter. The rows come from a
 * content provider cursor that lives from onCreateView until onDestroyView. Tapping a row hands
 * its data_json to onItemClick, which turns it into "heading: value" lines in an alert dialog
 * titled with screen_title.
 */
package com.dortevel.master.common;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.widget.CommonMergeFragment;

import com.dortevel.master.adapter.HistoryAdapter;
import com.dortevel.master.db.Contract;
import com.dortevel.master.global.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The Form History page: the forms sent from this device, newest first. A tap shows the values
 * that were sent.
 */
public class ScreenParams extends CommonMergeFragment implements HistoryAdapter.OnHistoryClickListener {

    private static final String TAG = "ScreenParams";

    private Cursor historyCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView historyList = new RecyclerView(getActivity());
        TypedValue background = new TypedValue();
        // The RecyclerView has no background of its own, so the theme's window background is
        // resolved and set on it.
        getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        historyList.setBackgroundResource(background.resourceId);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        HistoryAdapter historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        // The cursor stays open while the adapter shows it and is closed in onDestroyView, which
        // also drops the reference.
        historyCursor = getActivity().getContentResolver().query(Contract.FormHistory.contentUri,
                new String[]{"id", "form_type", "created_date", "data_json"}, null, null, "id DESC");
        historyAdapter.swapCursor(historyCursor);
        return historyList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title is set again on every resume, so it is correct whenever this page
        // comes back to the front.
        AppState.getInstance().mainActivity.setActionBarTitle(screen_title, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (historyCursor != null) {
            historyCursor.close();
            historyCursor = null;
        }
    }

    /**
     * formJson is the stored data_json of the form: for each field heading, {"heading",
     * "component_id", "value"}; a checkbox value is the array of the options ticked.
     */
    @Override
    public void onItemClick(String formJson) {
        StringBuilder message = new StringBuilder();
        try {
            JSONObject formData = new JSONObject(formJson);
            Iterator<String> keys = formData.keys();
            while (keys.hasNext()) {
                JSONObject field = formData.getJSONObject(keys.next());
                Object value = field.opt("value");
                // JSONArray.join quotes string elements, so the quotes are stripped here; for
                // example, ["Red","Blue"] becomes "Red, Blue".
                if (value instanceof JSONArray) value = ((JSONArray) value).join(", ").replace("\"", "");
                message.append(field.optString("heading")).append(": ").append(value).append("\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Unreadable form data: " + e.getMessage());
            message.append(formJson);
        }
        // trim drops the newline that follows the last field line.
        new AlertDialog.Builder(getActivity()).setTitle(screen_title)
                .setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
