/*
 * Screen with one switch that turns the phone function on or off and stores the choice through
 * Preferences as 1 or 0. On creation the stored state picks the switch position; an unset state
 * (-1) becomes enabled when PlatformUtils.isKeyguardSecure2 returns false, so -1 with no secure
 * lock shows on, while -1 with a secure lock stays -1 and shows off. Each switch change recolours
 * the label and saves the state; tapping the row flips the switch.
 */
package com.lanveno.vservice.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.SwitchView;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;

public class PhoneSettingActivity extends BaseFragmentActivity implements View.OnClickListener,
		SwitchView.OnSwitchStateChangedListener {
	private SwitchView mSwitch;
	private TextView mTvPhoneFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_setting);
		initView();
		initData();
	}

	private void initData() {
		int state = Preferences.getPhoneFunctionState();
		// -1: not set yet, 1: enabled, 0: disabled
		if(state == -1 && !PlatformUtils.isKeyguardSecure2(this)){
			state = 1;
		}
		boolean enable = (state == 1);
		mSwitch.setEnable(enable);
	}

	private void initView() {
		setTitleText(R.string.phone);
		mTvPhoneFunction = (TextView) findViewById(R.id.tv_phone_function);
		mSwitch = (SwitchView) findViewById(R.id.switch_button);
		mSwitch.setOnSwitchStateChangedListener(this);
		findViewById(R.id.rl_function).setOnClickListener(this);
	}

	@Override
	public void onStateChange(View switchView, boolean switchState) {
		if(switchState){
			// Theme colour marks the enabled state, black the disabled one.
			mTvPhoneFunction.setTextColor(getResources().getColor(R.color.app_theme));
		}else{
			mTvPhoneFunction.setTextColor(Color.BLACK);
		}
		
		Preferences.setPhoneFunctionState(switchState ? 1 : 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_function:
				// A tap anywhere on the row flips the switch; the two-argument setEnable call
				// passes true as its second argument, which the initial setup in initData does
				// not.
				boolean enable = mSwitch.isEnable();
				mSwitch.setEnable(!enable, true);
				break;
		}
	}
}
