/*
 * Shows a settings menu of image buttons, each of which opens a sub-page through PageManager, plus
 * a back button that pops this page. onCreate inflates the layout, keeps the context, binds the
 * views and sizes the scroll view, sets the background colors, and then wires the click listeners.
 * Each sub-page is opened with a Bundle that carries a pivot taken from the tapped button. Clicks
 * are ignored while PageManager reports a page animation.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.event.RefreshPolicy;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.BackgroundView;

public class SettingPage extends Page implements View.OnClickListener {

	private final static String TAG = "UWin";
	
	private ImageButton mBtnNotification;
	private ImageButton mBtnBreathLight;
	private ImageButton mBtnDoohickey;
	private ImageButton mBtnCloseCover;
	private ImageButton mBtnBack;
	private LinearLayout mLayoutMessageLight;
	private LinearLayout mLayoutNotification;
	private GridLayout mLayoutContainer;	
	private ScrollView mScrollView;
	private BackgroundView mBgView;
	
	private Context mContext;

	public SettingPage(Context context, Bundle data) {
		super(context, data);
	}

	@Override
	public void onCreate() {
		LogUtils.debug2(TAG, "SettingPage::onCreateView");
		setContentView(R.layout.page_setting);
		// mContext is assigned before setupView because setupView uses it to convert dp to pixels.
		mContext = getContext();				
		setupView();
		setupData();
		setupListener();
	}


	private void setupView() {
		mBtnNotification = (ImageButton) findViewById(R.id.ibtn_setting_notification);
		mBtnBreathLight = (ImageButton) findViewById(R.id.ibtn_setting_breathlight);
		mBtnDoohickey = (ImageButton) findViewById(R.id.ibtn_setting_doohickey);
		mBtnCloseCover = (ImageButton) findViewById(R.id.ibtn_setting_closecover);
		mBtnBack = (ImageButton) findViewById(R.id.ibtn_setting_back);
		mBgView = (BackgroundView) findViewById(R.id.bg_setting);

		mScrollView = (ScrollView) findViewById(R.id.scrollview_setting);
		// adjust top and bottom margins of the scroll view
		RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
		// The top margin is a fifth of the circle size (a circle size of 400 gives 80 pixels), and
		// the bottom margin is 5 dp.
		lpParams.setMargins(0, (int) (ScreenLayout.getInstance().getCircleSize() * .2f), 0, DensityUtil.dpToPx(mContext, 5));
		mScrollView.setLayoutParams(lpParams);

		mLayoutContainer = (GridLayout) findViewById(R.id.layout_setting_container);

		mLayoutNotification = (LinearLayout) findViewById(R.id.layout_setting_notification);
		mLayoutMessageLight = (LinearLayout) findViewById(R.id.layout_setting_message_light);
	}

	private void setupData() {
		mBgView.setTopColor(mContext.getResources().getColor(R.color.bg_setting_top));
		mBgView.setBottomColor(mContext.getResources().getColor(R.color.bg_setting_bottom));
		// The background gets a top color and a bottom color, and the top height is set to 20.
		mBgView.setTopHeight(20);
	}

	private void setLayoutContainerCenterVertical() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutContainer.getLayoutParams();		
		lp.gravity = Gravity.CENTER_VERTICAL;
		mLayoutContainer.setLayoutParams(lp);
	}
	
	private void setupListener() {
		mBtnNotification.setOnClickListener(this);
		mBtnBreathLight.setOnClickListener(this);
		mBtnDoohickey.setOnClickListener(this);
		mBtnCloseCover.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}
	
	private void lockScrollView() {
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void onClick(View v) {
		// Ignoring taps during a page animation stops a quick second tap from pushing or popping
		// another page mid-transition.
		if (!PageManager.getInstance().isAnimating()) {
			switch (v.getId()) {
			case R.id.ibtn_setting_back:
				PageManager.getInstance().popPage(this);
				break;
			case R.id.ibtn_setting_breathlight:
				// Each sub-page gets the pivot of the button that opened it.
				PageManager.getInstance().openPage(BreathLightPage.class, getPivotBundle(mBtnBreathLight));
				break;
			case R.id.ibtn_setting_closecover:
				// cancel refresh before opening the cover light page
				RefreshPolicy.getInstance().cancelRefresh();
				PageManager.getInstance().openPage(CoverLightPage.class, getPivotBundle(mBtnCloseCover));
				break;
			case R.id.ibtn_setting_doohickey:
				PageManager.getInstance().openPage(DoohickeyPage.class, getPivotBundle(mBtnDoohickey));
				break;
			case R.id.ibtn_setting_notification:
				PageManager.getInstance().openPage(NotificationAttentionPage.class, getPivotBundle(mBtnNotification));
				break;
			}
		}
	}
	
	/**
	 * This wraps the value from getPivot for the tapped view under the "key.PAGE_SCALE_PIVOT" key,
	 * and the Bundle is passed to openPage as the new page's data.
	 */
	private Bundle getPivotBundle(final View view) {
		Bundle data = new Bundle();
		data.putParcelable("key.PAGE_SCALE_PIVOT", getPivot(view));
		return data;
	}

	@Override
	public void onDestroyView() {
		LogUtils.debug2(TAG, "SettingPage::onDestroyView");
		// The context reference is released before the base class tears down the view.
		mContext = null;
		super.onDestroyView();
	}
	
	@Override
	public int getThemeColor() {
		return mContext.getResources().getColor(R.color.bg_setting_top);
	}


}
