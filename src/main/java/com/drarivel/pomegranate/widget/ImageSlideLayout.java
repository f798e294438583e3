/*
 * Cycles its child views as a slideshow: the top child slowly zooms out from a start scale to
 * normal size, fades away, then moves to the bottom of the stack so the next child is on top. The
 * cycle restarts each time the view becomes visible and stops once it is no longer shown.
 */
package com.drarivel.pomegranate.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ImageSlideLayout extends FrameLayout {
    /**
     * Start scale used when a visibility change restarts the cycle; setScale only affects later
     * starts.
     */
    private float scale = 1.1f;
    private Runnable cycle;
    private ObjectAnimator alpha;

    public ImageSlideLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageSlideLayout(@NonNull Context context) {
        this(context, null);
    }

    public ImageSlideLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Needs at least one child. post defers the first cycle until the view is attached. A cycle
     * still running is stopped first, so only one goes on.
     */
    public void start(final float scale) {
        removeCallbacks(cycle);
        if (alpha != null) {
            // Listeners are removed before cancel, because cancelling still fires onAnimationEnd,
            // which would rotate the child and post another cycle.
            alpha.removeAllListeners();
            alpha.cancel();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setAlpha(1f);
        }
        post(cycle = new Runnable() {
            @Override
            public void run() {
                // Each child stays on top for 10 seconds: 6 seconds of zoom inside a 9 second
                // delay, then a 1 second fade.
                final View v = getChildAt(getChildCount() - 1);
                v.animate().scaleX(1f).scaleY(1f).setDuration(6000).start();
                final Runnable restart = this;
                alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f).setDuration(1000);
                alpha.setStartDelay(9000);
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(v);
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                        v.setAlpha(1f);
                        // Put back at index 0 with the start scale and full alpha, so it is ready
                        // when it reaches the top again.
                        addView(v, 0);
                        if (isShown())
                            post(restart);
                    }
                });
                alpha.start();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE)
            start(scale);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
