/*
 * A WebView inside a ScrollViewMsg that decides on each touch event whether the view two levels up
 * may intercept the gesture, so the page and the outer scroll view share vertical swipes. On down
 * it claims the gesture and on up it releases it. On a vertical move of more than 20 pixels, it
 * weighs its own top or bottom state against the outer view's flags. Every event still goes on to
 * WebView's normal handling.
 */
package com.velvevan.dmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.velvevan.dmt.util.Logger;

public class NewsWebView extends WebView {
    private ScrollViewMsg scrollView;
    String tag = "NewsWebView\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764";
    /**
     * Coordinates of the last down event and of the current move, in this view's pixels; only the
     * vertical pair drives decisions.
     */
    float downX = 0f;
    float moveX = 0f;
    float downY = 0f;
    float moveY = 0f;

    public NewsWebView(Context context) {
        super(context);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置外层的ScrollView对象
    public void setScrollView(ScrollViewMsg scrollView) {
        this.scrollView = scrollView;
    }

    //重写NewsWebView中的onTouchEvent方法
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(tag, "~~~~~~~~~~~~~~~");
        switch (event.getAction()) {
            //按下是拿到坐标
            case MotionEvent.ACTION_DOWN:
                // The disallow requests that follow go to the grandparent, so this view must sit
                // two levels inside the view that should stop intercepting.
                downX = event.getX();
                downY = event.getY();
                //按下时禁止父布局拦截，由NewsWebView处理事件
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:

                //手指抬起，允许父布局拦截事件
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断ScrollView是否滑动到底部
                if (scrollView != null) {
                    //方式一：这里判断是ScrollView有没有到底部
                    boolean scrollViewAtBottom = scrollView.isAtBottom();
                    boolean scrollViewAtTop = scrollView.isAtTop();
                    moveX = event.getX();
                    // Example: a down at y = 300 and a move to y = 270 gives 30 > 20, an upward
                    // swipe. A move within 20 pixels of the down point changes nothing.
                    moveY = event.getY();
                    //下面判断是否为上下滑动
                    if (downY - moveY > 20f) {
                        //滑动距离足够,判定为上下滑动
                        Logger.debug(tag, "向上滑，向底部滑");
                        //下面判断是WebView的内容有没有到底部
                        if (isAtBottom()) {
                            // Both branches decide the same way: whether or not the page is at its
                            // end, the outer view keeps the gesture until it reports its bottom,
                            // and then the page takes over.
                            if (scrollViewAtBottom) {
                                //ScrollView已到底部，禁止父布局拦截，由WebView处理
                                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                //ScrollView未到底部，允许父布局拦截
                                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            if (scrollViewAtBottom) {
                                //ScrollView已到底部，禁止父布局拦截，由WebView处理
                                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                //ScrollView未到底部，允许父布局拦截
                                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    } else if (moveY - downY > 20f) {
                        Logger.debug(tag, "向下滑，向顶部滑");
                        // When swiping down, the page keeps the gesture while it can still scroll
                        // up. Once at its top, it keeps the gesture only if the outer view is also
                        // at its top; otherwise the outer view scrolls.
                        if (isAtTop()) {
                            if (scrollViewAtTop) {
                                //ScrollView已到顶部，禁止父布局拦截
                                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                //ScrollView未到顶部，允许父布局拦截
                                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            //WebView未到顶部，禁止父布局拦截
                            getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 方式二：WebView滚动到底部
     *
     * @return
     */
    private boolean isAtBottom() {
        //getContentHeight() * getScale()得到webview内容的实际高度,  getHeight() + getScrollY() 得到当前手机屏幕中内容的bottom的位置
        //判断 webview里面的内容和屏幕底部的位置更换是否一致
        return getContentHeight() * getScale() == (getHeight() + getScrollY());
    }

    /**
     * 方式二：判断webview是否滚到顶部
     *
     * @return
     */
    private boolean isAtTop() {
        return getScrollY() == 0;
    }
}
