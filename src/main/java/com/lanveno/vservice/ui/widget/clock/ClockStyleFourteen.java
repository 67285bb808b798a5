/*
 * Extends the ClockStyleTwo face with a black disc, a background image cached at view size, and a
 * small seconds hand whose pivot sits below the center. All of these are drawn before the parent's
 * onDraw, so the parent's drawing lands on top. The background is decoded on the first draw and
 * released in recyclePointer, so the next draw after a recycle decodes it again.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleFourteen extends ClockStyleTwo {

    private Paint mPaint;
    private Bitmap mBmpBackground;
    /**
     * The seconds pivot sits at this fraction of the height; for example, a height of 400 gives
     * 299.6.
     */
    private static final float Y_PERCENTAGE_SECOND = 0.749f;
    private float mYSecond;

    public ClockStyleFourteen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupParams();
    }

    public ClockStyleFourteen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleFourteen(Context context) {
        this(context, null);
    }

    private void setupParams() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // The offset is given in dp and converted to pixels for the current screen density.
        mOffsetSmallOne = new PointF(-DensityUtil.dipToPx(mContext, 14.5f),
                -DensityUtil.dipToPx(mContext, 30f));
    }

    @Override
    protected void createPointer() {
        super.createPointer();

        // The seconds offset is taken from the shared table at the last index of the eleventh
        // style range.
        mOffsetSecond = ClockStyleData.mOffsetSeconds[ClockStyleData.EDGE_OF_EACH_STYLE[10] - 1];
        mSmallPointerOne = BitmapUtil.decodeBitmap(mContext.getResources(), R.drawable.style27_pointer_second);
    }

    @Override
    protected void recyclePointer() {
        super.recyclePointer();

        if (null != mBmpBackground) {
            mBmpBackground.recycle();
            mBmpBackground = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both are drawn before super.onDraw so that the parent's content covers them.
        drawBackground(canvas);
        drawSmallPointer(canvas);

        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {

        // The background is decoded and scaled only once, on the first draw, when mWidth and
        // mHeight are already known.
        if (null == mBmpBackground) {
            Bitmap originBitmap = BitmapUtil.decodeBitmap(getResources(), R.drawable.style27_clock_bgr);
            mBmpBackground = BitmapUtil.scaleBitmap(originBitmap, mWidth, mHeight, true);
        }

        mPaint.setColor(Color.BLACK);
        // The black disc has a radius of mCenterX, so it fills the circle behind the background.
        canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);

        // The background is centered on the view whatever size the scaling produced.
        float startX = mCenterX - mBmpBackground.getWidth() / 2;
        float startY = mCenterY - mBmpBackground.getHeight() / 2;

        canvas.drawBitmap(mBmpBackground, startX, startY, mPaint);
    }

    private void drawSmallPointer(Canvas canvas) {
        float scaleFactor = mXmlScaleSize * 0.465f
                * PlatformUtils.getCircleScale();

        ClockTool.Radian radian = mWorker.nextRadian();

        float temp = mCenterX;

        // draw second
        canvas.save();
        // The seconds hand pivots at the horizontal center and at mYSecond, which onSizeChanged
        // sets.
        canvas.translate(temp, mYSecond);
        canvas.scale(scaleFactor, scaleFactor);
        canvas.rotate(-90 - radian.second);

        canvas.drawBitmap(mSmallPointerOne, mOffsetSecond.x, mOffsetSecond.y, mPaint);
        canvas.restore();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The pivot is recomputed after the parent has updated mHeight.
        mYSecond = mHeight * Y_PERCENTAGE_SECOND;
    }

}
