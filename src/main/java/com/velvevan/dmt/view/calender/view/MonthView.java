/*
 * Draws one month as a seven-column grid. Each cell shows the day number with a lunar label
 * beneath it. A selected day gets a filled circle, and a day found in the point map gets a colored
 * dot. The dates and labels are built once in the constructor. A GestureDetector turns each tap
 * into a cell index, which is passed on to the CalendarCallback.
 */
package com.velvevan.dmt.view.calender.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvevan.dmt.view.calender.callback.CalendarCallback;
import com.velvevan.dmt.view.calender.util.CalendarConfig;
import com.velvevan.dmt.view.calender.util.CalendarUtils;

import org.joda.time.DateTime;

/**
 * 一个月的日期格子：公历日、农历、选中圈和打卡点
 */
public class MonthView extends DayView {

    private DateTime monthDate;
    private CalendarCallback callback;
    private CalendarUtils.MonthData data;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector detector;

    public MonthView(Context context, DateTime monthDate, CalendarCallback callback) {
        super(context);
        this.monthDate = monthDate;
        this.callback = callback;
        data = CalendarUtils.buildMonthData(monthDate, CalendarConfig.firstDayOfWeek);
        paint.setTextAlign(Paint.Align.CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the rest of the gesture
                // and report onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        // The row comes from y over dayHeight and the column from x over a seventh of the width.
        // With width 700 and dayHeight 120, a tap at (250, 130) gives row 1, column 2, index 9.
        int index = (int) (y / CalendarConfig.dayHeight) * 7 + (int) (x / (getWidth() / 7f));
        if (index < 0 || index >= data.dates.size()) {
            return;
        }
        DateTime date = data.dates.get(index);
        // 点到上月或下月的日子时翻页
        if (CalendarUtils.isSameMonth(date, monthDate)) {
            callback.onDaySelected(date);
        } else if (date.isBefore(monthDate)) {
            callback.onPrevMonth(date);
        } else {
            callback.onNextMonth(date);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float textSize = CalendarConfig.textSize;
        for (int i = 0; i < data.dates.size(); i++) {
            DateTime date = data.dates.get(i);
            float cx = cellWidth * (i % 7) + cellWidth / 2;
            float cy = CalendarConfig.dayHeight * (i / 7) + CalendarConfig.dayHeight / 2f;
            boolean inMonth = CalendarUtils.isSameMonth(date, monthDate);
            // Selection is drawn only within the page's own month, so the same date shown as
            // padding on a neighbouring page is not circled.
            boolean selected = inMonth && selectedDate != null && date.toLocalDate().equals(selectedDate.toLocalDate());
            // Color priority is white on the selection circle first, then the other-month color,
            // then today's color, and otherwise the weekday color.
            int color = CalendarConfig.weekdayColor;
            if (selected) {
                paint.setColor(CalendarConfig.selectedColor);
                canvas.drawCircle(cx, cy, CalendarConfig.circleRadius, paint);
                color = Color.WHITE;
            } else if (!inMonth) {
                color = CalendarConfig.otherMonthColor;
            } else if (CalendarUtils.isToday(date)) {
                color = CalendarConfig.todayColor;
            }
            paint.setColor(color);
            paint.setTextSize(textSize);
            canvas.drawText(String.valueOf(date.getDayOfMonth()), cx, cy, paint);
            paint.setTextSize(textSize * 0.6f);
            // labels is read at the same index as dates. It is drawn at 60% text size, 0.75 of the
            // main text size lower.
            canvas.drawText(data.labels.get(i), cx, cy + textSize * 0.75f, paint);
            // LocalDate.toString gives ISO yyyy-MM-dd, matching the point map's keys.
            Integer point = pointMap == null ? null : pointMap.get(date.toLocalDate().toString());
            if (point != null) {
                paint.setColor(point);
                canvas.drawCircle(cx, cy + CalendarConfig.circleRadius + CalendarConfig.markerSize * 2, CalendarConfig.markerSize, paint);
            }
        }
    }
}
