package com.drarivel.pomegranate.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.pomegranate.adapter.MainFragmentPagerAdapter;
import com.drarivel.pomegranate.fragment.IconFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动标签栏: a row of tabs for a ViewPager, titled by the adapter's getPageTitle. The tab of the
 * current page is selected and has an indicator line under it that follows the pager's scrolling;
 * tapping a tab shows its page. A line along the bottom (and optional dividers between tabs) can
 * be drawn with setBorderStyle.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private final int titleOffset;

    private ViewPager viewPager;
    private InternalViewPagerListener pagerListener;
    private List<TextView> titles = new ArrayList<>();
    private List<ImageView> icons = new ArrayList<>();

    private int tabLayoutId;
    private int tabTextViewId;
    private int tabIconViewId;
    private int tabIconSize;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the bar, so evenly spread tabs take the full width.
        setFillViewport(true);
        titleOffset = dp(24);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView textViewId. When
     * iconViewId is not 0, that ImageView shows the page fragment's icon (getIcon, or getSelectIcon
     * on the selected tab), sized iconSize pixels square when iconSize is not 0.
     */
    public void setCustomTabIcon(int layoutResId, int textViewId, int iconViewId, int iconSize) {
        tabLayoutId = layoutResId;
        tabTextViewId = textViewId;
        tabIconViewId = iconViewId;
        tabIconSize = iconSize;
    }

    /**
     * true: every tab gets the same width and together they fill the bar.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * show: draw the indicator under the selected tab. color: its colour, 0 for the colour of the
     * selected tab's title. widthRatio: its width as a share of the tab's width (1.0 = full width).
     */
    public void setIndicatorStyle(boolean show, int color, float widthRatio) {
        tabStrip.showIndicator = show;
        tabStrip.indicatorColor = color;
        tabStrip.indicatorRatio = widthRatio;
        tabStrip.invalidate();
    }

    /**
     * color: the colour of the bottom line and of the dividers. dividerWidth: width in pixels of
     * the vertical dividers between tabs, 0 for none. borderWidth: thickness in pixels of the line
     * along the bottom of the bar, 0 for none.
     */
    public void setBorderStyle(int color, int dividerWidth, float borderWidth) {
        tabStrip.borderPaint.setColor(color);
        tabStrip.dividerWidth = dividerWidth;
        tabStrip.borderWidth = borderWidth;
        tabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter (set the adapter and the tab styles first)
     * and follows the pager from then on.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null && pagerListener != null) {
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        tabStrip.removeAllViews();
        titles.clear();
        icons.clear();
        this.viewPager = viewPager;
        if (viewPager != null) {
            pagerListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(pagerListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = tabStrip.indexOfChild(v);
                if (i >= 0) {
                    viewPager.setCurrentItem(i);
                }
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView title;
            ImageView icon = null;
            if (tabLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip, false);
                title = (TextView) tabView.findViewById(tabTextViewId);
                if (tabIconViewId != 0) {
                    icon = (ImageView) tabView.findViewById(tabIconViewId);
                }
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                title.setPadding(dp(16), dp(12), dp(16), dp(12));
                title.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabView = title;
            }
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            if (icon != null && tabIconSize != 0) {
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = tabIconSize;
                lp.height = tabIconSize;
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
            titles.add(title);
            icons.add(icon);
        }
        updateSelection(viewPager.getCurrentItem());
    }

    /**
     * Marks the tab at position as selected (its views take their selected state) and swaps the
     * tab icons between the fragments' normal and selected images.
     */
    private void updateSelection(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            boolean selected = i == position;
            tabStrip.getChildAt(i).setSelected(selected);
            ImageView icon = icons.get(i);
            if (icon != null && adapter instanceof MainFragmentPagerAdapter) {
                IconFragment f = ((MainFragmentPagerAdapter) adapter).getItem(i);
                icon.setImageResource(selected ? f.getSelectIcon() : f.getIcon());
            }
        }
        tabStrip.onViewPagerPageChanged(position, 0);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Leaves part of the previous tab in view.
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int count = tabStrip.getChildCount();
            if (count == 0 || position < 0 || position >= count) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTab = tabStrip.getChildAt(position);
            int extraOffset = (int) (positionOffset * selectedTab.getWidth());
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
            }
        }
    }

    /**
     * The row holding the tab views; draws the bottom line, the dividers and the indicator.
     */
    private class TabStrip extends LinearLayout {
        boolean showIndicator = true;
        int indicatorColor = 0;
        float indicatorRatio = 1.0f;
        final int indicatorThickness;
        final Paint indicatorPaint = new Paint();
        final Paint borderPaint = new Paint();
        int dividerWidth = 0;
        float borderWidth = 0;

        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorThickness = dp(2);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int childCount = getChildCount();

            if (borderWidth > 0) {
                canvas.drawRect(0, height - borderWidth, getWidth(), height, borderPaint);
            }
            if (dividerWidth > 0) {
                for (int i = 0; i < childCount - 1; i++) {
                    int x = getChildAt(i).getRight();
                    canvas.drawRect(x - dividerWidth / 2f, height / 4f, x + dividerWidth / 2f,
                            height * 3 / 4f, borderPaint);
                }
            }

            if (showIndicator && selectedPosition >= 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                float left = selectedTitle.getLeft();
                float right = selectedTitle.getRight();
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    // Slides between this tab and the next while the pager scrolls.
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left;
                    right = selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right;
                }
                float center = (left + right) / 2;
                float half = (right - left) * indicatorRatio / 2;
                indicatorPaint.setColor(indicatorColor != 0 ? indicatorColor : titleColor(selectedPosition));
                canvas.drawRect(center - half, height - indicatorThickness, center + half, height,
                        indicatorPaint);
            }
        }

        private int titleColor(int position) {
            TextView title = position < titles.size() ? titles.get(position) : null;
            if (title == null) {
                return 0xFF333333;
            }
            return title.getTextColors().getColorForState(new int[]{android.R.attr.state_selected},
                    title.getCurrentTextColor());
        }
    }
}
