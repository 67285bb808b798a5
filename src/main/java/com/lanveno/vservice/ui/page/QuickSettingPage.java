/*
 * Runs a quick-settings panel with Wi-Fi, Bluetooth and flashlight toggles and a brightness slider
 * in an overlay. onCreate inflates the layout, binds the views, loads the current device states,
 * and then attaches the listeners. Toggle clicks write through DeviceSettings and log an event. A
 * broadcast receiver keeps the Wi-Fi and Bluetooth buttons in step with changes made elsewhere. A
 * snapshot of the container is saved on its first draw if no brightness background file exists
 * yet, and tapping the brightness icon later shows that file behind the slider. While the overlay
 * is open, scrolling of the main view pager is turned off by broadcast.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.ImageUtils;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.RippleButton;
import com.lanveno.vservice.utils.BitmapUtils;
import com.lanveno.vservice.utils.DeviceSettings;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.PlatformUtils;

import java.io.File;

@SuppressLint("InflateParams")
public class QuickSettingPage extends Page implements View.OnClickListener {

	private final static String TAG = "UWin";

	private GridLayout mLayoutContent;
	
	private LinearLayout mLayoutWifi, mLayoutBluetooth;
	private RippleButton mBtnWifi, mBtnBluetooth, mCbFlashlight;

	private RelativeLayout mLayoutBrightness;
	private RelativeLayout mLayoutContainer; 
	private SeekBar mSeekBar;
	private ImageView mIvBrightness, mIvBrightnessIcons;
	private ImageView mIvBrightnessBg;
	private Animation mAnimFadeIn, mAnimFadeOut;
	private Context mContext;

	/**
	 * True only while the brightness overlay is shown; a tap on the overlay hides it only when
	 * this is set.
	 */
	private boolean mFadeOutEnable = false;
	/**
	 * While false, the Wi-Fi and Bluetooth buttons are set from the device and get click
	 * listeners; nothing in this class sets it to true.
	 */
	private boolean mClearWifiBT = false;
	/**
	 * Set after the brightness background bitmap is first loaded, so later taps on the icon don't
	 * load it again.
	 */
	private boolean mInitBg = false;
	
	/**
	 * Only the final states change the buttons. For the transitional states (turning on or off,
	 * enabling, disabling), the button keeps its state until the final state arrives. A missing
	 * state extra reads as 0, which matches none of the cases.
	 */
	private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
							switch (state) {
							case BluetoothAdapter.STATE_OFF:
								mBtnBluetooth.setChecked(false);
								break;
							case BluetoothAdapter.STATE_TURNING_OFF:
								break;
							case BluetoothAdapter.STATE_ON:
								mBtnBluetooth.setChecked(true);
								break;
							case BluetoothAdapter.STATE_TURNING_ON:
								break;
							}
						} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
							switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
							case WifiManager.WIFI_STATE_DISABLED:
								mBtnWifi.setChecked(false);
								break;
							case WifiManager.WIFI_STATE_DISABLING:
								break;
							case WifiManager.WIFI_STATE_ENABLED:
								mBtnWifi.setChecked(true);
								break;
							case WifiManager.WIFI_STATE_ENABLING:
								break;
							}
						}
			}
		}
	};

	public QuickSettingPage(Context context, Bundle data) {
		super(context, data);
	}

	@Override
	public void onCreate() {
		LogUtils.debug2(TAG, "QuickSettingPage::onCreateView");
		setContentView(R.layout.page_quick_setting);
		// mContext must be set before setupData and setupListener, which both use it.
		mContext = getContext();
		setupView();
		setupData();
		setupListener();
	}

	
	private void setupView() {
		mLayoutWifi = (LinearLayout) findViewById(R.id.layout_quicksetting_wifi);
		mLayoutBluetooth = (LinearLayout) findViewById(R.id.layout_quicksetting_bluetooth);
		mLayoutContent = (GridLayout) findViewById(R.id.layout_quicksetting_content);
		
		mBtnBluetooth = (RippleButton) findViewById(R.id.cb_quicksetting_bluetooth);
		mBtnWifi = (RippleButton) findViewById(R.id.cb_quicksetting_wifi);
		mCbFlashlight = (RippleButton) findViewById(R.id.cb_quicksetting_flashlight);

		mIvBrightness = (ImageView) findViewById(R.id.iv_quicksetting_brightness);
		mIvBrightnessBg = (ImageView) findViewById(R.id.iv_quick_setting_brightness_bg);
		mLayoutContainer = (RelativeLayout) findViewById(R.id.layout_quicksetting_container);
		mLayoutBrightness = (RelativeLayout) findViewById(R.id.layout_quicksetting_brightness);				
		mIvBrightnessIcons = (ImageView) findViewById(R.id.iv_quicksetting_brightness_icons);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_quicksetting_brightness);
	}



	private void setupData() {
		if (!mClearWifiBT) {
			mBtnBluetooth.setChecked(DeviceSettings.isBluetoothEnabled());
			mBtnWifi.setChecked(DeviceSettings.isWifiEnabled2());
		}

		// The flashlight toggle accepts taps only when the platform can report the flashlight
		// state.
		mCbFlashlight.setClickable(!PlatformUtils.isFlashlightStateUnknown(mContext));

		mCbFlashlight.setChecked(DeviceSettings.isFlashlightEnabled());
		mAnimFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
		mAnimFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);

		// This runs before setupListener attaches the seek bar listener, so setting the initial
		// progress doesn't write the brightness back to the device.
		mSeekBar.setProgress(DeviceSettings.getScreenBrightness(mContext));
	}

	private void showLayoutBrightness() {
		mLayoutBrightness.startAnimation(mAnimFadeIn);
		mLayoutBrightness.setVisibility(View.VISIBLE);
		mLayoutBrightness.setClickable(true);			
		mFadeOutEnable = true;
	}

	private void setupListener() {
		mIvBrightness.setOnClickListener(this);
		mLayoutBrightness.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				mIvBrightnessIcons.setImageResource(R.drawable.icon_quicksetting_brightness_dark);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				mIvBrightnessIcons.setImageResource(R.drawable.icon_quicksetting_brightness_light);

			}

			// Every change, including each step of a drag, is written straight to the screen
			// brightness setting.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				DeviceSettings.setScreenBrightness(mContext, progress);
			}
		});
		
		if (!mClearWifiBT) {
			mBtnBluetooth.setOnRippleClickListener(new RippleButton.OnRippleClickListener() {
				@Override
				public void onRippleClick(boolean checked) {
					DeviceSettings.setBluetoothEnabled(checked);	
					EventStats.logQuickSetting("bluetooth");				
				}
			});
	
			mBtnWifi.setOnRippleClickListener(new RippleButton.OnRippleClickListener() {
				@Override
				public void onRippleClick(boolean checked) {
					LogUtils.debug2(TAG, "set wifi : " + checked);
					DeviceSettings.setWifiEnabled2(checked);
					EventStats.logQuickSetting("wifi");
				}
			});
		}

		mCbFlashlight.setOnRippleClickListener(new RippleButton.OnRippleClickListener() {
			@Override
			public void onRippleClick(boolean checked) {
				DeviceSettings.setFlashlight2(checked);
				EventStats.logQuickSetting("flashlight");
			}
		});
		
		// draw bitmap of layout if bitmap not exist
		if (!checkBitmapFileExist()) {
			// The pre-draw callback runs once the container has been laid out, so the drawing
			// cache holds the real layout and not an empty view.
			mLayoutContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				public boolean onPreDraw() {																
					// Removing the listener first makes the snapshot happen on one frame only.
					mLayoutContainer.getViewTreeObserver().removeOnPreDrawListener(this);	
					mLayoutContainer.buildDrawingCache();
					
					final Bitmap cache = mLayoutContainer.getDrawingCache();
					// The cache is copied before destroyDrawingCache releases it, so the
					// background thread works on its own bitmap. A null cache passes null to
					// saveLayoutBitmap.
					final Bitmap temp = cache != null ? cache.copy(cache.getConfig(), false) : null;
					mLayoutContainer.destroyDrawingCache();
					
					// Saving runs off the UI thread, and the thread recycles the copy once it is
					// written.
					new Thread(){
						public void run() {
							BitmapUtils.saveLayoutBitmap(getContext(), temp);
							if (temp != null && !temp.isRecycled()) {
								temp.recycle();
							}
						}
					}.start();
					// Returning true lets the frame draw as usual.
					return true;
				}
			});
		}								
		
		IntentFilter intentFilterbt = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilterbt.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// This registration is undone in onDestroyView, so the receiver lives from onCreate until
		// the view is destroyed.
		mContext.registerReceiver(mStatusReceive, intentFilterbt);
	}

	/**
     * check brightness bitmap exist or not
     */
    private boolean checkBitmapFileExist() {
        String path = StorageUtils.getBrightnessBgPath(getContext());
        File file = new File(path);
        return file.exists(); 
    }
    
    private void updateViewPagerScrollEnable(boolean enable) {
    	// This asks whichever receiver handles this action to allow or block paging of the main
    	// view pager; the boolean extra carries the choice.
    	Intent intent = new Intent("action.MAIN_VIEWPAGER_SCROLL");
    	intent.putExtra("key.MAIN_VIEWPAGER_SCROLL", enable);
    	mContext.sendBroadcast(intent);
    }

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.debug2(TAG, "QuickSettingPage :: onResume");
		// The flashlight state is read again on resume, because no receiver here tracks flashlight
		// changes made while the page was paused.
		mCbFlashlight.setChecked(DeviceSettings.isFlashlightEnabled());
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.debug2(TAG, "QuickSettingPage :: onPause");
	}

	/**
	 * This hides the brightness overlay at once, without the fade, and clears mFadeOutEnable so a
	 * later tap on the hidden layout does nothing.
	 */
	public void updateView() {
		if (mLayoutBrightness != null) {
			mLayoutBrightness.setVisibility(View.GONE);
			mLayoutBrightness.setClickable(false);			
			mFadeOutEnable = false;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_quicksetting_brightness:

			// The background comes from the snapshot file that setupListener saves, scaled to the
			// circle width in both directions.
			if (!mInitBg) {
				// circle width
				int size = ScreenLayout.getInstance().getCircleWidth();
                Bitmap bitmap = ImageUtils.loadScaledBitmap(VAppImpl.getApp(), StorageUtils.getBrightnessBgPath(getContext()), size, size);                
    			mIvBrightnessBg.setImageBitmap(bitmap);		
				mInitBg = true;
			}
			// Paging is blocked before the overlay appears so swipes on the slider don't move the
			// pager.
			updateViewPagerScrollEnable(false);
			showLayoutBrightness();
			EventStats.logQuickSetting("brightness");
			break;
		case R.id.layout_quicksetting_brightness:
			// On close, paging is enabled again and the overlay fades out to INVISIBLE, the
			// reverse of showLayoutBrightness.
			if (mFadeOutEnable) {
				// enable scroll viewpager 
				updateViewPagerScrollEnable(true);

				mLayoutBrightness.startAnimation(mAnimFadeOut);
				mLayoutBrightness.setVisibility(View.INVISIBLE);
				mLayoutBrightness.setClickable(false);
				mFadeOutEnable = false;
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		LogUtils.debug2(TAG, "QuickSettingPage::onDestroy");
		// The receiver is unregistered before the buttons are destroyed and set to null, so a late
		// broadcast can't reach onReceive after mBtnWifi or mBtnBluetooth is gone.
		mContext.unregisterReceiver(mStatusReceive);
		
		if (mBtnWifi != null) {
			mBtnWifi.destroy();
			mBtnWifi = null;
		}
				
		if (mBtnBluetooth != null) {
			mBtnBluetooth.destroy();
			mBtnBluetooth = null;
		}
		
		if (mCbFlashlight != null) {
			mCbFlashlight.destroy();
			mCbFlashlight = null;
		}
		
		mAnimFadeIn = null;
		mAnimFadeOut = null;
		mContext = null;
		
		super.onDestroyView();
	}
}
