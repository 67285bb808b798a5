/*
 * Shows today's and all-time close-cover counts, colours the counter by the screen-switcher
 * preference, and hosts a sliding drawer with a report card of counts and screen-on times. onStart
 * and the StatHelper listener call loadNumbers, which reads the counts on the app thread pool and
 * writes the text views in onPostExecute; opening the drawer calls updateReportNumbers in the same
 * way. The drawer callbacks set mIsDrawerOpen, which chooses the arrow images, the arrow click
 * listener and whether the swipe-down touch listener is attached. mHandler is created in
 * onCreateView and nulled in onDestroy, and updateArrow does nothing outside that span.
 * Long-pressing the switcher opens a dialog whose confirm button clears all stats and resets the
 * cached screen-on start time.
 */
package com.lanveno.vservice.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveno.common.threadpool.UiJob;
import com.lanveno.common.ui.BaseFragment;
import com.lanveno.common.ui.dialog.BaseDialogFragment;
import com.lanveno.common.ui.dialog.DialogAlertFragment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.DataCache;
import com.lanveno.vservice.model.MainDBHelper;
import com.lanveno.vservice.model.StatHelper;
import com.lanveno.vservice.ui.activity.SelectPhotoActivity;
import com.lanveno.vservice.ui.activity.setting.NotificationSettingActivity;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.ui.widget.MultiDirectionSlidingDrawer;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the preference, click, long-click, dialog-button and drawer
 * open/close/scroll listener, and registers itself with Preferences and with the drawer.
 */
public class ScreenSwitchFragment  extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener
        , View.OnClickListener, View.OnLongClickListener, BaseDialogFragment.OnFragmentDialogClick
        , MultiDirectionSlidingDrawer.OnDrawerCloseListener, MultiDirectionSlidingDrawer.OnDrawerOpenListener
        , MultiDirectionSlidingDrawer.OnDrawerScrollListener{

    private ImageView mIvSnap;
    private BackgroundView mIvBackground;
    private TextView mTodayNumber;
    private TextView mTotalNumber;
    private Animation mSnapAnim;

    private TextView mReportTodayNumber;
    private TextView mReportScreenOnTime;
    private TextView mReportBatteriesTime;
    private TextView mReportWeekScreenOnTime;
    private View mReportCard;

    private MultiDirectionSlidingDrawer mDrawer;
    private ImageView mIvArrowTop;
    private ImageView mIvArrowBottom;
    private LinearLayout mSwitchView;
    private LinearLayout mLayoutArrow;
    /**
     * Two animation instances: updateArrow starts mAlphaAnim1 on one arrow at once, and
     * mDelayRunnable starts mAlphaAnim2 on the other arrow 500 ms later.
     */
    private Animation mAlphaAnim1;
    private Animation mAlphaAnim2;
    /**
     * Created in setupParams and set to null in onDestroy; updateArrow checks it for null before
     * touching arrows or posting.
     */
    private Handler mHandler;
    private Runnable mDelayRunnable;
    /**
     * Set only by onDrawerOpened and onDrawerClosed, and read by updateArrow and mDelayRunnable to
     * pick images and which arrow pulses second.
     */
    private boolean mIsDrawerOpen;
    private TextView mTitleSwitch;

    private StatHelper.StatListener mStatListener;


    /**
     * Built in createListeners and swapped onto mLayoutArrow by drawer state, so a tap on the
     * arrow strip always moves the drawer toward its other position.
     */
    private View.OnClickListener mClickCloseListener;
    private View.OnClickListener mClickOpenListener;
    private View.OnTouchListener mTouchListener;

    private LinearLayout mMenuClockBackground;
    private LinearLayout mMenuNotificationSetting;

    /**
     * Tag used both to show the clear-stats dialog and to find it again for dismissal in
     * onDialogClick.
     */
    private static final String DIALOG_TAG = "clear_stat_dlg";
    private static final int DIALOG_ID_CLEAR_STAT = 1;
    private static final int DIALOG_ID_CANCEL = 2;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setShieldMessageWhenPaused(false);

        mStatListener = new StatHelper.StatListener() {
            @Override
            public void onChanged(int type) {
                // Only ID_CLOSE_COVER feeds the shown numbers, so other types are ignored.
                if (type == MainDBHelper.UserStatID.ID_CLOSE_COVER) {
                    loadNumbers();
                }
            }
        };
        // Added here and removed in onDestroy, so the listener is attached for exactly the
        // fragment's created lifetime.
        getApp().getStatHelper().addListener(mStatListener);

		// Paired with the unregister in onDestroy; only the key_screen_switcher key causes a
		// repaint.
		Preferences.registerPrefListener(this);
	}
    @Override
	public void onDestroy() {

        Preferences.unregisterPrefListener(this);
        getApp().getStatHelper().removeListener(mStatListener);

        // Removing the pending arrow runnable and nulling the handler stops any delayed animation
        // and makes later updateArrow calls do nothing.
        if (mHandler != null) {
            mHandler.removeCallbacks(mDelayRunnable);
            mHandler = null;
        }
		super.onDestroy();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_screen_switch, container, false);
        // initView must run first because setupParams only loads animations and the handler; both
        // must be done before onResume calls updateArrow.
        initView(view);
        setupParams();
        return view;
    }

    private void setupParams() {
        mSnapAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.snap_rotate);
        mAlphaAnim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_alpha_in_out);
        mAlphaAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_alpha_in_out);
        mHandler = new Handler();
        mDelayRunnable = new Runnable() {
            @Override
            public void run() {
                // Animates the arrow that updateArrow did not start: bottom second when open, top
                // second when closed, giving a staggered pulse.
                if( mIsDrawerOpen ){
                    mIvArrowBottom.startAnimation(mAlphaAnim2);
                }else{
                    mIvArrowTop.startAnimation(mAlphaAnim2);
                }
            }

        };
    }

    private void initView(View view) {
        view.findViewById(R.id.turn_screen_switer).setOnClickListener(this);

        mIvBackground = (BackgroundView) view.findViewById(R.id.iv_screen_switch_bg);
        // Initial colour and border settings; showState, called at the end of initView, then sets
        // the colour again from the preference.
        mIvBackground.setTopColor(getResources().getColor(R.color.switch_number));
        mIvBackground.setEnableBorder(false);
        mIvBackground.setEnableShadow(false, 0xff068fd3);
        mIvBackground.refresh();

        mTodayNumber = (TextView) view.findViewById(R.id.switch_number);
        mTotalNumber = (TextView)  view.findViewById(R.id.total_number);

        mIvSnap = (ImageView) view.findViewById(R.id.snap);

        mDrawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
        mDrawer.setOnDrawerOpenListener(this);
        mDrawer.setOnDrawerCloseListener(this);
        mDrawer.setOnDrawerScrollListener(this);
        // Same view as the click listener above; long-press opens the clear-stats dialog.
        view.findViewById(R.id.turn_screen_switer).setOnLongClickListener(this);
        mSwitchView = (LinearLayout) view.findViewById(R.id.layout_report_arrow);
        mLayoutArrow = (LinearLayout) view.findViewById(R.id.layout_arrow);
        mIvArrowTop = (ImageView) view.findViewById(R.id.iv_report_arrow_top);
        mIvArrowBottom = (ImageView) view.findViewById(R.id.iv_report_arrow_bottom);
        mReportTodayNumber = (TextView) view.findViewById(R.id.report_today_number);

        mReportScreenOnTime = (TextView) view.findViewById(R.id.report_screen_on_time);
        mReportBatteriesTime = (TextView) view.findViewById(R.id.report_batteries_use_time);
        mReportWeekScreenOnTime = (TextView) view.findViewById(R.id.week_screen_on_tips);
        mReportCard = view.findViewById(R.id.content);

        mMenuClockBackground = (LinearLayout) view.findViewById(R.id.clock_background);
        mMenuNotificationSetting = (LinearLayout) view.findViewById(R.id.notification_setting);
        mMenuClockBackground.setOnClickListener(this);
        mMenuNotificationSetting.setOnClickListener(this);

        showState();
        createListeners();
    }


    private void createListeners(){

        // Records the Y of the press and, on release or cancel, closes the drawer if the finger
        // ended lower than it started, e.g. down at 100 and up at 180 gives 80 > 0 and closes, up
        // at 100 does nothing. Returning true consumes every event, and the listener is attached
        // to mSwitchView only while the drawer is open.
        mTouchListener = new View.OnTouchListener() {
            private float downY,upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        upY = event.getY();

                        if( upY - downY > 0){
                            mSwitchView.setVisibility(View.GONE);
                            mDrawer.animateClose();
                        }

                        break;
                }

                return true;
            }
        };

        mClickCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.animateClose();
            }
        };

        mClickOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.animateOpen();
            }
        };
    }

    @Override
	public void onResume() {
		super.onResume();
        mIvSnap.startAnimation(mSnapAnim);

        // A launch extra can ask for the report card; it is reset to false on the same intent so
        // later resumes do not reopen the drawer, and open() is used rather than the animated
        // variant.
        final Intent intent = getActivity().getIntent();
        final boolean showReportCard = intent.getBooleanExtra("key_show_report_card", false);
        LogUtils.debug2("BaseFragment", "showReportCard=" + showReportCard);
        if (showReportCard) {
            intent.putExtra("key_show_report_card", false);
            mDrawer.open();
        } else {
            // Without the extra, the arrow listener is matched to the drawer's current state and
            // the arrows are refreshed.
            mLayoutArrow.setOnClickListener(mDrawer.isOpened() ? mClickCloseListener : mClickOpenListener);
            updateArrow();
        }
	}

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each start picks up counts that changed while the fragment was stopped.
        loadNumbers();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clock_background:
                gotoClockBackground();
                break;
            case R.id.notification_setting:
                gotoNotificationSetting();
                break;
            case R.id.layout_report_arrow:
                mSwitchView.setVisibility(View.GONE);
                if (mDrawer.isOpened()) {
                    mDrawer.animateClose();
                } else {
                    mDrawer.animateOpen();
                }
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

        if (key.equals("key_screen_switcher")) {
            showState();
        }
    }

    private void showState() {
        // Switcher on: white total text and the switch_number top colour; off: both use
        // state_off_color. refresh() redraws the background with the new colour.
        if (Preferences.isScreenSwitcher()) {
            mTotalNumber.setTextColor(0xffffffff);
            mIvBackground.setTopColor(getResources().getColor(R.color.switch_number));
        } else {
            int color = getResources().getColor(R.color.state_off_color);
            mTotalNumber.setTextColor(color);
            mIvBackground.setTopColor(color);
        }

        mIvBackground.refresh();
    }


    private void loadNumbers() {

        // Both counts are read on the thread pool; onPostExecute writes the main counter, the
        // total and the report card's today line, so the card stays current even while the drawer
        // is closed.
        getApp().getThreadPool().submit(new UiJob<Pair<Long, Long>>(getHandler()) {
            @Override
            protected Pair<Long, Long> doInBackground() {

                long todayValue = getApp().getStatHelper().getTodayValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
                long totalValue = getApp().getStatHelper().getTotalValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
                return new Pair<Long, Long>(todayValue, totalValue);
            }

            @Override
            protected void onPostExecute(Pair<Long, Long> result) {
                if (result != null) {
                    mTodayNumber.setText(result.first.toString());
                    mTotalNumber.setText(result.second.toString());
                    mReportTodayNumber.setText(getString(R.string.report_card_today_number, result.first));
                } else {
                    // A null result leaves the previous numbers on screen and only logs a warning.
                    LogUtils.warn2("BaseFragment", "result is null!");
                }
            }
        });
    }

	@Override
	public void onDrawerClosed() {
		// Closing swaps the arrow tap to open, detaches the swipe-down listener and flips the
		// arrows to point up.
		mIsDrawerOpen = false;
        mLayoutArrow.setOnClickListener(mClickOpenListener);
        mSwitchView.setOnTouchListener(null);
        updateArrow();
	}

	@Override
	public void onDrawerOpened() {
        mIsDrawerOpen = true;
        mLayoutArrow.setOnClickListener(mClickCloseListener);
        mSwitchView.setOnTouchListener(mTouchListener);
        updateArrow();
        // Report figures are recomputed on every open, so the card shows times as of that moment.
        updateReportNumbers();
	}

	/**
	 * Cancels any pending delayed pulse and clears both animations so no stale pulse survives a
	 * state change, sets both arrows down when open or up when closed, pulses one arrow now and
	 * the other 500 ms later, and makes mSwitchView visible again after the swipe hid it.
	 */
	private void updateArrow() {
		if(mHandler != null) {
			mHandler.removeCallbacks(mDelayRunnable);
			mIvArrowBottom.clearAnimation();
			mIvArrowTop.clearAnimation();
			if(mIsDrawerOpen) {
				mIvArrowTop.setImageResource(R.drawable.arraw_down);
				mIvArrowBottom.setImageResource(R.drawable.arraw_down);
				mIvArrowTop.startAnimation(mAlphaAnim1);
			} else {
				mIvArrowTop.setImageResource(R.drawable.arraw_up);
				mIvArrowBottom.setImageResource(R.drawable.arraw_up);
				mIvArrowBottom.startAnimation(mAlphaAnim1);
			}
			mSwitchView.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mDelayRunnable, 500);
		}
	}

    /**
     * Produces three values: today's close-cover count, today's screen-on seconds and this week's
     * screen-on seconds, each stored total plus the seconds elapsed since the cached start time.
     */
    private void updateReportNumbers() {
        getApp().getThreadPool().submit(new UiJob<List<Long>>(getHandler()) {
            @Override
            protected List<Long> doInBackground() {
                long todayValue = getApp().getStatHelper().getTodayValue(MainDBHelper.UserStatID.ID_CLOSE_COVER);
                long todayOnTime = getApp().getStatHelper().getTodayValue(MainDBHelper.UserStatID.ID_SCREEN_ON_TIME);
                long weekOnTime = getApp().getStatHelper().getWeekValue(MainDBHelper.UserStatID.ID_SCREEN_ON_TIME);

                // The cached start time under KEY_LAST_SCREEN_ON_TIME is the base for both totals
                // and must be a Long, since it is cast below.
                Object startTime = getApp().getDataCache().get(DataCache.KEY_LAST_SCREEN_ON_TIME);
                // With no cached start time, one second ago is stored, so the elapsed part is 1 s
                // and later calls measure from the same base.
                if (startTime == null) {
                    // fix null!
                    startTime = SystemClock.elapsedRealtime() - 1000L;
                    getApp().getDataCache().put(DataCache.KEY_LAST_SCREEN_ON_TIME, startTime);
                }
                // Example: todayOnTime 3600 s and a start 120000 ms ago give 3600 + 120 = 3720;
                // the modulo wraps at one day, so 86430 becomes 30. The week total has no wrap:
                // 7200 + 120 = 7320.
                long todaySeconds = (todayOnTime
                        + (SystemClock.elapsedRealtime() - (Long) startTime)/1000) % (24 * 60 * 60);
                long weekSeconds = (SystemClock.elapsedRealtime() - (Long) startTime)/1000 + weekOnTime;
                // Order matters: onPostExecute reads index 0 as the count, 1 as today's seconds
                // and 2 as the week's seconds.
                List<Long> resultList = new ArrayList<Long>(3);
                resultList.add(todayValue);
                resultList.add(todaySeconds);
                resultList.add(weekSeconds);
                return resultList;
            }

            @Override
            protected void onPostExecute(List<Long> result) {
                if (result != null) {
                    mReportTodayNumber.setText(getString(R.string.report_card_today_number, result.get(0)));
                    mReportScreenOnTime.setText(getTimeString(getApp().getContext(), result.get(1)));
                    mReportWeekScreenOnTime.setText(getString(R.string.report_card_week_screen_on_tips
                            , getTimeString(getApp().getContext(), result.get(2))));
                }
            }
        });

        // FIXME: it should be refactor to keep consistent with the code getting start time above
        final long batterySeconds = SystemClock.elapsedRealtime()/1000;
        // Battery time is the time since boot in whole seconds, computed on the UI thread from
        // elapsedRealtime alone, e.g. 5400000 ms gives 5400 s, shown with the hour-minute string
        // as 1 and 30.
        mReportBatteriesTime.setText(getTimeString(getApp().getContext(), batterySeconds));
    }

    /**
     * Picks the largest non-zero unit and adds one smaller unit only for days and hours. Examples:
     * 90061 s gives days 1 and hours 1; 86400 gives day 1; 3660 gives hour 1 and minute 1; 3600
     * gives hour 1; 150 gives minute 2, dropping 30 s; 45 and 0 use the seconds string.
     */
    private String getTimeString(Context context, long seconds) {
        String result;
        long s = seconds%60;
        long minutes = seconds/60;
        long hours = minutes/60;
        long days = hours/24;
        if (days > 0) {
            // Day
            long hrs = hours%24;
            if (hrs > 0) {
                return context.getString(R.string.report_card_timestr_day_hour, days, hrs);
            } else {
                return context.getString(R.string.report_card_timestr_day, days);
            }
        } else if (hours > 0) {
            // Hour
            long min = minutes%60;
            if (min >0) {
                return context.getString(R.string.report_card_timestr_hour_minute, hours, min);
            } else {
                return context.getString(R.string.report_card_timestr_hour, hours);
            }
        } else if (minutes > 0) {
            // Minute
            result = context.getString(R.string.report_card_timestr_minute, minutes);
        } else {
            // Second
            result = context.getString(R.string.report_card_timestr_second, s);
        }
        return result;
    }

    /**
     * callback from parent activity
     * @return true if the back key has been consumed, false otherwise.
     */
    public boolean onBackBtnClick() {
        // The null check covers a back press before the view exists; the drawer closes without
        // animation and the key is reported consumed.
        if (mDrawer != null && mDrawer.isOpened()) {
            mDrawer.close();
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.turn_screen_switer:
                onTurnScreenSwitchLongClicked();
                break;
        }
        // Returning false leaves the event unconsumed; onClick has no case for this id, so no
        // further action follows.
        return false;
    }

    private void gotoNotificationSetting() {
        final Intent intent = new Intent(getActivity(), NotificationSettingActivity.class);
        getActivity().startActivity(intent);
    }

    private void gotoClockBackground() {
        // Without the permission, only a request is made; the photo picker opens only on a tap
        // made while the permission is held.
        if (PermissionUtils.hasPermission(getActivity())) {
            final Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
            intent.putExtra(SelectPhotoActivity.KEY_REQUEST_CODE, SelectPhotoActivity.REQUEST_CODE_CLOCK);
            intent.putExtra(SelectPhotoActivity.KEY_CUSTOM_CLOCK_ID, SelectPhotoActivity.DEFAULT_CUSTOM_CLOCK_ID);
            getActivity().startActivity(intent);
        } else {
            PermissionUtils.requestPermissions(getActivity()
                    , new Integer[]{PermissionUtils.CODE_STORAGE});
        }
    }


    private void onTurnScreenSwitchLongClicked() {
        final DialogAlertFragment.Builder builder = new DialogAlertFragment.Builder();
        builder.setTitle(getString(R.string.clear_stat_dlg_title));
        builder.setMessage(getString(R.string.clear_stat_dlg_tips));
        // Cancel and confirm carry DIALOG_ID_CANCEL and DIALOG_ID_CLEAR_STAT, both delivered to
        // onDialogClick, which acts only on the latter.
        builder.setNegativeBtnId(DIALOG_ID_CANCEL);
        builder.setPositiveButtonText(getString(R.string.ok), DIALOG_ID_CLEAR_STAT).create()
                .show(getChildFragmentManager(), DIALOG_TAG);
    }

    @Override
    public boolean onDialogClick(int dialogId, Bundle data) {
        if (dialogId == DIALOG_ID_CLEAR_STAT) {
            // Clearing runs off the UI thread. The start time under KEY_LAST_SCREEN_ON_TIME is then
            // reset to now, so time since the start counts from zero, and both displays are
            // refreshed afterwards.
            getApp().getThreadPool().submit(new UiJob<Void>() {
                @Override
                protected Void doInBackground() {
                    getApp().getStatHelper().clearAll();
                    getApp().getDataCache().put(DataCache.KEY_LAST_SCREEN_ON_TIME, SystemClock.elapsedRealtime());
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    loadNumbers();
                    updateReportNumbers();
                }
            });
        }
        // The dialog is dismissed for either button; allowing state loss lets the dismissal go
        // through even after the activity has saved its state.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(DIALOG_TAG);
        if ((fragment != null) && (fragment instanceof BaseDialogFragment)) {
            ((BaseDialogFragment) fragment).dismissAllowingStateLoss();
        }
        return true;
    }

    @Override
    public void onScrollStarted() {
        // The arrow strip is hidden while the drawer is dragged and shown again in onScrollEnded.
        mLayoutArrow.setVisibility(View.GONE);
    }

    @Override
    public void onScrollEnded() {
        mLayoutArrow.setVisibility(View.VISIBLE);
    }
}
