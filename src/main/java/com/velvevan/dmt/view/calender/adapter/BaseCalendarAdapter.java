/*
 * Common base for calendar pagers. It holds a fixed page count, a center position that stands for
 * baseDate, and a cache of page views keyed by position. Subclasses build pages in
 * instantiateItem, and each page view also serves as the page's key object. Destroyed pages leave
 * the container but stay in the cache for reuse.
 */
package com.velvevan.dmt.view.calender.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velvevan.dmt.view.calender.view.DayView;

import org.joda.time.DateTime;

/**
 * 日历基类
 */
public abstract class BaseCalendarAdapter extends PagerAdapter{

    protected Context context;
    protected DateTime baseDate;
    protected SparseArray<DayView> pageViews;
    protected int pageCount;
    /**
     * Page index that displays baseDate; every other page is offset from this index.
     */
    protected int centerPosition;

    public BaseCalendarAdapter(Context context, int pageCount, int centerPosition, DateTime baseDate){
        this.context = context;
        this.baseDate = baseDate;
        this.centerPosition = centerPosition;
        this.pageCount = pageCount;
        pageViews = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pageViews is not cleared here, so a later instantiateItem at the same position can add
        // the same view back.
        container.removeView((View) object);
    }

    public SparseArray<DayView> getPageViews(){
        return pageViews;
    }
}
