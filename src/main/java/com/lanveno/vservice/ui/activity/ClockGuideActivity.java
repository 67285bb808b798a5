/*
 * A paged guide that checks notification access and overlay permission and moves the pager to the
 * page for whatever is still missing. Its pages come from ClockGuideFactory, in either in-setting
 * or first-run mode. On each resume, updateGuide works out the target page and posts a delayed
 * task that animates the ViewPager to it. Once overlays can be shown, it goes to the main
 * activity. A touch listener blocks swipes while mDisableScroll is true, and the switch speed
 * comes from a FixedSpeedScroller swapped in through reflection. mVPIndex is shared by
 * updateGuide, the posted task and onStop.
 */
package com.lanveno.vservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.VService;
import com.lanveno.vservice.factory.ClockGuideFactory;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockGuide.BaseClockGuide;
import com.lanveno.vservice.ui.widget.DotStyleNavBar;
import com.lanveno.vservice.ui.widget.FixedSpeedScroller;
import com.lanveno.vservice.ui.widget.GuideWindow;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.PlatformUtils;

import java.lang.reflect.Field;
import java.util.List;

public class ClockGuideActivity extends BaseFragmentActivity {

    private static final int DELAY_TIME_VP = 600;
    public static final String KEY_GUIDE_SHOW_INDEX = "key_clock_guide_show_index";
    public static final int VALUE_GUIDE_SHOW_INDEX = 1;

    public static final String INTENT_KEY_SHOW_IN_SETTING = "intent_key_show_in_setting";

    private Handler mHandler;

    private FixedSpeedScroller mScroller;

    /**
     * Starts true, so touches are swallowed until the first updateGuide clears it. No code in this
     * class sets it back to true.
     */
    protected boolean mDisableScroll = true;
    protected boolean mShowInSetting = false;

    private ViewPager mViewPager;
    private DotStyleNavBar mDotStyleNavBar;
    private NewFeaturesAdapter mVpAdapter;
    private Runnable mUpdateVPIndexTask;

    /**
     * The page the next scheduled switch goes to. onStop saves it from the pager and updateGuide
     * advances it.
     */
    private int mVPIndex = 0;

    private GuideWindow mGuideWindow;
    private FrameLayout.LayoutParams mLayoutParams;
    private BaseClockGuide mClockGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShieldMessageWhenPaused(false);

        Intent intent = getIntent();
        mShowInSetting = intent.getBooleanExtra(INTENT_KEY_SHOW_IN_SETTING, false);

        setContentViewNoTitle(R.layout.activity_new_features);
        setupView();
        setupData();
        // Runs after setupData so the pager already has its adapter when setCurrentItem jumps to
        // the requested page. A value of -1 means no jump.
        getIntentData();
        setupListener();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int showIndex = bundle.getInt(KEY_GUIDE_SHOW_INDEX, -1);
                if (-1 != showIndex) {
                    mViewPager.setCurrentItem(showIndex);
                }
            }
        }
    }

    private void setupView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mDotStyleNavBar = (DotStyleNavBar) findViewById(R.id.dot_style_nav_bar);
    }

    private void setupData() {
        mClockGuide = new ClockGuideFactory().createClockGuide(this, mShowInSetting);
        List<View> viewList = mClockGuide.getViews();

        mVpAdapter = new NewFeaturesAdapter(viewList);
        mViewPager.setAdapter(mVpAdapter);
        mDotStyleNavBar.setViewPager(mViewPager);
        // Installs the scroller with the fast 250 ms duration before any switch happens.
        restoreVPScroll(true);

        mHandler = VAppImpl.getApp().getMainHandler();

        mUpdateVPIndexTask = new Runnable() {
            @Override
            public void run() {
                // Animates to the target page, then sets the scroller duration back to 250 ms.
                mViewPager.setCurrentItem(mVPIndex, true);
                restoreVPScroll(true);
            }
        };
    }

    protected void setupListener() {
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event, so the pager never receives swipes.
                return mDisableScroll;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateGuide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the current page so the next updateGuide continues from it, and sets the slower
        // 400 ms duration.
        mVPIndex = mViewPager.getCurrentItem();
        restoreVPScroll(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateVPIndexTask);
        }
        if (mClockGuide != null) {
            mClockGuide.destroyViews();
        }
        // Destroys the BreathLightManager singleton that setupGuideParams takes the guide window
        // from.
        BreathLightManager.getInstance().destroyInstance();
    }

    @Override
    public void onBackPressed() {
        // In first-run mode back does nothing; only the in-setting guide can be left with back.
        if (mShowInSetting)
            finish();
    }

    private void restoreVPScroll(boolean rapid) {
        // Created once and then reused; later calls only change its duration.
        if (mScroller == null) {
            mScroller = new FixedSpeedScroller(mViewPager.getContext(), new LinearInterpolator());
        }
        if (rapid) {
            mScroller.setDuration(250);
        } else {
            mScroller.setDuration(400);
        }
        // Swap ViewPager's private scroller to control the page switch speed
        try {
            // Reflection on ViewPager's private field. Any exception is swallowed, so on failure
            // the pager keeps its default scroll speed.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(mViewPager, mScroller);
        } catch (Exception e) { }
    }

    private class NewFeaturesAdapter extends PagerAdapter {

        private final List<View> mViews;
        public NewFeaturesAdapter(List<View> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The views are owned by the list and are only attached while the pager holds the
            // page, so none may already have another parent.
            View v = mViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public GuideWindow setupGuideParams() {
        // Fetched once from BreathLightManager and cached.
        if (mGuideWindow == null) {
            mGuideWindow = BreathLightManager.getInstance().getGuideWindow();
        }
        return mGuideWindow;
    }

    /**
     * 检查是否继续显示引导Window。
     */
    public void updateGuide() {
        // Each resume re-enables swiping and hides and empties any guide window.
        mDisableScroll = false;
        if (mGuideWindow != null) {
            mGuideWindow.removeAllViews();
            mGuideWindow.setVisibility(View.GONE);
        }

        // In-setting mode stops here: it never advances the page automatically or leaves on its
        // own.
        if (mShowInSetting)
            return;

        if (!PlatformUtils.canShowOverlay(this)) {
            // On page 0, when the service is required, having the permission starts VService to
            // set up its float window manager. Without the permission, the method returns and the
            // page stays unchanged.
            if (PermissionUtils.isServiceRequired() && (mVPIndex == 0)) {
                if (PermissionUtils.checkPermission(this)) {
                    Intent intent = new Intent(this, VService.class);
                    intent.putExtra(VService.INIT_FLOAT_WINDOW_MANAGER, true);
                    startService(intent);
                } else {
                    return;
                }
            }
            // The step ahead is overridden by what is still missing. Example: from page 1, with
            // access enabled but no overlay permission, it becomes 2 and is then reset to 1.
            // Without notification access it resets to 0. With both, it keeps the increment and is
            // clamped: with 3 pages, 3 becomes 2.
            mVPIndex++;

            if (!NotificationAccessHelper.getInstance().isNotificationAccessEnabled(this)) {
                mVPIndex = 0;
            } else if (!PlatformUtils.hasOverlayPermission(this)) {
                mVPIndex = 1;
            }

            int count = mVpAdapter.getCount();
            if (mVPIndex >= count) mVPIndex = count - 1;

            // Dropping any pending task first means repeated resumes leave only one switch queued,
            // 600 ms later.
            mHandler.removeCallbacks(mUpdateVPIndexTask);
            mHandler.postDelayed(mUpdateVPIndexTask, DELAY_TIME_VP);

        } else {
            gotoMain();
        }
    }

    public boolean isShowInSetting() {
        return mShowInSetting;
    }

    public void gotoMain() {
        // In in-setting mode it only finishes, without starting the main activity; mApp comes from
        // the base class.
        if (!mShowInSetting) {
            mApp.startMainActivity(this);
        }
        finish();
    }
}
