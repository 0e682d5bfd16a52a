/*
 * Receives the selected day and requests to move to the previous or next month, each with the date
 * involved.
 */
package com.velvevan.dmt.view.calender.callback;

import org.joda.time.DateTime;

/**
 * 日历切换回调
 */
public interface CalendarCallback {
    void onDaySelected(DateTime calendarDate);

    void onPrevMonth(DateTime calendarDate);

    void onNextMonth(DateTime calendarDate);
}
