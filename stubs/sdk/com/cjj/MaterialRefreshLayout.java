// Stand-in for the cjj MaterialRefreshLayout library (com.cjj), written for this project.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包住一个列表：列表到顶时下拉调 onRefresh()，开启加载更多且列表到底时上拉调 onRefreshLoadMore()。
 * 拉动距离不足 40dp 不触发；finishRefresh()/finishRefreshLoadMore() 结束刷新/加载更多（可在任意线程调用）。
 */
public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener listener;
    private volatile boolean loadMore;
    private volatile boolean refreshing;
    private volatile boolean loadingMore;
    private final int touchSlop;
    private final int triggerDistance;
    private View target;
    private float downY;
    private int pull; // 1 下拉，-1 上拉，0 无

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** 结束刷新 */
    public void finishRefresh() {
        // Only clears the flag: no refresh header was ever drawn, so nothing slides away as it
        // does in the real layout.
        refreshing = false;
    }

    /** 结束加载更多 */
    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
            target = getChildCount() > 0 ? getChildAt(0) : null; // 包住的列表（隐藏时也可下拉）
            super.dispatchTouchEvent(ev);
            return true; // 收下整次触摸，以便看到后续的拖动
        }
        if (action == MotionEvent.ACTION_MOVE && pull == 0 && target != null) {
            if (dy > touchSlop && !target.canScrollVertically(-1)) {
                pull = 1;
            } else if (dy < -touchSlop && loadMore && !target.canScrollVertically(1)) {
                pull = -1;
            }
            if (pull != 0) { // 拉动开始：取消子视图对这次触摸的处理
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (pull == 0) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Only the list moves, by half the drag; the real layout draws its material progress
            // header here.
            target.setTranslationY(dy / 2);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            target.setTranslationY(0);
            if (action == MotionEvent.ACTION_UP && Math.abs(dy) >= triggerDistance && listener != null) {
                if (pull == 1 && !refreshing) {
                    refreshing = true;
                    listener.onRefresh(this);
                } else if (pull == -1 && loadMore && !loadingMore) {
                    loadingMore = true;
                    listener.onRefreshLoadMore(this);
                }
            }
            pull = 0;
        }
        return true;
    }
}
