/*
 * Registers itself as a page-change listener on a pager and forwards each of the three callbacks
 * to one delegate. Events that arrive before a delegate is set are dropped.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tab strip bound to a pager: it listens to the pager and hands the page changes on to the
 * listener it is given.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager.OnPageChangeListener mDelegate;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // Adds rather than replaces, so calling it for a second pager forwards that pager's events
        // too.
        pager.addOnPageChangeListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one delegate is kept; a new one replaces the previous one.
        mDelegate = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mDelegate != null) {
            mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mDelegate != null) {
            mDelegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mDelegate != null) {
            mDelegate.onPageScrollStateChanged(state);
        }
    }
}
