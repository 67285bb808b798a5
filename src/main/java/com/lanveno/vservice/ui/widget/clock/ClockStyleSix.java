/*
 * Draws a digital-style clock face: a black disc filling the view, the hour and minute as text
 * around a centred colon, the date and weekday beneath them, and a rotating second-hand bitmap on
 * top. Text sizes are fractions of the view width set in onSizeChanged, so they stay zero until
 * the view has been sized. Each onDraw reads the current time once for the text and asks mWorker
 * for the hand angle. It then paints background, text and hand in that order, so the hand lies
 * above the text.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleSix extends BaseClockStyle {

    /**
     * Fractions of the view width; a 400 px wide view gets 66 px time text, 28 px date text and 24
     * px weekday text.
     */
    private static final float TEXTSIZE_TIME_PERCENTAGE = 0.165f;
    private static final float TEXTSIZE_DATE_PERCENTAGE = 0.07f;
    private static final float TEXTSIZE_DAYINWEEK_PERCENTAGE = 0.06f;

    private static final float SCALE_SIZE = 1f;

    private float TEXTSIZE_TIME;
    private float TEXTSIZE_DATE;
    private float TEXTSIZE_DAYINWEEK;

    /* params for draw word */
    private TextPaint mWordPaint;
    private Paint mPaint;

    private String mDate;
    private String mTime;
    private String mDayInWeek;

    public ClockStyleSix(final Context context) {
        this(context, null);
    }

    public ClockStyleSix(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleSix(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initParams();
    }

    /**
     * mPaint starts black and is shared by the background disc and the second-hand bitmap.
     */
    private void initParams() {
        createPointer();
        mWordPaint = new TextPaint();
        mWordPaint.setAntiAlias(true);
        mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mWordPaint.setTypeface(Typeface.MONOSPACE);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(Color.BLACK);// set initialize color.
    }

    @Override
    protected void createPointer() {
        // A default ClockInfo is built only when none was assigned, from the entry just before
        // this style's start in EDGE_OF_EACH_STYLE; the second-hand bitmap and offset are reloaded
        // from whichever info is present.
        if (mClockInfo == null) {
            final int start = ClockStyleData.EDGE_OF_EACH_STYLE[5];
            final int index = start - 1;
            mClockInfo = ClockManager.getInstance().buildClockInfo(index);
        }
        mPointerSecond = BitmapUtil.loadBitmap(mContext.getResources(),
                mClockInfo.mPointerSecond);
        mOffsetSecond = mClockInfo.mOffsetSecond;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final long cur = System.currentTimeMillis();
        final ClockTool.Radian rr = mWorker.nextRadian();
        drawBackground(canvas);
        drawWord(canvas, cur);
        drawPointer(canvas, rr);
    }

    private void drawBackground(final Canvas canvas) {
        // Using mCenterX as the radius makes the disc reach the left and right edges when the
        // centre is at half the width.
        canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
    }

    private void drawWord(final Canvas canvas, final long time) {
        mWordPaint.setTextSize(TEXTSIZE_TIME);
        mWordPaint.setFakeBoldText(true);
        mWordPaint.setColor(0xffe5e5e5);
        // The colon is centred on mCenterX and the hour is laid out leftwards from it: with
        // mCenterX 200 and a 20 px colon, the colon starts at 190 and an 80 px hour string starts
        // at 110.
        final float colonWidth = mWordPaint.measureText(":");
        float start = mCenterX - colonWidth / 2;
        canvas.drawText(":", start, mCenterY, mWordPaint);
        mTime = DateUtil.formatHour(time, false);
        float width = mWordPaint.measureText(mTime);
        start = start - width;
        // start now holds the hour's left edge, which the date and weekday positions are measured
        // from.
        canvas.drawText(mTime, start, mHeight / 2f, mWordPaint);

        mTime = DateUtil.formatMinute(time);
        mWordPaint.setFakeBoldText(false);
        mWordPaint.setColor(0xffa3e82d);
        // The minute begins at the colon's right edge, 210 in the example above.
        canvas.drawText(mTime, mCenterX + colonWidth / 2, mHeight / 2f, mWordPaint);
        final float totalWidth = width + colonWidth + mWordPaint.measureText(mTime);

        mWordPaint.setColor(0xff4d4d4d);
        mWordPaint.setFakeBoldText(false);
        // date
        mDate = DateUtil.formatMonthDay(time, 1);
        mWordPaint.setTextSize(TEXTSIZE_DATE);
        width = mWordPaint.measureText(mDate);
        // The date is inset from the hour's left edge by two thirteenths of its own width.
        canvas.drawText(mDate, start + width / 13 * 2, mHeight / 13f * 7.9f,
                mWordPaint);

        // day in week
        if (isEnglishLanguage()) {
            mDayInWeek = DateUtil.formatWeekday(time, 1);// english
        } else {
            mDayInWeek = DateUtil.formatWeekday(time, 2);
        }
        mWordPaint.setTextSize(TEXTSIZE_DAYINWEEK);
        width = mWordPaint.measureText(mDayInWeek);
        // totalWidth + start is the minute's right edge; starting fourteen thirteenths of the
        // weekday width before it makes the weekday end one thirteenth of its width short of that
        // edge.
        canvas.drawText(mDayInWeek, totalWidth + start - width / 13 * 14, mHeight / 13f * 7.8f,
                mWordPaint);
    }

    private void drawPointer(final Canvas canvas, final ClockTool.Radian rr) {
        final float scale = mXmlScaleSize * SCALE_SIZE * PlatformUtils.getCircleScale();
        // rotate around the view center
        canvas.save();
        canvas.translate(mWidth / 2.f, mHeight / 2.f);
        canvas.scale(scale, scale);
        // rr.second falls as seconds pass, so negating it turns the canvas clockwise: second 0
        // gives -180 degrees, second 15 gives -90.
        canvas.rotate(-90.f - rr.second);
        canvas.drawBitmap(mPointerSecond, mOffsetSecond.x, mOffsetSecond.y, mPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        TEXTSIZE_TIME = w * TEXTSIZE_TIME_PERCENTAGE;
        TEXTSIZE_DATE = w * TEXTSIZE_DATE_PERCENTAGE;
        TEXTSIZE_DAYINWEEK = w * TEXTSIZE_DAYINWEEK_PERCENTAGE;
    }
}
