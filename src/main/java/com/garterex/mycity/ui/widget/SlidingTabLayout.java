/*
 * Puts a LinearLayout TabStrip in a horizontal scroll view, with one inflated tab per adapter
 * page. setViewPager builds the tabs and registers a page-change listener. As the pager scrolls,
 * that listener passes the position and offset to TabStrip, which redraws the indicator, and it
 * scrolls the strip along. Call setCustomTabView and setDistributeEvenly before setViewPager,
 * which reads their values only while it builds the tabs.
 */
package com.garterex.mycity.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one per page, with an indicator under the current tab that
 * follows the pager's scrolling. Tabs are inflated from the layout given by setCustomTabView.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Chooses the indicator colour for the tab at a position; without a colorizer no indicator is
     * drawn.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Layout and TextView ids used to inflate each tab; they must be set before setViewPager
     * inflates with them.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets the strip stretch to the view's width, which the equal-weight tabs
        // need to share it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        // Redraws at once so the indicator takes the new colours.
        tabStrip.invalidate();
    }

    /**
     * True gives every tab an equal share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setTabViewIds(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId);
    }

    /**
     * Builds the tabs from the pager's adapter (titles from getPageTitle) and follows the pager.
     * offscreenPageLimit is how many pages on each side of the current one the pager keeps built.
     */
    public void setViewPager(final ViewPager viewPager, int offscreenPageLimit) {
        // Clears any earlier tabs so that setViewPager can rebuild the strip.
        tabStrip.removeAllViews();
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.onPageScrolled(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Keeps the scrolling tab at the left edge: a tab at left 200 and width 100
                    // with offset 0.5 scrolls the strip to 250.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    // Marks only the new page's tab as selected, so selector drawables in the tab
                    // layout can show it.
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager must already have its adapter, as the tabs and titles come from it.
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tab.setSelected(i == viewPager.getCurrentItem());
            // Width 0 with weight 1 splits the width equally; otherwise each tab takes the width
            // of its content.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Draws the indicator under the current tab at once, before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    /**
     * The row of tabs; draws the indicator, blended between two tabs while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is turned off, so the indicator would never be
            // drawn.
            setWillNotDraw(false);
            // Three density-independent pixels, converted to pixels for this screen.
            indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(selectedPosition);
            if (tab == null || colorizer == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Blends the edges toward the next tab. With tab 0 spanning 0 to 100, tab 1 spanning
            // 100 to 250 and offset 0.4, the indicator runs from 40 to 160.
            if (selectionOffset > 0f && next != null) {
                left = (int) (left + selectionOffset * (next.getLeft() - left));
                right = (int) (right + selectionOffset * (next.getRight() - right));
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // The bar sits along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
