/*
 * Decodes the picture from the intent's data on a plain background thread, downsampled so its
 * longer side is at most 1024, then on the main thread gives it to a CropView and, if the cover is
 * closed, opens the cover page. The static instance and the loading and cropping flags let that
 * page reach the activity and see its state. A save copies the view's pan and zoom matrix, renders
 * and writes on another thread, and posts the result and finish back through the main handler. The
 * callback hears the start and end of loading and of cropping.
 */
package com.lanveno.common.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.page.CropImagePage;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture inside the cover's circle. Started with the picture's uri and the extras
 * output (Uri), outputFormat, outputX and outputY; it loads and scales the picture, which the
 * cover's CropImagePage shows while the cover is closed. The page reports each pan and zoom
 * through updateView, and its save button calls startCropImage, which writes what the circle
 * shows as an outputX by outputY image to output and finishes with RESULT_OK.
 */
public class CropActivity extends Activity {
    private static final String TAG = "CropActivity";
    private static final int MAX_SIDE = 1024;

    /** Steps of loading and cropping, for the page on the cover. */
    public interface Callback {
        void startLoadBitmap();

        void finishLoadBitmap();

        void startCropBitmap();

        void finishCropBitmap();
    }

    /**
     * Static, so the cover page can reach the running activity; onDestroy clears it only while it
     * still points at this instance, so a newer activity is not cleared by an older one's destroy.
     */
    private static CropActivity sInstance;
    /**
     * Set when loading or cropping starts and cleared in the completion posted to the main thread.
     */
    private static boolean sLoading;
    private static boolean sCropping;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CropView mCropView;
    private Callback mCallback;
    private Bitmap mBitmap;
    private final RectF mScaledImageBounds = new RectF();
    private final RectF mScaledCropBounds = new RectF();
    private Uri mOutput;
    private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;
    private int mOutputX;
    private int mOutputY;

    public static CropActivity getInstance() {
        return sInstance;
    }

    public static boolean isLoading() {
        return sLoading;
    }

    public static boolean isCropping() {
        return sCropping;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mCropView = new CropView(this);
        setContentView(mCropView);
        Intent intent = getIntent();
        mOutput = intent.getParcelableExtra("output");
        if ("jpeg".equalsIgnoreCase(intent.getStringExtra("outputFormat"))) {
            mFormat = Bitmap.CompressFormat.JPEG;
        }
        // Without extras the output size defaults to the cover circle's width and size.
        mOutputX = intent.getIntExtra("outputX", ScreenLayout.getInstance().getCircleWidth());
        mOutputY = intent.getIntExtra("outputY", ScreenLayout.getInstance().getCircleSize());
        loadBitmap(intent.getData());
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Passed as the rotation to the crop geometry, so the picture is shown and cropped unrotated.
     */
    public int getRotation() {
        return 0;
    }

    public RectF getScaledImageBounds() {
        return mScaledImageBounds;
    }

    public RectF getScaledCropBounds() {
        return mScaledCropBounds;
    }

    /** The pan and zoom that the cover page has applied so far. */
    public Matrix getTransformDstMatrix() {
        return mCropView.getTransformDstMatrix();
    }

    public void updateView(Matrix transformMatrix, Matrix transformDstMatrix) {
        mCropView.updateView(transformMatrix, transformDstMatrix);
    }

    private void loadBitmap(final Uri uri) {
        sLoading = true;
        if (mCallback != null) {
            mCallback.startLoadBitmap();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                // All field and view updates happen on the main thread; a null bitmap (no uri, an
                // unreadable stream or a failed decode) finishes the activity without setting a
                // result.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sLoading = false;
                        if (bitmap == null) {
                            finish();
                            return;
                        }
                        mBitmap = bitmap;
                        // Image and crop bounds both start as the whole bitmap in its own pixel
                        // coordinates.
                        mScaledImageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        mScaledCropBounds.set(mScaledImageBounds);
                        mCropView.initialize(bitmap, mScaledCropBounds, mScaledImageBounds, 0);
                        if (mCallback != null) {
                            mCallback.finishLoadBitmap();
                        }
                        // The page is opened only if the cover is closed when loading ends.
                        if (CoverDetector.getInstance().isCovered()) {
                            PageManager.getInstance().openPage(CropImagePage.class);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions, allocating no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample until the longer side fits: for 4000 by 3000, 4000/1 and 4000/2
            // are over 1024 but 4000/4 = 1000 is not, so the picture is decoded at about 1000 by
            // 750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds, and the stream is reopened because the
            // first pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LogUtils.error2(TAG, "cannot load " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Crops what the cover's circle shows: the picture scaled to cover the circle at the screen's
     * centre, moved by the page's pan and zoom.
     */
    public void startCropImage() {
        // Ignores a save before the picture has loaded or while another save is running.
        if (mBitmap == null || sCropping) {
            return;
        }
        sCropping = true;
        if (mCallback != null) {
            mCallback.startCropBitmap();
        }
        // Copied on the main thread, so pan and zoom after the tap do not change the crop being
        // rendered.
        final Matrix transform = new Matrix(getTransformDstMatrix());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = writeCrop(transform);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sCropping = false;
                        // The output uri is returned as data even when writing failed, with
                        // RESULT_CANCELED.
                        setResult(saved ? RESULT_OK : RESULT_CANCELED, new Intent().setData(mOutput));
                        if (mCallback != null) {
                            mCallback.finishCropBitmap();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private boolean writeCrop(Matrix transform) {
        float width = DensityUtil.getScreenWidth(this);
        float height = DensityUtil.getScreenHeight(this);
        float circleWidth = ScreenLayout.getInstance().getCircleWidth();
        float circleHeight = ScreenLayout.getInstance().getCircleSize();
        // The circle's bounding box centred on the screen: on a 1080 by 1920 screen with a 600 by
        // 600 circle it spans 240 to 840 by 660 to 1260.
        RectF crop = new RectF((width - circleWidth) / 2, (height - circleHeight) / 2,
                (width + circleWidth) / 2, (height + circleHeight) / 2);
        Matrix display = new Matrix();
        // Nothing is written without an output uri or when the image or crop rect is empty.
        if (mOutput == null || !CropDrawingUtils.setImageToScreenMatrixExt(display, mScaledImageBounds,
                new RectF(0, 0, width, height), getRotation(), crop)) {
            return false;
        }
        // The order matters: the base matrix maps bitmap pixels to the screen, the page's
        // transform moves them as the user saw them, then the crop's top-left goes to the origin
        // and crop pixels are scaled to output pixels, so a 600-wide crop with outputX 300 is
        // halved.
        display.postConcat(transform);
        display.postTranslate(-crop.left, -crop.top);
        display.postScale(mOutputX / crop.width(), mOutputY / crop.height());
        Bitmap out = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Only what falls inside the crop lands on the output; any output pixel the picture does
        // not cover stays transparent.
        new Canvas(out).drawBitmap(mBitmap, display, paint);
        try (OutputStream o = getContentResolver().openOutputStream(mOutput)) {
            // Bitmap.compress ignores the quality value for PNG, which is lossless.
            return out.compress(mFormat, 100, o);
        } catch (Exception e) {
            LogUtils.error2(TAG, "cannot write " + mOutput + ": " + e);
            return false;
        } finally {
            // The temporary output bitmap is recycled whether or not writing succeeded.
            out.recycle();
        }
    }
}
