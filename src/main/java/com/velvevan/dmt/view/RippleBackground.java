/*
 * Draws three concentric rings that grow from the view's center out to its shorter half-side while
 * fading. One repeating ValueAnimator drives them: its 0-to-1 progress is stored and the view is
 * redrawn on every frame. startRipple and stopRipple control the animation, and onDraw draws
 * nothing while no animator exists.
 */
package com.velvevan.dmt.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 开锁按钮后面的水波纹：从中心向外扩散、渐隐的圆
 */
public class RippleBackground extends View {

    private static final int RIPPLE_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFE7E28);
    }

    public void startRipple() {
        // A second start while the animation runs returns early, so animators never stack.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field is what makes onDraw stop drawing rings after the final
            // invalidate.
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Rings are a third of a cycle apart and wrap around. For example, progress 0.5 gives
            // f = 0.5, 0.83 and 0.17, so alpha is 80, 26 and 133, and the radii are half,
            // five-sixths and a sixth of maxRadius.
            float f = (progress + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (160 * (1f - f)));
            canvas.drawCircle(cx, cy, maxRadius * f, paint);
        }
    }
}
