/*
 * Draws a year as a three-column grid of twelve month cards, each with a seven-column grid of day
 * numbers, for the year in the calendar supplied by a CalendarCallback parent. onResume fetches
 * that calendar, and updateView builds a fresh YearAdapter. Each bound month creates a
 * MonthAdapter that lays out leading blanks and the month's day numbers and circles today. Tapping
 * a card or touching its day grid moves yearCalendar to that month, keeping today's day number
 * where the month allows, and asks the parent for changeView(1). The next and previous handlers
 * move the year by one and rebuild the grid.
 */
package com.dortevel.master.fragment.component;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.CalendarCallback;
import com.dortevel.master.common.CalendarPage;
import com.dortevel.master.global.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentYearView extends Fragment implements CalendarPage
{
    private StaggeredGridLayoutManager mLayoutManager;

    YearAdapter myRecyclerAdapter;
    /**
     * Set only in onResume; YearAdapter reads its year, and the selection handlers set its month
     * and day before calling changeView(1).
     */
    Calendar yearCalendar;
    CalendarCallback parentCalendarFragment;
    private RecyclerView mRecyclerView;
    Activity activity;
    LinearLayout tmpLinear;

    /**
     * Indexed by adapter position 0 to 11, matching the zero-based Calendar.MONTH values.
     */
    private String[] monthsArray = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    public long timeStamp = 0;
    public Bundle arguments = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        arguments = getArguments();
        parentCalendarFragment = (CalendarCallback) getParentFragment();
        View view = inflater.inflate(R.layout.fragment_year_view, container, false);
        tmpLinear = (LinearLayout) view.findViewById(R.id.tmpLinear);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_year_view);
        return view;
    }

    @Override
    public void onNextPressed() {
        // The grid for the new year is rebuilt before updateData informs the parent.
        yearCalendar.add(Calendar.YEAR,1);
        updateView(yearCalendar);
        parentCalendarFragment.updateData(yearCalendar);
    }

    @Override
    public void onPreviousPressed() {
        yearCalendar.add(Calendar.YEAR,-1);
        updateView(yearCalendar);
        parentCalendarFragment.updateData(yearCalendar);
    }

    @Override
    public void updateView(Calendar calendar) {
        // The calendar argument is not read; the YearAdapter constructor takes the year from
        // yearCalendar, so that field must be set first, as onResume does. Each call creates a new
        // layout manager and a new adapter.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(new YearAdapter(getActivity()));
    }

    @Override
    public void onResume() {
        yearCalendar = parentCalendarFragment.getCalendar();
        updateView(yearCalendar);
        super.onResume();
    }

    private class YearAdapter extends RecyclerView.Adapter<YearAdapter.ViewHolder> {
        Context mContext;
        private int lastPosition = -1;
        /**
         * Holds the shown year plus, for each bound month, that month and a clamped day;
         * MonthAdapter reads only its year.
         */
        Calendar localCalendar;

        public YearAdapter(Context mContext) {
            localCalendar = Calendar.getInstance();
            this.mContext = mContext;
            // The other fields keep the current moment; only the year comes from yearCalendar.
            this.localCalendar.set(Calendar.YEAR, yearCalendar.get(Calendar.YEAR));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // This calendar is in the current year, and DATE is set to 1 before MONTH so the
            // lenient Calendar does not roll over. On the 31st, setting February without first
            // resetting the day would normalise into March.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, position);
            int calendarMaxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Today's day number is clamped to the month's length; on the 31st, position 1 in a
            // 28-day February gives 28.
            if (Calendar.getInstance().get(Calendar.DATE) > calendarMaxday)
                localCalendar.set(Calendar.DATE, calendarMaxday);
            else
                localCalendar.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE));

            localCalendar.set(Calendar.MONTH, position);
            holder.monthTextView.setText(monthsArray[position]);
            holder.monthRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
            // The position becomes the MonthAdapter's month, and only the year is read from
            // localCalendar.
            holder.monthRecyclerView.setAdapter(new MonthAdapter(getActivity(), position,
                    localCalendar));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built in yearCalendar's year, so the month length fits that year, for
                    // example 29 for February in a leap year.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, yearCalendar.get(Calendar.YEAR));
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.MONTH, position);
                    int calendarMaxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (Calendar.getInstance().get(Calendar.DATE) > calendarMaxday)
                        yearCalendar.set(Calendar.DATE, calendarMaxday);
                    else
                        yearCalendar.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE));

                    yearCalendar.set(Calendar.MONTH, position);
                    parentCalendarFragment.changeView(1);
                }
            });

            // Holders are recycled, so the listener from an earlier bind is removed first;
            // otherwise several listeners, each capturing a different position, would stay on one
            // grid.
            if (holder.itemTouchListener != null)
                holder.monthRecyclerView.removeOnItemTouchListener(holder.itemTouchListener);
            holder.itemTouchListener = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    Log.e("Clicked","clicked1");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, yearCalendar.get(Calendar.YEAR));
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.MONTH, position);
                    int calendarMaxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (Calendar.getInstance().get(Calendar.DATE) > calendarMaxday)
                        yearCalendar.set(Calendar.DATE, calendarMaxday);
                    else
                        yearCalendar.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE));

                    yearCalendar.set(Calendar.MONTH, position);
                    parentCalendarFragment.changeView(1);
                    return true;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    Log.e("Clicked","clicked2");
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    Log.e("Clicked","clicked3");
                }
            };
            holder.monthRecyclerView.addOnItemTouchListener(holder.itemTouchListener);


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.year_month_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A year always has twelve month cells, positions 0 to 11.
            return 12;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public CardView monthView;
            public TextView monthTextView;
            public RecyclerView monthRecyclerView;
            /**
             * Kept on the holder so the next bind of this holder can remove it.
             */
            RecyclerView.OnItemTouchListener itemTouchListener;

            public ViewHolder(View view) {
                super(view);
                container = view;
                monthView = (CardView) view.findViewById(R.id.monthView);
                monthRecyclerView = (RecyclerView) view.findViewById(R.id.month_day_list);
                monthRecyclerView.setHasFixedSize(true);

                monthTextView = (TextView) view.findViewById(R.id.month_text);
                // The header colour comes from the toolbar colour preference through
                // parseColorOrDefault.
                monthTextView.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            }
        }
    }

    class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {
        private List<Integer> datesList; // list of dates in the month in integer
        private int dayOfMonth = 1; // day of the month to refer
        private int month;  // month shown by this adapter
        private int year;  // year related to the current month
        private int dayIndex; //holds the day of week of the first date of month
        private int currentDate; // today's day of month
        /**
         * The number of days in the month, between 28 and 31, computed in the constructor.
         */
        private int lastDate;
        Calendar mLocalCalender;
        private boolean isCurrentMonth;


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView dateItemTextView;

            public ViewHolder(View v) {
                super(v);
                dateItemTextView = (TextView) v.findViewById(R.id.dateText);
            }
        }

        public MonthAdapter(Context context, int month, Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            this.month = month;
            isCurrentMonth = isCurrentMonth;
            // The deprecated Date constructor takes years since 1900 and a zero-based month, so
            // this is midnight on the first of the shown month.
            Date date = new Date(year - 1900, this.month, dayOfMonth);
            Calendar mCalendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
            mCalendar.setTime(date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday regardless of locale, so the
            // grid's first column is Sunday.
            dayIndex = mCalendar.get(Calendar.DAY_OF_WEEK); //get day of week from first date of month
            // Moving to the 1st of the next month and back one day gives the month's last day, for
            // example 30 for April.
            mCalendar.add(Calendar.MONTH, 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.add(Calendar.DATE, -1);
            Date lDate = mCalendar.getTime(); // get the last date in month calendar
            final SimpleDateFormat sdf = new SimpleDateFormat("dd");
            // Formatting as "dd" and parsing the result back yields the day number.
            this.lastDate = Integer.parseInt(sdf.format(lDate));  //get last day of the month
            this.currentDate = Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
            datesList = new ArrayList<>();
            //Insert blanks for the weekdays before the first date of the month
            int placeholder = 1;
            // A month starting on Wednesday (DAY_OF_WEEK 4) gets three blank cells, so its 1 lands
            // in the fourth column.
            while (placeholder < this.dayIndex) {
                datesList.add(0);
                placeholder++;
            }
            //Add numbers 1-lastdate of month to represent month days
            for (int i = 1; i <= this.lastDate; i++) {
                datesList.add(i);
            }
        }

        public MonthAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.year_date_view,
                    parent, false);
            MonthAdapter.ViewHolder vh = new MonthAdapter.ViewHolder(v);
            v.setClickable(false);
            return vh;
        }

        @Override
        public void onBindViewHolder(MonthAdapter.ViewHolder holder, int position) {
            if (position < datesList.size()) {
                int today = Calendar.getInstance().get(Calendar.MONTH);
                int toDate = Calendar.getInstance().get(Calendar.DATE);
                int toYear = Calendar.getInstance().get(Calendar.YEAR);
                // Zero entries are the leading blanks and get empty text.
                if ((datesList.get(position) > 0)) {
                    int current = datesList.get(position);
                    holder.dateItemTextView.setText("" + current);
                    holder.dateItemTextView.setClickable(false);
                    // Only when the shown year and month are today's does the matching day get an
                    // oval filled with the toolbar colour and white text.
                    if (year == toYear && today == month) {
                        if (current == toDate) {
                            Drawable shape = new ShapeDrawable(new OvalShape());
                            ((ShapeDrawable) shape).setIntrinsicHeight(50);
                            ((ShapeDrawable) shape).setIntrinsicWidth(50);
                            shape.setBounds(new Rect(0, 0, 40, 40));
                            ((ShapeDrawable) shape).getPaint().
                                    setColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                            holder.dateItemTextView.setBackground(shape);
                            holder.dateItemTextView.setTextColor(Color.WHITE);
                        }
                    }
                } else {
                    holder.dateItemTextView.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            // 42 cells make six weeks of seven days; the longest list needed is 6 blanks plus 31
            // days, 37 entries, and positions past datesList.size() are bound without changes.
            return 42;
        }
    }
}
