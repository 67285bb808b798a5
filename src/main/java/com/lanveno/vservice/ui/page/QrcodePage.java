/*
 * Shows a stored QR code image on a round screen, or a colored background with a tip when that
 * image can't be shown. onCreate inflates the layout, binds the views, picks what to show, and
 * then wires the back button, in that order. The decision rests on two checks: storage permission
 * first, then whether the image file exists. A bitmap loaded here is held in mBmp until
 * onDestroyView recycles it.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.ui.page.SpecificPage;
import com.lanveno.common.util.ImageUtils;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.event.IdlePolicy;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.ui.widget.BounceScrollView;
import com.lanveno.vservice.utils.PermissionUtils;

import java.io.File;

public class QrcodePage extends SpecificPage {

	private static final String TAG = "UWinPhone";

	private ImageView mIvQrcode;
	private ImageButton mBtnBack;
	private Bitmap mBmp;
	
	private RelativeLayout mTipsLayout;		
	private BackgroundView mBgView;
	private TextView mTvTips;

	public QrcodePage(Context context, Bundle data) {
		super(context, data);
	}

	@Override
	public void onCreate() {
		setContentView(R.layout.page_qrcode);
		setupView();
		setupData();
		setupListener();
	}
	
	private void setupView() {		
		mIvQrcode = (ImageView) findViewById(R.id.iv_qrcode);
		mBtnBack = (ImageButton) findViewById(R.id.ibtn_qrcode_back);
		mTipsLayout = (RelativeLayout) findViewById(R.id.layout_qrcode_tips);
		mBgView = (BackgroundView) findViewById(R.id.bg_qrcode);
		mTvTips = (TextView) findViewById(R.id.tv_qrcode_tips);
    }

	/**
	 * The file is checked only when storage permission is granted, so without permission
	 * isQrcodeBmpExist stays false and the fallback branch runs even if the image is on disk.
	 */
	private void setupData() {		
		boolean isQrcodeBmpExist = false;
		boolean hasPermission = false;
		
		if (PermissionUtils.hasStoragePermission(getContext())) {
            isQrcodeBmpExist = isQrcodeBmpExist(getContext());
            hasPermission = true;
		}

		if (isQrcodeBmpExist) {
			// The image is scaled to the circle width in both directions, so a circle width of 400
			// asks for a 400 by 400 bitmap.
			int size = ScreenLayout.getInstance().getCircleWidth();	
            mBmp = ImageUtils.loadScaledBitmap(VAppImpl.getApp(), StorageUtils.getQrcodeClockBgPath(getContext()), size, size);
            mIvQrcode.setImageBitmap(mBmp);        
            mBtnBack.setImageResource(R.drawable.icon_qrcode_back);			
		} else {
			// set background color when no image
			mBgView.setTopColor(getContext().getResources().getColor(R.color.bg_qrcode_top));
			mBgView.setBottomColor(getContext().getResources().getColor(R.color.bg_qrcode_bottom));
			mBgView.setTopHeight(20);
			
			// With permission but no image, the tip text keeps whatever the layout defines; the
			// text is replaced only when permission is missing.
			if (!hasPermission) {
				mTvTips.setText(getContext().getResources().getString(R.string.permission_lack_storage));
			}
				
			//adjust tips's position
			BounceScrollView sv = (BounceScrollView) findViewById(R.id.bsv_qrcode_tips);
			RelativeLayout.LayoutParams lpTips = (RelativeLayout.LayoutParams) sv.getLayoutParams();
			// The tips scroll view starts below a fifth of the circle size, so a circle size of
			// 400 gives a top margin of 80 pixels.
			lpTips.topMargin = (int) (ScreenLayout.getInstance().getCircleSize() * .2f);
			sv.setLayoutParams(lpTips);
			mTipsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isQrcodeBmpExist(Context context) {
		String path = StorageUtils.getQrcodeClockBgPath(context);
        File file = new File(path);
        // A zero-length file counts as missing, so an empty file leads to the fallback background
        // instead of an empty bitmap.
        return file.exists() && file.length() != 0; 
    }

	private void setupListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Idle handling is turned off before the page is popped.
				IdlePolicy.getInstance().setEnabled(false);
				PageManager.getInstance().popPage(QrcodePage.this);
			}
		});
	}
		
	@Override
	public void onDestroyView() {
		LogUtils.debug2(TAG, "MainMenuPage::onDestroyView");
		if (mBmp != null) {
			// Setting the field to null after recycle keeps a second call from recycling the same
			// bitmap again.
			mBmp.recycle();
			mBmp = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public int getThemeColor() {
		return getContext().getResources().getColor(R.color.bg_qrcode_top);
	}
	

}
