/*
 * A ScrollView that records on each scroll change whether it sits at its top or its bottom, for
 * NewsWebView to read. Both flags start false and change only when the view scrolls, so they stay
 * false until the first scroll.
 */
package com.velvevan.dmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewMsg extends ScrollView {

    String tag = "ScrollViewMsg\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606\u2606";
    private boolean atBottom = false;
    private boolean atTop = false;


    public ScrollViewMsg(Context context) {
        super(context);
    }

    public ScrollViewMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean isAtTop() {
        return atTop;
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(getChildCount() - 1);
        //最后一个子视图底部与可见区域底部的距离
        int d = view.getBottom() - (getHeight() + getScrollY());
        // Zero only when the last child's bottom lines up exactly with the visible bottom; for
        // example, a child bottom of 1500 with height 800 and scrollY 700 gives 0.
        if (d == 0) {
            atBottom = true;
        } else {
            atBottom = false;
        }

        //顶部判断
        if (getScrollY() == 0) {
            atTop = true;
        } else {
            atTop = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

}
