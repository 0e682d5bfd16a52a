/*
 * Month pager in which each position shows the month offset from baseDate by its distance from
 * centerPosition. It creates one MonthView per position and reuses it afterwards.
 */
package com.velvevan.dmt.view.calender.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.velvevan.dmt.view.calender.callback.CalendarCallback;
import com.velvevan.dmt.view.calender.view.MonthView;

import org.joda.time.DateTime;

/**
 * 按月的适配器
 */
public class MonthPagerAdapter extends BaseCalendarAdapter {

    private CalendarCallback listener;

    public MonthPagerAdapter(Context context, int pageCount, int centerPosition, DateTime baseDate, CalendarCallback listener) {
        super(context, pageCount, centerPosition, baseDate);
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView view = (MonthView) pageViews.get(position);
        if(view == null) {
            // Example: with centerPosition 500, position 497 gives an offset of -3, so the page
            // shows the month three before baseDate.
            int monthOffset = position - centerPosition;
            DateTime calendarDate = baseDate.plusMonths(monthOffset);
            view = new MonthView(context, calendarDate, listener);
            pageViews.put(position, view);
        }
        container.addView(view);
        return view;
    }
}
