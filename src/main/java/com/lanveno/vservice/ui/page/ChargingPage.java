/*
 * Shows a charging screen with a progress ring, the battery percent, and one of three layouts: the
 * estimated time to full, a charging animation, or a full-charge layout. onCreate binds the views
 * and reads the battery state once in setupData. It then registers a PowerStateManager callback
 * that runs the same update path on each percent change. Both paths compute percent as
 * level*100/scale, call updateVisibility first and then, below 100, setupLeftTime, which can hide
 * the info layout again. onDestroyView unregisters the callback and drops the manager and context.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.battery.BatteryStatus;
import com.lanveno.common.ui.page.SpecificPage;
import com.lanveno.common.util.DateUtil;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.BackgroundView;

/**
 * 充电详情页面
 */
@SuppressLint("InflateParams")
public class ChargingPage extends SpecificPage {

    private static final String TAG = "UWin";

    /** 最大电量 */
    private static final int MAX = 100;

    /** 应用上下文 */
    private Context mContext;

    /** 背景 */
    private BackgroundView mBgView;
    /** 返回按钮 */
    private ImageButton mIbtnBack;

    /** 充电剩余时间布局 */
    private RelativeLayout mLayoutChargingInfo;
    /** 充电完成布局 */
    private RelativeLayout mLayoutChargingFull;

    /** 充电动画界面 */
    private RelativeLayout mLayoutCharging;
    /** 充电的电量文本 */
    private TextView mTxQuantity;
    /** 充电剩余小时数 */
    private TextView mTxHour;
    /** 充电剩余分钟数 */
    private TextView mTxMinute;
    /** 充电回调 */
    private PowerStateManager.Callbacks mCallback;

    /** 电池服务管理类 */
    private PowerStateManager mPowerStateManager;

    /** 充电中电量 */
    private int mProgress = 0;

    public ChargingPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        // The layout is inflated before setupView looks up views, and setupData needs both those
        // views and mContext, so these calls must run in this order.
        setContentView(R.layout.page_charging);
        mContext = getContext();
        setupView();

        setupData();
        setupListener();
    }

    @Override
    protected void updateStatusRegion() {
    }

    /**
     * 初始化UI
     */
    private void setupView(){
        // 背景
        mBgView = (BackgroundView) findViewById(R.id.bg_charging);
        mTxQuantity = (TextView)findViewById(R.id.tv_charging_quantity);
        mTxHour = (TextView) findViewById(R.id.tv_charging_hour);
        mTxMinute = (TextView) findViewById(R.id.tv_charging_minute);

        mIbtnBack = (ImageButton)findViewById(R.id.ibtn_charging_back);

        // 充电动画界面
        mLayoutChargingInfo = (RelativeLayout) findViewById(R.id.layout_charging_info);
        mLayoutChargingFull = (RelativeLayout) findViewById(R.id.layout_charging_full);
        mLayoutCharging = (RelativeLayout) findViewById(R.id.layout_charging);
    }

    /**
     * 初始化数据
     */
    private void setupData(){
        mPowerStateManager = PowerStateManager.getInstance();
        BatteryStatus battery = mPowerStateManager.getBatteryInfo();

        // 设置背景属性
        mBgView.setTopColor(0xFF76BF7C);
        mBgView.setInnerBorderColor(mContext.getResources().getColor(R.color.charging_inner_border_color));
        mBgView.setInnerBorderWidth(DensityUtil.dip2px(VAppImpl.getApp().getContext(), 5.0F));
        mBgView.setOuterBorderColor(mContext.getResources().getColor(R.color.charging_outer_border_color));
        mBgView.setOuterBorderWidth(DensityUtil.dip2px(VAppImpl.getApp().getContext(), 5.0F));
        mBgView.setSecondOuterBorderColor(mContext.getResources().getColor(R.color.charging_second_outer_border_color));

        // Integer division truncates, so level 57 of scale 100 gives 57, and level 199 of scale
        // 200 gives 99 rather than 100.
        int percent = battery.level * 100 / battery.scale;
        // The ring counts in percent here and in the battery callback alike.
        mBgView.setMaxProgress(MAX);
        mBgView.setProgress(percent);
        mTxQuantity.setText(String.valueOf(percent));
        updateVisibility(percent);
        // The left time is only looked up below 100; at 100 updateVisibility has already shown the
        // full layout.
        if (MAX != percent) {
            setupLeftTime();
        }
    }

    /**
     * 更新充电剩余时间
     */
    private void setupLeftTime() {
        // When an estimate exists, shows the hours and minutes layout in place of the animation;
        // the battery is read again here so the percent matches the current reading.
        long leftTime = mPowerStateManager.getEstimatedFullPowerLeftTime();
        LogUtils.debug2(TAG, "leftTime:" + leftTime);
        if (-1 != leftTime) {// -1表示还没获得剩余时间
        	mLayoutChargingInfo.setVisibility(View.VISIBLE);
        	mLayoutCharging.setVisibility(View.GONE);
    		BatteryStatus battery = mPowerStateManager.getBatteryInfo();
    		String leftMinutes = DateUtil.formatMinuteCeil(leftTime);
    		LogUtils.debug2(TAG, "leftTimeStr:" + leftMinutes);
            int percent = battery.level * 100 / battery.scale;
            // A reading of 100 or more forces the minutes to "00".
            if (percent >= MAX) {
            	leftMinutes = "00";
            } else if ("00".equals(leftMinutes)) {// 电量小于100时, 剩余分钟显示为01
            	leftMinutes = "01";
            }
            mTxMinute.setText(leftMinutes);
            // Only one leading zero is stripped: "02" shows as "2", and "00" shows as "0".
            String leftHours = DateUtil.formatHour(leftTime, true);
            if (leftHours.startsWith("0")) {
            	mTxHour.setText(leftHours.substring(1));
            } else {
            	mTxHour.setText(leftHours);
            }
        } else {
        	// Without an estimate, the animation takes the place of the info layout.
        	mLayoutChargingInfo.setVisibility(View.GONE);
        	mLayoutCharging.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置监听器
     */
    private void setupListener(){
        // 监听返回按钮
        mIbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page first, then asks the breath light manager to re-check the
                // charging page.
                PageManager.getInstance().popPage(ChargingPage.this);
                // Left by the user: it stays closed until the cover closes again.
                BreathLightManager.getInstance().checkChargingPage();
            }
        });

        // 监听电量变化
        mCallback = new PowerStateManager.Callbacks() {
			@Override
			public void onBatteryChanged(BatteryStatus status) {
                // Same formula as setupData; a level change that leaves the truncated percent the
                // same is dropped by the check below, e.g. 571 and 575 of 1000 both give 57.
                int percent = status.level * 100 / status.scale;
                // 如果当前电量没变化，则不更新
                if (mProgress == percent){
                    return;
                }
                mProgress = percent;
                mTxQuantity.setText(String.valueOf(percent));
                mBgView.setProgress(percent);
                updateVisibility(percent);

                if (MAX != percent) {
                    setupLeftTime();
                }
			}};

        // onDestroyView removes this same instance, which is why the reference is kept in
        // mCallback.
        mPowerStateManager.addCallbacks(mCallback);
    }

    /**
     * 根据电量更新界面
     * @param percent 电量百分比
     */
    private void updateVisibility(int percent){
        // At 100, both the info and animation layouts are hidden. Below 100, the info layout is
        // shown and the full layout hidden, and the animation layout is left for setupLeftTime to
        // set.
        if (MAX == percent){
            mLayoutChargingInfo.setVisibility(View.GONE);
            mLayoutCharging.setVisibility(View.GONE);
            mLayoutChargingFull.setVisibility(View.VISIBLE);
        }else{
            if (mLayoutChargingInfo.getVisibility() != View.VISIBLE){
                mLayoutChargingInfo.setVisibility(View.VISIBLE);
            }
            if (View.GONE != mLayoutChargingFull.getVisibility()){
                mLayoutChargingFull.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "ChargingPage::onDestroyView");
        // Skips unregistering when the manager was never obtained or this already ran; the
        // callback is removed before the references are cleared.
        if (null != mPowerStateManager) {
            mPowerStateManager.removeCallbacks(mCallback);
            mCallback = null;
            mPowerStateManager = null;
        }
        mContext = null;
        super.onDestroyView();
    }

    @Override
    public int getThemeColor() {
        return mContext.getResources().getColor((R.color.bg_charging));
    }

    @Override
    public int getStatusRegionColor() {
        return Color.WHITE;
    }
}
