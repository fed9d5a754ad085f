package com.dortevel.master.common;

import java.util.Calendar;

/**
 * One calendar view (day, month or year) that the host screen steps through.
 */
public interface CalendarPage {

    void onNextPressed();

    void onPreviousPressed();

    void updateView(Calendar calendar);
}
