/*
 * Shows whether this app has notification access and, while it does, the per-app list and a tip
 * counting enabled packages. It registers with the NotificationManager singleton in onCreate and
 * unregisters in onDestroy. Through those callbacks it keeps the count and list current as
 * packages are enabled, added or removed. The access state is read again in each onResume, so
 * coming back from the system access screen opened by the push-service row refreshes the view.
 */
package com.lanveno.vservice.ui.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.notifyaccess.NotificationAccessHelper;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.NotificationSettingAdapter;

public class NotificationSettingActivity extends BaseFragmentActivity
    implements View.OnClickListener, NotificationManager.Callbacks {
  private TextView mSwitchState;
  private View mPushService;
  private TextView mChooseTip;
  private ListView mAppList;

  private NotificationManager mNotificationManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_setting);

    setTitleText(R.string.notification_setting_title);

    mPushService = findViewById(R.id.notification_push_service);
    mPushService.setOnClickListener(this);

    mChooseTip = (TextView) findViewById(R.id.tv_notification_choose_tip);
    mSwitchState = (TextView) findViewById(R.id.tv_notification_setting_state);
    mAppList = (ListView) findViewById(R.id.lv_notification_apps);
    mAppList.setAdapter(new NotificationSettingAdapter(getApplicationContext()));

    mNotificationManager = NotificationManager.getInstance();
    // Must be paired with removeCallbacks in onDestroy, which runs before this field is cleared.
    mNotificationManager.addCallbacks(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateView();
  }

  @Override
  protected void onDestroy() {
    // Unregistering before super.onDestroy and clearing the references stops the singleton from
    // calling into this activity after it is gone.
    mNotificationManager.removeCallbacks(this);
    mNotificationManager = null;
    mPushService = null;
    mChooseTip = null;
    mAppList = null;
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.notification_push_service:
        NotificationAccessHelper.getInstance().openNotificationAccess(NotificationSettingActivity.this);
        break;
      default:
        break;
    }
  }

  private void updateView() {
    boolean isAccessEnabled = NotificationAccessHelper.getInstance()
        .isNotificationAccessEnabled(this);
    // With access off, the tip and list are hidden, so only the on branch refreshes the count.
    if (isAccessEnabled) {
      mSwitchState.setText(getString(R.string.switcher_on));
      mSwitchState.setTextColor(getResources().getColor(R.color.app_theme));
      mChooseTip.setVisibility(View.VISIBLE);
      updateChooseTipView();
      mAppList.setVisibility(View.VISIBLE);
    } else {
      mSwitchState.setText(getString(R.string.switcher_off));
      mSwitchState.setTextColor(Color.BLACK);
      mChooseTip.setVisibility(View.GONE);
      mAppList.setVisibility(View.GONE);
    }
  }

  private void updateChooseTipView() {
    int count = mNotificationManager.enabledPackages.size();
    // Example: three enabled packages put the count 3 into the notification_choose_tip format
    // string.
    String text = String.format(getString(R.string.notification_choose_tip), count);
    mChooseTip.setText(text);
  }

  private void updateListView() {
    // invalidateViews redraws the visible rows so that an added or removed package shows at once.
    mAppList.invalidateViews();
  }

  @Override
  public void onPackageEnableChanged(String packageName, boolean isEnable) {
    updateChooseTipView();
  }

  @Override
  public void onPackageRemoved(String pkgName) {
    updateListView();
    updateChooseTipView();
  }

  @Override
  public void onPackageAdded(String pkgName) {
    updateListView();
    updateChooseTipView();
  }
}
