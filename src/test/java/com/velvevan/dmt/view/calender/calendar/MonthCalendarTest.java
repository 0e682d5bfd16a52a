package com.velvevan.dmt.view.calender.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velvevan.dmt.view.calender.adapter.MonthPagerAdapter;
import com.velvevan.dmt.view.calender.callback.DateClickListener;
import com.velvevan.dmt.view.calender.util.CalendarConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {

    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void tap(View page, int cell) {
        float x = page.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = CalendarConfig.dayHeight * (cell / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void reportsTodayTappedDaysAndPagedMonths() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 2, 15, 10, 0).getMillis());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MonthCalendar calendar = new MonthCalendar(activity, null);
        final List<LocalDate> reported = new ArrayList<>();
        calendar.setOnMonthCalendarChangedListener(new DateClickListener() {
            @Override
            public void onDateClick(DateTime calendarDate) {
                reported.add(calendarDate.toLocalDate());
            }
        });
        assertEquals(new LocalDate(2024, 2, 15), reported.get(0));

        // 月页只在挂到窗口后才建
        activity.setContentView(calendar);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        View page = ((MonthPagerAdapter) calendar.getAdapter()).getPageViews().get(calendar.getCurrentItem());

        // 日曜起排，2024年2月前有1月28–31日四格：第13格是2月10日，第34格是3月2日
        tap(page, 13);
        assertEquals(new LocalDate(2024, 2, 10), reported.get(reported.size() - 1));
        tap(page, 34);
        assertEquals(new LocalDate(2024, 3, 2), reported.get(reported.size() - 1));
        assertEquals(501, calendar.getCurrentItem());

        calendar.setCurrentItem(499);
        assertEquals(new LocalDate(2024, 1, 15), reported.get(reported.size() - 1));
    }
}
