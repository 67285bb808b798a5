/*
 * Grid menu of buttons that each open one feature page through PageManager. onCreate finds the
 * buttons and containers, registers this page as their click listener, and decides whether the
 * scroll view may scroll. A click is ignored while PageManager is animating. Otherwise it opens
 * the matching page class with a bundle holding a pivot taken from the tapped button, then logs a
 * short feature name through EventStats.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.EventStats;

/**
 *  主菜单页
 */
public class MainMenuPage extends Page implements View.OnClickListener {
    private static final String TAG = "UWin";

    private ImageButton mBtnClock;
    private ImageButton mBtnMusic;
    private ImageButton mBtnMessage;
    private ImageButton mBtnPhone;
    private ImageButton mBtnCamera;
    private ImageButton mBtnSetting;

    private ImageButton mBtnQrcode;

    private ScrollView mScrollView;
    private GridLayout mLayoutContainer;

	private Context mContext;

    public MainMenuPage(Context context, Bundle args) {
        super(context, args);
		this.mContext = context;
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_menu);
        setupView();
        setupData();
        setupListener();
    }

    private void setupView() {
        mBtnClock = (ImageButton) findViewById(R.id.ibtn_main_menu_clock);
        mBtnMusic = (ImageButton) findViewById(R.id.ibtn_main_menu_music);
        mBtnMessage = (ImageButton) findViewById(R.id.ibtn_main_menu_message);
        mBtnPhone = (ImageButton) findViewById(R.id.ibtn_main_menu_phone);
        mBtnCamera = (ImageButton) findViewById(R.id.ibtn_main_menu_camera);
        mBtnSetting = (ImageButton) findViewById(R.id.ibtn_main_menu_setting);
        mBtnQrcode = (ImageButton) findViewById(R.id.ibtn_main_menu_qrcode);

        mScrollView = (ScrollView) findViewById(R.id.scrollview_menu);
        mLayoutContainer = (GridLayout) findViewById(R.id.layout_menu_container);
    }

    private void setupData() {

    }

    private void setupListener() {
        mBtnClock.setOnClickListener(this);
        mBtnMusic.setOnClickListener(this);
        mBtnMessage.setOnClickListener(this);
        mBtnPhone.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mBtnQrcode.setOnClickListener(this);

        setupScrollable();
    }

    /**
     * Counts only the visible children of the grid, so hidden buttons do not count toward the
     * limit.
     */
    private void setupScrollable() {
        int count = 0;
        for (int i = 0, c = mLayoutContainer.getChildCount(); i < c; i++) {
            if (mLayoutContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        // With six or fewer visible items the listener consumes every touch, so the scroll view
        // never scrolls. For example, seven buttons with one set GONE give a count of 6 and
        // scrolling is blocked, while seven visible buttons give 7 and scrolling works normally.
        if (count <= 6) {
            mScrollView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks the event as handled before the scroll view's own touch
                    // handling runs.
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    	// A tap during a page transition opens nothing and logs nothing.
    	if(PageManager.getInstance().isAnimating()){
    		return;
    	}
		// Stays null for any unmatched id, which skips the logging at the end.
		String title = null;
        switch (v.getId()) {
            case R.id.ibtn_main_menu_clock:
                title = "clock";
                PageManager.getInstance().openPage(ClockSettingPage.class, getPivotBundle(mBtnClock));
                break;

            case R.id.ibtn_main_menu_music:
				title = "music";
                PageManager.getInstance().openPage(MusicPage.class, getPivotBundle(mBtnMusic));
                break;

            case R.id.ibtn_main_menu_message:
				title = "message";
                PageManager.getInstance().openPage(NotificationPage.class, getPivotBundle(mBtnMessage));
                break;

            case R.id.ibtn_main_menu_phone:
				title = "phone";
                PageManager.getInstance().openPage(PhonePage.class, getPivotBundle(mBtnPhone));
                break;

            case R.id.ibtn_main_menu_camera:
				title = "camera";
                PageManager.getInstance().openPage(CameraPage.class, getPivotBundle(mBtnCamera));
                break;

            case R.id.ibtn_main_menu_setting:
				title = "setting";
                PageManager.getInstance().openPage(SettingPage.class, getPivotBundle(mBtnSetting));
                break;

            case R.id.ibtn_main_menu_qrcode:
                title = "qrcode";
                PageManager.getInstance().openPage(QrcodePage.class, getPivotBundle(mBtnQrcode));
                break;

            default:
                break;
        }
		if(title != null) EventStats.logCircleFunction(title);
    }

    /**
     * Each call builds a new Bundle that holds getPivot of the tapped view under the key
     * "key.PAGE_SCALE_PIVOT", and this bundle is passed to openPage for the new page.
     */
    private Bundle getPivotBundle(View v){
		Bundle args = new Bundle();
		args.putParcelable("key.PAGE_SCALE_PIVOT", getPivot(v));
		return args;
	}
	
    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "MainMenuPage::onDestroyView");
        super.onDestroyView();
    }

}
