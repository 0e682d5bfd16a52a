/*
 * Converts a Gregorian date to a Chinese lunar date. It counts days from the lunar new year of
 * 1900, then subtracts whole lunar years and then months, reading their lengths from the per-year
 * bit table. getLabel turns the result into the short text for a calendar cell. dayNumber supplies
 * only day differences, while yearDays, monthDays and leapDays read the table. The table's 201
 * entries cover 1900 through 2100, so input dates must fall from 1900-01-31 up to the end of that
 * range.
 */
package com.velvevan.dmt.view.calender.util;

/**
 * 公历转农历（查表，1900–2100）
 */
public class LunarCalendar {

    /**
     * 每年一项：低4位为闰月月份（0无闰月），第15到第4位依次为正月到腊月的大小（1为30天），
     * 第16位为闰月大小。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x055c0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520 // 2100
    };

    /**
     * Indexed by lunarMonth - 1 and lunarDay - 1, so lunar months run 1..12 and lunar days 1..30.
     */
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    public static class Solar {
        public int solarYear;
        public int solarMonth;
        public int solarDay;

        public Solar(int solarYear, int solarMonth, int solarDay) {
            this.solarYear = solarYear;
            this.solarMonth = solarMonth;
            this.solarDay = solarDay;
        }
    }

    public static class Lunar {
        public int lunarYear;
        public int lunarMonth;
        public int lunarDay;
        public boolean leap;
    }

    /**
     * 1900-01-31 是农历1900年正月初一，从这天起按年、按月减去天数。
     */
    public static Lunar solarToLunar(Solar solar) {
        // offset is the number of days since lunar new year 1900; for example, 1900-03-01 gives
        // 29.
        int offset = dayNumber(solar.solarYear, solar.solarMonth, solar.solarDay) - dayNumber(1900, 1, 31);
        int year = 1900;
        // The year < 2100 bound stops the loop at the table's last entry, index 200.
        while (year < 2100 && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        Lunar lunar = new Lunar();
        lunar.lunarYear = year;
        int leapMonth = LUNAR_INFO[year - 1900] & 0xf;
        for (int month = 1; month <= 12; month++) {
            int days = monthDays(year, month);
            if (offset < days) {
                lunar.lunarMonth = month;
                break;
            }
            offset -= days;
            // A leap month directly follows the regular month with the same number, so its days
            // are tried only after that month is passed. With leapMonth 4, the order is 4, leap 4,
            // then 5.
            if (month == leapMonth) {
                days = leapDays(year);
                if (offset < days) {
                    lunar.lunarMonth = month;
                    lunar.leap = true;
                    break;
                }
                offset -= days;
            }
        }
        // What remains is the zero-based day within the month found, hence the + 1.
        lunar.lunarDay = offset + 1;
        return lunar;
    }

    /**
     * 日历格子里的农历文字：初一显示月名（如 正月、闰四月），其余显示日名。
     */
    public static String getLabel(int year, int month, int day, int lunarYear, int lunarMonth, int lunarDay, boolean leap) {
        // Only the lunar month, day and leap flag shape the text. lunarMonth 4, lunarDay 1 and
        // leap true give "闰四月", and lunarDay 15 gives "十五".
        if (lunarDay == 1) {
            return (leap ? "闰" : "") + MONTHS[lunarMonth - 1] + "月";
        }
        return DAYS[lunarDay - 1];
    }

    // 公历日期的连续日序号，只用来求两天之差
    private static int dayNumber(int y, int m, int d) {
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year and the month term stays linear.
        if (m < 3) {
            y--;
            m += 12;
        }
        // For example, 1900-01-31 gives 693932 and 1900-03-01 gives 693961. They are 29 days apart
        // because 1900 is not a leap year under the century rule.
        return 365 * y + y / 4 - y / 100 + y / 400 + (153 * (m - 3) + 2) / 5 + d;
    }

    private static int yearDays(int year) {
        // A lunar year is its twelve regular months plus the leap month, which leapDays counts as
        // 0 when there is none.
        int sum = leapDays(year);
        for (int month = 1; month <= 12; month++) {
            sum += monthDays(year, month);
        }
        return sum;
    }

    private static int monthDays(int year, int month) {
        // 0x10000 >> month picks bit 15 for month 1, down to bit 4 for month 12. A set bit means
        // 30 days, otherwise 29.
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int year) {
        if ((LUNAR_INFO[year - 1900] & 0xf) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }
}
