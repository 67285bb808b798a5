/*
 * Gate screen that holds the user until every required permission is granted and then routes
 * onward. On each resume it asks PermissionUtils for the denied list; while any remain it requests
 * them again, and once none remain jump sends the user to the QR scanner without a verified
 * session, otherwise to the main or guide screen, and finishes. A refused request clears
 * mApplyEnable and opens the settings dialog, so the resume that follows skips one request round
 * instead of prompting again at once.
 */
package com.lanveno.vservice.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanveno.common.qrcode.QrCodeScannerActivity;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.Session;
import com.lanveno.vservice.utils.PermissionUtils;

import java.util.ArrayList;

public class PermissionActivity extends BaseFragmentActivity {

    private TextView mTvTips;
    private AlertDialog.Builder mBuilder;
    /**
     * False only between a refused request and the next onResume, which resets it to true instead
     * of requesting.
     */
    private boolean mApplyEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShieldMessageWhenPaused(false);
        setContentViewNoTitle(R.layout.activity_permission);
        mTvTips = (TextView) findViewById(R.id.tv_permission_tips);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Integer> deniedPermissions = PermissionUtils.getDeniedPermissions(this);
        boolean hasPermissions = PermissionUtils.hasAllPermissions(this, deniedPermissions);
        if(!hasPermissions) {
        	// If any listed permission now reports granted, the tip switches to the
        	// permission_guide_nomore text.
        	boolean more = false;
        	for(int i = 0, size = deniedPermissions.size(); i < size; i++) {
        		boolean isGranted = PermissionUtils.isPermissionGranted(this, deniedPermissions.get(i).intValue());
        		if(isGranted) {
            		more = isGranted;
            		break;
            	}
            }
            if(more) {
            	mTvTips.setText(getResources().getString(R.string.permission_guide_nomore));
            }
        	if(mApplyEnable) {
	            Integer[] query = new Integer[deniedPermissions.size()];
	            deniedPermissions.toArray(query);
	            PermissionUtils.requestPermissions(this, query);
        	} else {
        	    mApplyEnable = true;
            }
        } else {
        	jump();
        }
    }

    private void jump(){
        Session session = mApp.getSession();
        // A missing or unverified session always goes to the scanner, whatever the guide state.
        if (session == null || !session.isVerified()) {
            Intent intent = new Intent(this, QrCodeScannerActivity.class);
            startActivity(intent);
        } else {
            if (mApp.isGuideFinished()) {
            	mApp.startMainActivity(this);
            } else {
            	mApp.startGuideActivity(this);
            }
        }
        // Finished after any route so back does not return to the gate.
        finish();
    }

    private void showPermissionPageDialog() {
        if (mBuilder == null) {
            mBuilder = PermissionUtils.createPermissionDialog(this, getResources().getString(R.string.permission_lack_all));
        }
        mBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            return;
        }
        boolean isGranted = PermissionUtils.isAllGranted(grantResults);
        if (!isGranted) {
            // Cleared so the onResume triggered when the system prompt closes does not re-request
            // immediately.
            mApplyEnable = false;
            showPermissionPageDialog();
        }
    }
}
