/*
 * Shows a horizontal row of dots that marks the current page of a ViewPager. setViewPager creates
 * one dot per adapter page and installs a pager listener. That listener moves the highlight when a
 * page is selected and forwards all three callbacks to an optional listener given to
 * setOnPageChangeListener. next, prev and setCurrent clamp the index to the dot range and then
 * repaint every dot through update.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.meizu.R;

/**
 * 引导点View
 */
public class DotStyleNavBar extends LinearLayout {

    private ViewPager mViewPager;
    /**
     * Index of the highlighted dot; it survives setViewPager, so a reused bar keeps its old
     * position.
     */
    private int mCurrentIndex = 0;
    private int mDotCount;
    /**
     * Read on each callback, so it may be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public DotStyleNavBar(Context context) {
        super(context);
    }

    public DotStyleNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The pager must already have an adapter; the page count is read once here and later
        // adapter changes do not add or remove dots.
        setDotCnt(mViewPager.getAdapter().getCount());
        // ViewPager keeps a single listener in this slot, so this replaces any listener set on the
        // pager before; register extra listeners on this bar instead.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrent(position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private void setDotCnt(int cnt) {
        mDotCount = cnt;
        // Clearing first keeps repeated calls from piling up dots.
        removeAllViews();
        addDot();
    }

    private void addDot() {
        int viewSize = DensityUtil.dip2px(getContext(), 8);
        // Each 8 dp dot gets 3 dp on both sides, so adjacent dots are 6 dp apart.
        int viewPadding = DensityUtil.dip2px(getContext(), 3);
        for (int i = 0; i < mDotCount; i++) {
            ImageView dot = new ImageView(getContext());
            if (i == mCurrentIndex)
                dot.setImageResource(R.drawable.guide_dot_current);
            else {
                dot.setImageResource(R.drawable.guide_dot_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    viewSize, viewSize);
            params.leftMargin = viewPadding;
            params.rightMargin = viewPadding;
            addView(dot, params);
        }
    }

    public void next() {
        mCurrentIndex++;
        if (mCurrentIndex >= mDotCount) {
            mCurrentIndex = mDotCount - 1;
        }
        update();
    }

    public void prev() {
        mCurrentIndex--;
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }
        update();
    }

    public void setCurrent(int index) {
        // index + 1 > count means index is past the last dot; with 4 dots, index 7 becomes 3.
        if (index + 1 > mDotCount) {
            index = mDotCount - 1;
        }
        if (index < 0) {
            index = 0;
        }
        mCurrentIndex = index;
        update();
    }

    private void update() {
        for (int i = 0; i < mDotCount; i++) {
            // Assumes every child is one of the ImageViews created in addDot, in order.
            ImageView child = (ImageView) getChildAt(i);
            if (i == mCurrentIndex)
                child.setImageResource(R.drawable.guide_dot_current);
            else {
                child.setImageResource(R.drawable.guide_dot_normal);
            }
        }
        postInvalidate();
    }
}
