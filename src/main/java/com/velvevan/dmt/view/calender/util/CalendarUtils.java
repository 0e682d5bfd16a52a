/*
 * Helpers for calendar views: dp and sp to pixel conversion, month comparisons on Joda DateTime,
 * and buildMonthData. buildMonthData lays out a month as whole weeks, padding it with the previous
 * month's last days and the next month's first days. Every date is paired with a label from
 * LunarCalendar at the same index. The week starts on Sunday when startOfWeek is 0 and on Monday
 * for any other value.
 */
package com.velvevan.dmt.view.calender.util;

import android.content.Context;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Months;

/**
 * 日历工具方法
 */
public class CalendarUtils {

    /**
     * Uses the context's current display density; for example, 16dp at density 2.0 gives 32px.
     */
    public static float dipToPx(Context context, int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Unlike dipToPx, this also applies the user's font scale setting.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static boolean isSameMonth(DateTime d1, DateTime d2) {
        // Compares only year and month; day, time and zone are ignored.
        return d1.getYear() == d2.getYear() && d1.getMonthOfYear() == d2.getMonthOfYear();
    }

    public static boolean isPreviousMonth(DateTime d1, DateTime today) {
        // plusMonths clamps the day, so 31 March minus one month lands on the end of February,
        // still in the right month.
        DateTime previousMonth = today.plusMonths(-1);
        return isSameMonth(d1, previousMonth);
    }

    public static boolean isNextMonth(DateTime d1, DateTime today) {
        DateTime nextMonth = today.plusMonths(1);
        return isSameMonth(d1, nextMonth);
    }

    public static int monthsBetween(DateTime start, DateTime end) {
        // Both ends are moved to midnight on the 1st, so only the month difference counts. 31
        // January to 1 February gives 1, and an end before the start gives a negative count.
        return Months.monthsBetween(start.withDayOfMonth(1).withTimeAtStartOfDay(), end.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths();
    }

    public static boolean isToday(DateTime day) {
        // True only for exactly midnight of the current date in the default zone. equals also
        // compares chronology, so a value in another zone or with a time part will not match.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        return today.equals(day);
    }

    /**
     * Only baseDate's year and month are used, so any day within the month gives the same grid.
     */
    public static MonthData buildMonthData(DateTime baseDate, int startOfWeek) {
        DateTime previousMonth = baseDate.plusMonths(-1);
        DateTime nextMonth = baseDate.plusMonths(1);
        int monthLength = baseDate.dayOfMonth().getMaximumValue();
        int previousMonthLength = previousMonth.dayOfMonth().getMaximumValue();
        // Created in the default zone. getDayOfWeek returns Joda's 1 (Monday) through 7 (Sunday).
        DateTime firstDayInMonth = new DateTime(baseDate.getYear(), baseDate.getMonthOfYear(), 1, 0, 0, 0);
        int weekdayInMonth = firstDayInMonth.getDayOfWeek();
        DateTime last = new DateTime(baseDate.getYear(), baseDate.getMonthOfYear(), monthLength, 0, 0, 0);
        int lastWeekdayInMonth = last.getDayOfWeek();
        MonthData data = new MonthData();
        List<DateTime> dates = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Sunday-first layout: the number of leading days equals weekdayInMonth, except for
        // Sunday, which needs none. Example: a month starting on Wednesday (3) gets three days,
        // from previousMonthLength - 2 up to previousMonthLength.
        if(startOfWeek == 0) {
            if(weekdayInMonth != DateTimeConstants.SUNDAY) {
                for(int i = 0; i < weekdayInMonth; i++) {
                    DateTime d = new DateTime(previousMonth.getYear(),
                            previousMonth.getMonthOfYear(),
                            previousMonthLength - (weekdayInMonth - i - 1),
                            0, 0, 0);
                    dates.add(d);
                    LunarCalendar.Lunar lday = LunarCalendar.solarToLunar(new LunarCalendar.Solar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
                    String label = LunarCalendar.getLabel(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
                            lday.lunarYear, lday.lunarMonth, lday.lunarDay, lday.leap);
                    labels.add(label);
                }
            }
            for(int i = 0; i < monthLength; i++) {
                DateTime d = new DateTime(baseDate.getYear(), baseDate.getMonthOfYear(), i + 1, 0, 0, 0);
                dates.add(d);
                LunarCalendar.Lunar lday = LunarCalendar.solarToLunar(new LunarCalendar.Solar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
                String label = LunarCalendar.getLabel(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
                        lday.lunarYear, lday.lunarMonth, lday.lunarDay, lday.leap);
                labels.add(label);
            }
            // Sunday is mapped to column 0, so the trailing fill is 6 minus the column. A month
            // ending on Sunday gets 6 days; one ending on Saturday (6) gets none.
            lastWeekdayInMonth = (lastWeekdayInMonth == DateTimeConstants.SUNDAY) ? 0 : lastWeekdayInMonth;
            for(int i = 0; i < 6 - lastWeekdayInMonth; i++) {
                DateTime d = new DateTime(nextMonth.getYear(), nextMonth.getMonthOfYear(), i + 1, 0, 0, 0);
                dates.add(d);
                LunarCalendar.Lunar lday = LunarCalendar.solarToLunar(new LunarCalendar.Solar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
                String label = LunarCalendar.getLabel(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
                        lday.lunarYear, lday.lunarMonth, lday.lunarDay, lday.leap);
                labels.add(label);
            }
        } else {
            // Monday-first layout: there are weekdayInMonth - 1 leading days. A Wednesday start
            // gets the previous month's last two days, and a Monday start gets none.
            for(int i = 0; i < weekdayInMonth - 1; i++) {
                DateTime d = new DateTime(previousMonth.getYear(),
                        previousMonth.getMonthOfYear(),
                        previousMonthLength - (weekdayInMonth - i - 2),
                        0, 0, 0);
                dates.add(d);
                LunarCalendar.Lunar lday = LunarCalendar.solarToLunar(new LunarCalendar.Solar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
                String label = LunarCalendar.getLabel(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
                        lday.lunarYear, lday.lunarMonth, lday.lunarDay, lday.leap);
                labels.add(label);
            }
            for(int i = 0; i < monthLength; i++) {
                DateTime d = new DateTime(baseDate.getYear(), baseDate.getMonthOfYear(), i + 1, 0, 0, 0);
                dates.add(d);
                LunarCalendar.Lunar lday = LunarCalendar.solarToLunar(new LunarCalendar.Solar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
                String label = LunarCalendar.getLabel(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
                        lday.lunarYear, lday.lunarMonth, lday.lunarDay, lday.leap);
                labels.add(label);
            }
            // Trailing days run up to Sunday (7). A month ending on Friday (5) gets 2 days; one
            // ending on Sunday gets none.
            for(int i = 0; i < DateTimeConstants.SUNDAY - lastWeekdayInMonth; i++) {
                DateTime d = new DateTime(nextMonth.getYear(), nextMonth.getMonthOfYear(), i + 1, 0, 0, 0);
                dates.add(d);
                LunarCalendar.Lunar lday = LunarCalendar.solarToLunar(new LunarCalendar.Solar(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth()));
                String label = LunarCalendar.getLabel(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
                        lday.lunarYear, lday.lunarMonth, lday.lunarDay, lday.leap);
                labels.add(label);
            }
        }
        // Both layouts fill whole rows, so dates.size() is a multiple of 7. For example, a 28-day
        // month that starts on the first weekday and ends on the last gives exactly 28 entries
        // with no padding.
        data.dates = dates;
        data.labels = labels;
        return data;
    }

    public static class MonthData {
        public List<DateTime> dates;
        public List<String> labels;
    }
}
