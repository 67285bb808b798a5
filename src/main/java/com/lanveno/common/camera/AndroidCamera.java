/*
 * Wraps one android.hardware.Camera behind CameraApi and passes most calls straight through.
 * startPreview binds the preview to a SurfaceTexture and returns a CaptureCallback. That
 * callback's onCapture takes a JPEG picture, can restart the preview, and hands the bytes to the
 * options' listener together with the same callback, so the listener can capture again.
 * focusOnTouch turns a touch point into a focus area before auto focusing. A caller gets an
 * instance from open, calls startPreview before any capture, and calls release at the end.
 */
package com.lanveno.common.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Collections;

/**
 * CameraApi over android.hardware.Camera.
 */
public class AndroidCamera implements CameraApi {
    private final Camera mCamera;

    /**
     * Private, so the only way to get an instance is open, which wraps the Camera it just opened.
     */
    private AndroidCamera(Camera camera) {
        mCamera = camera;
    }

    public static AndroidCamera open(int cameraId) {
        return new AndroidCamera(Camera.open(cameraId));
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public Camera.Parameters getParameters() {
        return mCamera.getParameters();
    }

    @Override
    public void setParameters(Camera.Parameters parameters) {
        mCamera.setParameters(parameters);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        mCamera.setDisplayOrientation(degrees);
    }

    @Override
    public CaptureCallback startPreview(SurfaceTexture texture) {
        try {
            // A failure here is rethrown unchecked and the preview is not started, so startPreview
            // declares no exception.
            mCamera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mCamera.startPreview();
        return new CaptureCallback() {
            @Override
            public void onCapture(final CaptureOptions options) {
                // Inside the PictureCallback below, `this` would be that callback, so the capture
                // callback is kept here to pass to the listener.
                final CaptureCallback self = this;
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // The camera stops its preview after takePicture; restarting it here lets
                        // the next onCapture work without another startPreview.
                        if (options.restartPreview) {
                            mCamera.startPreview();
                        }
                        if (options.pictureListener != null) {
                            options.pictureListener.onPictureTaken(data, self);
                        }
                    }
                });
            }
        };
    }

    /**
     * Focuses on the touched point: a 200x200 area around it in the camera's -1000..1000 space.
     */
    @Override
    public void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback callback) {
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            Camera.Size size = parameters.getPreviewSize();
            // Maps the touch into the camera's -1000..1000 range using the preview size; e.g. x
            // 300 on a 600-wide preview gives 300/600*2000-1000 = 0, the centre. With no preview
            // size the centre (0) is used.
            int x = size == null ? 0 : (int) (event.getX() / size.width * 2000 - 1000);
            int y = size == null ? 0 : (int) (event.getY() / size.height * 2000 - 1000);
            // Clamping to ±900 keeps the ±100 rectangle inside -1000..1000; e.g. a touch mapped to
            // 980 becomes 900, giving 800..1000.
            x = Math.max(-900, Math.min(900, x));
            y = Math.max(-900, Math.min(900, y));
            Rect area = new Rect(x - 100, y - 100, x + 100, y + 100);
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        }
        // autoFocus runs even when the camera supports no focus areas, in which case the current
        // focus settings are used.
        mCamera.autoFocus(callback);
    }

    @Override
    public void cancelAutoFocus() {
        mCamera.cancelAutoFocus();
    }

    @Override
    public void stopPreview() {
        mCamera.stopPreview();
    }

    @Override
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mCamera.setPreviewCallback(callback);
    }

    @Override
    public void release() {
        mCamera.release();
    }
}
