/*
 * Runs the home screen: a one-page pager holding a ScreenSwitchFragment, a left sliding menu built
 * by SlideMenuDelegate, and the handlers for the confirmation dialogs it raises. onCreate lays out
 * the title and pager first, then attaches the menu, registers for preference changes and posts an
 * update check two seconds later. Dialogs are built with numeric ids and shown under string tags;
 * onDialogClick routes on the id, finds the dialog again by its tag to dismiss it, then acts. A
 * change to the screen switcher preference flows back through onSharedPreferenceChanged to relabel
 * the menu entry.
 */
package com.lanveno.vservice.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.ui.dialog.BaseDialogFragment;
import com.lanveno.common.ui.dialog.DialogAlertFragment;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.ProductType;
import com.lanveno.vservice.event.UpdatePolicy;
import com.lanveno.vservice.lib.SlidingMenu;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.setting.AboutActivity;
import com.lanveno.vservice.ui.activity.setting.UpdateActivity;
import com.lanveno.vservice.ui.fragment.ScreenSwitchFragment;
import com.lanveno.vservice.ui.widget.LibItem;
import com.lanveno.vservice.ui.widget.MainFrameViewPager;
import com.lanveno.vservice.ui.widget.PagerSlidingTabStrip;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;
import com.lanveno.vservice.utils.StatusBarUtil;

import java.util.ArrayList;

public class MainFrameActivity extends BaseFragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
	ViewPager.OnPageChangeListener, View.OnTouchListener, UICheckUpdateCallback,  
	BaseDialogFragment.OnFragmentDialogClick {
	private static final String TAG = "MainFrameActivity";
	
	/**
	 * Fragment tags used both to show a dialog and to look it up again in onDialogClick, so a show
	 * call and its dismiss lookup must use the same tag.
	 */
	private static final String INTENT_KEY_NEW_VERSION_URL = "key_new_version_url";
	private static final String CHECK_UPDATE = "check_update";
	private static final String DOWNLOAD_APK_TAG = "tag_download_apk";
	private static final String CLOSE_SWITCHER_TAG = "close_switcher";
	private static final String UPGRADE_APK_TAG = "tag_upgrade_apk";
	private static final String UPDATE_SYSTEM_TAG = "tag_update_system";
	/**
	 * Button ids handed to the dialog builders and returned to onDialogClick, which tells buttons
	 * apart only by this number, so every value must stay distinct.
	 */
	private static final int DIALOG_ID_CLOSE_SWITCHER = 1;
	private static final int DIALOG_ID_CANCEL_SWITCHER = 2;
	private static final int DIALOG_ID_DOWNLOAD_APK = 3;
	private static final int DIALOG_ID_UPGRADE = 4;
	private static final int DIALOG_ID_CLOSE_UPGRADE = 5;
	private static final int DIALOG_ID_UPDATE_SYSTEM  = 6;
	private static final int DIALOG_ID_CANCEL_UPDATE_SYSTEM = 7;
	
	private MainFrameViewPager mViewPager;
	private LibFragmentPagerAdapter mLibPageAdapter;
	private PagerSlidingTabStrip mPagerTabStrip;
	private SlidingMenu mSlidingMenu;
	private SlideMenuDelegate mSlidingMenuDelegate;
	private AlertDialog.Builder mBuilder;
	/**
	 * Posted with a delay from onCreate and removed in onDestroy, so the update check cannot fire
	 * after the activity has been torn down.
	 */
	private Runnable mCheckUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			UpdatePolicy.getInstance(getApplicationContext()).checkUpdateUi(MainFrameActivity.this);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.trace2(TAG, "onCreate");
		setContentView(R.layout.activity_main);
		// initViews runs before initSlideMenu, so the onPageSelected(0) call inside it sees a null
		// mSlidingMenu and skips the touch-mode step; the delegate sets full-screen touch mode
		// itself.
		initViews();
		initSlideMenu();
		Preferences.registerPrefListener(this);
		// onSaveInstanceState always stores false under CHECK_UPDATE, so the check is scheduled on
		// a fresh launch but not again after a configuration change or process restore.
		if (savedInstanceState == null || savedInstanceState.getBoolean(CHECK_UPDATE, true)) {
			getHandler().postDelayed(mCheckUpdateRunnable, 2000);	
		}
		
		// This runs on a fresh creation that is not on Flyme. After recreation the fragment
		// manager restores the dialog if it was still showing.
		if (savedInstanceState == null) {
			showUpdateSystemDialog();
		}
	}

	private void showUpdateSystemDialog() {
		if(!PlatformUtils.isFlymeOs()){
        	DialogAlertFragment.Builder builder = new DialogAlertFragment.Builder();
        	builder.setTitle(getString(R.string.tip_title));
        	builder.setMessage(getString(R.string.update_system_tip));
        	builder.setNegativeBtnId(DIALOG_ID_CANCEL_UPDATE_SYSTEM);
        	builder.setPositiveButtonText(getString(R.string.ok), DIALOG_ID_UPDATE_SYSTEM);
        	builder.create().show(getSupportFragmentManager(), UPDATE_SYSTEM_TAG);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Marks the saved state so a recreated activity does not schedule a second update check.
		outState.putBoolean(CHECK_UPDATE, false);
		LogUtils.debug2(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		LogUtils.trace2(TAG, "onDestroy");
		Preferences.unregisterPrefListener(this);
		// Tears down the update policy and cancels any pending check posted in onCreate, in case
		// the activity dies within the two-second delay.
		UpdatePolicy.getInstance(getApplicationContext()).destroy();
		getHandler().removeCallbacks(mCheckUpdateRunnable);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		LogUtils.trace2(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LogUtils.trace2(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		LogUtils.trace2(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		LogUtils.trace2(TAG, "onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		LogUtils.trace2(TAG, "onStop");
		super.onStop();
	}
	
	/**
	 * Returns true when back was consumed, trying in order: close an open menu, let the current
	 * ScreenSwitchFragment handle it, then jump to page 0; with the single page the last step
	 * never applies, so an unhandled back falls through.
	 */
	@Override
	protected boolean onBackBtnClick() {
		boolean doneCustom = false;
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			doneCustom = true;
		} else {
			int currentItem = mViewPager.getCurrentItem();
			// Goes through the adapter's cache, which instantiateItem keeps pointed at the
			// attached fragment, so this reaches the live instance rather than a new one.
			Fragment fragment = mLibPageAdapter.getItem(currentItem);
			if (fragment != null && fragment instanceof ScreenSwitchFragment) {
				doneCustom = ((ScreenSwitchFragment) fragment).onBackBtnClick();
			}
			if (!doneCustom) {
				if (currentItem != 0) {
					mViewPager.setCurrentItem(0);
					doneCustom = true;
				}
			}
		}
		return doneCustom;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A false result from onBackBtnClick drops to the superclass, which gives the default back
		// behaviour; the menu key always toggles the sliding menu and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onBackBtnClick()) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			switchSlideMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initSlideMenu() {
		mSlidingMenuDelegate = new SlideMenuDelegate(this);
		mSlidingMenu = mSlidingMenuDelegate.initSlidingMenu();
	}
	
	private void switchSlideMenu() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			mSlidingMenu.showMenu();
		}
	}
	
	private void initTitle() {
		// Clears any foreground drawable the window draws over the content frame.
		FrameLayout flContent = (FrameLayout)findViewById(android.R.id.content);
		flContent.setForeground(null);
		String title = getString(R.string.home_page);
		setTitleText(title);
		// mCenterTitleView and mLeftBtn come from BaseFragmentActivity; the left button is
		// repurposed as the menu toggle.
		mCenterTitleView.setTextColor(Color.WHITE);
		mCenterTitleView.getPaint().setFakeBoldText(true);
		hideLeftAndRightBtn();
		mLeftBtn.setImageResource(R.drawable.icon_slide);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchSlideMenu();
			}
		});
	}
	
	private void initViews() {
		initTitle();
		
		// Only one entry is added, and id 1000 is the one id the adapter maps to a fragment
		// (ScreenSwitchFragment).
		ArrayList<LibItem> libList = new ArrayList<LibItem>();
		libList.add(new LibItem(1000, getString(R.string.home_page)));
		
		mViewPager = (MainFrameViewPager) findViewById(R.id.viewpager);
		mLibPageAdapter = new LibFragmentPagerAdapter(getSupportFragmentManager(), libList);
		mViewPager.setAdapter(mLibPageAdapter);
		mViewPager.setPagerCount(mLibPageAdapter.getCount());
		mViewPager.enableRight(true);
		
		mPagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tab);
		// The tab strip is hidden but still bound, because it is the object that relays
		// page-change events to this activity through setOnPageChangeListener.
		mPagerTabStrip.setVisibility(View.GONE);
		mPagerTabStrip.setViewPager(mViewPager);
		mPagerTabStrip.setOnPageChangeListener(this);
		mPagerTabStrip.setOnTouchListener(this);
		
		mViewPager.setCurrentItem(0);
		// Called directly so the pager's index and the menu touch mode are set at start-up whether
		// or not the pager reports the initial selection.
		onPageSelected(0);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if (mSlidingMenu != null) {
			// Swiping opens the menu anywhere only on page 0; on other pages the menu takes no
			// swipes so horizontal drags go to the pager.
			if (position == 0) {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}
		mViewPager.setCurrentIndex(position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public void onCheckComplete() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Every branch dismisses its dialog with dismissAllowingStateLoss, which does not throw if
	 * state was already saved; the result is true for every id, including ids no branch handles.
	 */
	@Override
	public boolean onDialogClick(int dialogId, Bundle bundle) {
		if (dialogId == DIALOG_ID_DOWNLOAD_APK) {
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(DOWNLOAD_APK_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
			// For the download dialog the bundle must be non-null and carry the new-version URL
			// under INTENT_KEY_NEW_VERSION_URL; it is opened with a plain ACTION_VIEW intent.
			String newVersionUrl = bundle.getString(INTENT_KEY_NEW_VERSION_URL);
			Uri parse = Uri.parse(newVersionUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, parse);
			startActivity(intent);
		} else if (dialogId == DIALOG_ID_CLOSE_SWITCHER) {
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(CLOSE_SWITCHER_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
		    // Confirming the close dialog is the only way the switcher is turned off; the menu
		    // label then updates through onSharedPreferenceChanged.
		    Preferences.setScreenSwitcher(false);
		} else if (dialogId == DIALOG_ID_CANCEL_SWITCHER) {
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(CLOSE_SWITCHER_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
		} else if (dialogId == DIALOG_ID_UPGRADE) {
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(UPGRADE_APK_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
		    
		    // FLAG_ACTIVITY_NEW_TASK is set on the UpdateActivity launch.
		    Intent intent = new Intent(this, UpdateActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		    
		} else if(dialogId == DIALOG_ID_CLOSE_UPGRADE) {
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(UPGRADE_APK_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
		} else if(dialogId == DIALOG_ID_CANCEL_UPDATE_SYSTEM){
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(UPDATE_SYSTEM_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
		} else if(dialogId == DIALOG_ID_UPDATE_SYSTEM) {
			FragmentManager fm = getSupportFragmentManager();
		    Fragment fragment = fm.findFragmentByTag(UPDATE_SYSTEM_TAG);
		    if (fragment != null && fragment instanceof BaseDialogFragment) {
		    	((BaseDialogFragment) fragment).dismissAllowingStateLoss();
		    }
		    // Runs only after the user confirms the dialog from showUpdateSystemDialog; cancelling
		    // merely dismisses it.
		    PlatformUtils.startUpdateSystemPage(getApplication());
		}
		return true;
	}
	
	/**
	 * Inner class, so it reaches the outer activity's dialogs and string resources; it keeps its
	 * own mSlidingMenu, the same object it returns from initSlidingMenu.
	 */
	private class SlideMenuDelegate implements View.OnClickListener {
		private static final int LOGIN_REQUEST_CODE = 101;
		private final BaseFragmentActivity mActivity;
		private SlidingMenu mSlidingMenu;
		
		public SlideMenuDelegate(BaseFragmentActivity activity) {
			mActivity = activity;
		}
		
		public SlidingMenu initSlidingMenu() {
			final float fadeDegree = 0.5F;
			mSlidingMenu = new SlidingMenu(mActivity);
			mSlidingMenu.setMode(SlidingMenu.LEFT);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			mSlidingMenu.setShadowDrawable(R.drawable.shadow);
			mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			mSlidingMenu.setFadeDegree(fadeDegree);
			// SLIDING_WINDOW attaches the menu to the whole activity window, which is why the
			// status bar icons are switched as the menu opens and closes.
			mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_WINDOW, true);
			mSlidingMenu.setMenu(R.layout.widget_sliding_menu);
			mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				@Override
				public void onOpened() {
					// Dark status bar icons while the menu is open, light ones once it closes.
					setStatusBarDarkIcon(true);
				}
			});
			mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					setStatusBarDarkIcon(false);
				}
			});
			// Must follow setMenu, since both steps look up views inside the menu layout just
			// inflated.
			initView();
			updateSwitcherState();
			return mSlidingMenu;
		}
		
		private void setStatusBarDarkIcon(boolean isDark) {
			StatusBarUtil.setStatusBarDarkIcon(MainFrameActivity.this, isDark);
		}
		
		private void updateSwitcherState() {
			TextView switcherState = (TextView) mSlidingMenu.findViewById(R.id.switcher_state);
			// The label names the action a tap will take: "close" while the switcher is on, "open"
			// while it is off.
			if (Preferences.isScreenSwitcher()) {
				switcherState.setText(R.string.close);
			} else {
				switcherState.setText(R.string.open);
			}
		}
		
		private void initView() {
			RelativeLayout gotoHomePage = (RelativeLayout) mSlidingMenu.findViewById(R.id.goto_homepage);
			// For a non-Chinese locale the homepage row and its divider are hidden and get no
			// click listener.
			if (PlatformUtils.isNonChineseLocale()) {
				gotoHomePage.setVisibility(View.GONE);
				mSlidingMenu.findViewById(R.id.view_gotohomepage_line).setVisibility(View.GONE);
			} else {
				gotoHomePage.setOnClickListener(this);
			}
			mSlidingMenu.findViewById(R.id.buy).setOnClickListener(this);
			mSlidingMenu.findViewById(R.id.about_us).setOnClickListener(this);
			mSlidingMenu.findViewById(R.id.switcher).setOnClickListener(this);
			mSlidingMenu.findViewById(R.id.qrcode).setOnClickListener(this);
			mSlidingMenu.findViewById(R.id.config).setOnClickListener(this);
			mSlidingMenu.findViewById(R.id.phone).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only taps that set eventType are logged, so switcher and phone taps record no
			// statistic.
			String eventType = null;
			switch (v.getId()) {
				case R.id.config:
					eventType = "config";
					gotoConfig();
					break;
				case R.id.goto_homepage:
					eventType = "homepage";
					gotoHomePage();
					break;
				case R.id.buy:
					eventType = "buy";
					gotoBuy();
					break;
				case R.id.about_us:
					eventType = "about";
					gotoAboutUs();
					break;
				case R.id.switcher:
					gotoSwitch();
					break;
				case R.id.qrcode:
					eventType = "qrcode";
					gotoQrcode();
					break;
				case R.id.phone:
					gotoPhone();
					break;
				default:
					break;
			}
			if(eventType != null){
				EventStats.logAppFunction(eventType);
			}
		}
		
		
		private void gotoPhone(){
			Intent intent = new Intent(mActivity, PhoneSettingActivity.class);
			mActivity.startActivity(intent);
		}
		
		private void gotoConfig() {
			Intent intent = new Intent(mActivity, ClockGuideActivity.class);
			intent.putExtra(ClockGuideActivity.INTENT_KEY_SHOW_IN_SETTING, true);
			mActivity.startActivity(intent);
		}
		
		private void gotoHomePage() {
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra(WebViewActivity.INTENT_KEY_URI, "http://homepage.example/");
			intent.putExtra(WebViewActivity.INTENT_KEY_TITLE, mActivity.getString(R.string.goto_homepage));
			mActivity.startActivity(intent);
		}
		
		private void gotoBuy() {
			Intent intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra(WebViewActivity.INTENT_KEY_URI, "http://store.example/");
			intent.putExtra(WebViewActivity.INTENT_KEY_TITLE, mActivity.getString(R.string.buy));
			mActivity.startActivity(intent);
		}
		
		private void gotoAboutUs() {
			Intent intent = new Intent(mActivity, AboutActivity.class);
			mActivity.startActivity(intent);
		}
		
		/**
		 * Turning the switcher on takes effect at once; turning it off first asks for
		 * confirmation, handled by DIALOG_ID_CLOSE_SWITCHER in onDialogClick.
		 */
		private void gotoSwitch() {
			if (Preferences.isScreenSwitcher()) {
				showConfirmDialog();
			}  else {
				Preferences.setScreenSwitcher(true);
			}
		}
		
		private void gotoQrcode() {
			// Without the permission a request is made instead, and a refusal reaches
			// onRequestPermissionsResult, which shows the settings dialog.
			if (PermissionUtils.hasCameraPermission(MainFrameActivity.this)) {
				Intent intent = new Intent(mActivity, QrcodeCardActivity.class);
				mActivity.startActivity(intent);
			} else {
				PermissionUtils.requestPermissions(MainFrameActivity.this, new Integer[]{PermissionUtils.CODE_STORAGE});
			}
		}
		
		private void showConfirmDialog() {
			DialogAlertFragment.Builder builder = new DialogAlertFragment.Builder();
        	builder.setTitle(getString(R.string.close_switcher_title));
        	String productCode = VAppImpl.getApp().getProductCode();
			// Only the clock product gets an explanatory message; for other product codes the
			// dialog shows just its title and buttons.
			if (ProductType.CLOCK.getProductCode().equals(productCode)) {
				builder.setMessage(getString(R.string.close_switcher_clock_msg));
			}
        	builder.setNegativeBtnId(DIALOG_ID_CANCEL_SWITCHER);
        	builder.setPositiveButtonText(getString(R.string.ok), DIALOG_ID_CLOSE_SWITCHER);
        	builder.create().show(mActivity.getSupportFragmentManager(), CLOSE_SWITCHER_TAG);
		}
		
	}
	
	/**
	 * Fragments are cached by LibItem id rather than position, and getItemId returns that same id.
	 */
	private static class LibFragmentPagerAdapter extends FragmentPagerAdapter {
			private final ArrayList<LibItem> mLibs;
			private final SparseArray<Fragment> mFragmentCache;
			
			public LibFragmentPagerAdapter(FragmentManager fm, ArrayList<LibItem> libs) {
				super(fm);
				mLibs = libs;
				mFragmentCache = new SparseArray<Fragment>();
			}
			
			@Override
			public Fragment getItem(int position) {
				LibItem libItem = mLibs.get(position);
				Fragment fragment = mFragmentCache.get(libItem.getId());
				// Builds a fragment only on a cache miss; only id 1000 is mapped, to
				// ScreenSwitchFragment.
				if (fragment == null) {
					switch (libItem.getId()) {
						case 1000:
							fragment = new ScreenSwitchFragment();
							break;
					}
					mFragmentCache.put(libItem.getId(), fragment);
				}
				return fragment;
			}
	
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// After a recreation the fragment manager may return a restored fragment instead
				// of calling getItem, so the cache is overwritten with whatever instance was
				// actually attached.
				mFragmentCache.put(mLibs.get(position).getId(), fragment);
				return fragment;
			}
	
			@Override
			public int getCount() {
				return mLibs.size();
			}
			
			@Override
			public long getItemId(int position) {
				return mLibs.get(position).getId();
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return mLibs.get(position).getName();
			}
		}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// The null check covers a call arriving before the menu delegate exists; only the screen
		// switcher key triggers a relabel.
		if (key.equals("key_screen_switcher")) {
			if (mSlidingMenuDelegate != null) {
				mSlidingMenuDelegate.updateSwitcherState();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty permissions array means the request was interrupted, so no dialog is shown.
		if (permissions.length == 0) {
			return;
		}
		boolean isGranted = PermissionUtils.isAllGranted(grantResults);
		if (!isGranted) {
			showPermissionPageDialog();
		}
	}

	private void showPermissionPageDialog() {
		// The builder is created once and reused, so repeated refusals show the same dialog again.
		if (mBuilder == null) {
			mBuilder = PermissionUtils.createPermissionDialog(this, getResources().getString(R.string.permission_lack_storage));
		}
		mBuilder.show();
	}


}
