/*
 * Global, mutable calendar settings held in static fields and shared process-wide. Nothing here
 * assigns them, so they hold Java defaults (0, 0f, false) until set elsewhere.
 */
package com.velvevan.dmt.view.calender.util;

/**
 * 日历相关配置
 */
public class CalendarConfig {

    public static int selectedColor;
    public static int todayColor;
    public static int weekdayColor;
    public static int otherMonthColor;
    public static int pressedColor;
    public static int dotColor;
    public static int holidayColor;

    public static int dayWidth;
    public static int dayHeight;

    public static int paddingSide;
    public static int paddingTop;
    public static int paddingBottom;

    public static float textSize;
    public static float titleSize;

    public static float lineWidth;

    public static float circleRadius;

    public static float markerSize;

    public static boolean showWeekHeader;
    public static boolean showLunar;

    public static int firstDayOfWeek;
}
