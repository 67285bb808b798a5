/*
 * Draws hour, minute and optional second hands about the view centre. The hands are either bitmaps
 * from ClockInfo or, for some style ids, rounded rectangles built from the constants below. On
 * every frame onDraw maps the style id to mStyleType. draw then gives each hand its own saved
 * canvas state, translated, scaled and rotated, so each hand shape is laid along +y in an unscaled
 * unit space with the origin at the centre. createPointer runs from the constructor to load the
 * bitmaps; ClockStyleThree overrides it and paints its extras before these hands.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

// the style 2 can be use for many style
public class ClockStyleTwo extends BaseClockStyle {

    /**
     * Values for mStyleType; STYLE_OTHER draws every hand from its bitmap.
     */
    private static final int STYLE_OTHER = -1;
    private static final int STYLE_SECOND_15_16 = 2;
    private static final int STYLE_SECOND_4 = 3;
    private static final int STYLE_SECOND_5 = 4;
    private int mStyleType = STYLE_OTHER;
    /**
     * True when ClockInfo supplies a second-hand bitmap; createPointer sets it.
     */
    private boolean mNeedSecond = true;
    // use to draw clock below
    private Paint mPaint;

    // some info only for some different style clock, so we draw
    // it by code

    // ////////////////////////[begin]in second 15/16
    // style///////////////////////////
    private static final int RADIUS = 100;
    /**
     * Units of the unscaled hand space; at scale 0.465 (both other factors at 1), a 270-unit hand
     * comes out about 126 px long.
     */
    private static final int HOUR_HEIGHT_15_16 = 270;
    private static final int HOUR_WIDTH_15_16 = 60;
    private static final int MINUTE_HEIGHT_15_16 = 270;
    private static final int MINUTE_WIDTH_15_16 = 60;
    private static final int MINUTE_STROKE_WIDTH = 10;
    // ////////////////////////[end]///////////////////////////

    // ////////////////////////[begin]in second 4
    // style///////////////////////////
    private static final int HOUR_WIDTH_4 = 40;
    /**
     * The style-4 hour and minute hands use HOUR_CENTER_BORDER_WIDTH_4 as their half-width, giving
     * 40 units across, and start at y 35.
     */
    private static final int HOUR_HEIGHT_4 = 520;
    private static final int HOUR_CENTER_BORDER_WIDTH_4 = 20;
    private static final int HOUR_OFFSET_Y = -25;
    private static final int MINUTE_WIDTH_4 = 40;
    private static final int MINUTE_HEIGHT_4 = 700;
    private static final int MINUTE_CENTER_BORDER_WIDTH_4 = 10;
    private static final int SECOND_WIDTH_4 = 15;
    private static final int SECOND_HEIGHT_4 = 1040;
    private static final int SECOND_OFFSET_Y = -200;
    /**
     * drawCenter's rings: a fill out to 25, then a black stroke 10 wide centred on 30 that covers
     * 25–35, then a grey stroke 20 wide centred on 45 that covers 35–55. The three bands meet
     * without gaps.
     */
    private static final int HOUR_CENTER_RAIDUS_4 = 45;
    private static final int MINUTE_CENTER_RAIDUS_4 = 30;
    private static final int SECOND_CENTER_RAIDUS_4 = 25;
    /**
     * Copies mPaint's flags but is a separate object, so drawCenter's style, colour and stroke
     * changes never carry into mPaint.
     */
    private Paint mCenterPaint; // 高4的制高点
    // ////////////////////////[end] second 4
    // style///////////////////////////

    // ////////////////////////[begin]in second 5
    // style///////////////////////////
    private static final int HOUR_WIDTH_5 = 60;
    private static final int HOUR_HEIGHT_5 = 550;
    private static final int MINUTE_WIDTH_5 = 60;
    private static final int MINUTE_HEIGHT_5 = 730;
    private static final int SECOND_WIDTH_5 = 15;
    private static final int SECOND_HEIGHT_5 = 1030;
    // ////////////////////////[end] second 5
    // style///////////////////////////

    public ClockStyleTwo(Context context) {
        this(context, null);
    }

    public ClockStyleTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // 高4的制高点
        mCenterPaint = new Paint(mPaint);

        // Any subclass override of createPointer runs here, before that subclass's own constructor
        // body sets up its fields.
        createPointer();
    }

    /**
     * onDraw replaces this value whenever the style id is 3, 4, 6 or 7, so it only lasts for other
     * ids.
     */
    public void setStyleId(int style) {
        mStyleType = style;
    }

    public ClockStyleTwo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void createPointer() {
        // With no assigned ClockInfo, builds the entry just before this style's start in
        // EDGE_OF_EACH_STYLE.
        if (mClockInfo == null) {
            final int start = ClockStyleData.EDGE_OF_EACH_STYLE[1];
            final int index = start - 1;
            mClockInfo = ClockManager.getInstance()
                    .buildClockInfo(index);
        }
        mPointerHour = BitmapUtil.loadBitmap(mContext.getResources(),
                mClockInfo.mPointerHour);
        mPointerMinute = BitmapUtil.loadBitmap(mContext.getResources(),
                mClockInfo.mPointerMinute);
        // A second-pointer resource of -1 means the style has no second-hand bitmap;
        // mPointerSecond and mOffsetSecond are then left unchanged.
        if (-1 != mClockInfo.mPointerSecond) {
            mPointerSecond = BitmapUtil.loadBitmap(mContext.getResources(),
                    mClockInfo.mPointerSecond);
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
        int styleId = mClockInfo.mStyleId;
        // Ids 6 and 7 use the 15/16 shapes, id 4 uses STYLE_SECOND_5 and id 3 uses STYLE_SECOND_4;
        // any other id keeps the previous mStyleType.
        if (styleId == 6 || styleId == 7) {
            mStyleType = STYLE_SECOND_15_16;
        } else if (styleId == 4) {
            mStyleType = STYLE_SECOND_5;
        } else if (styleId == 3) {
            mStyleType = STYLE_SECOND_4;
        }
        final ClockTool.Radian r = mWorker.nextRadian();
        draw(canvas, r);
    }

    private void draw(Canvas canvas, ClockTool.Radian r) {
        // One scale shared by all hands; with both other factors at 1 it is 0.465.
        final float scale = mXmlScaleSize * 0.465f * PlatformUtils.getCircleScale();
        // draw center
        if (mStyleType == STYLE_SECOND_4) {
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.scale(scale, scale);
            drawCenter(canvas);
            canvas.restore();
        }

        // draw hour
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scale, scale);
        // Radian angles fall as time advances, so -90 minus the angle turns the +y hand clockwise;
        // at 12 o'clock the angle is 90, the rotation is -180 and the hand points up.
        canvas.rotate(-90.0f - r.hour);
        drawHour(canvas);
        canvas.restore();

        // draw minute
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scale, scale);
        canvas.rotate(-90.0f - r.minute);
        drawMinute(canvas);
        canvas.restore();

        // draw second
        if (isNeedSecond()) {
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.scale(scale, scale);
            canvas.rotate(-90.0f - r.second);
            drawSecond(canvas);
            canvas.restore();
        }
    }

    private boolean isNeedSecond() {
        // Styles 4 and 5 always get a code-drawn second hand, even without a bitmap; other styles
        // get one only when a bitmap was loaded.
        return mNeedSecond || mStyleType == STYLE_SECOND_4 || mStyleType == STYLE_SECOND_5;
    }

    // use for style 4
    private void drawCenter(Canvas canvas) {
        mCenterPaint.setStyle(Style.FILL);
        mCenterPaint.setColor(Color.parseColor("#ffcc00"));
        canvas.drawCircle(0, 0, SECOND_CENTER_RAIDUS_4, mCenterPaint);
        mCenterPaint.setStyle(Style.STROKE);
        mCenterPaint.setColor(Color.BLACK);
        mCenterPaint.setStrokeWidth(MINUTE_CENTER_BORDER_WIDTH_4);
        canvas.drawCircle(0, 0, MINUTE_CENTER_RAIDUS_4, mCenterPaint);
        mCenterPaint.setColor(Color.parseColor("#e5e5e5"));
        mCenterPaint.setStrokeWidth(HOUR_CENTER_BORDER_WIDTH_4);
        canvas.drawCircle(0, 0, HOUR_CENTER_RAIDUS_4, mCenterPaint);
    }

    private void drawHour(Canvas canvas) {
        switch (mStyleType) {
            case STYLE_SECOND_15_16:// second 15/16
                mPaint.setStyle(Style.FILL);
                mPaint.setColor(Color.WHITE);
                // Integer division gives x from -30 to 30, and y runs from -25 to 245, leaving a
                // 25-unit tail past the centre.
                canvas.drawRoundRect(new RectF(-HOUR_WIDTH_15_16 / 2,
                        HOUR_OFFSET_Y, HOUR_WIDTH_15_16 / 2,
                        HOUR_HEIGHT_15_16 + HOUR_OFFSET_Y), RADIUS, RADIUS, mPaint);
                break;
            case STYLE_SECOND_4:// second 4
                mPaint.setStyle(Style.FILL);
                mPaint.setColor(Color.parseColor("#e5e5e5"));
                // Starts at y 35, the inner edge of the grey centre ring.
                canvas.drawRoundRect(new RectF(-HOUR_CENTER_BORDER_WIDTH_4, 35,
                        HOUR_CENTER_BORDER_WIDTH_4, HOUR_HEIGHT_4), RADIUS, RADIUS,
                        mPaint);
                break;
            case STYLE_SECOND_5:// second 5
                mPaint.setStyle(Style.FILL);
                mPaint.setColor(Color.BLACK);
                canvas.drawRoundRect(new RectF(-HOUR_WIDTH_5 / 2, HOUR_OFFSET_Y,
                        HOUR_WIDTH_5 / 2, HOUR_HEIGHT_5 + HOUR_OFFSET_Y), RADIUS, RADIUS,
                        mPaint);
                break;
            default:
                canvas.drawBitmap(mPointerHour, mOffsetHour.x,
                        mOffsetHour.y, mPaint);
                break;
        }
    }

    private void drawMinute(Canvas canvas) {
        switch (mStyleType) {
            // No colour is set here, so the outline uses the white that drawHour left on mPaint
            // just before.
            case STYLE_SECOND_15_16:// second 15/16
                mPaint.setStyle(Style.STROKE);
                mPaint.setStrokeWidth(MINUTE_STROKE_WIDTH);
                // A stroke is centred on its path, so a 25-unit half-width with a 10-unit stroke
                // puts the outer edge at 30, matching the hour hand's 60-unit width.
                canvas.drawRoundRect(new RectF(-(MINUTE_WIDTH_15_16 - MINUTE_STROKE_WIDTH) / 2,
                        HOUR_OFFSET_Y, (MINUTE_WIDTH_15_16 - MINUTE_STROKE_WIDTH) / 2,
                        MINUTE_HEIGHT_15_16 + HOUR_OFFSET_Y), RADIUS, RADIUS, mPaint);
                break;
            case STYLE_SECOND_4:// second 4
                mPaint.setStyle(Style.FILL);
                mPaint.setColor(Color.parseColor("#e5e5e5"));
                canvas.drawRoundRect(
                        new RectF(-HOUR_CENTER_BORDER_WIDTH_4, 35,
                                HOUR_CENTER_BORDER_WIDTH_4, MINUTE_HEIGHT_4),
                        RADIUS, RADIUS, mPaint);
                break;
            case STYLE_SECOND_5:// second 5
                mPaint.setStyle(Style.FILL);
                mPaint.setColor(Color.BLACK);
                canvas.drawRoundRect(new RectF(-MINUTE_WIDTH_5 / 2,
                        HOUR_OFFSET_Y, MINUTE_WIDTH_5 / 2,
                        MINUTE_HEIGHT_5 + HOUR_OFFSET_Y), RADIUS, RADIUS, mPaint);
                break;
            default:
                canvas.drawBitmap(mPointerMinute, mOffsetMinute.x,
                        mOffsetMinute.y, mPaint);
                break;
        }
    }

    private void drawSecond(Canvas canvas) {
        switch (mStyleType) {
            case STYLE_SECOND_4:// second 4
                mPaint.setStyle(Style.FILL);
                mPaint.setColor(Color.parseColor("#ffcc00"));
                // Dividing by 2f keeps the odd 15-unit width from truncating, giving x from -7.5
                // to 7.5 and y from -200 to 840.
                canvas.drawRoundRect(new RectF(-SECOND_WIDTH_4 / 2f,
                        SECOND_OFFSET_Y, SECOND_WIDTH_4 / 2f, SECOND_HEIGHT_4
                                + SECOND_OFFSET_Y), RADIUS,
                        RADIUS, mPaint);
                break;
            case STYLE_SECOND_5: // second 5
                mPaint.setColor(Color.parseColor("#ff6600"));
                mPaint.setStyle(Style.FILL);
                // The tip ends at a fixed 840, the same as the style-4 second hand.
                canvas.drawRoundRect(new RectF(-SECOND_WIDTH_5 / 2f,
                        SECOND_OFFSET_Y, SECOND_WIDTH_5 / 2f, 840), RADIUS, RADIUS, mPaint);
                break;
            default:
                // Reached only when mNeedSecond is true, which is also when createPointer loaded
                // this bitmap.
                canvas.drawBitmap(mPointerSecond, mOffsetSecond.x,
                        mOffsetSecond.y, mPaint);
                break;
        }
    }
}
