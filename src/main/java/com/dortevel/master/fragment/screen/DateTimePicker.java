package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows a time picker and passes the chosen time to the target fragment in 12-hour form.
 */
public class DateTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * newInstance does not put "Button", so this stays null unless the caller adds that key to the
     * arguments.
     */
    String button;
    int hour;
    DateTimePickerDialogListener mListener;
    boolean isFromtime;

    /**
     * Creates a picker with the given from-time flag in its arguments.
     */
    public static DateTimePicker newInstance(boolean isFromtime) {
        DateTimePicker frag = new DateTimePicker();
        Bundle args = new Bundle();
        args.putBoolean("isFromTime", isFromtime);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Callback that receives the picked time.
     */
    public interface DateTimePickerDialogListener {
        /**
         * @param dialog The DialogFragment in which time was set.
         */
        public void onTimePicked(DialogFragment dialog, int hour,
                                 int minute, String time, boolean isFromtime, String button);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be non-null here, so create instances through newInstance.
        isFromtime = getArguments().getBoolean("isFromTime");
        button = getArguments().getString("Button");
    }

    /**
     * Creates the time picker dialog.
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current local time.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * Passes the picked time, formatted as 12-hour time, to the target fragment.
     */

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Any exception, including a parse failure or a null listener, ends here and no callback
        // is made.
        try {

            // Minutes are not zero-padded. For example, 14 and 5 give "14:5", which "HH:mm" still
            // parses, and "hh:mma" turns it into "02:05PM" in the default locale's AM/PM text.
            String _24HourTime = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);

            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mma");
            String _12HourTime = _12HourSDF.format(_24HourDt);
            mListener.onTimePicked(this, hourOfDay, minute, _12HourTime, isFromtime, button);
        } catch (Exception pe) {

        }
    }

    /**
     * Takes the target fragment as the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the target fragment, not the activity, so setTargetFragment must be
            // called before showing. If no target is set, mListener stays null without an
            // exception, because casting null succeeds.
            mListener = (DateTimePickerDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

}
