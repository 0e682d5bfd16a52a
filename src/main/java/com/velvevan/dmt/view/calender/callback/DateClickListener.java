/*
 * Single callback that receives the date of a clicked calendar day.
 */
package com.velvevan.dmt.view.calender.callback;

import org.joda.time.DateTime;

/**
 * 日期点击监听
 */
public interface DateClickListener {
    void onDateClick(DateTime calendarDate);
}
