/*
 * Shows the splash layout for 2000 ms on the first visit recorded in the app's DataCache, then
 * routes to permissions, the main or guide screen, or the QR-code scanner. Later visits skip the
 * wait and route at once. The delay is a handler message that handleMsg turns into a call to jump.
 */
package com.lanveno.vservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lanveno.common.qrcode.QrCodeScannerActivity;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.DataCache;
import com.lanveno.vservice.model.Session;
import com.lanveno.vservice.ui.widget.LogoSurroundingView;
import com.lanveno.vservice.utils.PermissionUtils;

public class SplashActivity extends BaseFragmentActivity {

    private static final int MSG_GOTO_MAIN = 1;
    private LogoSurroundingView mSurroundingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setShieldMessageWhenPaused(false);
        setContentViewNoTitle(R.layout.activity_splash);

        // KEY_SPLASH_SHOW holds the shown flag. It is set before the delay, so a recreated splash
        // skips the wait.
        Object cachedData = getApp().getDataCache().get(DataCache.KEY_SPLASH_SHOW);
        if (null == cachedData || !((Boolean) cachedData)) {
            getApp().getDataCache().put(DataCache.KEY_SPLASH_SHOW, true);
            mSurroundingView = (LogoSurroundingView) findViewById(R.id.view_splash_logosurroundingview);
            // The logo view is looked up only on the first show, so onDestroy finds it null on
            // later visits.
            mSurroundingView.setVisibility(View.INVISIBLE);
            getHandler().sendEmptyMessageDelayed(MSG_GOTO_MAIN, 2000);
        } else {
            jump();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GOTO_MAIN:
                jump();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps back from dismissing the splash while the
        // delay runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jump() {
        // Permissions are checked first. Only then does the session decide: a verified one goes to
        // main or guide, and anything else, including no session, goes to the scanner.
        if (PermissionUtils.shouldRequestPermissions()) {
            startActivity(new Intent(SplashActivity.this, PermissionActivity.class));
        } else {
            final Session session = mApp.getSession();
            if (session != null && session.isVerified()) {
                if (mApp.isGuideFinished()) {
                    mApp.startMainActivity(SplashActivity.this);
                } else {
                    mApp.startGuideActivity(SplashActivity.this);
                }
            } else {
                startActivity(new Intent(SplashActivity.this, QrCodeScannerActivity.class));
            }
        }

        // Finishes in every branch, so backing out of the next screen does not return here.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSurroundingView != null) {
            mSurroundingView.destroy();
            mSurroundingView = null;
        }
    }

}
