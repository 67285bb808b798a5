/*
 * Checks for a newer app version when opened and lets the user download and install it. onCreate
 * starts the check through the UpdatePolicy singleton only when the network is connected;
 * otherwise it shows an error bubble and mUpdatePolicy stays null. onCheckUpdateCallback stores
 * the result and switches the button to install or update mode. A click then requests storage
 * permission or calls startDownload, whose callbacks drive the button text until installUpdate
 * runs.
 */
package com.lanveno.vservice.ui.activity.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.ui.dialog.BaseDialogFragment;
import com.lanveno.common.util.NetworkUtils;
import com.lanveno.vservice.event.UpdatePolicy;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.PermissionUtils;

public class UpdateActivity extends BaseFragmentActivity implements View.OnClickListener,
    CPCheckUpdateCallback, BaseDialogFragment.OnFragmentDialogClick {
  private static final String TAG = "UpdateActivity";
  private UpdatePolicy mUpdatePolicy;
  private AppUpdateInfo mAppUpdateInfo;
  private AppUpdateInfoForInstall mAppUpdateInfoForInstall;
  private AlertDialog.Builder mBuilder;

  private Button mUpdateNow;
  private TextView mUpdateState;
  private TextView mUpdateText;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update);
    setTitleText(R.string.update_title);

    mUpdateNow = (Button) findViewById(R.id.update_now);
    mUpdateNow.setOnClickListener(this);
    // The button stays hidden and the state text stays shown until updateButton runs after a check
    // result.
    mUpdateNow.setVisibility(View.GONE);

    mUpdateState = (TextView) findViewById(R.id.update_latest_state);
    mUpdateState.setVisibility(View.VISIBLE);

    mUpdateText = (TextView) findViewById(R.id.update_tips);

    boolean isConnected = NetworkUtils.isConnected(this);
    if (isConnected) {
      mUpdatePolicy = UpdatePolicy.getInstance(getApplicationContext());
      mUpdatePolicy.checkUpdate(this);
      // The loading dialog stays up until onCheckUpdateCallback dismisses it.
      showLoadingDialog(getString(R.string.check_update_loading));
    } else {
      showBubbleBottom((String) this.getText(R.string.bdp_update_request_net_error));
    }
  }

  @Override
  protected void onDestroy() {
    // Null when there was no connection at creation, because the check never started.
    if (mUpdatePolicy != null) {
      mUpdatePolicy.destroy();
      mUpdatePolicy = null;
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.update_now:
        // The download starts only with storage permission. Otherwise the result arrives in
        // onRequestPermissionsResult, which never starts it, so the user must tap again.
        if (!PermissionUtils.checkStoragePermission(this)) {
          PermissionUtils.requestPermissions(this, new Integer[]{PermissionUtils.CODE_STORAGE});
        } else {
          startDownload();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty permissions array means the request was interrupted, so nothing is shown.
    if (permissions.length == 0) {
      return;
    } else if (!PermissionUtils.isAllGranted(grantResults)) {
      showPermissionPageDialog();
    }
  }

  private void showPermissionPageDialog() {
    // The dialog builder is made once and reused for later denials.
    if (mBuilder == null) {
      String hints = getResources().getString(R.string.permission_lack_storage);
      mBuilder = PermissionUtils.buildPermissionDialog(this, hints);
    }
    mBuilder.show();
  }

  private void startDownload() {
    // An already downloaded package is installed straight from its path; otherwise the update info
    // is downloaded first. With neither, a click does nothing.
    if (mAppUpdateInfoForInstall != null) {
      mUpdatePolicy.installUpdate(mAppUpdateInfoForInstall.getInstallPath());
    } else if (mAppUpdateInfo != null) {
      mUpdatePolicy.downloadUpdate(mAppUpdateInfo, new CPUpdateDownloadCallback() {

        @Override
        public void onStart() {
          updateButton(true, false);
        }

        @Override
        public void onPercent(int progress, long arg1, long arg2) {
          // Example: progress 45 shows the update_now text followed by ":45%".
          updateButtonProgress(progress);
        }

        @Override
        public void onDownloadComplete(String loc) {
          updateButton(false, false);
          // The activity may have been destroyed during the download, which leaves the policy
          // null, so install only while it exists.
          if (mUpdatePolicy != null) {
            mUpdatePolicy.installUpdate(loc);
          }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onFail(Throwable arg0, String arg1) {
          updateButton(false, false);
        }
      });
    }
  }

  @Override
  public boolean onDialogClick(int button, Bundle data) {
    // Dismisses the dialog fragment under the tag default_dlg_tag, allowing state loss so it also
    // works after state was saved. Always returns true.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("default_dlg_tag");
    if (fragment != null && fragment instanceof BaseDialogFragment) {
      BaseDialogFragment dlgFragment = ((BaseDialogFragment) fragment);
      dlgFragment.dismissAllowingStateLoss();
    }
    return true;
  }

  /**
   * isDownload shows the locked updating text. Otherwise isOnlyInstall picks install_now over
   * update_now and the button becomes clickable. In every case the state text is hidden.
   */
  private void updateButton(boolean isDownload, boolean isOnlyInstall) {
    mUpdateState.setVisibility(View.GONE);
    mUpdateNow.setVisibility(View.VISIBLE);
    if (isDownload) {
      mUpdateNow.setText(R.string.updating);
      mUpdateNow.setClickable(false);
    } else {
      if (isOnlyInstall) {
        mUpdateNow.setText(R.string.install_now);
      } else {
        mUpdateNow.setText(R.string.update_now);
      }
      mUpdateNow.setClickable(true);
    }
  }

  private void updateButtonProgress(int progress) {
    mUpdateNow.setText(getString(R.string.update_now) + ":" + progress + "%");
  }

  private void updateVerionInfo(AppUpdateInfo updateInfo) {
    updateButton(false, false);
    String content = updateInfo.getAppChangeLog();
    // Each <br> in the change log becomes a newline under a heading line.
    StringBuffer tips = new StringBuffer("更新内容：\r\n").append(content.replace("<br>", "\n"));
    mUpdateText.setText(tips);
  }

  @Override
  public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo,
                                    AppUpdateInfoForInstall appUpdateInfoForInstall) {
    mAppUpdateInfo = appUpdateInfo;
    mAppUpdateInfoForInstall = appUpdateInfoForInstall;
    dismissLoadingDialog();
    // A ready-to-install package takes precedence over plain update info; when both are null, the
    // screen keeps its latest-version state.
    if (appUpdateInfoForInstall != null) {
      boolean isOnlyInstall = true;
      updateButton(false, isOnlyInstall);
    } else if (appUpdateInfo != null) {
      updateVerionInfo(appUpdateInfo);
    }
  }
}
