/*
 * Base page view holding the selected date and point map that the pager pushes in through update;
 * subclasses read both when drawing.
 */
package com.velvevan.dmt.view.calender.view;

import android.content.Context;
import android.view.View;

import org.joda.time.DateTime;

import java.util.Map;

/**
 * 日历页基类：保存选中日期和打卡点颜色
 */
public class DayView extends View {

    protected DateTime selectedDate;
    /** "yyyy-MM-dd" → 点的颜色 */
    protected Map<String, Integer> pointMap;

    public DayView(Context context) {
        super(context);
    }

    public void update(DateTime selectedDate, Map<String, Integer> pointMap) {
        this.selectedDate = selectedDate;
        this.pointMap = pointMap;
        // Redraws so the new selection or points show at once.
        invalidate();
    }
}
