package com.dortevel.master.common;

import java.util.Calendar;

/**
 * What the calendar pages ask of the screen that hosts them.
 */
public interface CalendarCallback {

    void updateData(Calendar calendar);

    Calendar getCalendar();

    void changeView(int viewInt);

    void createEvent();
}
