package com.lanveno.common.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanveno.common.util.LogUtils;

import java.util.List;

/**
 * 相机参数配置管理器. Picks the back camera, the preview size that best fits the preview surface and
 * the display orientation. Screen resolution is the preview surface's size once it is known (the
 * framing rect is in that surface's coordinates), else the display's size. Camera resolution is the
 * preview size in the camera's own (landscape) coordinates.
 */
final class CameraConfigurationManager {

	private static final String TAG = "CameraConfiguration";

	private final Context context;

	private Point desiredPreviewSize;

	private Point screenResolution;

	private Point cameraResolution;

	private int sensorOrientation = 90;

	private int cameraOrientation;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	void setDesiredPreviewSize(int width, int height) {
		desiredPreviewSize = new Point(width, height);
	}

	/**
	 * Opens the first back-facing camera.
	 */
	Camera openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int count = Camera.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				sensorOrientation = info.orientation;
				return Camera.open(i);
			}
		}
		Camera camera = Camera.open();
		if (camera == null) {
			throw new RuntimeException("no back camera");
		}
		return camera;
	}

	void initFromCameraParameters(Camera camera) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int degrees;
		switch (display.getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			degrees = 0;
			break;
		}
		cameraOrientation = (sensorOrientation - degrees + 360) % 360;

		if (desiredPreviewSize != null) {
			screenResolution = new Point(desiredPreviewSize);
		} else {
			screenResolution = new Point();
			display.getSize(screenResolution);
		}
		// The camera's preview sizes are landscape; at 90 or 270 degrees the screen is transposed.
		Point target = cameraOrientation % 180 == 0 ? screenResolution
				: new Point(screenResolution.y, screenResolution.x);
		cameraResolution = findBestPreviewSize(camera.getParameters(), target);
		LogUtils.debug2(TAG, "screen " + screenResolution + ", camera " + cameraResolution
				+ ", orientation " + cameraOrientation);
	}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(cameraOrientation);
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	int getCameraOrientation() {
		return cameraOrientation;
	}

	/**
	 * The supported size whose aspect ratio is closest to the target's; of equal ratios, the larger.
	 */
	private static Point findBestPreviewSize(Camera.Parameters parameters, Point target) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size current = parameters.getPreviewSize();
		if (sizes == null || sizes.isEmpty()) {
			return new Point(current.width, current.height);
		}
		double targetRatio = (double) target.x / target.y;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - targetRatio);
			if (best == null || diff < bestDiff - 0.001
					|| (diff < bestDiff + 0.001 && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = Math.min(diff, bestDiff);
			}
		}
		return new Point(best.width, best.height);
	}
}
