/*
 * Extends the ClockStyleTwo face with three small dials drawn from one pointer bitmap: day of
 * month on the upper left, month on the upper right, and weekday lower down at the center. The
 * dials are drawn before the parent's onDraw, so the parent's hands appear on top. onSizeChanged
 * sets the dial pivots from the view size, and createPointer chooses the small-pointer bitmap and
 * this style's offset table. Each dial's angle is INIT_DEGREE plus getDegree of the current value
 * over its range.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleMeizuTwo extends ClockStyleTwo {

    private TextPaint mWordPaint;
    private Paint mPaint;

    /**
     * The upper dials sit at 39.7% of the height. The left one is 32.8% in from the left edge and
     * the right one is 31.5% in from the right edge; for example, a 400-wide view gives x 131.2
     * and 274.
     */
    private static final float Y_PERCENTAGE_TOP = 0.397f;
    private static final float Y_PERCENTAGE_BOTTOM = 0.281f;
    private static final float X_PERCENTAGE_LEFT = 0.328f;
    private static final float X_PERCENTAGE_RIGHT = 0.315f;
    private static final float INIT_DEGREE = -180f;

    private float[] mSmallPointerX; // [0] left, [1] right
    private float mSmallPointerY;

    private PointF[] mSmallOffset;

    public ClockStyleMeizuTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mWordPaint = new TextPaint();
        mWordPaint.setAntiAlias(true);
        mWordPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // This runs after the paints exist; the override calls the parent's createPointer and then
        // adds the small dial bitmaps.
        createPointer();
    }

    public ClockStyleMeizuTwo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleMeizuTwo(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dials are drawn before super.onDraw so the main hands cover them.
        drawSmallPointer(canvas);
        super.onDraw(canvas);
    }

    private void drawSmallPointer(Canvas canvas) {
        float scaleFactor = mXmlScaleSize * 0.465f
                * PlatformUtils.getCircleScale();

        long timeStamp = System.currentTimeMillis();

        // Integer.valueOf parses the formatted text and throws NumberFormatException if that text
        // is not numeric.
        int day = Integer.valueOf(DateUtil.formatDayOfMonth(timeStamp, true));
        int month = Integer.valueOf(DateUtil.formatMonth(timeStamp, 3));
        int weekday = Integer.valueOf(DateUtil.formatWeekday(timeStamp, 3));

        // draw date
        canvas.save();
        canvas.translate(mSmallPointerX[0], mSmallPointerY);
        canvas.scale(scaleFactor, scaleFactor);
        // The day dial spreads the day of month over 31 steps, starting from −180 degrees.
        canvas.rotate(INIT_DEGREE + getDegree(day, 31f));

        canvas.drawBitmap(mSmallPointerOne, mSmallOffset[0].x, mSmallOffset[0].y, mPaint);
        canvas.restore();

        // draw month
        canvas.save();
        canvas.translate(mSmallPointerX[1], mSmallPointerY);
        canvas.scale(scaleFactor, scaleFactor);
        // The month dial spreads the month over 12 steps, starting from the same base angle.
        canvas.rotate(INIT_DEGREE + getDegree(month, 12f));

        canvas.drawBitmap(mSmallPointerOne, mSmallOffset[1].x, mSmallOffset[1].y, mPaint);
        canvas.restore();

        // draw dayinweek
        canvas.save();
        // The weekday dial pivots at the horizontal center and at 71.9% of the height.
        canvas.translate(mCenterX, mHeight * 0.719f);
        canvas.scale(scaleFactor, scaleFactor);
        // Subtracting 1 makes the weekday zero-based before it is spread over 7 steps.
        canvas.rotate(INIT_DEGREE + getDegree((weekday - 1), 7f));

        canvas.drawBitmap(mSmallPointerOne, mSmallOffset[2].x, mSmallOffset[2].y, mPaint);
        canvas.restore();
    }

    @Override
    protected void createPointer() {
        super.createPointer();

        // This overwrites the small-pointer id in the shared mClockInfo, and all three small
        // bitmaps are decoded from that one id.
        mClockInfo.mSmallPointerOne = ClockStyleData.mStyleMeizuTwoSmallPointer[0];
        mSmallPointerOne = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mSmallPointerOne);

        mSmallPointerTwo = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mSmallPointerOne);
        mSmallPointerThree = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mSmallPointerOne);

        // Index 0 is the day dial, index 1 the month dial and index 2 the weekday dial, following
        // the order in drawSmallPointer.
        mSmallOffset = ClockStyleData.mStyleMeizuTwoSmallPointerOffset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The right pivot is measured from the right edge, so it is width × (1 − 0.315). These
        // pivots stay null until the first size change.
        mSmallPointerX = new float[] { mWidth * X_PERCENTAGE_LEFT,
                mWidth * (1 - X_PERCENTAGE_RIGHT) };
        mSmallPointerY = mHeight * Y_PERCENTAGE_TOP;
    }

}
