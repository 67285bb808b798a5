/*
 * Settings page with two switches for the breath light: one turns the normal light mode on and
 * off, the other turns the long-light side mode on and off. onCreate fills the color tables, then
 * updateView reads both saved states from Preferences, shows the light if normal mode is on, and
 * wires the switches so that checking either one unchecks the other. Normal mode is persisted as a
 * light type of 1 or 0 through toggle, and long mode as a boolean. Leaving the page stops the
 * light unless long mode is saved as on, and the back button logs the final state.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.ui.widget.Switch;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

/**
 * 炫光灯页面
 */
public class CoverLightPage extends Page {
    private static final String TAG = "UWin";

    //界面控件
    private Switch mCoverLightSwitch;
    private Switch mCoverLightLongSwitch;
    private RelativeLayout mRlSwitch, mRLlLongSwitch;

    /**
     * Mirrors the first switch: it is derived from the saved light type being non-zero and is
     * rewritten on every toggle.
     */
    private boolean mIsEnabled;//常亮模式开关状态
    private boolean mIsLongEnable;//常亮侧边开关状态

	/**
	 * Filled in initParams with seven names here and seven ARGB values in mColorValues, in
	 * matching order, so index i in one list belongs to index i in the other.
	 */
	private ArrayList<String> mColors = new ArrayList<>();
	private ArrayList<Integer> mColorValues = new ArrayList<>();
    public Context mContext;
    public Resources mResources;

    public CoverLightPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_cover_light);
        mContext = getContext();
        mResources = mContext.getResources();
        // mResources must be set before this call, because initParams reads its strings through
        // it.
        initParams(getArguments());
        updateView(getArguments());
    }

    @Override
    public void onDestroyView() {
        // Long mode keeps the light on after the page closes; in any other case the light shown
        // for this page is stopped here.
        if (!Preferences.isCoverLightLongSwitcher()) {
            BreathLightManager.getInstance().stopBreathLight();
        }
        super.onDestroyView();
    }

    private void initParams(Bundle args) {
        mColors.add(mResources.getString(R.string.breath_light_color_red));
        mColors.add(mResources.getString(R.string.breath_light_color_orange));
        mColors.add(mResources.getString(R.string.breath_light_color_yellow));
        mColors.add(mResources.getString(R.string.breath_light_color_green));
        mColors.add(mResources.getString(R.string.breath_light_color_cyan));
        mColors.add(mResources.getString(R.string.breath_light_color_blue));
        mColors.add(mResources.getString(R.string.breath_light_color_purple));

        mColorValues.add(0xffff0000);
        mColorValues.add(0xffff6600);
        mColorValues.add(0xffffff66);
        mColorValues.add(0xff33cc33);
        mColorValues.add(0xff75ffc6);
        mColorValues.add(0xff00ccff);
        mColorValues.add(0xffcc33ff);
    }

    private void updateView(Bundle args) {
        BackgroundView bgView = (BackgroundView) findViewById(R.id.bg_cover_light);
        bgView.setTopColor(mContext.getResources().getColor(R.color.bg_setting_top));
        bgView.setBottomColor(mContext.getResources().getColor(R.color.bg_setting_bottom));
        bgView.setTopHeight(20);
        mIsEnabled = Preferences.getCoverLightType() != 0;
        mIsLongEnable = Preferences.isCoverLightLongSwitcher();
        mCoverLightSwitch = (Switch) findViewById(R.id.switch_button);
        mCoverLightLongSwitch = (Switch) findViewById(R.id.switch_long_button);
        mRlSwitch = (RelativeLayout) findViewById(R.id.rl_cover_light_switcher);
        mRLlLongSwitch = (RelativeLayout) findViewById(R.id.rl_cover_light_long_switcher);

        // The switches are set before their listeners are attached, so restoring state fires no
        // listener, and an enabled light therefore has to be shown directly here.
        if (mIsEnabled) {
            showBreathInCoverPage();
        }
        // Setting the checked states before setOnCheckedChangeListener keeps the restore from
        // rewriting Preferences or calling toggle.
        mCoverLightSwitch.setChecked(mIsEnabled);
        mCoverLightLongSwitch.setChecked(mIsLongEnable);
        //常亮侧边界面的长亮模式开关
        mCoverLightLongSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Long-light mode and the normal mode exclude each other. Unchecking
                // mCoverLightSwitch fires its listener, which hides the light a second time.
                // applyCoverLightLong must run after both hides, or they would turn it off again.
                if (isChecked) {
                    if (mIsEnabled) {
                        toggle(false);
                        mCoverLightSwitch.setChecked(false);

                    }
                    BreathLightManager.getInstance().applyCoverLightLong();
                } else {
                    BreathLightManager.getInstance().stopBreathLight();
                }

                // Written after the light is applied or stopped; the other switch's listener reads
                // this saved value to decide whether to uncheck this switch.
                Preferences.setCoverLightLongSwitcher(isChecked);
                mIsLongEnable = isChecked;

            }
        });
        //常亮模式的开关设置
        mCoverLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the long switch first runs its listener, which stops the light and
                // saves long mode as off; toggle below then shows the light for normal mode, so
                // this order leaves the light on.
                if (isChecked && Preferences.isCoverLightLongSwitcher()) {
                    mCoverLightLongSwitch.setChecked(false);
                }
                mIsEnabled = isChecked;
                toggle(isChecked);
            }
        });

        //点击事件响应
        mRlSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row flips the switch, which fires the same listener as tapping
                // the switch itself.
                mCoverLightSwitch.setChecked(!mCoverLightSwitch.isChecked());
            }
        });
        mRLlLongSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCoverLightLongSwitch.setChecked(!mCoverLightLongSwitch.isChecked());
            }
        });
        //返回按钮
        ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PageManager.getInstance().popPage(CoverLightPage.this);
                UmengOnEvent();
            }
        });

    }

    /**
     * Stores normal mode: true shows the fast light and saves type 1, false stops the light and
     * saves type 0. It does not change the switch itself, so callers keep the switch in step.
     */
    public void toggle(boolean isChecked) {
        mIsEnabled = isChecked;
        int type = 0;
        if (isChecked) {
            type = 1;
            showBreathInCoverPage();
        } else {
            BreathLightManager.getInstance().stopBreathLight();
        }
        Preferences.setCoverLightType(type);
    }

    /**
     * 在保护套页面显示呼吸灯
     */
    private void showBreathInCoverPage() {
    	// Uses the color that the manager computes from its own state, together with the fast
    	// light type.
    	BreathLightManager.getInstance().showBreathLight(true,
    			BreathLightManager.getInstance().computeBreathColor(), 0, BreathLight.TYPE_FAST);
    }

    private void UmengOnEvent() {
        // Reads the saved type rather than the switch, so the log matches what was persisted: type
        // 0 logs -1, and type 1 logs the stored cover color.
        boolean enable = (Preferences.getCoverLightType() != 0);
        int color = -1;
        if (enable) color = Preferences.getCoverColor();
        EventStats.logCoverLight(color);
    }

    @Override
    public int getThemeColor() {
        // Same top color as the background view set in updateView.
        return mContext.getResources().getColor(R.color.bg_setting_top);
    }
}
