/*
 * Paints a whole face in code: a dark filled disc, a ring stroked in the theme colour, then the
 * base class's hour and minute pointer bitmaps rotated about the centre. The constructor calls
 * createPointer, which first builds default clock info when none is set, so onDraw can read
 * mThemeColor. The pointer bitmaps and their offsets come from the base class.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

/**
 * Hour and minute pointers over a plain disc with a ring in the theme colour. The style has no
 * dial image and no second pointer in the tables, so it draws its own face.
 */
public class ClockStyleEight extends BaseClockStyle {

    private static final int COLOR_BG = 0xFF1A1A1A;
    private static final float RING_WIDTH_PERCENTAGE = 0.02f;

    private Paint mPaint;

    public ClockStyleEight(Context context) {
        this(context, null);
    }

    public ClockStyleEight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleEight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        // Runs here so mClockInfo exists before the first onDraw reads its theme colour.
        createPointer();
    }

    @Override
    protected void createPointer() {
        if (mClockInfo == null) {
            // Info set earlier is kept; otherwise it is built for the id just below
            // EDGE_OF_EACH_STYLE[7].
            mClockInfo = ClockManager.getInstance().buildClockInfo(ClockStyleData.EDGE_OF_EACH_STYLE[7] - 1);
        }
        super.createPointer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is 2% of the width; with a width of 300 and mCenterX of 150, it is 6 px wide,
        // stroked at radius 144, and covers 141 to 147, inside the disc's edge.
        float ringWidth = mWidth * RING_WIDTH_PERCENTAGE;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_BG);
        canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
        mPaint.setColor(mClockInfo.mThemeColor);
        canvas.drawCircle(mCenterX, mCenterY, mCenterX - ringWidth, mPaint);

        ClockTool.Radian r = mWorker.nextRadian();
        drawPointer(canvas, mPointerHour, mOffsetHour, r.hour);
        drawPointer(canvas, mPointerMinute, mOffsetMinute, r.minute);
    }

    private void drawPointer(Canvas canvas, Bitmap pointer, PointF offset, float radian) {
        // The same scale as the custom face: 0.465 times the XML and platform circle scales.
        float scale = mXmlScaleSize * 0.465f * PlatformUtils.getCircleScale();
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scale, scale);
        canvas.rotate(-90 - radian);
        // The offset places the bitmap relative to the centre before the rotation applies.
        canvas.drawBitmap(pointer, offset.x, offset.y, mPaint);
        canvas.restore();
    }
}
