/*
 * Full-screen camera page: it shows a live preview on a texture view, takes a picture from the
 * shutter button or either volume key, and runs tap-to-focus with retries. The camera is opened
 * off the main thread. onStart or the surface-available callback calls postOpenCamera, which posts
 * mOpenCameraRunnable to the app's second handler. That runnable opens the camera and starts the
 * preview; if opening fails, it schedules a retry two seconds later through the main handler.
 * destroyCamera runs when the surface goes away or the view is destroyed; it shares the page's
 * monitor with the open runnable and sets mOpenCancelled, so a queued open does not run after
 * release. CameraResultHandler runs on the main looper and re-enables the shutter whenever it
 * receives a message.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.camera.CameraApi;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.CameraUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.easycamera.AutoFitTextureView;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.AutoFocusHintView;
import com.lanveno.vservice.utils.AnimUtils;
import com.lanveno.vservice.utils.DeviceSettings;
import com.lanveno.vservice.utils.PermissionUtils;

public class CameraPage extends Page implements TextureView.SurfaceTextureListener, View.OnTouchListener {
    private static final String TAG = "UWin";
    /**
     * Retries allowed after a failed tap focus. Because of the pre-increment check, failures one
     * to five retry and the sixth hides the hint.
     */
    private static final int AUTO_FOCUS_COUNT = 5;

    /**
     * Set when a capture starts and cleared by CameraResultHandler; it blocks overlapping
     * captures.
     */
    private boolean mIsTakingPic = false;
    private AutoFitTextureView mTextureView;
    private ImageButton mTakePicBtn;
    private View mAnimView;

    private CameraApi mEasyCamera;
    /**
     * Comes from startPreview. It is null until the camera opens and after destroyCamera; while
     * null, takePicture does nothing.
     */
    private CameraApi.CaptureCallback mCameraActions;

    private CameraResultHandler mMessageHandler;

    private AutoFocusHintView mAutoFocusHintView;

    private int mAutoFocusCount;

    /**
     * Set by destroyCamera and cleared by postOpenCamera; mOpenCameraRunnable reads it under the
     * page lock.
     */
    private boolean mOpenCancelled = false;

    /**
     * Runs on the second handler's thread. The lock and the mIsDestroy and mOpenCancelled checks
     * keep it from opening a camera once the page is marked destroyed or the camera was destroyed.
     */
    private Runnable mOpenCameraRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (CameraPage.this) {
                if (!mIsDestroy && !mOpenCancelled) {
                    openCamera();
                    // If opening left mEasyCamera null, this schedules the delayed retry.
                    checkOpen();
                }
            }
        }
    };

    /**
     * Posted on the main handler by checkOpen two seconds after a failed open. It reposts the open
     * to the second handler, so attempts repeat every two seconds until one succeeds or
     * destroyCamera removes both runnables.
     */
    private Runnable mPostOpenCameraRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug2(TAG, "mEasyCamera = null, retry open camera");
            postOpenCamera();
        }
    };

    /**
     * Filled in onCreate from the application environment rather than from the page's own context.
     */
    public Resources mResources;
    public Context mContext;
    public AppEnvironment mApp;

    public CameraPage(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onCreate() {
        LogUtils.debug2(TAG, "CameraFragment::onCreateView");

        setContentView(R.layout.page_camera);

        mApp = VAppImpl.getApp();
        mContext = mApp.getContext();
        mResources = mContext.getResources();
        // Bound to the app's main looper, so its messages update views on that thread even when
        // they are sent from the camera-opening thread.
        mMessageHandler = new CameraResultHandler(mApp.getMainLooper());

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug2(TAG, "CameraPage::onStart");


        // Since the TextureView can be recreated multiply times,
        // we can open the Camera when the calling activity gets resumed,
        // as after the first creation of the TextureView the Camera
        // opening will already be called in
        // onSurfaceTextureAvailable()
        if (mTextureView.isAvailable()) {
            postOpenCamera();
        } else {
            mTextureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Volume keys take a picture on key down and are consumed; key-up events and other keys go
        // to the base page.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    takePicture();
                    return true;
            }
        }
        return super.onKey(v, keyCode, event);
    }

    private void initView() {
        mTakePicBtn = (ImageButton) findViewById(R.id.btn_camera);
        mTakePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        ((ImageButton) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.getInstance().popPage(CameraPage.this);
            }
        });

        mTextureView = (AutoFitTextureView) findViewById(R.id.cameraPreview);
        mTextureView.setKeepScreenOn(true);
        mTextureView.setOnTouchListener(this);

        mAnimView = findViewById(R.id.animView);
        mAnimView.setVisibility(View.GONE);

        // init auto-focus view
        mAutoFocusHintView = (AutoFocusHintView) findViewById(R.id.autoFocusView);

        // Without camera or storage permission, the preview, animation and focus views are hidden
        // and a permission hint is shown instead.
        if (!PermissionUtils.hasCameraPermission(mContext)
                || !PermissionUtils.hasStoragePermission(mContext)) {
            mAnimView.setVisibility(View.GONE);
            mTextureView.setVisibility(View.GONE);
            mAutoFocusHintView.setVisibility(View.GONE);
            TextView permissionHints = (TextView) findViewById(R.id.tv_camera_permission);
            permissionHints.setVisibility(View.VISIBLE);
        }
    }

    private void takePicture() {
        // Allows one capture at a time, and only after the preview has started. The shutter stays
        // disabled until mMessageHandler receives a message.
        if (!mIsTakingPic && null != mCameraActions) {
            mIsTakingPic = true;
            setupTakePicBtn(false);
            CameraUtil.takePicture(VAppImpl.getApp(), mCameraActions,
                    StorageUtils.getCameraImagePath(), mMessageHandler);
            // The flash animation starts immediately, without waiting for the capture to finish.
            startSuccessAnimation();
        }
    }

    private Animation createTextureViewAnim() {
        // Fades in over 500 ms; it reveals the preview once the camera has opened.
        return AnimUtils.createAlphaAnimation(0f, 1f, 500L, null);
    }

    private void startSuccessAnimation() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.take_pic);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Null check, because onDestroyView clears mAnimView, possibly before the
                // animation ends.
                if (mAnimView != null) {
                    mAnimView.setVisibility(View.GONE);
                }
            }
        });
        mAnimView.setVisibility(View.VISIBLE);
        mAnimView.startAnimation(anim);
    }

    private void setupTakePicBtn(boolean shouldClick) {
        if (null != mTakePicBtn) {
            // Sound effects are toggled together with clickability, so a disabled shutter also
            // makes no click sound.
            mTakePicBtn.setClickable(shouldClick);
            mTakePicBtn.setSoundEffectsEnabled(shouldClick);
        }
    }

    /**
     * Runs on the second handler's thread inside the page lock. It calls
     * DeviceSettings.setFlashlight2(false), opens the camera, starts the preview on the texture's
     * surface, and asks the main-looper handler to fade the preview in. That message also
     * re-enables the shutter.
     */
    private void openCamera() {
        DeviceSettings.setFlashlight2(false);
        mEasyCamera = CameraUtil.openCamera(VAppImpl.getApp());
        mCameraActions = CameraUtil.startPreview(mEasyCamera,
                mTextureView.getSurfaceTexture());
        mMessageHandler.sendEmptyMessage(CameraResultHandler.MSG_START_ANIM);
    }

    private void postOpenCamera() {
        // Clears the cancel flag, so a new open can run after an earlier destroyCamera.
        mOpenCancelled = false;
        mApp.getSecondHandler().post(mOpenCameraRunnable);
    }

    private void checkOpen() {
        if (mEasyCamera == null) {
            mApp.getMainHandler().postDelayed(mPostOpenCameraRunnable, 2 * 1000);
        }
    }

    /**
     * Synchronized on the page, the same monitor that mOpenCameraRunnable uses, so it waits for an
     * open already in progress. Setting mOpenCancelled and removing both runnables stops any
     * queued attempt. The preview is stopped and its callback cleared before release, and the
     * texture listener is detached only when a camera was open.
     */
    private synchronized void destroyCamera() {
        mOpenCancelled = true;
        mApp.getMainHandler().removeCallbacks(mPostOpenCameraRunnable);
        mApp.getSecondHandler().removeCallbacks(mOpenCameraRunnable);
        if (null != mCameraActions) {
            mCameraActions = null;
        }
        if (null != mEasyCamera) {
            mTextureView.setSurfaceTextureListener(null);
            mEasyCamera.cancelAutoFocus();
            mEasyCamera.stopPreview();
            mEasyCamera.setPreviewCallback((Camera.PreviewCallback) null);
            mEasyCamera.release();
            mEasyCamera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.debug2(TAG, "onSurfaceTextureAvailable");
        postOpenCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtils.debug2(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.debug2(TAG, "onSurfaceTextureDestroyed");
        destroyCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // no-op
    }

    @Override
    public void onDestroyView() {
        // Same release path as a destroyed surface; a second call finds mEasyCamera null and only
        // resets the flag and removes the runnables.
        destroyCamera();
        if (null != mAnimView) {
            mAnimView.clearAnimation();
            mAnimView = null;
        }

        super.onDestroyView();
    }

    @Override
    public int getThemeColor() {
        // Opaque ARGB colour for this page's theme.
        return 0xFF00DCFF;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mTextureView) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    focusOnTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // no-op
                    break;
                default:
                    break;
            }
        }
        // Every touch is consumed; only a down event on the preview starts focusing.
        return true;
    }

    private void focusOnTouch(final MotionEvent event) {
        // set the AutoFocusHintView's pivot to the touched point
        LogUtils.debug2(TAG, "start focus on touch");
        setAutoFocusViewPivot(event);

        // reset auto-focus count
        mAutoFocusCount = 0;

        // The callback passes itself to handleFocusResult, so each retry reuses it together with
        // the original touch event.
        final Camera.AutoFocusCallback innerCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                handleFocusResult(success, event, this);
            }
        };

        CameraUtil.focusOnTouch(mEasyCamera, event, innerCallback);
    }

    private void handleFocusResult(boolean success, final MotionEvent event, final Camera.AutoFocusCallback callback) {
        LogUtils.debug2(TAG, "Camera:: auto focus on touch " + success);
        if (success) {
            hiddenAutoFocusView();
        } else {
            // For example, the first failure makes the count 1 and retries; when the fifth retry
            // fails, the count becomes 6 and the hint is hidden.
            if (++mAutoFocusCount <= AUTO_FOCUS_COUNT) {
                LogUtils.debug2(TAG, "Camera:: retry focus : " + mAutoFocusCount);
                // Retries are posted 500 ms later on the main-looper handler, and each one also
                // calls reFocus on the hint view.
                mMessageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraUtil.focusOnTouch(mEasyCamera, event, callback);
                        mAutoFocusHintView.reFocus();
                    }
                }, 500L);
            } else {
                LogUtils.debug2(TAG, "Camera:: auto focus on touch failed ");
                hiddenAutoFocusView();
            }
        }
    }

    private void setAutoFocusViewPivot(MotionEvent event) {
        int autoFocusLayoutWidth = mTextureView.getMeasuredWidth();
        int autoFocusLayoutHeight = mTextureView.getMeasuredHeight();
        // Converts the touch point to the hint view's coordinates by subtracting half the gap
        // between the measured preview size and the circle size. For example, a width of 480 with
        // a circle width of 400 shifts x by 40, so a touch at x 240 maps to 200.
        float focusX = event.getX() - (autoFocusLayoutWidth - ScreenLayout.getInstance().getCircleWidth()) / 2;
        float focusY = event.getY() - (autoFocusLayoutHeight - ScreenLayout.getInstance().getCircleSize()) / 2;
        mAutoFocusHintView.setFocusPivot(focusX, focusY);
    }

    private void hiddenAutoFocusView() {
        // Posted to the main handler, so the view change happens on that handler's thread
        // whichever thread delivers the focus result.
        mApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mAutoFocusHintView.setVisibility(View.GONE);
            }
        });
    }

    private final class CameraResultHandler extends Handler {
        /**
         * Sent by openCamera once the preview has started; this is the only code with its own
         * case.
         */
        public static final int MSG_START_ANIM = 1;

        public CameraResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its code, clears the capture flag and re-enables the
            // shutter.
            mIsTakingPic = false;
            setupTakePicBtn(true);
            switch (msg.what) {
                case MSG_START_ANIM: {
                    mTextureView.startAnimation(createTextureViewAnim());
                    break;
                }
                default:
                    break;
            }
        }
    }
}
