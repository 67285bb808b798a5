/*
 * Runs a camera QR scanner that computes a square framing area from the viewfinder's size and
 * passes it to the camera manager. It then sizes the preview and opens the camera once a surface
 * exists. A separate DecodeThread decodes preview frames and reports back through messages to the
 * CaptureHandler on the main thread. That handler asks for another frame after a failed decode and
 * tears the camera down after a success. Decoded text goes to QrCodeVerifier, and the verification
 * callbacks either launch the next screen or show a retry dialog that reopens the camera. A
 * non-null mCaptureHandler marks the camera as set up, and unInitCamera clears it so initCamera
 * can run again.
 */
package com.lanveno.common.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.lanveno.common.channel.ErrorMessages;
import com.lanveno.common.channel.net.HttpClientManager;
import com.lanveno.common.qrcode.camera.CameraManager;
import com.lanveno.common.qrcode.decoding.DecodeThread;
import com.lanveno.common.qrcode.decoding.InactivityTimer;
import com.lanveno.common.qrcode.view.ViewfinderView;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.ui.dialog.BaseDialogFragment;
import com.lanveno.common.ui.dialog.DialogAlertFragment;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.ApiConstants;
import com.lanveno.vservice.handler.VerifyHandler;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.PermissionUtils;
import com.lanveno.vservice.utils.PlatformUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class QrCodeScannerActivity extends BaseFragmentActivity implements SurfaceHolder.Callback,
		BaseDialogFragment.OnFragmentDialogClick, VerifyHandler.VerifyListener {

	/**
	 * 最小截取区域边长
	 */
	protected static final int MIN_FRAME_SIDE = 200;
	/**
	 * 最大截取区域边长
	 */
	protected static final int MAX_FRAME_SIDE = 640;
	
	private static final String TAG = "UWinQrCode";
	

	/**
	 * Request code of the screen whose RESULT_OK also closes this scanner in onActivityResult.
	 */
	public static final int REQUEST_CODE_VERIFY_RESULT = 1;

	/**
	 * Notified on every decoded result and shut down in onDestroy.
	 */
	private InactivityTimer mInactivityTimer;

	private CaptureHandler mCaptureHandler;

	private ViewfinderView mViewfinderView;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; the camera is opened only while it is
	 * true.
	 */
	protected boolean mHasSurface;

	/**
	 * Cached once computed from a measured viewfinder; later calls to getFramingRect return it
	 * unchanged.
	 */
	protected Rect framingRect;
	
	protected View surfaceWrap;
	
	protected SurfaceView surfaceView;

	private TextView mStatusView;

	private DecodeThread decodeThread;
	
	protected boolean mIsDecodingFile;
	
	private static final int ID_DLG_CANCEL = 16;
	
	private static final int ID_DLG_RETRY = 17;
	
	private static final int ID_DLG_OK = 18;
	
	private static final String RETRY_DLG_TAG = "fragment_retry_dlg";
	
	private static final String OPEN_CARMEA_FAIL_DLG_TAG = "fragment_open_carmera_fail";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewNoTitle(R.layout.activity_qrcode);
		setShieldMessageWhenPaused(false);
		// Initialized here, before any CameraManager.getInstance() call this class makes.
		CameraManager.init(getApplication());
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceWrap = findViewById(R.id.surface_wrap);
		mStatusView = (TextView) findViewById(R.id.description_text);
		mHasSurface = false;
		mInactivityTimer = new InactivityTimer(this);
		
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		// Registering the callback is what lets surfaceCreated and surfaceDestroyed track
		// mHasSurface.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// Posting to the view defers the work until the view is attached and laid out, so
		// getFramingRect can read a real size. initPreviewRect then posts initCameraPreviewSize,
		// which opens the camera.
		mViewfinderView.post(initPreviewRect);
	}
	
	@Override
	protected void onPause() {
		// Releases the camera on every pause; the next onResume runs the setup chain again.
		unInitCamera();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// After onPause has already run this, the decode-thread and handler steps are skipped by
		// their own null and isAlive checks.
		unInitCamera();
		mInactivityTimer.shutdown();
		HttpClientManager.getInstance().cancelCalls(ApiConstants.verifyPath);
		HttpClientManager.getInstance().cancelCalls(ApiConstants.positionPath);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_VERIFY_RESULT:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}
	
	public void handleResultFailed() {
		mViewfinderView.reset();
		startScanAnimation();
	}

	/**
	 * Synchronized and a no-op while mCaptureHandler is set, so repeated calls open the camera
	 * once. The handler and decode thread must exist and be started first, because both are passed
	 * to openAndStartPreview. On failure the handler stays set, so later calls do nothing until
	 * unInitCamera clears it.
	 */
	private synchronized void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			surfaceHolder = surfaceView.getHolder();
		}
		if (surfaceHolder == null) {
			LogUtils.warn2(TAG, "surfaceholder is null while init camera!");
		} else if (mCaptureHandler == null) {
			mCaptureHandler = new CaptureHandler(this);
			decodeThread = new DecodeThread(this);
			decodeThread.start();
			try {
				CameraManager.getInstance().openAndStartPreview(surfaceHolder,
						decodeThread.getHandler(),
						mCaptureHandler);
				// The handler answers 207 by starting the scan animation and requesting the first
				// preview frame.
				Message.obtain(mCaptureHandler, 207).sendToTarget();
			} catch (IOException ioe) {
				LogUtils.logErrorWithThrowable(TAG, ioe.toString(), ioe);
				// The handler answers 208 by showing the camera-failed dialog.
				Message.obtain(mCaptureHandler, 208).sendToTarget();
			} catch (RuntimeException e) {
				LogUtils.logErrorWithThrowable(TAG, e.toString(), e);
				Message.obtain(mCaptureHandler, 208).sendToTarget();
			}
		}
	}

	private synchronized void unInitCamera() {
		stopScanAnimation();
		// The camera is closed before the decode thread is stopped.
		CameraManager.getInstance().stopPreviewAndClose();
		if (decodeThread != null && decodeThread.isAlive()) {
			Message.obtain(decodeThread.getHandler(),
					205).sendToTarget();
			try {
				// Blocks the calling thread until the decode thread has ended; an interrupt simply
				// ends the wait.
				decodeThread.join();
			} catch (InterruptedException e) {
			}
		}

		if (mCaptureHandler != null) {
			mCaptureHandler.removePendingMessages();
		}
		
		// Clearing this lets the next initCamera create a fresh handler and decode thread.
		mCaptureHandler = null;
	}

	/**
	 * While the view is unmeasured, an empty rect is returned and not cached, and initPreviewRect
	 * stops on it.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			int width = mViewfinderView.getWidth();
			int height = mViewfinderView.getHeight();
			if (width > 0 && height > 0) {
				int min = Math.min(width, height);
				// For a 1080x1920 view, min is 1080 and side is 5400/7 = 771, clamped to 640; left
				// is (1080-640)/2 = 220 and top is (1920-640)/3 = 426.
				int side = min * 5 / 7;
				if (side < MIN_FRAME_SIDE) {
					// For a 240x320 view, 171 is raised to min(240, 200) = 200, and Math.min keeps
					// the side inside views narrower than 200.
					side = Math.min(min, MIN_FRAME_SIDE);
				} else if (side > MAX_FRAME_SIDE) {
					side = MAX_FRAME_SIDE;
				}
				int leftOffset = (width - side) / 2;
				int topOffset = (height - side) / 3;
				framingRect = new Rect(leftOffset, topOffset, leftOffset + side, topOffset + side);
				// mStatusView and upTips are the same view; it gets the height left below the
				// frame (1920-426-640 = 854 in the example) and sits 20dp under the frame.
				mStatusView.setHeight(height-topOffset-side);
				View upTips = findViewById(R.id.description_text);
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) upTips.getLayoutParams();
				lps.setMargins(0, topOffset + side + DensityUtil.dpToPx(this, 20.0F), 0, 0);
				upTips.requestLayout();
			} else {
				return new Rect(0, 0, 0, 0);
			}
		}
		return framingRect;
	}
	
	/**
	 * Gives the camera the wrapper's size as its desired preview size. The camera opens only when
	 * a surface exists and no capture handler is active. The retry dialog also posts this to
	 * reopen the camera.
	 */
	protected Runnable initCameraPreviewSize = new Runnable() {
		@Override
		public void run() {
			int desireWidth = surfaceWrap.getWidth();
			int desireHeight = surfaceWrap.getHeight();
			if (desireWidth > 0 && desireHeight > 0) {
				CameraManager.getInstance().setDesiredSize(desireWidth, desireHeight);
				if (mHasSurface && mCaptureHandler == null) {
					initCamera(surfaceView.getHolder());
					startScanAnimation();
				}
			} else {
				LogUtils.warn2(TAG, "get surface width:" + desireWidth + "height:" + desireHeight);
			}
		}
	};
	
	protected Runnable initPreviewRect = new Runnable() {
		@Override
		public void run() {
			Rect previewRect = getFramingRect();
			// Stops the chain while the viewfinder has no size yet.
			if (previewRect.width() == 0 ||previewRect.height() == 0) {
				return;
			}
			CameraManager.getInstance().setManualFramingRect(previewRect);
			mViewfinderView.setFlippedFrameingRect(previewRect);
			surfaceWrap.post(initCameraPreviewSize);
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}
	
	/**
	 * Returns null between unInitCamera and the next successful initCamera.
	 */
	public Handler getCaptureHandler() {
		return mCaptureHandler;
	}

	protected void startScanAnimation() {
		mViewfinderView.startAnimation();
	}

	protected void stopScanAnimation() {
		mViewfinderView.stopAnimation();
	}
	
	@Override
	public boolean onDialogClick(int what, Bundle data) {
		if(what == ID_DLG_CANCEL) {
			setResult(RESULT_CANCELED);
			finish();
		} else if(what == ID_DLG_RETRY) {
			Fragment alertDlg = getSupportFragmentManager().findFragmentByTag(RETRY_DLG_TAG);
			if(alertDlg != null && alertDlg instanceof BaseDialogFragment) {
				((BaseDialogFragment)alertDlg).dismissAllowingStateLoss();
			}
			surfaceWrap.post(initCameraPreviewSize);
		} else if(what == ID_DLG_OK) {
			Fragment alertDlg = getSupportFragmentManager().findFragmentByTag(OPEN_CARMEA_FAIL_DLG_TAG);
			if(alertDlg != null && alertDlg instanceof BaseDialogFragment) {
				((BaseDialogFragment)alertDlg).dismissAllowingStateLoss();
			}
			openCameraPermission();
		}
		return true;
	}
	
	private void openCameraPermission() {
		PlatformUtils.getPhoneType();
	}
	
	/**
	 * The tag lets onDialogClick find and dismiss this dialog when its single OK button
	 * (ID_DLG_OK) is pressed.
	 */
	public void onCameraOpenFailed() {
		String message = getString(R.string.open_camera_fail_tips_default);
		getString(R.string.open);
		PlatformUtils.getPhoneType();
		String okBtnText = getString(R.string.ok);
		DialogAlertFragment.Builder builder = new DialogAlertFragment.Builder();
		DialogAlertFragment dlgAlert = builder
				.setTitle(getString(R.string.open_camera_fail_title))
				.setMessage(message)
				.setPositiveButtonText(okBtnText, ID_DLG_OK).create();
		dlgAlert.show(getSupportFragmentManager(), OPEN_CARMEA_FAIL_DLG_TAG);
	}

	/**
	 * For valid text the verifier starts verification with this activity as listener. Invalid text
	 * is reported as error -1000 through onVerifyResult, which shows the retry dialog. The message
	 * is non-empty, so no ErrorMessages lookup happens.
	 */
	private void handleZxingDecodeResult(Result rawResult, Bitmap barcode) {
		mInactivityTimer.onActivity();

		ParsedResult zxingResult = ResultParser.parseResult(rawResult);
		// getDisplayResult is trimmed before verification, so surrounding whitespace never reaches
		// the URL parser.
		String resultText = zxingResult.getDisplayResult().trim();

		LogUtils.info2(TAG, "resultText:" + resultText + " type:" + zxingResult.getType());

		if(!QrCodeVerifier.verifyQrText(resultText, this)) {
		    LogUtils.info2(TAG, "Invalid QR-code: " + resultText);
		    onVerifyResult(-1000, getString(R.string.invalid_qr_code));
		}
	}

	/**
	 * Same verification path as a camera decode, but the camera and animation are torn down first.
	 */
	private void handleQrCode(String qrText) {
		CameraManager.getInstance().stopPreviewAndClose();
		stopScanAnimation();
		unInitCamera();
		if(!QrCodeVerifier.verifyQrText(qrText, this)) {
		    LogUtils.info2(TAG, "Invalid QR-code: " + qrText);
		    onVerifyResult(-1000, getString(R.string.invalid_qr_code));
		}
	}

	@Override
	public void onVerifying() {
		showLoadingDialog(getString(R.string.input_passwd_verifing), false);
	}

	@Override
	public void onVerifyResult(int errorCode, String desc) {
		dismissLoadingDialog();
		// Zero means success; any other code leads to the retry dialog.
		if(errorCode == 0) {
			showBubble(R.string.input_passwd_verify_succ);
			mApp.startVService();
			// Goes to the main screen when the required permissions are already granted, otherwise
			// to the guide screen.
			if (PermissionUtils.hasRequiredPermissions(this)) {
				mApp.startMainActivity(this);
			} else {
				mApp.startGuideActivity(this);
			}
			setResult(RESULT_OK);
			finish();
		} else {
			if(StringUtils.isEmpty(desc)) {
				// Falls back to the message mapped from the error code when none was supplied.
				desc = ErrorMessages.getErrorMessage(errorCode);
			}
			DialogAlertFragment.Builder builder = new DialogAlertFragment.Builder();
	        builder.setMessage(desc)
	        .setNegativeBtnId(ID_DLG_CANCEL)
	        .setTitle(getString(R.string.tip_title))
	        .setPositiveButtonText(getString(R.string.retry), ID_DLG_RETRY);
	        DialogAlertFragment alertFrag = builder.create();
	        alertFrag.show(getSupportFragmentManager(), RETRY_DLG_TAG);
		}
	}
	
	/**
	 * Runs on the main thread and drops every message once the activity is gone or finishing.
	 */
	public final class CaptureHandler extends Handler {
		private final WeakReference<QrCodeScannerActivity> activityRef;
		
		public CaptureHandler(QrCodeScannerActivity activity) {
			activityRef = new WeakReference<QrCodeScannerActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			QrCodeScannerActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (message.what) {
			case 200:
				LogUtils.debug2("CaptureActivityHandler",
						"handle result time out restart now!");
				// Full restart: release, reset the viewfinder, then reopen using the surface
				// view's own holder.
				activity.unInitCamera();
				activity.handleResultFailed();
				activity.initCamera(null);
				break;
			case 204:
				CameraManager.getInstance().stopPreviewAndClose();
				// The obj is the zxing Result and the extras may carry the decoded bitmap. Queued
				// decode messages are dropped so a stale 203 cannot request another frame.
				removePendingMessages();
				Bundle extras = message.getData();
				Bitmap barcode = null;
				if (extras != null) {
					barcode = (Bitmap) extras.getParcelable("barcode_bitmap");
				}
				LogUtils.debug2("CaptureActivityHandler",
						"Got zxing decode succeeded message ");
				stopScanAnimation();
				activity.unInitCamera();
				activity.handleZxingDecodeResult((Result) message.obj, barcode);
				break;
			case 203:
				LogUtils.debug2("CaptureActivityHandler", "decoded failed");
				// Each failed decode asks for one more frame, so scanning continues until a 204
				// arrives.
				CameraManager.getInstance().requestPreviewFrame();
				break;
			case 207:
				activity.startScanAnimation();
				CameraManager.getInstance().requestPreviewFrame();
				break;
			case 208:
				LogUtils.error2("CaptureActivityHandler", "open camera failed!");
				activity.stopScanAnimation();
				onCameraOpenFailed();
				break;
			case 209:
				activity.unInitCamera();
				break;
			}
		}

		/**
		 * Clears only the decode and restart messages (204, 203, 200); 207, 208 and 209 stay
		 * queued.
		 */
		private void removePendingMessages() {
			removeMessages(204);
			removeMessages(203);
			removeMessages(200);
		}
	}
}
