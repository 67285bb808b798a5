/*
 * Adds a day-of-month label and two small dials to the hand-drawn clock, one turned by the month
 * and one by the weekday. Both are painted before ClockStyleTwo draws the main hands, so the hands
 * stay on top. mClockIndex, chosen from the style id, picks one of two layouts: the dial heights,
 * the date x position, the small-pointer bitmap and offset, and the text colour. Positions and
 * text size are set in onSizeChanged, so drawing relies on it having run first.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleThree extends ClockStyleTwo {

    private static final float TEXTSIZE_DATE_PERCENTAGE = 0.05f;
    /**
     * Each first-dial fraction pairs with a second-dial fraction summing to one (0.3136 with
     * 0.6864, 0.2805 with 0.7195), so the two small dials mirror each other about the vertical
     * middle.
     */
    private static final float Y_PERCENTAGE_ONE = 0.3136f;
    private static final float Y_PERCENTAGE_TWO = 0.2805f;
    private static final float X_DATE_PERCENTAGE_ONE = 0.245f;
    private static final float X_DATE_PERCENTAGE_TWO = 0.250f;

    private static final float INIT_DEGREE = -180;

    // small pointer y location
    private float mSmallPointerY[][];

    // date x location
    private float mDateX[];

    /**
     * Holds -1 only until createPointer first runs and sets it to 0 or 1.
     */
    private int mClockIndex = -1;

    private TextPaint mWordPaint;
    private Paint mPaint;
    private float TEXTSIZE_DATE;

    private String mDate;

    public ClockStyleThree(Context context) {
        this(context, null);
    }

    public ClockStyleThree(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleThree(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mWordPaint = new TextPaint();
        mWordPaint.setAntiAlias(true);
        mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // The superclass constructor already ran this override while mWordPaint was null, so the
        // colour step was skipped then; this second call applies it.
        createPointer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWord(canvas);
        drawSmallPointer(canvas);
        super.onDraw(canvas);
    }

    private void drawSmallPointer(Canvas canvas) {
        final float scale = mXmlScaleSize * 0.465f
                * PlatformUtils.getCircleScale();

        long curTime = System.currentTimeMillis();
        // Month and weekday come back as strings in format 3 and are parsed to ints; a non-numeric
        // string makes Integer.valueOf throw.
        int month = Integer.valueOf(DateUtil.formatMonth(curTime, 3));
        int dayOfWeek = Integer.valueOf(DateUtil.formatWeekday(curTime, 3));
        // The weekday is lowered by one before being spread over 7 slots, while the month goes in
        // unchanged over 12.
        dayOfWeek -= 1;

        // draw small pointer one
        canvas.save();
        canvas.translate(mCenterX, mSmallPointerY[mClockIndex][0]);
        canvas.scale(scale, scale);
        // Both dials reuse mSmallPointerOne and its offset; only the centre y and the angle
        // differ.
        canvas.rotate(INIT_DEGREE + getDegree(month, 12));
        canvas.drawBitmap(mSmallPointerOne, mOffsetSmallOne.x,
                mOffsetSmallOne.y, mPaint);
        canvas.restore();
        
        // draw small pointer two
        canvas.save();
        canvas.translate(mCenterX, mSmallPointerY[mClockIndex][1]);
        canvas.scale(scale, scale);
        canvas.rotate(INIT_DEGREE + getDegree(dayOfWeek, 7));
        canvas.drawBitmap(mSmallPointerOne, mOffsetSmallOne.x,
                mOffsetSmallOne.y, mPaint);
        canvas.restore();
    }

    @Override
    protected void createPointer() {
        super.createPointer();
        int start = ClockStyleData.EDGE_OF_EACH_STYLE[1];
        // Any style id other than the two following EDGE_OF_EACH_STYLE[1] falls back to layout 0.
        mClockIndex = 0;
        if (mClockInfo.mStyleId == start + 0) {
            mClockIndex = 0;
        } else if (mClockInfo.mStyleId == start + 1) {
            mClockIndex = 1;
        }

        mClockInfo.mSmallPointerOne = ClockStyleData.mStyleThreeSmallPointer[mClockIndex];
        mSmallPointerOne = BitmapUtil.loadBitmap(mContext.getResources(),
                mClockInfo.mSmallPointerOne);
        mOffsetSmallOne = ClockStyleData.mStyleThreeSmallPointerOffset[mClockIndex];

        // init color
        if (mWordPaint != null) {
            if (mClockIndex == 0) {
                mWordPaint.setColor(0xffffffff); // 白色
            } else if (1 == mClockIndex) {
                mWordPaint.setColor(0xffb2b2b2); // 灰色
                mWordPaint.setFakeBoldText(true); // 加粗
                // typeface
                mWordPaint.setTypeface(Typeface.MONOSPACE);
            }
        }
    }

    private void drawWord(Canvas canvas) {
        // date
        mDate = DateUtil.formatDayOfMonth(System.currentTimeMillis(), true);
        mWordPaint.setTextSize(TEXTSIZE_DATE);
        float x = mDateX[mClockIndex];
        // Centres the date on mDateX and drops the baseline below the centre line by 40% of
        // getTextHeight.
        float y = mCenterY + getTextHeight(mWordPaint) * 0.4f;
        canvas.drawText(mDate, x - mWordPaint.measureText(mDate) / 2, y, mWordPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        TEXTSIZE_DATE = w * TEXTSIZE_DATE_PERCENTAGE;
        // For a 400 px tall view, layout 0 places the dials at about 125.4 and 274.6 px, and
        // layout 1 at 112.2 and 287.8 px.
        mSmallPointerY = new float[][] {
                { mHeight * Y_PERCENTAGE_ONE, mHeight * 0.6864f },
                { mHeight * Y_PERCENTAGE_TWO, mHeight * 0.7195f } };
        mDateX = new float[] { mWidth * X_DATE_PERCENTAGE_ONE,
                mWidth * X_DATE_PERCENTAGE_TWO };
    }
}
