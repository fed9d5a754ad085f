package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Uses the Date Picker Dialog to pick a date from calendar.
 */
public class TimePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    boolean isFromDate;
    String button;
    long time;


    public interface DatePickerDialogListener {
        void onDatePicked(final DialogFragment dialogFragment, final Calendar date, final boolean isFromDate, final String button);
    }

    /**
     * Sets isFromDate and TIME (the current time); onCreate also reads Button from the same bundle,
     * where an absent key yields null.
     */
    public static TimePicker newInstance(boolean fromDate) {
        new TimePicker();
        TimePicker f = new TimePicker();
        Bundle args = new Bundle();
        args.putBoolean("isFromDate", fromDate);
        args.putLong("TIME", System.currentTimeMillis());
        f.setArguments(args);
        return f;
    }


    // ======================================================================
    // Receives the picked date, since the dialog has no field to return it in
    DatePickerDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isFromDate = getArguments().getBoolean("isFromDate");
        this.button = getArguments().getString("Button");
        // Without a TIME argument this is 0, so the dialog opens at time 0 of the epoch.
        this.time = getArguments().getLong("TIME");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Preselect the date given by the TIME argument
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // DatePickerDialog and Calendar both count months from 0, so no adjustment is needed.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }


    // ====================================================================
    // Verify, if the target fragment implements DatePickerDialogListener

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A null target fragment casts without error, leaving mListener null.
            mListener = (DatePickerDialogListener) getTargetFragment();
        } catch (final ClassCastException e) {
            // The target fragment doesn't implement the listener
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    // ==================================================================
    // Pass the picked date back to the listener

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        final Calendar calendar = Calendar.getInstance();
        // Only the date is set; the time of day stays the current one from getInstance().
        calendar.set(year, month, day);
        mListener.onDatePicked(TimePicker.this, calendar, isFromDate, button);
    }
}
