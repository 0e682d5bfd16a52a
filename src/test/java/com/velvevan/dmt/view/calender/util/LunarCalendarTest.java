/*
 * Checks the lunar conversion, the day labels and the month grid of the calendar view. lunar()
 * renders a conversion as year-month-day, with "闰" before a leap month. getLabel takes a solar
 * date, its lunar date and the leap flag. It shows the month name on a lunar first day, otherwise
 * the day name. buildMonthData pads a month with neighbouring days to whole weeks.
 */
package com.velvevan.dmt.view.calender.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

public class LunarCalendarTest {

    private static String lunar(int year, int month, int day) {
        LunarCalendar.Lunar date = LunarCalendar.solarToLunar(new LunarCalendar.Solar(year, month, day));
        return date.lunarYear + "-" + (date.leap ? "闰" : "") + date.lunarMonth + "-" + date.lunarDay;
    }

    @Test
    public void convertsKnownDates() {
        // 2023's leap second month begins on 22 March. One lunar month later, 20 April is the
        // regular third month, so numbering continues past the leap month.
        assertEquals("2023-闰2-1", lunar(2023, 3, 22));  // 闰二月
        assertEquals("2023-3-1", lunar(2023, 4, 20));    // 平常日期：闰月之后的月份
    }

    @Test
    public void labelsShowMonthOnFirstDayElseDay() {
        // Lunar day 1 yields the month name, a leap first day gets the "闰" prefix, and day 10
        // yields its day name.
        assertEquals("正月", LunarCalendar.getLabel(2024, 2, 10, 2024, 1, 1, false));
        assertEquals("闰二月", LunarCalendar.getLabel(2023, 3, 22, 2023, 2, 1, true));
        assertEquals("初十", LunarCalendar.getLabel(2024, 2, 19, 2024, 1, 10, false));
    }

    @Test
    public void monthGridAddsNeighbourDays() {
        // 2024年2月：1日周四，29日周四
        CalendarUtils.MonthData sunFirst = CalendarUtils.buildMonthData(new DateTime(2024, 2, 15, 0, 0), 0);
        // Sunday first (0): February 2024 starts on Thursday, so 28–31 January lead and 1 February
        // sits at index 4. 4 + 29 days + 2 March days = 35 cells; index 13 is 10 February, the
        // lunar first day.
        assertEquals(35, sunFirst.dates.size());
        assertEquals(new LocalDate(2024, 1, 28), sunFirst.dates.get(0).toLocalDate());
        assertEquals(new LocalDate(2024, 2, 1), sunFirst.dates.get(4).toLocalDate());
        assertEquals(new LocalDate(2024, 3, 2), sunFirst.dates.get(34).toLocalDate());
        assertEquals("正月", sunFirst.labels.get(13));   // 2月10日

        // 2024年9月：1日周日，30日周一
        CalendarUtils.MonthData sept = CalendarUtils.buildMonthData(new DateTime(2024, 9, 1, 0, 0), 0);
        // September 2024 starts on Sunday, so the Sunday-first grid has no leading days. Its 30
        // days plus 1–5 October make 35 cells.
        assertEquals(35, sept.dates.size());
        assertEquals(new LocalDate(2024, 9, 1), sept.dates.get(0).toLocalDate());
        // Monday first (1) needs six leading August days (26–31). 6 + 30 = 36 does not fill five
        // rows, so the grid takes six (42) and ends on 6 October.
        sept = CalendarUtils.buildMonthData(new DateTime(2024, 9, 1, 0, 0), 1);
        assertEquals(42, sept.dates.size());
        assertEquals(new LocalDate(2024, 8, 26), sept.dates.get(0).toLocalDate());
        assertEquals(new LocalDate(2024, 10, 6), sept.dates.get(41).toLocalDate());
    }

    @Test
    public void neighbourMonthsNeedTheSameYear() {
        // The same month numbers one year off must not count as neighbours.
        DateTime today = new DateTime(2024, 6, 15, 0, 0);
        assertTrue(CalendarUtils.isPreviousMonth(new DateTime(2024, 5, 3, 0, 0), today));
        assertFalse(CalendarUtils.isPreviousMonth(new DateTime(2023, 5, 3, 0, 0), today));
        assertTrue(CalendarUtils.isNextMonth(new DateTime(2024, 7, 3, 0, 0), today));
        assertFalse(CalendarUtils.isNextMonth(new DateTime(2025, 7, 3, 0, 0), today));
    }
}
