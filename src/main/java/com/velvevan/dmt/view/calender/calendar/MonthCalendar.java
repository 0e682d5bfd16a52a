/*
 * Pages through months with a 1000-page ViewPager. Page 500 is the current month, and every other
 * page is offset from it by its distance in months. The pager holds the one selected date and the
 * date-to-color point map. It pushes both into each DayView page when the page is added and again
 * whenever either changes, and it reports the selected date to a single listener. Pages call back
 * through CalendarCallback on taps.
 */
package com.velvevan.dmt.view.calender.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velvevan.dmt.view.calender.adapter.MonthPagerAdapter;
import com.velvevan.dmt.view.calender.callback.CalendarCallback;
import com.velvevan.dmt.view.calender.callback.DateClickListener;
import com.velvevan.dmt.view.calender.util.CalendarConfig;
import com.velvevan.dmt.view.calender.util.CalendarUtils;
import com.velvevan.dmt.view.calender.view.DayView;

import org.joda.time.DateTime;

import java.util.Map;

/**
 * 按月翻页的日历，打开时选中今天
 */
public class MonthCalendar extends ViewPager implements CalendarCallback {

    private static final int PAGE_COUNT = 1000;
    private static final int CENTER_POSITION = 500;

    private DateTime today;
    private DateTime selectedDate;
    private Map<String, Integer> pointMap;
    private DateClickListener listener;

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These static CalendarConfig values are read by the month pages, so they are set before
        // the adapter creates any page.
        CalendarConfig.selectedColor = 0xfffe7e28;
        CalendarConfig.todayColor = 0xfffe7e28;
        CalendarConfig.weekdayColor = 0xff333333;
        CalendarConfig.otherMonthColor = 0xffbbbbbb;
        CalendarConfig.dayHeight = (int) CalendarUtils.dipToPx(context, 60);
        CalendarConfig.textSize = CalendarUtils.spToPx(context, 16);
        CalendarConfig.circleRadius = CalendarUtils.dipToPx(context, 21);
        CalendarConfig.markerSize = CalendarUtils.dipToPx(context, 3);
        today = new DateTime().withTimeAtStartOfDay();
        selectedDate = today;
        setAdapter(new MonthPagerAdapter(context, PAGE_COUNT, CENTER_POSITION, today, this));
        // Starting at the center leaves 500 pages back and 499 forward.
        setCurrentItem(CENTER_POSITION);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 翻到别的月：选中该月同一天（本月即今天），点上月/下月日子翻过来的保持所点的日子
                DateTime month = today.plusMonths(position - CENTER_POSITION);
                // month is today shifted by position - 500, so position 502 is two months ahead.
                // Joda clamps the day, so the 31st becomes the last day of a shorter month. A date
                // already stored by onPrevMonth or onNextMonth lies in that month and is kept.
                if (!CalendarUtils.isSameMonth(selectedDate, month)) {
                    selectedDate = month;
                }
                refresh();
                report();
            }
        });
    }

    public void setOnMonthCalendarChangedListener(DateClickListener listener) {
        this.listener = listener;
        // Reports right away, so a newly set listener learns the current selection without waiting
        // for a tap.
        report();
    }

    public void setPointMap(Map<String, Integer> pointMap) {
        this.pointMap = pointMap;
        refresh();
    }

    @Override
    public void onDaySelected(DateTime calendarDate) {
        selectedDate = calendarDate;
        refresh();
        report();
    }

    @Override
    public void onPrevMonth(DateTime calendarDate) {
        selectedDate = calendarDate;
        // The date is stored before paging, so onPageSelected finds it in the new month and keeps
        // it.
        setCurrentItem(getCurrentItem() - 1, true);
    }

    @Override
    public void onNextMonth(DateTime calendarDate) {
        selectedDate = calendarDate;
        setCurrentItem(getCurrentItem() + 1, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 未给定高度时按6行日子高
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Six rows cover any month; with dayHeight 60dp the pager is 360dp tall.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(CalendarConfig.dayHeight * 6, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 新建或重新加入的月页带上当前选中日和打卡点
        if (child instanceof DayView) {
            ((DayView) child).update(selectedDate, pointMap);
        }
        super.addView(child, index, params);
    }

    private void refresh() {
        // Every child is cast to DayView, so the adapter must add only DayView pages.
        for (int i = 0; i < getChildCount(); i++) {
            ((DayView) getChildAt(i)).update(selectedDate, pointMap);
        }
    }

    private void report() {
        if (listener != null) {
            listener.onDateClick(selectedDate);
        }
    }
}
