/*
 * Draws the hour, minute and optional second hands of a fixed style, each rotated about the view
 * center, on top of what the base class draws. createPointer builds the style info for the last id
 * of the fourteenth style range when none is set yet, and decodes the pointer bitmaps. The seconds
 * hand is drawn only when the style supplies a second-pointer resource.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleMeizuOne extends BaseClockStyle {

    private boolean mNeedSecond = true;
    private Paint mPaint;

    public ClockStyleMeizuOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        // createPointer runs after the paint exists, and it decodes the bitmaps that draw uses.
        createPointer();
    }

    public ClockStyleMeizuOne(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleMeizuOne(Context context) {
        this(context, null);
    }

    @Override
    protected void createPointer() {
        if (null == mClockInfo) {
            // A fixed style id is used: the last entry of the fourteenth range, not the saved
            // preference.
            int styleId = ClockStyleData.EDGE_OF_EACH_STYLE[13] - 1;
            mClockInfo = ClockManager.getInstance().buildClockInfo(styleId);
        }

        mPointerHour = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerHour);
        mPointerMinute = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerMinute);
        // A value of -1 means the style has no seconds hand, so mNeedSecond is cleared and draw
        // skips that step.
        if (-1 != mClockInfo.mPointerSecond) {
            mPointerSecond = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerSecond);
            mOffsetSecond = mClockInfo.mOffsetSecond;
            mNeedSecond = true;
        } else {
            mNeedSecond = false;
        }

        mOffsetHour = mClockInfo.mOffsetHour;
        mOffsetMinute = mClockInfo.mOffsetMinute;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The hands are drawn after super.onDraw so they appear above the base drawing.
        draw(canvas, mWorker.nextRadian());
    }

    private void draw(Canvas canvas, ClockTool.Radian radian) {
        float scaleFactor = mXmlScaleSize * 0.465f
                * PlatformUtils.getCircleScale();

        // draw hour
        canvas.save();
        // The canvas is moved to the center, scaled, and rotated by −90 minus the hand angle.
        // save/restore keeps each hand's transform separate from the others.
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scaleFactor, scaleFactor);
        canvas.rotate(-90 - radian.hour);
        canvas.drawBitmap(mPointerHour, mOffsetHour.x, mOffsetHour.y, mPaint);

        canvas.restore();

        // draw minute
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scaleFactor, scaleFactor);
        canvas.rotate(-90 - radian.minute);
        canvas.drawBitmap(mPointerMinute, mOffsetMinute.x, mOffsetMinute.y, mPaint);
        canvas.restore();

        // This relies on createPointer having set mPointerSecond and mOffsetSecond whenever the
        // flag is true.
        if (mNeedSecond) {
            // draw second
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.scale(scaleFactor, scaleFactor);
            canvas.rotate(-90 - radian.second);
            canvas.drawBitmap(mPointerSecond, mOffsetSecond.x, mOffsetSecond.y, mPaint);
            canvas.restore();
        }
    }

}
