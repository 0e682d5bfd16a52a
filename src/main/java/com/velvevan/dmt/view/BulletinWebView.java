/*
 * A WebView that ignores drag gestures. Move events return false without reaching WebView's own
 * handling, so dragging does not scroll the page. Down and up events still take the normal path,
 * so taps keep working.
 */
package com.velvevan.dmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class BulletinWebView extends WebView {

    public BulletinWebView(Context context) {
        super(context);
    }

    public BulletinWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BulletinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return false;
        }
        return super.onTouchEvent(event);
    }
}
