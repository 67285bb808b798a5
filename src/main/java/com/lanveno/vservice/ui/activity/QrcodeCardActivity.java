/*
 * Shows an optional tips screen before the user picks a photo for the QR-code card, then hands off
 * to SelectPhotoActivity with the QR-code request code. On launch, the stored tips preference
 * decides whether the screen appears at all. On the screen, the tips toggle sets the value that is
 * stored when the add button is tapped.
 */
package com.lanveno.vservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.Preferences;

public class QrcodeCardActivity extends BaseFragmentActivity {

    private TextView mTvAdd;
    private TextView mTvTips;
    /**
     * Stays false unless the tips screen is shown, where it starts true; the tips view's selected
     * state always mirrors it.
     */
    private boolean  mTipsEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShieldMessageWhenPaused(false);

        // When the preference reads false, no layout is inflated and the view fields stay null;
        // the activity moves on and finishes at once.
        if (!Preferences.isQrcodeBusinessCardTips()) {
            gotoSelectPhoto();
            return;
        }

        mTipsEnable = true;
        setContentView(R.layout.activity_qrcode_card);
        setTitleText(getString(R.string.qrcode));
        setupView();
        setupListener();
    }

    private void setupView() {
        mTvAdd = (TextView) findViewById(R.id.tv_qrcode_card_add);
        mTvTips = (TextView) findViewById(R.id.tv_qrcode_card_tips);
        mTvTips.setSelected(mTipsEnable);
    }

    private void setupListener() {
        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the current toggle means a user who deselected the tips saves false, so
                // the next launch skips this screen.
                Preferences.setQrcodeBusinessCardTips(mTipsEnable);

                gotoSelectPhoto();
            }
        });

        mTvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsEnable = !mTipsEnable;
                mTvTips.setSelected(mTipsEnable);
            }
        });
    }

    private void gotoSelectPhoto() {
        Intent intent = new Intent(QrcodeCardActivity.this, SelectPhotoActivity.class);
        intent.putExtra(SelectPhotoActivity.KEY_REQUEST_CODE, SelectPhotoActivity.REQUEST_CODE_QRCODE);
        startActivity(intent);
        // Finishing here drops this screen, so backing out of the photo picker does not return to
        // it.
        finish();
    }
}
