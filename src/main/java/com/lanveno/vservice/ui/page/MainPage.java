/*
 * Hosts three child pages in a swipeable LayerViewPager, in the order menu (0), clock (1) and
 * quick settings (2), and starts on the clock page. onCreate wires the pager, its page-change
 * listener and a broadcast receiver before building the children, each of which is created and
 * started once there. Swiping pauses the page being left and resumes the page reached. This page's
 * own resume and pause reach only the clock page, and only while it is the current item.
 * Broadcasts and onNewPage can lock swiping or jump back to the clock, and onDestroyView tears all
 * of this down.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.HorizontalPageAdapter;
import com.lanveno.vservice.ui.widget.LayerViewPager;
import com.lanveno.vservice.utils.ViewPagerEdgeColor;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MainPage extends Page {

    private static final String TAG = "UWin";

    /**
     * Pager indexes that match the order in which setupData adds the child pages, so reordering
     * those adds means changing these constants too.
     */
    private static final int POSITION_CLOCK = 1;
    private static final int POSITION_QUICK_SETTING = 2;

    private LayerViewPager mViewPager;

    private ArrayList<View> mPageViews;
    private ArrayList<Page> mPages;

    private HorizontalPageAdapter mAdapter;

    private ClockPage mClockPage;
    private QuickSettingPage mQuickSettingPage;
    private MainMenuPage mMenuPage;

    private InnerReceiver mReceiver;

    /**
     * One-shot request, set by onNewPage or setScrollMiddleEnable, that makes the next updateView
     * jump to the clock page; updateView clears it after use.
     */
    private boolean mScrollMiddle;

    private Context mContext;

    public MainPage(Context context, Bundle bundle) {
        super(context, bundle);

    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_main);

        mContext = getContext();
        setupView();
        // The listener is attached before setupData selects the clock page, so that first
        // selection is recorded as the starting position.
        setupListener();
        register();
        setupData();
    }

    private void setupView() {
        mViewPager = (LayerViewPager) findViewById(R.id.vp_main_fragments);

        ViewPagerEdgeColor.setEdgeColor(mViewPager, Color.WHITE);
    }

    private void setupData() {
        mScrollMiddle = false;
        mPageViews = new ArrayList<View>();
        mPages = new ArrayList<Page>();

        // mPageViews and mPages are filled in the same order, so an index from the pager addresses
        // both the view and its Page.
        mMenuPage = new MainMenuPage(mContext, null);
        mMenuPage.onCreate();
        mMenuPage.onStart();
        mPageViews.add(mMenuPage.getView());
        mPages.add(mMenuPage);

        mClockPage = new ClockPage(mContext, null);
        mClockPage.onCreate();
        mClockPage.onStart();
        mPageViews.add(mClockPage.getView());
        mPages.add(mClockPage);

        mQuickSettingPage = new QuickSettingPage(mContext, null);
        mQuickSettingPage.onCreate();
        mQuickSettingPage.onStart();
        mPageViews.add(mQuickSettingPage.getView());
        mPages.add(mQuickSettingPage);

        mAdapter = new HorizontalPageAdapter(mPageViews);

        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 2 keeps every child view attached whichever page is
        // current.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(POSITION_CLOCK);
    }

    private void setupListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // -1 means no position has been recorded yet, so the first selection only stores its
            // index and pauses or resumes nothing. Example: moving from 1 to 2 pauses the clock
            // page and resumes quick settings.
            private int mCurrentPosition = -1;

            @Override
            public void onPageSelected(int position) {
                if (mCurrentPosition != -1 && mCurrentPosition != position
                        && mPages != null && mPages.size() > 0
                ) {
                    Page oldPage = mPages.get(mCurrentPosition);
                    Page newPage = mPages.get(position);
                    if (oldPage != null) {
                        oldPage.onPause();
                    }

                    if (newPage != null) {
                        newPage.onResume();
                    }
                }

                mCurrentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void register() {
        mReceiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.UPDATE_CLOCK");
        filter.addAction("action.MAIN_VIEWPAGER_SCROLL");
        mContext.registerReceiver(mReceiver, filter);
    }

    public void updateViewPagerScrollEnable(boolean enable) {
        mViewPager.setScrollEnable(enable);
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "MainPage::onDestroyView");
        if (mReceiver != null) {
            // Unregistering first keeps a late broadcast from reaching the pager after it is
            // nulled below.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }

        if (mMenuPage != null) {
            mMenuPage.onDestroyView();
            mMenuPage = null;
        }

        if (mClockPage != null) {
            mClockPage.onDestroyView();
            mClockPage = null;
        }

        if (mQuickSettingPage != null) {
            mQuickSettingPage.onDestroyView();
            mQuickSettingPage = null;
        }

        if (mPageViews != null) {
            mPageViews.clear();
            mPageViews = null;
        }

        mViewPager = null;

        // The base teardown runs last, after every child page and the pager have been released.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume swiping is restored and quick settings is refreshed; the clock page is
        // resumed only if it is the current item.
        updateView();

        if (isClockEnable()) {
            if (mClockPage != null) {
                mClockPage.onResume();
            }
        }
    }

    @Override
    public void onNewPage(Bundle argv) {
        super.onNewPage(argv);

        PageManager.getInstance().openHomePages(true);

        // The flag must be set before updateView so this call lands on the clock page without a
        // scroll animation.
        setScrollMiddleEnable(true);

        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isClockEnable()) {
            if (mClockPage != null) {
                mClockPage.onPause();
            }
        }
    }

    public void setScrollMiddleEnable(boolean enable) {
        mScrollMiddle = enable;
    }

    private void updateView() {
        // Each call re-enables swiping, which undoes a lock set by a scroll broadcast.
        updateViewPagerScrollEnable(true);
        if (mScrollMiddle) {
            mViewPager.setCurrentItem(POSITION_CLOCK, false);
            mScrollMiddle = false;
        }

        ((QuickSettingPage) mPages.get(POSITION_QUICK_SETTING)).updateView();
    }

    private boolean isClockEnable() {
        // Returns false once onDestroyView has cleared the pager.
        return mViewPager != null && mViewPager.getCurrentItem() == POSITION_CLOCK;
    }

    @Override
    public int getThemeColor() {
        // Falls back to the base colour after onDestroyView has cleared the clock page.
        return mClockPage != null ? mClockPage.getThemeColor() : super.getThemeColor();
    }

    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("action.MAIN_VIEWPAGER_SCROLL".equals(intent.getAction())) {
                // Missing extras default to scrolling enabled and no jump. Example: an intent
                // carrying only key.MAIN_VIEWPAGER_SCROLL=false locks swiping and stays on the
                // current page; adding key.MAIN_VIEWPAGER_CLOCK=true also scrolls, with animation,
                // to the clock page.
                boolean scrollEnable = intent.getBooleanExtra("key.MAIN_VIEWPAGER_SCROLL", true);
                boolean showClock = intent.getBooleanExtra("key.MAIN_VIEWPAGER_CLOCK", false);

                mViewPager.setScrollEnable(scrollEnable);
                if (showClock) {
                    mViewPager.setCurrentItem(POSITION_CLOCK);
                }
            }
        }
    }
}
