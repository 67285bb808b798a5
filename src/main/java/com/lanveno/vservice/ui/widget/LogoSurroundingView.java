/*
 * Draws a ring of short radial ticks, one per frame, into an off-screen bitmap that keeps the
 * earlier ticks, then tells a listener once the circle is done. onSizeChanged creates the bitmap
 * and sizes the ring. Each onDraw adds one tick 6 degrees further clockwise, starting at the top,
 * and posts an invalidate 10 ms later. restartAnim wipes the bitmap and starts again, and destroy
 * releases the bitmap and the handler.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lanveno.vservice.meizu.R;

public class LogoSurroundingView extends View {
    private static final int COLOR = -5971458;
    private static final int DEGREE = 6;
    /**
     * Milliseconds between frames, so 60 ticks take a little over 0.6 s plus drawing time.
     */
    private static final int DELAY = 10;
    private static final int INIT_DEGREE = -90;
    /**
     * Tick length as a share of the width: a 400 px view gives 12 px ticks reaching from radius
     * 188 to 200.
     */
    private static final float LENGTH_PERCENTAGE = 0.03f;
    /**
     * Keeps every tick drawn so far, so each frame only needs to add one.
     */
    private Bitmap mCacheBitmap;
    private Canvas mCacheCanvas;
    private int mCenterX;
    private int mCenterY;
    /**
     * Index of the tick being drawn; it stops at 59.
     */
    private int mCount;
    private Handler mHandler;
    private int mHeight;
    private float mLength;
    public OnAnimFinishListener mListener;
    private Paint mPaint;
    private Runnable mUpdateRunnable;
    private int mWidth;

    public interface OnAnimFinishListener {
        void onAnimFinish();
    }

    public LogoSurroundingView(Context context) {
        this(context, null);
    }

    public LogoSurroundingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoSurroundingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupParams();
    }

    private void setupParams() {
        this.mCount = 0;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        // This call replaces all earlier flags.
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(COLOR);
        this.mPaint.setStrokeWidth(2.0f);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mHandler = new Handler();
        // Each invalidate leads to the next onDraw, which draws a tick and posts this again.
        this.mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                LogoSurroundingView.this.invalidate();
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.mCacheCanvas.save();
        this.mCacheCanvas.translate(this.mCenterX, this.mCenterY);
        // 6 and -90 are the values of DEGREE and INIT_DEGREE. Count 0 points straight up, and
        // count 15 points right at 0 degrees.
        this.mCacheCanvas.rotate((this.mCount * 6) - 90);
        // After the translate to the centre, the line runs along the rotated x axis from the
        // ring's outer radius, half the width, inward by mLength.
        this.mCacheCanvas.drawLine(this.mCenterX - this.mLength, 0.0f, this.mCenterX, 0.0f, this.mPaint);
        this.mCacheCanvas.restore();
        canvas.drawBitmap(this.mCacheBitmap, 0.0f, 0.0f, this.mPaint);
        // The count stops at 59 (354 degrees), giving 60 ticks. After that no frame is posted and
        // the listener is called, and it is called again on each later redraw because the count
        // stays at 59.
        if ((this.mCount + 1) * 6 < 360) {
            this.mCount++;
            this.mHandler.postDelayed(this.mUpdateRunnable, 10L);
        } else if (this.mListener != null) {
            this.mListener.onAnimFinish();
        }
    }

    public void restartAnim() {
        // Does nothing until onSizeChanged has created the cache canvas.
        if (this.mPaint != null && this.mCacheCanvas != null) {
            this.mCount = 0;
            // Filling with the theme color erases the ticks drawn so far.
            this.mCacheCanvas.drawColor(getResources().getColor(R.color.app_theme));
            invalidate();
        }
    }

    public void setOnAnimFinishListener(OnAnimFinishListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        this.mWidth = w;
        this.mHeight = h;
        this.mCenterX = this.mWidth / 2;
        this.mCenterY = this.mHeight / 2;
        this.mLength = this.mWidth * LENGTH_PERCENTAGE;
        this.mCacheCanvas = new Canvas();
        // A new size creates a fresh, empty bitmap, so any ticks already drawn are dropped.
        this.mCacheBitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
        this.mCacheCanvas.setBitmap(this.mCacheBitmap);
    }

    public void destroy() {
        if (this.mCacheCanvas != null) {
            this.mCacheCanvas = null;
        }
        if (this.mCacheBitmap != null) {
            this.mCacheBitmap.recycle();
            this.mCacheBitmap = null;
        }
        if (this.mHandler != null) {
            if (this.mUpdateRunnable != null) {
                this.mHandler.removeCallbacks(this.mUpdateRunnable);
                this.mUpdateRunnable = null;
            }
            this.mHandler = null;
        }
    }
}
