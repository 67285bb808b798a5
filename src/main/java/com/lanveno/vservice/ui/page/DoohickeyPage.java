/*
 * Back-navigable container page with a two-color background and a scroll area pushed down from the
 * top. onCreate finds the views, sets the background colors, and then attaches the back button,
 * whose click pops the page from PageManager.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.BackgroundView;

/**
 *  百宝箱子页面
 */
@SuppressLint("InflateParams")
public class DoohickeyPage extends Page implements View.OnClickListener {
	private static final String TAG = "UWin";

	private Context mContext;
	private ImageButton mBtnBack;
	private BackgroundView mBgView;
	private View mBounceScrollView;

	public DoohickeyPage(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public void onCreate() {
		setContentView(R.layout.page_doohickey);
		mContext = getContext();

		setupView();
		setupData();
		setupListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupView(){
		mBtnBack = (ImageButton) findViewById(R.id.ibtn_setting_back);
		mBgView = (BackgroundView) findViewById(R.id.bg_setting);
		mBounceScrollView = findViewById(R.id.bsv_doohickey);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBounceScrollView.getLayoutParams();
		// The top margin, in pixels, is a fifth of the circle size, truncated to int; a circle
		// size of 400 gives 80.
		params.topMargin = (int) (ScreenLayout.getInstance().getCircleSize() * 0.2f);
		mBounceScrollView.setLayoutParams(params);
	}

	private void setupData(){
		mBgView.setTopColor(mContext.getResources().getColor(R.color.bg_setting_top));
		mBgView.setBottomColor(mContext.getResources().getColor(R.color.bg_setting_bottom));
		mBgView.setTopHeight(20);
	}

	private void setupListener(){
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and any other id falls through.
		switch (v.getId()) {
			case R.id.ibtn_setting_back:
				PageManager.getInstance().popPage(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		LogUtils.debug2(TAG, "DoohickeyPage::onDestroyView");
		// getThemeColor reads mContext, so it relies on being called before this point.
		mContext = null;
		super.onDestroyView();
	}

	@Override
	public int getThemeColor() {
		return mContext.getResources().getColor(R.color.bg_setting_top);
	}

}
