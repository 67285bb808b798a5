/*
 * Full-screen crop page that lets the user move and scale an image inside the circular crop area,
 * working on state held by the CropActivity singleton. initParams copies the bitmap, rotation,
 * bounds and transform matrix from that activity and registers this page as its callback. initView
 * then sets up the CropView with a pre-transform that maps the crop frame onto the image. Each
 * transform the CropView reports is forwarded to the activity through onPostTransform, and the
 * activity drives the progress bar through the load and crop callbacks. When cropping finishes the
 * page removes itself, and onDestroyView unregisters the callback.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveno.common.ui.crop.CropActivity;
import com.lanveno.common.ui.crop.CropDrawingUtils;
import com.lanveno.common.ui.crop.CropView;
import com.lanveno.common.ui.page.SpecificPage;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;

public class CropImagePage extends SpecificPage implements CropActivity.Callback,
        CropView.TransformChangedCallBack {
    private static final String TAG = "UWin";
    private Bitmap mImageBitmap;
    private int mImageRotation;
    private CropActivity mCropActivity;
    private Matrix mTransformMatrix;
    private RectF mScaledImageBounds;
    private RectF mScaledCropBounds;
    /**
     * Crop frame in screen space, sized from the ScreenLayout circle width and circle size.
     */
    private RectF mCropRectF = new RectF();
    private RectF mScreenBounds = new RectF();
    private RectF mScreenImageBounds = new RectF();
    private RectF mTransformDstBounds = new RectF();
    private CropView mCropView;
    private ProgressBar mProgressBar;
    private TextView mTipView;
    private ImageButton mSaveView;

    private int mScreenWidth;
    private int mScreenHeight;

    public Context mContext;
    public Resources mResources;

    public CropImagePage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_crop_image);
        mContext = getContext();
        mResources = mContext.getResources();

        initParams();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops the activity from calling back into this page, since those callbacks
        // touch mProgressBar after the view is gone.
        if (mCropActivity != null) {
            mCropActivity.setCallback(null);
            mCropActivity = null;
        }
        mCropView = null;
        mImageBitmap = null;
        super.onDestroyView();
    }

    private void initParams() {
        mCropActivity = CropActivity.getInstance();
        // With no activity instance the bitmap stays null, and both initParams and initView skip
        // all crop setup, leaving only the progress bar, tip and save button.
        if (mCropActivity != null) {
            mCropActivity.setCallback(this);
            mImageBitmap = mCropActivity.getBitmap();
            mImageRotation = mCropActivity.getRotation();
            mScaledImageBounds = mCropActivity.getScaledImageBounds();
            mScaledCropBounds = mCropActivity.getScaledCropBounds();
            mTransformMatrix = mCropActivity.getTransformDstMatrix();
        }

        if (mImageBitmap != null) {
            mScreenWidth = DensityUtil.getScreenWidth(mContext);
            mScreenHeight = DensityUtil.getScreenHeight(mContext);
            mScreenBounds.set(0, 0, mScreenWidth, mScreenHeight);

            float circleWidth = ScreenLayout.getInstance().getCircleWidth();
            float circleSize = ScreenLayout.getInstance().getCircleSize();
            mCropRectF.set(0, 0, circleWidth, circleSize);

            // 1.非外推(把点基于原图放大缩小非外推放大到裁剪框大小)
            Matrix matrix1 = new Matrix();
            // Maps the activity's scaled image bounds, turned by the image rotation, onto the
            // screen, so mScreenImageBounds below holds where the image lands relative to the crop
            // frame.
            CropDrawingUtils.setImageToScreenMatrixExt(matrix1, mScaledImageBounds, mScreenBounds,
                    mImageRotation, mCropRectF);
            mScreenImageBounds.set(mScaledImageBounds);
            matrix1.mapRect(mScreenImageBounds);

            mTransformDstBounds.set(0, 0, mScreenWidth, mScreenHeight);
        }
    }

    private void initView() {
        mCropView = (CropView) findViewById(R.id.cropView);
        if (mImageBitmap != null) {
            mCropView.initialize(mImageBitmap, mScaledCropBounds, mScaledImageBounds,
                    mImageRotation);
            mCropView.setTransformChangedCallBack(this);
            mCropView.setTransformDstBounds(mTransformDstBounds);

            // 2.外推(把裁剪框对应到原图裁剪区域上外推缩小)
            Matrix matrix2 = new Matrix();
            // The scale is taken along the longer side of the mapped image. For example, mapped
            // bounds of 1080 by 720 and a 360 by 360 crop frame give width >= height, so scale =
            // 1080 / 360 = 3, applied about the frame center.
            float scaleX = mScreenImageBounds.width() / mCropRectF.width();
            float scaleY = mScreenImageBounds.height() / mCropRectF.height();
            float scale;
            if (mScreenImageBounds.width() >= mScreenImageBounds.height()) {
                scale = scaleX;
            } else {
                scale = scaleY;
            }
            matrix2.postScale(scale, scale, mCropRectF.centerX(), mCropRectF.centerY());
            // Set before setTransformMatrix, so the saved transform is combined with this
            // pre-transform when the view applies it.
            mCropView.setPreTransformMatrix(matrix2); // 1.preTRansformMatrix(2.外推->TransformMatrix->1.非外推)

            mCropView.setTransformMatrix(mTransformMatrix);

            mCropView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        mTipView.setVisibility(View.GONE);
                        mSaveView.setVisibility(View.GONE);
                    } else if (action == MotionEvent.ACTION_UP) {
                        mTipView.setVisibility(View.VISIBLE);
                        mSaveView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
        }

        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        // A load or crop may already be running in the activity when this page opens, so the first
        // visibility follows its static flags rather than waiting for a callback.
        if (CropActivity.isCropping() || CropActivity.isLoading()) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        mTipView = (TextView) findViewById(R.id.tip);
        mSaveView = (ImageButton) findViewById(R.id.btn_save);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCropActivity != null) {
                    // Starts the crop in the activity; the progress bar and the page's removal
                    // follow through startCropBitmap and finishCropBitmap.
                    mCropActivity.startCropImage();
                }
            }
        });
    }

    @Override
    public void startLoadBitmap() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishLoadBitmap() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void startCropBitmap() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishCropBitmap() {
        // 关闭界面
        mProgressBar.setVisibility(View.GONE);
        // The page takes itself off the PageManager stack once the activity reports that the crop
        // is done.
        PageManager.getInstance().removePage(this);
        VAppImpl.getApp().showBlackActivity(true, false);
    }

    @Override
    public void onPostTransform(Matrix matrix, Matrix dstMatrix) {
        // Guarded because mCropActivity is null when no instance existed and after onDestroyView.
        if (mCropActivity != null) {
            mCropActivity.updateView(matrix, dstMatrix);
        }
    }

}
