/*
 * Builds a month grid out of nested horizontal rows. bindCalendar stores the month view and a
 * Calendar, and setDaysInCalendar works out the first weekday, the day count and the week count.
 * populateDays then rebuilds a weekday header row plus one row per week, and highlightDate marks
 * today. Each filled day cell is tagged with its day number as an Integer, and that tag is the
 * shared key. The click listener reads it to build the selected Date for the month view, and
 * highlightDate and showEventStrip find cells by it, so both need populateDays to have run for the
 * bound month.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.fragment.component.FragmentMonthView;
import com.dortevel.master.global.AppState;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FWCalendarView extends LinearLayout {

    /**
     * Receives onDateSelected when a day cell is clicked; it is set in bindCalendar.
     */
    FragmentMonthView monthView;

    /**
     * {@link Calendar} instance for the month being displayed
     */
    Calendar calendar;

    /**
     * Current locale.
     */
    Locale locale;

    /**
     * The day of week for the first day of month currently visible
     */
    int firstWeekday;

    /**
     * Number of days in current month
     */
    int daysInMonth = 0;

    /**
     * Number of weeks in current month
     */
    int weeksInMonth;

    /**
     * An array of weekday names.
     */
    String[] dayNames = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

    CalendarListener listener;

    public FWCalendarView(Context context) {
        super(context);
    }

    public FWCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FWCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before anything else, since it sets the locale that setDaysInCalendar uses and the
     * month view that clicks report to. The 7 given to daysInMonth is replaced at once when
     * setDaysInCalendar reads the real month length.
     */
    public void bindCalendar(Calendar calendar, FragmentMonthView monthView) {
        this.monthView = monthView;
        this.locale = getContext().getResources().getConfiguration().locale;
        this.calendar = calendar;
        this.daysInMonth = 7;
        setDaysInCalendar(calendar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * This method will repopulate the calendar's Views to reflect a new month.
     */
    public void populateDays() {

        if (getChildCount() > 0) {
            removeAllViews();
        }
        setOrientation(VERTICAL);
        // onDate is the next day number to place. firstWeek stays true until the first week row
        // ends, and during that row the cells before the first weekday stay blank.
        int onDate = 1;
        boolean firstWeek = true;
        LayoutInflater mInflater = (LayoutInflater) AppState.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Row 0 is the weekday header, so weeksInMonth day rows follow it.
        for (int i = 0; i < weeksInMonth + 1; i++) {
            LinearLayout.LayoutParams linearLayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            int marginInDp = (int) AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_8);
            linearLayout_params.setMargins(0, marginInDp, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(linearLayout_params);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // y runs from 1 to 7, the same numbering as Calendar.DAY_OF_WEEK with Sunday as 1, so
            // it lines up with both dayNames and firstWeekday.
            for (int y = 1; y <= 7; y++) {
                if (i == 0) {
                    View textView = mInflater.inflate(R.layout.calendar_week_days_layouts, null, false);
                    ((TextView) textView.findViewById(R.id.weekday)).setText(dayNames[y - 1]);
                    linearLayout.addView(textView, params);

                } else {
                    View dateviewLayout = mInflater.inflate(R.layout.calendar_dayview_layout, null, false);
                    TextView dayOfMonth = (TextView) dateviewLayout.findViewById(R.id.dayOfMonth);
                    if (firstWeek) {
                        // Example: a month starting on Wednesday has firstWeekday 4, so cells 1 to
                        // 3 of the first row are blank and day 1 lands at y 4.
                        if (y >= firstWeekday) {
                            dayOfMonth.setText("" + onDate);
                            // findViewWithTag in highlightDate and showEventStrip matches this
                            // Integer tag, and the click listener reads it; blank cells get no tag
                            // and no listener.
                            dateviewLayout.setTag(onDate);
                            dateviewLayout.setOnClickListener(dayClickListener);
                            onDate++;
                            // Every first row reaches y 7 because firstWeekday is at most 7, so
                            // later rows switch to the day-count check.
                            if (y == 7)
                                firstWeek = false;
                        } else {
                            dayOfMonth.setText("");
                        }

                    } else {
                        // Cells past the last day in the final row are left blank.
                        if (onDate <= daysInMonth) {
                            dayOfMonth.setText("" + onDate);
                            dateviewLayout.setTag(onDate);
                            dateviewLayout.setOnClickListener(dayClickListener);
                            onDate++;
                        } else {
                            dayOfMonth.setText("");
                        }

                    }
                    linearLayout.addView(dateviewLayout, params);
                }
            }
            addView(linearLayout);
        }
    }


    public void setDaysInCalendar(Calendar calendar) {
        // Works on a copy, so the caller's Calendar is not moved to day 1.
        Calendar c = Calendar.getInstance(locale);
        c.setTime(calendar.getTime());
        c.set(Calendar.DAY_OF_MONTH, 1);
        firstWeekday = c.get(Calendar.DAY_OF_WEEK);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // This is the ceiling of leading blanks plus days over 7. A 31-day month starting on
        // Saturday (7) gives (6 + 31 + 6) / 7 = 6 rows, and one starting on Wednesday (4) gives 40
        // / 7 = 5.
        weeksInMonth = (firstWeekday - 1 + daysInMonth + 6) / 7;
        // The grid must exist before highlightDate runs, because highlightDate finds cells by tag.
        populateDays();
        highlightDate(calendar.getTime());
    }

    /**
     * OnClickListener for the day cells in calendar
     */
    private OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only tagged day cells carry this listener, so the tag here is an Integer day number.
            int day = (Integer) v.getTag();
            // Year and month come from the bound calendar and the day comes from the tag; the time
            // of day stays at the current time from Calendar.getInstance.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
            Date date = new Date();
            date.setTime(selectedDate.getTimeInMillis());
            monthView.onDateSelected(date);
        }
    };

    /**
     * Marks today's cell, not the given date's cell. The date only supplies a month, and when that
     * month equals the current month, the cell tagged with today's day number gets an oval in the
     * toolbar color and white text.
     */
    public void highlightDate(Date date) {

        Calendar today = Calendar.getInstance(getContext().getResources()
                .getConfiguration().locale);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int date_of_month = today.get(Calendar.DAY_OF_MONTH);
        int monthCurrent = today.get(Calendar.MONTH);
        int selectedMonth = cal.get(Calendar.MONTH);
        if (monthCurrent == selectedMonth) {
            TextView dayOfMonth = (TextView) findViewWithTag(date_of_month).findViewById(R.id.dayOfMonth);
            // The parent of the day TextView in the day layout is cast to FrameLayout, and that
            // parent takes the oval background.
            FrameLayout dateLayout = (FrameLayout) dayOfMonth.getParent();
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setIntrinsicHeight(50);
            drawable.setIntrinsicWidth(50);
            drawable.setBounds(new Rect(0, 0, 40, 40));
            drawable.getPaint().setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            dateLayout.setBackground(drawable);
            dayOfMonth.setTextColor(Color.WHITE);
        }
    }

    /**
     * Finds the cell by the date's day of month only, so the date is expected to fall in the month
     * on display. That cell's eventStrip view gets a small oval in the toolbar color and is made
     * visible.
     */
    public void showEventStrip(Date date) {

        Calendar cal = Calendar.getInstance(getContext().getResources()
                .getConfiguration().locale);
        cal.setTime(date);
        int date_of_month = cal.get(Calendar.DAY_OF_MONTH);
        View eventStrip = findViewWithTag(date_of_month).findViewById(R.id.eventStrip);
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(20);
        drawable.setIntrinsicWidth(20);
        drawable.setBounds(new Rect(0, 0, 10, 10));
        drawable.getPaint().setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        eventStrip.setBackground(drawable);
        try {
            eventStrip.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setRobotoCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for date selection and for left and right button presses.
     */
    public interface CalendarListener {
        void onDateSelected(Date date);

        void onLeftButtonClick();

        void onRightButtonClick();
    }

}
