/*
 * Draws a row of page markers that follows a ViewPager. setViewPager registers this view as the
 * pager's page-change listener. onPageSelected stores the position and redraws, and every callback
 * is also passed on to the listener set through setOnPageChangeListener. getCount drives both
 * measuring and drawing, so a change to realSize or the adapter needs a new layout, which
 * setRealSize and notifyDataSetChanged request.
 */
package com.drarivel.pomegranate.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drarivel.pomegranate.R;

/**
 * 圆点页面指示器: one dot per page, the current page's dot filled, the others drawn as rings.
 * With isLine it draws short lines instead of dots. For a looping pager whose adapter repeats its
 * pages, setRealSize gives the real page count and the position is taken modulo it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Draw lines instead of circles (read at draw time, so it can be set after setViewPager).
     */
    public boolean isLine = false;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * In getCount, values of 0 or below fall back to the adapter's count.
     */
    private int realSize = 0;

    /**
     * paintFill marks the current page. paintPage fills the other markers, and paintStroke
     * outlines the other dots, in circle mode only.
     */
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels, fixed at construction from the display density.
     */
    private final float radius;
    private final float lineWidth;
    private final float gap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example: at density 2 the radius is 7 px, a line is 28 px long and the gap is 12 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        lineWidth = 14 * density;
        gap = 6 * density;

        // The current page takes the theme's accent colour, so it shows on pictures and on white.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // The second argument is the colour used when the theme gives no colorAccent.
        paintFill.setColor(a.getColor(0, 0xFFFF8800));
        a.recycle();
        paintFill.setStyle(Paint.Style.FILL);
        // drawLine uses the stroke width even with FILL style, so both paints that draw lines need
        // one.
        paintFill.setStrokeWidth(2 * density);
        paintPage.setStyle(Paint.Style.FILL);
        paintPage.setColor(0x88FFFFFF);
        paintPage.setStrokeWidth(2 * density);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFFCCCCCC);
        paintStroke.setStrokeWidth(density);
    }

    /**
     * Number of real pages; 0 means the adapter's count.
     */
    public void setRealSize(int size) {
        realSize = size;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (realSize > 0) {
            return realSize;
        }
        // Before setViewPager, or while the pager has no adapter, the count is 0 and onDraw draws
        // nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    private float itemWidth() {
        return isLine ? lineWidth : radius * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 pages at density 2 give 3 * 28 + 2 * 12 + 1 = 109 px plus padding; the + 1
        // makes up for the fraction the int cast drops.
        int count = getCount();
        // Room for lines either way, since isLine may be switched after layout.
        int w = (int) (getPaddingLeft() + getPaddingRight() + count * lineWidth
                + Math.max(0, count - 1) * gap + 1);
        // The height fits one dot, and lines drawn at the vertical centre fit inside it as well.
        int h = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The modulo maps a looping pager's position onto a real page: with realSize 4, position 9
        // marks page 1.
        int current = currentPage % count;
        float item = itemWidth();
        float total = count * item + (count - 1) * gap;
        // Centres the markers in the content box. When total is wider than that box, left falls
        // inside the left padding and the markers spill over both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (item + gap);
            if (isLine) {
                canvas.drawLine(x, cy, x + item, cy, i == current ? paintFill : paintPage);
            } else {
                float cx = x + radius;
                if (i == current) {
                    canvas.drawCircle(cx, cy, radius, paintFill);
                } else {
                    canvas.drawCircle(cx, cy, radius, paintPage);
                    // The grey ring is drawn over the translucent fill so the marker shows on
                    // light backgrounds.
                    canvas.drawCircle(cx, cy, radius, paintStroke);
                }
            }
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Only the position is synced again here, because the listener is already registered on
        // this pager.
        if (viewPager == view) {
            // The banner is set up again on every refresh with the same pager.
            currentPage = view.getCurrentItem();
            invalidate();
            return;
        }
        if (viewPager != null) {
            // Detaches from the previous pager so that pager no longer moves this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // view must not be null here, since the listener is added to it directly.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            // The pager may call onPageSelected on this view; currentPage is also set directly so
            // the marker moves even without a pager.
            viewPager.setCurrentItem(item);
        }
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are only passed on. The marker moves when a page is selected, not while
        // the page is dragged.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
