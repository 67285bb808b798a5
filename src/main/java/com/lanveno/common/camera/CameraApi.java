package com.lanveno.common.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;

/**
 * A camera opened for preview and capture: startPreview hands back the CaptureCallback through
 * which pictures are taken.
 */
public interface CameraApi {

    /** Takes a picture with the options given. */
    interface CaptureCallback {
        void onCapture(CaptureOptions options);
    }

    /** Receives the JPEG bytes of a picture. */
    interface PictureListener {
        void onPictureTaken(byte[] data, CaptureCallback captureCallback);
    }

    /** What to do on a capture: the picture listener, and whether the preview restarts after it. */
    class CaptureOptions {
        boolean restartPreview;
        PictureListener pictureListener;

        public static CaptureOptions create() {
            return new CaptureOptions();
        }

        public CaptureOptions setRestartPreview(boolean restart) {
            restartPreview = restart;
            return this;
        }

        public CaptureOptions setPictureCallback(PictureListener listener) {
            pictureListener = listener;
            return this;
        }
    }

    Camera getCamera();

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters parameters);

    void setDisplayOrientation(int degrees);

    CaptureCallback startPreview(SurfaceTexture texture);

    void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback callback);

    void cancelAutoFocus();

    void stopPreview();

    void setPreviewCallback(Camera.PreviewCallback callback);

    void release();
}
