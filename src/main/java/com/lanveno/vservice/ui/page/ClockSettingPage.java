/*
 * Shows the available clock styles as a swipeable carousel and saves the one the user taps, then
 * closes the page. ClockAdapter reduces each pager position modulo the style count, inflates an
 * item view at once, and builds the clock itself on the app thread pool. The worker returns it to
 * the main thread through mHander in a Message, and the handler attaches it or destroys it if the
 * item is already gone. The enter and back animations zoom around the clock's pivot when the page
 * was opened from the clock page or after a clock was tapped. mScaleOffset and mClockScaleSize
 * must be set by setupData before the adapter or the animations use them.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.threadpool.ThreadPool;
import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockInfo;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.clock.BaseClockStyle;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;

import java.io.Serializable;
import java.util.Locale;

public class ClockSettingPage extends Page implements View.OnClickListener {

    private static final String TAG = "UWin";

    private Context mContext;
    private AppEnvironment mApp;

    private ViewPager mVpClock;
    private ImageButton mIBtnBack;

    /**
     * Set to true when a clock is tapped, so onBackAnim uses the zoom animation even when the page
     * was not opened from the clock page.
     */
    private boolean mIsSelecteClock = false;
    private float mClockScaleSize = 0.57f;
    /**
     * Base value only: getScaleOffset divides whatever is stored here, so setupData must run
     * exactly once or the offset is divided again.
     */
    private float mScaleOffset = 0.361f;
    private String[] mClockName;
    
    private ClockAdapter mAdapter;

    private ViewPagerSettingRunnable mViewPagerSettingRunnable;
    /**
     * Raises the pager's offscreen limit after a delay, so the neighbouring items, each with a
     * clock built on the pool, are only instantiated once the page has settled.
     */
    private class ViewPagerSettingRunnable implements Runnable {
        @Override
        public void run() {
            mVpClock.setOffscreenPageLimit(2);
        }
    }

    public ClockSettingPage(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onCreate() {

        setContentView(R.layout.page_clocksetting);

        mContext = getContext();
        mApp = VAppImpl.getApp();

        setupView();
        setupListener();
        setupData();

        mViewPagerSettingRunnable = new ViewPagerSettingRunnable();
        // Removed again in onDestroyView, because run() would dereference mVpClock after it has
        // been nulled.
        mApp.getMainHandler().postDelayed(mViewPagerSettingRunnable, 400);

        // Broadcasts that the outer main pager must not scroll while this page handles horizontal
        // swipes.
        updateViewPagerScrollEnable(false);
    }

    private void setupView() {
        mVpClock = (ViewPager) findViewById(R.id.vp_clocksetting_clocks);
        // The negative margin of 95 dp pulls the neighbouring items inward, so parts of the
        // adjacent clocks show beside the current one.
        mVpClock.setPageMargin(-DensityUtil.dipToPx(mContext, 95));
        // The support ViewPager treats a limit below 1 as 1, so only the direct neighbours exist
        // until the delayed runnable raises the limit to 2.
        mVpClock.setOffscreenPageLimit(0);
        mIBtnBack = (ImageButton) findViewById(R.id.ibtn_clocksetting_back);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListener() {
        mIBtnBack.setOnClickListener(this);
        // Forwards every touch on the page's root view to the pager, so a swipe that starts
        // outside the pager's bounds still scrolls it.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mVpClock.dispatchTouchEvent(event);
            }
        });
    }

    private void setupData() {
        // Both values must be ready before setAdapter, because instantiateItem and getViewHolder
        // read mClockScaleSize.
        mScaleOffset = getScaleOffset();
        mClockScaleSize = getClockScaleSize();

        mClockName = ClockManager.getInstance().getClockNames();
        mAdapter = new ClockAdapter();
        mVpClock.setAdapter(mAdapter);

        int clockstyleId = Preferences.getClockStyleId();
        int styleCount = ClockStyleData.CLOCK_AMOUNT;
        // On a festival day the starting style is taken from a fixed entry of EDGE_OF_EACH_STYLE
        // instead of the saved preference.
        if (ClockManager.getInstance().isFestivalToday()) {
            clockstyleId = ClockStyleData.EDGE_OF_EACH_STYLE[16] - 1;
        }

        int i = 0;
        // Looks for the carousel index of the chosen style id; if the id is not in
        // CLOCK_SHOW_INDEX, i ends at styleCount and the pager stays at item 0.
        for (; i < styleCount; i++) {
            if (ClockStyleData.CLOCK_SHOW_INDEX.get(i) == clockstyleId) {
                break;
            }
        }

        // The adapter is virtually endless, so start far from its beginning
        if (i < styleCount) {
            // For example, with 10 styles and a match at index 3 the item is 1003, and
            // instantiateItem turns it back into 1003 % 10 = 3, leaving about 100 rounds to swipe
            // backwards.
            mVpClock.setCurrentItem(styleCount * 100 + i);
        }
    }

    private void updateViewPagerScrollEnable(boolean bEnable) {
        // Receivers read the boolean extra to decide whether the main pager may scroll.
        Intent intent = new Intent("action.MAIN_VIEWPAGER_SCROLL");
        intent.putExtra("key.MAIN_VIEWPAGER_SCROLL", bEnable);
        mContext.sendBroadcast(intent);
    }

    private float getScaleOffset() {
        // Adjusts the pivot fraction for the platform's circle scale; for example 0.361 with a
        // scale of 1 stays 0.361.
        return mScaleOffset / PlatformUtils.getCircleScale();
    }

    private float getClockScaleSize() {
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.clock_setting_item_width);
        // Ratio of the item width to the full circle, scaled by the platform factor; for example
        // 200 px width, scale 1 and a 400 px circle give 0.5.
        return width * PlatformUtils.getCircleScale() / ScreenLayout.getInstance().getCircleWidth();
    }

    @Override
    public ViewPropertyAnimator onEnterAnim(View view, boolean animate) {
        if (isFromClockPage()) {
            return createEnterAnim(view, animate);
        } else {
            return super.onEnterAnim(view, animate);
        }
    }

    /**
     * Pivots at the horizontal centre of the circle and at mScaleOffset of its height, so the zoom
     * centres on the clock in the carousel.
     */
    private ViewPropertyAnimator createEnterAnim(View view, boolean animate) {
        view.setPivotX(ScreenLayout.getInstance().getCircleWidth() * 0.5f);
        view.setPivotY(ScreenLayout.getInstance().getCircleSize() * mScaleOffset);

        ViewPropertyAnimator newAnimator = view.animate().withLayer();
        if (animate) {
            // Starts enlarged by the inverse scale, for example 1 / 0.57 ≈ 1.75, so the small
            // clock first fills the screen and then shrinks into the carousel.
            float scaleSize = 1f / mClockScaleSize;
            view.setScaleX(scaleSize);
            view.setScaleY(scaleSize);
            newAnimator.scaleX(1f).scaleY(1f);
        } else {
            // Leaving shrinks the page to the item scale and half alpha instead of zooming.
            newAnimator.scaleX(mClockScaleSize).scaleY(mClockScaleSize).alpha(0.5f);
        }
        return newAnimator.setDuration(300).setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public ViewPropertyAnimator onBackAnim(View view, boolean animate) {
        // The plain page animation is used only when the page was neither opened from the clock
        // page nor left through a clock selection.
        if (!isFromClockPage() && !mIsSelecteClock) {
            return super.onBackAnim(view, animate);
        } else {
            return createBackAnim(view, animate);
        }
    }

    private ViewPropertyAnimator createBackAnim(View view, boolean animate) {
        view.setPivotX(ScreenLayout.getInstance().getCircleWidth() * 0.5f);
        view.setPivotY(ScreenLayout.getInstance().getCircleSize() * mScaleOffset);

        ViewPropertyAnimator newAnimator = view.animate().withLayer();
        // Coming back grows the page from the item scale and from transparent to full size and
        // opacity.
        if (animate) {
            view.setScaleX(mClockScaleSize);
            view.setScaleY(mClockScaleSize);
            view.setAlpha(0);
            newAnimator.scaleX(1f).scaleY(1f).alpha(1f);
        } else {
            float scaleSize = 1f / mClockScaleSize;
            // Leaving zooms in by the inverse scale while fading out, so the chosen clock appears
            // to grow into the full clock screen.
            newAnimator.scaleX(scaleSize).scaleY(scaleSize).alpha(0f);
        }
        return newAnimator.setDuration(300).setInterpolator(new DecelerateInterpolator());
    }

    private boolean isFromClockPage() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The flag defaults to false when the key is absent or the page has no arguments.
            return arguments.getBoolean("key.CLOCK_SETTING_FROM_CLOCK_PAGE", false);
        }
        return false;
    }

    @Override
    public int getThemeColor() {
        return -39373;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_clocksetting_back:
                PageManager.getInstance().popPage(this);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "ClockSettingPage::onDestroyView");
        // Cancels the pending offscreen-limit change before mVpClock is nulled below.
        mApp.getMainHandler().removeCallbacks(mViewPagerSettingRunnable);
        mViewPagerSettingRunnable = null;

        if (mVpClock != null) {
            // Detaching the adapter makes ViewPager call destroyItem for its current items, which
            // flags their holders and destroys the clocks that are already attached.
            mVpClock.setAdapter(null);
            mVpClock = null;
        }

        mClockName = null;
        mAdapter = null;
        mContext = null;

        super.onDestroyView();
    }

    /**
     * Reads a clock name from the English resources for event statistics, whatever the device
     * language is.
     */
    private String getEnglishClockName(int index) {

        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        Locale myLocale = conf.locale;

        // Changes the shared Resources configuration for a moment, so lookups made before it is
        // restored would also get English text.
        conf.locale = Locale.ENGLISH;
        res.updateConfiguration(conf, dm);

        // Indexes clock_name by style id, the same index instantiateItem uses for mClockName.
        String name = res.getStringArray(R.array.clock_name)[index];

        // Restores the saved locale so the rest of the UI keeps the user's language.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        return name;
    }

    private class ClockAdapter extends PagerAdapter {
        private ClockManager mClockManager = ClockManager.getInstance();
        /**
         * An empty array used only as the monitor that guards mCurrentPagerCount across pool
         * threads.
         */
        private byte[] mLock = new byte[0];
        /**
         * Counts every clock build since the adapter was created and is never reset, so only the
         * very first build gets 1.
         */
        private int mCurrentPagerCount;

        private static final String KEY_VIEW_HOLDER = "key.VIEW_HOLDER";
        private static final String KEY_CLOCK_STYLE_ID = "key.CLOCK_STYLE_ID";
        private static final String KEY_CLOCK_PAGE_COUNT = "key.CLOCK_PAGE_COUNT";
        /**
         * Captured once in the constructor, so the handler does not need to read the page
         * arguments again.
         */
        private boolean mIsFromClockPage = false;
        /**
         * Runs on the main looper because views may only be attached there; each message carries
         * the holder, style id and build count that createClock put in.
         */
        private Handler mHander = new Handler(mApp.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                Bundle data = msg.getData();
                final ViewHolder holder = (ViewHolder) data.getSerializable(KEY_VIEW_HOLDER);
                final int clockStyleId = data.getInt(KEY_CLOCK_STYLE_ID);
                int clockPageCount = data.getInt(KEY_CLOCK_PAGE_COUNT);

                // destroyItem ran before the clock was attached, so the finished clock is released
                // here instead of being shown.
                if (holder.mDestroyed) {
                    holder.mClock.destroy();
                    return;
                }

                holder.mContainer.addView(holder.mClock, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // Custom styles fade in, except the first clock built when entered from the
                // clock page. That one appears at once under the zoom.
                if (!mIsFromClockPage || clockPageCount != 1) {
                    if (mClockManager.isCustomStyle(clockStyleId)) {
                        holder.mClock.setAlpha(0);
                        holder.mClock.animate().withLayer().alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator());
                    }
                }

                // The click listener is set only after the clock is attached, so an item can't be
                // selected while its clock is still being built.
                holder.mClock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventStats.logClock(getEnglishClockName(clockStyleId));

                        // Festival styles are not saved as the chosen style; instead the stored
                        // update time is reset to 0.
                        if (!ClockManager.getInstance().isFestivalStyle(clockStyleId)) {
                            Preferences.setClockStyleId(clockStyleId);
                        } else {
                            Preferences.setUpdateClockTime(0);
                        }

                        // Choosing the random style records the current time through
                        // saveRandomClockTime.
                        if (ClockManager.getInstance().isRandomClockStyle(clockStyleId)) {
                            ClockManager.getInstance().saveRandomClockTime(System.currentTimeMillis());
                        }
                        
                        mIsSelecteClock = true;
                        
                        // The main page, if it is open, is allowed to scroll to its middle page
                        // again before this page is closed.
                        Page mainPage = PageManager.getInstance().findPage(MainPage.class);
                        if (mainPage != null) {
                            ((MainPage) mainPage).setScrollMiddleEnable(true);
                        }
                        
                        PageManager.getInstance().popPage(ClockSettingPage.this);
                    }
                });
            }
        };

        /**
         * Modulus for pager positions; each reduced position must be a valid index into
         * CLOCK_SHOW_INDEX.
         */
        private int mCount = ClockStyleData.CLOCK_AMOUNT;
        public void setCount(int count) {
            mCount = count;
        }
        
        
        public ClockAdapter() {
            mIsFromClockPage = isFromClockPage();
        }

        @Override
        public int getCount() {
            // An effectively endless count, so the carousel can wrap in both directions; positions
            // are reduced with mCount in instantiateItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each item's key is its inflated root view, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ViewHolder holder = (ViewHolder) view.getTag();

            // A clock not yet attached is destroyed by mHander when its message arrives.
            holder.mDestroyed = true;
            // A clock that has a parent is attached and is destroyed here; one still in the queue
            // is destroyed by mHander, and mClock may still be null if the job has not run.
            if (holder.mClock != null && holder.mClock.getParent() != null) {
                holder.mClock.destroy();
            }

            // Emptying the container also detaches the clock, so the handler's parent check and
            // this cleanup don't act twice on one clock.
            holder.mContainer.removeAllViews();
            container.removeView(view);
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            // For example, with 10 styles, position 1003 becomes 3.
            position %= mCount;
            // Inflated without a parent; the container supplies layout parameters when the view is
            // added below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.clock_setting_item, null);
            final ViewHolder holder = getViewHolder(view);

            int styleId = ClockStyleData.CLOCK_SHOW_INDEX.get(position);
            String name = mClockName[styleId];
            holder.mTitle.setText(name);

            // A random style shows the clock it currently resolves to
            final boolean isRandomClock = ClockManager.getInstance().isRandomClockStyle(styleId);
            int infoStyleId = isRandomClock ? ClockManager.getInstance().getCurrentRandomStyleId() : styleId;

            final ClockInfo newClockInfo = mClockManager.buildClockInfo(infoStyleId);
            // A dial of -1 means the style has no dial image, so the image view is hidden.
            if (-1 != newClockInfo.mDial) {
                holder.mDial.setVisibility(View.VISIBLE);
                holder.mDial.setImageResource(newClockInfo.mDial);
            } else {
                holder.mDial.setVisibility(View.GONE);
            }

            // Only custom styles are staggered in createClock and faded in.
            final boolean isCustomStyle = mClockManager.isCustomStyle(styleId);
            // The item is added with an empty container; the clock is attached later by mHander.
            createClock(holder, newClockInfo, styleId, isCustomStyle);
            view.setTag(holder);
            container.addView(view);
            return view;
        }

        /**
         * Builds the clock off the main thread and hands it to mHander. For custom styles, every
         * build after the first sleeps 300 ms, spreading out the work.
         */
        public void createClock(final ViewHolder holder, final ClockInfo info, final int clockStyleId, final boolean isCustomClock) {
            final int timeout = 300;
            VAppImpl.getApp().getThreadPool().submit(new ThreadPool.Job<Void> () {
                @Override
                public Void run(ThreadPool.JobContext jc) {
                    int pagerCount;
                    // Pool jobs can run at the same time, so the counter is read and incremented
                    // under mLock to give each build its own count.
                    synchronized (mLock) {
                        mCurrentPagerCount++;
                        pagerCount = mCurrentPagerCount;
                    }
                    if (isCustomClock) {
                        // A custom clock skips the delay only if it is the first build of all
                        // styles, not the first custom one.
                        if (pagerCount != 1) {
                                SystemClock.sleep(timeout);
                            }
                        }
                        
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();

                        data.putInt(KEY_CLOCK_PAGE_COUNT, pagerCount);
                        // Built on the worker thread; its size is set from mClockScaleSize before
                        // the clock reaches the main thread.
                        holder.mClock = ClockManager.getInstance().createClockStyle(info.mStyleId);
                        holder.mClock.setScaleSize(mClockScaleSize);
                        // The holder is the object destroyItem flags, and the handler checks that
                        // flag.
                        data.putSerializable(KEY_VIEW_HOLDER, holder);
                        data.putInt(KEY_CLOCK_STYLE_ID, clockStyleId);
                        msg.setData(data);
                        mHander.sendMessage(msg);
                    return null;
                }
            });
        }

        private ViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.mDial = (ImageView) view.findViewById(R.id.iv_clock_item_dial);
            holder.mTitle = (TextView) view.findViewById(R.id.tv_clocksetting_id);
            holder.mContainer = (LinearLayout) view.findViewById(R.id.layout_clock_item_container);
            holder.mLayoutContent = (FrameLayout) view.findViewById(R.id.layout_clocksetting_clocks);

            ViewGroup.LayoutParams params = holder.mLayoutContent.getLayoutParams();
            // A square whose side is the circle width times the item scale, rounded to the nearest
            // pixel; for example 400 * 0.5 + 0.5 = 200.5 gives 200.
            params.width = (int) (ScreenLayout.getInstance().getCircleWidth() * mClockScaleSize + 0.5f);
            params.height = params.width;
            holder.mLayoutContent.setLayoutParams(params);

            return holder;
        }
    }

    /**
     * Serializable so the holder can be put into the message Bundle; mDestroyed is written by
     * destroyItem and read by the handler to decide whether to attach or destroy.
     */
    private class ViewHolder implements Serializable {
        BaseClockStyle mClock;
        ImageView mDial;
        TextView mTitle;
        LinearLayout mContainer;
        FrameLayout mLayoutContent;
        boolean mDestroyed;
    }
}
