package com.velvevan.dmt.view.calender.util;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

public class LunarCalendarTest {

    private static String lunar(int y, int m, int d) {
        LunarCalendar.Lunar l = LunarCalendar.solarToLunar(new LunarCalendar.Solar(y, m, d));
        return l.lunarYear + "-" + (l.leap ? "闰" : "") + l.lunarMonth + "-" + l.lunarDay;
    }

    @Test
    public void convertsKnownDates() {
        assertEquals("1900-1-1", lunar(1900, 1, 31));    // 表的起点
        assertEquals("2024-1-1", lunar(2024, 2, 10));    // 春节
        assertEquals("2023-12-30", lunar(2024, 2, 9));   // 除夕仍属上一农历年
        assertEquals("2023-闰2-1", lunar(2023, 3, 22));  // 闰二月
        assertEquals("2023-3-1", lunar(2023, 4, 20));    // 闰月之后的月份
        assertEquals("2033-闰11-1", lunar(2033, 12, 22));
        assertEquals("2100-1-1", lunar(2100, 2, 9));     // 表的末年
        assertEquals("2100-12-1", lunar(2100, 12, 31));
    }

    @Test
    public void labelsShowMonthOnFirstDayElseDay() {
        assertEquals("正月", LunarCalendar.getLabel(2024, 2, 10, 2024, 1, 1, false));
        assertEquals("闰二月", LunarCalendar.getLabel(2023, 3, 22, 2023, 2, 1, true));
        assertEquals("腊月", LunarCalendar.getLabel(2024, 1, 11, 2023, 12, 1, false));
        assertEquals("初十", LunarCalendar.getLabel(2024, 2, 19, 2024, 1, 10, false));
        assertEquals("廿一", LunarCalendar.getLabel(2024, 3, 1, 2024, 1, 21, false));
        assertEquals("三十", LunarCalendar.getLabel(2024, 2, 9, 2023, 12, 30, false));
    }

    @Test
    public void monthGridAddsNeighbourDays() {
        // 2024年2月：1日周四，29日周四
        CalendarUtils.MonthData sunFirst = CalendarUtils.buildMonthData(new DateTime(2024, 2, 15, 0, 0), 0);
        assertEquals(35, sunFirst.dates.size());
        assertEquals(new LocalDate(2024, 1, 28), sunFirst.dates.get(0).toLocalDate());
        assertEquals(new LocalDate(2024, 2, 1), sunFirst.dates.get(4).toLocalDate());
        assertEquals(new LocalDate(2024, 3, 2), sunFirst.dates.get(34).toLocalDate());
        assertEquals("正月", sunFirst.labels.get(13));   // 2月10日
        CalendarUtils.MonthData monFirst = CalendarUtils.buildMonthData(new DateTime(2024, 2, 15, 0, 0), 1);
        assertEquals(new LocalDate(2024, 1, 29), monFirst.dates.get(0).toLocalDate());
        assertEquals(new LocalDate(2024, 3, 3), monFirst.dates.get(34).toLocalDate());

        // 2024年9月：1日周日，30日周一
        CalendarUtils.MonthData sept = CalendarUtils.buildMonthData(new DateTime(2024, 9, 1, 0, 0), 0);
        assertEquals(35, sept.dates.size());
        assertEquals(new LocalDate(2024, 9, 1), sept.dates.get(0).toLocalDate());
        sept = CalendarUtils.buildMonthData(new DateTime(2024, 9, 1, 0, 0), 1);
        assertEquals(42, sept.dates.size());
        assertEquals(new LocalDate(2024, 8, 26), sept.dates.get(0).toLocalDate());
        assertEquals(new LocalDate(2024, 10, 6), sept.dates.get(41).toLocalDate());
    }
}
