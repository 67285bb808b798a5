/*
 * Shows the app's version name, a logo animation and a row that opens UpdateActivity. The
 * animation view is restarted in every onResume and destroyed, then dropped, in onDestroy; both
 * steps check it for null first.
 */
package com.lanveno.vservice.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.LogoSurroundingView;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
  private LogoSurroundingView mSurroundingView;
  private RelativeLayout mLayoutUpdate;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_about);
    super.setTitleText(R.string.about_us);

    TextView version = (TextView) findViewById(R.id.pkg_ver);
    // The version name is formatted into the about_version string resource.
    version.setText(getString(R.string.about_version, StringUtils.getVersionName(getApplicationContext())));
    mLayoutUpdate = (RelativeLayout) findViewById(R.id.layout_about_update);
    mLayoutUpdate.setOnClickListener(this);
    mSurroundingView = (LogoSurroundingView) findViewById(R.id.view_about_logosurroundingview);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarting in onResume also covers coming back from UpdateActivity.
    if (mSurroundingView != null) {
      mSurroundingView.restartAnim();
    }
  }

  @Override
  public void onClick(View v) {
    // Only the update row is handled; other ids are ignored.
    switch (v.getId()) {
      case R.id.layout_about_update:
        startUpdateActivity();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mSurroundingView != null) {
      mSurroundingView.destroy();
      mSurroundingView = null;
    }
  }

  private void startUpdateActivity() {
    Intent intent = new Intent(AboutActivity.this, UpdateActivity.class);
    startActivity(intent);
  }
}
