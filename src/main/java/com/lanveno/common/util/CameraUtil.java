/*
 * Sets up and drives the device camera for taking still photos. openCamera picks the first
 * back-facing camera and computes a display rotation from the camera's mounting angle and the
 * screen rotation. It then chooses the preview and picture sizes whose aspect ratios are closest
 * to the screen as seen in that rotation, and applies everything in one setParameters call.
 * startPreview and focusOnTouch wrap the CameraApi calls and swallow their exceptions. takePicture
 * needs the capture callback that startPreview returns, so the calls run openCamera, startPreview,
 * then takePicture. The JPEG bytes go to a background executor, where savePicture writes them,
 * asks the media scanner to index the file and reports a status code through an optional Handler.
 */
package com.lanveno.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.MotionEvent;
import android.view.Surface;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.camera.AndroidCamera;
import com.lanveno.common.camera.CameraApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraUtil {

    /**
     * Scans camera ids in order and returns the first back-facing one. With no back camera, or no
     * cameras at all, it falls back to id 0, so a result of 0 does not prove a back camera exists.
     */
    public static int findBackCameraId() {
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }

        return cameraId;
    }

    /**
     * Combines the camera's mounting angle with the screen rotation into the clockwise degrees the
     * preview must be turned to look upright; the result is always in 0..359.
     */
    public static int getDisplayOrientation(AppEnvironment env, int cameraId) {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;

        int cameraOrientation = info.orientation;
        int cameraFacing = info.facing;

        LogUtils.debug2("CameraUtil", "cameraOrientation=" + cameraOrientation + "; cameraFacing=" + cameraFacing);

        int rotation = DensityUtil.getDisplayRotation(env.getContext());

        // Any rotation value other than the four Surface constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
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
                break;
        }

        // Front camera example: mounted at 270 with the screen at ROTATION_0 gives (360 - 270 %
        // 360) % 360 = 90.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // A back camera that reports 0 degrees on an unrotated screen is set to 90 rather than
            // the 0 the formula below would give.
            if (rotation == Surface.ROTATION_0 && cameraOrientation == 0) {
                result = 90;
            } else {
                // Back camera example: mounted at 90 with the screen at ROTATION_90 gives (90 - 90
                // + 360) % 360 = 0; with the screen at ROTATION_0 it gives 90.
                result = (cameraOrientation - degrees + 360) % 360;
            }
        } else {
            // Front camera: compensate for the mirrored preview
            result = (360 - ((cameraOrientation + degrees) % 360)) % 360;
        }
        return result;
    }

    /**
     * Tries supported preview sizes from largest area down. A size equal to the screen (in the
     * orientation set by displayOrientation) returns at once. Sizes more than twice or less than
     * half the screen on either axis are skipped, and among the rest the smallest aspect-ratio
     * difference wins. The returned Point holds the camera's own width and height, not the swapped
     * ones.
     */
    public static Point getBestPreviewSize(AppEnvironment env, Camera camera, int displayOrientation) {
        Point point = null;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> availableSizes = parameters.getSupportedPreviewSizes();

        if (availableSizes != null) {
            // Sorting a new ArrayList leaves the list held by the parameters in its original
            // order.
            List<Camera.Size> sizes = new ArrayList<>(availableSizes);
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    int lhsSize = lhs.height * lhs.width;
                    int rhsSize = rhs.height * rhs.width;
                    // Descending by area; since a later size replaces the best only on a strictly
                    // smaller difference, the largest size wins ties in aspect ratio.
                    return rhsSize < lhsSize ? -1 : (rhsSize > lhsSize ? 1 : 0);
                }
            });
            int screenWidth = 0;
            int screenHeight = 0;
            // At 90 or 270 degrees the preview is turned a quarter, so screen width and height
            // swap. Example: a 1080x1920 screen with orientation 90 is compared as 1920x1080.
            if (displayOrientation % 180 == 0) {
                screenWidth = env.getScreenWidth();
                screenHeight = env.getScreenHeight();
            } else {
                screenWidth = env.getScreenHeight();
                screenHeight = env.getScreenWidth();
            }
            boolean cameraIsLandscape = screenWidth > screenHeight;
            float screenAspect = (float) screenWidth / screenHeight;
            float best = Float.POSITIVE_INFINITY;

            for (Camera.Size size : sizes) {
                int realWidth = size.width;
                int realHeight = size.height;

                LogUtils.debug2("CameraUtil", "realWidth=" + realWidth + "; realHeight=" + realHeight);

                boolean isCandidatePortrait = realWidth < realHeight;
                // When the candidate's shape differs from the target's, its sides are swapped so
                // both are compared in the same orientation. Example: target 1920x1080 (landscape)
                // and candidate 1080x1920 (portrait) compare as 1920x1080.
                boolean maybeFlippedDimens = cameraIsLandscape == isCandidatePortrait;
                int maybeFlippedWidth = maybeFlippedDimens ? realHeight : realWidth;
                int maybeFlippedHeight = maybeFlippedDimens ? realWidth : realHeight;

                if (maybeFlippedWidth == screenWidth && maybeFlippedHeight == screenHeight) {
                    return new Point(realWidth, realHeight);
                }

                // Example against 1920x1080: 800x480 is skipped because 800 * 2 < 1920, while
                // 1280x720 passes both this check and the height check.
                if (maybeFlippedWidth * 2 < screenWidth || screenWidth * 2 < maybeFlippedWidth) {
                    continue;
                }
                if (maybeFlippedHeight * 2 < screenHeight || screenHeight * 2 < maybeFlippedHeight) {
                    continue;
                }
                // Example against 1920x1080 (ratio about 1.778): 1280x720 scores 0 and 1440x1080
                // scores about 0.444.
                float newValue = Math.abs(((float) maybeFlippedWidth / maybeFlippedHeight) - screenAspect);
                if (newValue < best) {
                    best = newValue;
                    point = new Point(realWidth, realHeight);
                }
            }

            // Reached when every size was filtered out or the supported list was empty; the
            // camera's current preview size is used.
            if (point == null) {
                Camera.Size desiredCameraPreviewSize = parameters.getPreviewSize();
                point = new Point(desiredCameraPreviewSize.width, desiredCameraPreviewSize.height);
                LogUtils.debug2("CameraUtil", "No suitable preview sizes, using default: " + point);
            }

            LogUtils.debug2("CameraUtil", "Found best approximate preview size: " + point);
        } else {
            LogUtils.debug2("CameraUtil", "Device returned no supported preview sizes; using default");

            Camera.Size desiredCameraPreviewSize = parameters.getPreviewSize();
            point = new Point(desiredCameraPreviewSize.width, desiredCameraPreviewSize.height);
        }

        return point;
    }

    /**
     * Same aspect-ratio search as getBestPreviewSize but over picture sizes, with no exact-size
     * return and no half/double size filter. Any supported size may win: the largest of those with
     * the closest aspect ratio.
     */
    public static Point getBestPictureSize(AppEnvironment env, Camera camera, int displayOrientation) {
        Point point = null;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> availableSizes = parameters.getSupportedPictureSizes();

        if (availableSizes != null) {
            List<Camera.Size> sizes = new ArrayList<>(availableSizes);
            Collections.sort(sizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    int lhsSize = lhs.height * lhs.width;
                    int rhsSize = rhs.height * rhs.width;
                    return rhsSize < lhsSize ? -1 : (rhsSize > lhsSize ? 1 : 0);
                }
            });
            int screenWidth = 0;
            int screenHeight = 0;
            if (displayOrientation % 180 == 0) {
                screenWidth = env.getScreenWidth();
                screenHeight = env.getScreenHeight();
            } else {
                screenWidth = env.getScreenHeight();
                screenHeight = env.getScreenWidth();
            }

            boolean cameraIsLandscape = screenWidth > screenHeight;
            float screenAspect = (float) screenWidth / screenHeight;
            float best = Float.POSITIVE_INFINITY;

            for (Camera.Size size : sizes) {
                int realWidth = size.width;
                int realHeight = size.height;

                LogUtils.debug2("CameraUtil", "realWidth=" + realWidth + "; realHeight=" + realHeight);

                boolean isCandidatePortrait = realWidth < realHeight;
                boolean maybeFlippedDimens = cameraIsLandscape == isCandidatePortrait;
                int maybeFlippedWidth = maybeFlippedDimens ? realHeight : realWidth;
                int maybeFlippedHeight = maybeFlippedDimens ? realWidth : realHeight;

                float newValue = Math.abs(((float) maybeFlippedWidth / maybeFlippedHeight) - screenAspect);
                if (newValue < best) {
                    best = newValue;
                    point = new Point(realWidth, realHeight);
                }

                // The list is sorted by area descending, so the first exact ratio match is the
                // largest such size and nothing later can beat it.
                if (best == 0) {
                    break;
                }
            }

            //Came the end the traverse, still not find, use default size
            if (point == null) {
                // Reached when no size improved on the initial infinite difference, as with an
                // empty list.
                Camera.Size desiredCameraPreviewSize = parameters.getPictureSize();
                point = new Point(desiredCameraPreviewSize.width, desiredCameraPreviewSize.height);
                LogUtils.debug2("CameraUtil", "No suitable picture sizes, using default: " + point);
            }

            LogUtils.debug2("CameraUtil", "Found best approximate picture size: " + point);
        } else {
            LogUtils.debug2("CameraUtil", "Device returned no supported picture sizes; using default");

            Camera.Size desiredCameraPreviewSize = parameters.getPictureSize();
            point = new Point(desiredCameraPreviewSize.width, desiredCameraPreviewSize.height);
        }

        return point;
    }

    /**
     * Returns a configured back camera, or null on any failure. The orientation is computed first
     * because both size searches depend on it, and all settings are applied together by the
     * setParameters call at the end.
     */
    public static CameraApi openCamera(AppEnvironment env) {
        CameraApi camera = null;
        try {
            int cameraId = findBackCameraId();
            camera = AndroidCamera.open(cameraId);

            int displayOrientation = getDisplayOrientation(env, cameraId);

            Point cameraPreviewSize = getBestPreviewSize(env, camera.getCamera(), displayOrientation);
            Point cameraPictureSize = getBestPictureSize(env, camera.getCamera(), displayOrientation);

            LogUtils.debug2("CameraUtil", "orientation=" + displayOrientation + "; cameraPreviewSize=" + cameraPreviewSize + "; cameraPictureSize=" + cameraPictureSize);

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(cameraPreviewSize.x, cameraPreviewSize.y);
            parameters.setPictureSize(cameraPictureSize.x, cameraPictureSize.y);
            // setRotation tags saved JPEGs with the same angle used for the on-screen preview.
            parameters.setRotation(displayOrientation);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setDisplayOrientation(displayOrientation);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the underlying Camera if open succeeded before the failure, so the hardware
            // is not left held by an object that is about to be dropped.
            if (camera != null && camera.getCamera() != null) {
                camera.getCamera().release();
            }
            camera = null;
        }

        return camera;
    }

    /**
     * Returns the callback that takePicture needs, or null if starting the preview threw; callers
     * must check for null.
     */
    public static CameraApi.CaptureCallback startPreview(CameraApi camera, SurfaceTexture surface) {
        CameraApi.CaptureCallback callback = null;

        try {
            callback = camera.startPreview(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callback;
    }

    /**
     * Exceptions from the focus request are printed and dropped, so a failed focus leaves the
     * preview running with no signal to the caller.
     */
    public static void focusOnTouch(CameraApi camera, MotionEvent event, Camera.AutoFocusCallback autoFocusCallback) {
        try {
            camera.focusOnTouch(event, autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * callback must be the non-null value from startPreview, or onCapture throws a
     * NullPointerException. The preview restarts after the shot so another can be taken.
     */
    public static void takePicture(final AppEnvironment env, CameraApi.CaptureCallback callback, final String path, final Handler handler) {
        final CameraApi.CaptureOptions options = CameraApi.CaptureOptions.create();
        options.setRestartPreview(true);
        options.setPictureCallback(new CameraApi.PictureListener() {
            @Override
            public void onPictureTaken(final byte[] data, CameraApi.CaptureCallback captureCallback) {
                LogUtils.debug2("CameraUtil", "onPictureTaken");
                // The file write runs on the app's executor instead of the capture callback's
                // thread, so the result reaches the caller only through handler.
                env.getThreadPool().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        savePicture(env, data, path, handler);
                    }
                });
            }
        });

        callback.onCapture(options);
    }

    /**
     * Returns, and sends as the Handler message's what: 0 saved, -1 not enough free space, -2
     * external storage not mounted, -3 any exception. Free space is measured on the external
     * storage root, not on the directory of picPath.
     */
    public static int savePicture(AppEnvironment env, byte[] data, String picPath, Handler handler) {
        int result = 0;
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                LogUtils.debug2("CameraUtil", "ExternalStorage mounted");

                String sampath = Environment.getExternalStorageDirectory().toString();
                StatFs stat = new StatFs(sampath);
                long blockNums = stat.getAvailableBlocksLong();
                long size = stat.getBlockSizeLong();

                // Needs strictly more free bytes than the image size. Example: 1000 free blocks of
                // 4096 bytes is 4096000 bytes, which is enough for a 3 MB JPEG.
                if (size * blockNums > data.length) {
                    File file = new File(picPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data, 0, data.length);
                    fos.flush();
                    fos.close();
                    // Runs only after the stream is closed, so the scanner sees the complete file.
                    scanMediaFile(env.getContext(), picPath);
                    LogUtils.info2("CameraUtil", "Saved successful.");
                } else {
                    LogUtils.warn2("CameraUtil", "No enough space left.");
                    result = -1;
                }
            } else {
                LogUtils.warn2("CameraUtil", "ExternalStorage unmounted");
                result = -2;
            }
        } catch (Exception e) {
            LogUtils.logThrowable("CameraUtil", e);
            result = -3;
        }

        // Whenever a handler is given, it gets the code on every path, success or failure.
        if (handler != null) {
            handler.sendEmptyMessage(result);
        }

        return result;
    }

    /**
     * Broadcasts a media-scanner request for the file's URI so it can be indexed for gallery apps.
     */
    public static void scanMediaFile(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
