/*
 * Draws a clock face that pairs digital text with analog hands: the hour, minute, weekday and date
 * are drawn as text around the center, and the hour and minute pointer bitmaps are then rotated on
 * top. Construction resolves the style info, picks one of two color sets and decodes the pointer
 * bitmaps, while onSizeChanged derives every text size from the view width. The text steps share
 * state: drawHour stores mTextWidth and drawMinute stores mTextHeight, and the weekday and date
 * placement reads both. Because of this, the order of calls in onDraw must be kept.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;

public class ClockStyleFour extends BaseClockStyle {

    /**
     * Fractions of the view width that become pixel text sizes in onSizeChanged; for example, a
     * width of 400 gives an hour size of 64, a minute size of 60, a date size of 20 and a weekday
     * size of 17.6.
     */
    private static final float TEXTSIZE_HOUR_PERCENTAGE = 0.16f;
    private static final float TEXTSIZE_MINUTE_PERCENTAGE = 0.15f;
    private static final float TEXTSIZE_DATE_PERCENTAGE = 0.05f;
    private static final float TEXTSIZE_DAYINWEEK_PERCENTAGE = 0.044f;

    /**
     * These are the last two ids of the fourth style range, and they are the only ids that set
     * colors in createPointer. For any other id the three colors stay 0, which Android reads as
     * fully transparent.
     */
    private static final int STYLEID_LIGHT = ClockStyleData.EDGE_OF_EACH_STYLE[3] - 2;
    private static final int STYLEID_DARK = ClockStyleData.EDGE_OF_EACH_STYLE[3] - 1;

    private Paint mPointerPaint;
    private TextPaint mWordPaint;

    /**
     * These are pixel sizes that only onSizeChanged assigns, so they stay 0 until the view has
     * been measured.
     */
    private float TEXTSIZE_HOUR;
    private float TEXTSIZE_MINUTE;
    private float TEXTSIZE_DATE;
    private float TEXTSIZE_DAYINWEEK;

    private int mHourColor;
    private int mMinuteColor;
    private int mDateColor;
    /**
     * Each frame writes these: drawMinute sets the height and drawHour sets the width.
     * drawDayInWeek and drawDate then read them to place their text relative to the hour and
     * minute text.
     */
    private float mTextHeight;
    private float mTextWidth;

    public ClockStyleFour(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // createPointer runs before the paints are created, which works because it touches neither
        // paint.
        createPointer();
        initParams();
    }

    public ClockStyleFour(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockStyleFour(Context context) {
        this(context, null);
    }

    private void initParams() {
        mPointerPaint = new Paint();
        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setFilterBitmap(true);

        mWordPaint = new TextPaint();
        mWordPaint.setAntiAlias(true);
        // setFlags replaces the whole flag set, so anti-aliasing is the only flag left after this
        // call.
        mWordPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void createPointer() {
        // The style info is built from the saved preference only if nothing has already assigned
        // it.
        if (null == mClockInfo) {
            int styleId = Preferences.getClockStyleId();
            mClockInfo = ClockManager.getInstance().buildClockInfo(styleId);
        }

        if (STYLEID_LIGHT == mClockInfo.mStyleId) {
            mDateColor = getResources().getColor(R.color.clock_third_style_first_date_color);
            mHourColor = getResources().getColor(R.color.clock_third_style_first_hour_color);
            mMinuteColor = getResources().getColor(R.color.clock_third_style_first_minute_color);
        } else if (STYLEID_DARK == mClockInfo.mStyleId) {
            mDateColor = getResources().getColor(R.color.clock_third_style_second_date_color);
            mHourColor = getResources().getColor(R.color.clock_third_style_second_hour_color);
            mMinuteColor = getResources().getColor(R.color.clock_third_style_second_minute_color);
        }

        // mClockInfo holds resource ids for the pointers, and these calls decode them into the
        // bitmaps that drawPointer uses.
        mPointerHour = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerHour);
        mPointerMinute = BitmapUtil.decodeBitmap(mContext.getResources(), mClockInfo.mPointerMinute);

        mOffsetHour = mClockInfo.mOffsetHour;
        mOffsetMinute = mClockInfo.mOffsetMinute;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long timeStamp = System.currentTimeMillis();

        // Keep this order: drawHour and drawMinute set the shared width and height before they are
        // read, and drawDate reuses the color that drawDayInWeek leaves on the paint.
        drawHour(canvas, timeStamp);
        drawMinute(canvas, timeStamp);
        drawDayInWeek(canvas, timeStamp);
        drawDate(canvas, timeStamp);

        // The hands are drawn last so they appear above the text, using the angles that mWorker
        // supplies for this frame.
        drawPointer(canvas, mWorker.nextRadian());
    }

    private void drawHour(Canvas canvas, long timeStamp) {
        mWordPaint.setTextSize(TEXTSIZE_HOUR);
        mWordPaint.setColor(mHourColor);
        mWordPaint.setFakeBoldText(false);
        String hourStr = DateUtil.formatHour(timeStamp, false);
        mTextWidth = mWordPaint.measureText(hourStr);

        // The hour text ends at the horizontal center with its baseline on the vertical center;
        // for example, with a width of 400 and a text width of 70 it starts at x = 130.
        canvas.drawText(hourStr, (mWidth / 2) - mTextWidth, mHeight / 2, mWordPaint);
    }

    private void drawMinute(Canvas canvas, long timeStamp) {
        mWordPaint.setTextSize(TEXTSIZE_MINUTE);
        mWordPaint.setColor(mMinuteColor);
        String minuteStr = DateUtil.formatMinute(timeStamp);
        // The minute baseline sits 0.86 of the minute text height below the center, and the text
        // starts at the center. This places the minutes to the lower right while the hour sits to
        // the upper left.
        mTextHeight = getTextHeight(mWordPaint) * 0.86f;
        float minY = mHeight / 2 + mTextHeight;

        canvas.drawText(minuteStr, (mWidth / 2), minY, mWordPaint);
    }

    private void drawDayInWeek(Canvas canvas, long timeStamp) {
        mWordPaint.setTextSize(TEXTSIZE_DAYINWEEK);
        mWordPaint.setColor(mDateColor);
        String dayInWeek = null;
        if (isEnglishLanguage()) {
            dayInWeek = DateUtil.formatWeekday(timeStamp, 1);
        } else {
            dayInWeek = DateUtil.formatWeekday(timeStamp, 2);
        }

        float dayInWeekWidth = mWordPaint.measureText(dayInWeek);
        float dayInWeekHeight = getTextHeight(mWordPaint);

        // The weekday is centered under the hour text, whose midpoint is at width/2 −
        // mTextWidth/2. Its baseline is half the minute height plus 0.8 of the weekday height
        // below the center.
        float posaY = mHeight / 2 + mTextHeight / 2 + dayInWeekHeight * 0.8f;
        float posaX = (mWidth / 2 - mTextWidth / 2 - dayInWeekWidth / 2);

        canvas.drawText(dayInWeek, posaX, posaY, mWordPaint);
    }

    private void drawDate(Canvas canvas, long timeStamp) {
        mWordPaint.setTextSize(TEXTSIZE_DATE);
        // No color is set here, so the date inherits mDateColor from drawDayInWeek.
        String date = DateUtil.formatMonthDay(timeStamp, 1);
        float dateWidth = mWordPaint.measureText(date);
        float dateHeight = getTextHeight(mWordPaint);

        float relativeY = mHeight / 2 - mTextHeight / 2 + dateHeight * 0.5f;
        // The date is centered at width/2 + mTextWidth/2, which mirrors the hour text's midpoint
        // to the right. Its baseline is half the minute height above the center, lowered by half
        // the date height.
        float relativeX = (mWidth / 2 + mTextWidth / 2 - dateWidth / 2);

        canvas.drawText(date, relativeX, relativeY, mWordPaint);
    }

    private void drawPointer(Canvas canvas, ClockTool.Radian radian) {
        // Pointer bitmaps are scaled by the layout scale times 0.465 times the platform circle
        // scale.
        float scaleFactor = mXmlScaleSize * 0.465f
                * PlatformUtils.getCircleScale();

        // draw hour
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.scale(scaleFactor, scaleFactor);
        // The canvas is moved to the center, scaled, and rotated by −90 minus the hand angle, so
        // the bitmap offset is measured from the pivot. Each save/restore pair isolates the
        // transform, so the minute hand does not build on the hour hand's rotation.
        canvas.rotate(-90 - radian.hour);

        canvas.drawBitmap(mPointerHour, mOffsetHour.x, mOffsetHour.y, mPointerPaint);
        canvas.restore();

        // draw minute
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.scale(scaleFactor, scaleFactor);
        canvas.rotate(-90 - radian.minute);
        canvas.drawBitmap(mPointerMinute, mOffsetMinute.x, mOffsetMinute.y, mPointerPaint);
        canvas.restore();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The text sizes are recomputed on every size change from the new width only.
        TEXTSIZE_HOUR = w * TEXTSIZE_HOUR_PERCENTAGE;
        TEXTSIZE_MINUTE = w * TEXTSIZE_MINUTE_PERCENTAGE;
        TEXTSIZE_DATE = w * TEXTSIZE_DATE_PERCENTAGE;
        TEXTSIZE_DAYINWEEK = w * TEXTSIZE_DAYINWEEK_PERCENTAGE;
    }
}
