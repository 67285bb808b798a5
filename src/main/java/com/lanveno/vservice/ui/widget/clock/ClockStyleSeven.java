/*
 * Draws a black round face with the 12-hour time and the date centered in its upper part. Below
 * them sits a smaller ring centered at 61% of the height, with a yellow arc and a white hour hand.
 * Each onDraw takes one Radian from mWorker, sending minute to the arc and hour to the hand, and
 * right-aligns the weekday inside the ring. onSizeChanged derives the ring radius, ring center y
 * and all text sizes from the view size, so they are zero until it runs. One mWordPaint is reused
 * by every text pass; each pass sets the size and bold state it needs, except the weekday, which
 * inherits bold from drawDate.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleSeven extends BaseClockStyle {

	/**
	 * Factor in both the border width and the hand scale; at 1 it leaves mXmlScaleSize unchanged.
	 */
	protected static final float SCALE_SIZE = 1F;
	private static final float MAX = 360;

	// text sizes as a fraction of the view width
	private static final float TEXTSIZE_TIME_PERCENTAGE = 0.094f;
	private static final float TEXTSIZE_DATE_PERCENTAGE = 0.05f;
	private static final float TEXTSIZE_DAYINWEEK_PERCENTAGE = 0.05f;
	/**
	 * For w = 400: time 37.6, date 20, weekday 20, AM/PM 23.2.
	 */
	private static final float TEXTSIZE_AMPM_PERCENTAGE = 0.058f;

	// percentage relative to the view size
	private static final float CIRCLE_RADIUS = 0.27f;
	/**
	 * Ring radius as a fraction of the width, ring center as a fraction of the height: w = h = 400
	 * gives radius 108 at y = 244.
	 */
	private static final float CENTER_Y_PERCENTAGE = 0.61F;

	// text sizes computed in onSizeChanged
	private float TEXTSIZE_TIME;
	private float TEXTSIZE_DATE;
	private float TEXTSIZE_DAYINWEEK;
	private float TEXTSIZE_AMPM;

	private TextPaint mWordPaint;
	private String mTime;
	private String mDate;
	private String mDayInWeek;
	private Paint mPaint;
	private Paint mHourPaint;
	private float mProgress;

	// the params of border painter
	private Paint mBorderPaint;
	private RectF mOval;
	/**
	 * Stroke width of the inner ring, truncated to int in createPointer.
	 */
	private int mBorderWidth;
	private PointF mOffsetHour;

	private float mCircleRadius;
	/**
	 * Center y of the inner ring; the ring, weekday and hour hand are placed relative to it.
	 */
	private float mCircleY;

	public ClockStyleSeven(Context context) {
		this(context, null);
	}

	public ClockStyleSeven(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockStyleSeven(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initParams();
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
		invalidate();
	}

	private void initParams() {

		// Runs first so mBorderWidth is known when mBorderPaint is created below; mBorderPaint is
		// still null here, which createPointer checks for.
		createPointer();

		mOval = new RectF();

		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setStyle(Style.STROKE);
		mBorderPaint.setStrokeCap(Cap.ROUND);

		mWordPaint = new TextPaint();
		mWordPaint.setAntiAlias(true);
		mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mWordPaint.setColor(0xffe5e5e5);
		mWordPaint.setFakeBoldText(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setColor(Color.BLACK);

		// Copies mPaint's settings, then only the color is changed to white.
		mHourPaint = new Paint(mPaint);
		mHourPaint.setColor(Color.WHITE);
	}

	@Override
	protected void createPointer() {
		// Default clock info is built only when none was set, so a preset mClockInfo is kept.
		if (mClockInfo == null) {
			int index = ClockStyleData.EDGE_OF_EACH_STYLE[6] - 1;
			mClockInfo = ClockManager.getInstance().buildClockInfo(index);
		}
		mOffsetHour = mClockInfo.mOffsetHour;

		// Example: mXmlScaleSize 1.5 gives 18.
		mBorderWidth = (int) (12 * mXmlScaleSize * SCALE_SIZE);

		if (mBorderPaint != null) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long time = System.currentTimeMillis();
		// One Radian per frame feeds both the arc and the hand, so they stay in step.
		ClockTool.Radian radian = mWorker.nextRadian();
		drawBackground(canvas);
		drawBorder(canvas, radian.minute);
		drawTime(canvas, time);
		drawDate(canvas, time);
		drawDayInWeek(canvas, time);
		drawPointerHour(canvas, radian.hour);
	}

	private void drawBackground(Canvas canvas) {
		// mCenterX serves as the radius as well as the x coordinate.
		canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
	}

	/**
	 * Draw the inner ring and its progress arc
	 * 
	 * @param canvas
	 * @param sweep
	 */
	public void drawBorder(Canvas canvas, float sweep) {
		// A dark gray track is drawn in full first, then the yellow arc over it with the same
		// paint.
		mBorderPaint.setColor(0xff333333);

		canvas.drawCircle(mCenterX, mCircleY, mCircleRadius, mBorderPaint);

		// Arc bounds are the same circle the track uses, so the arc lies exactly on it.
		float left = mCenterX - mCircleRadius;
		float right = mCenterX + mCircleRadius;
		float top = mCircleY - mCircleRadius;
		float bottom = mCircleY + mCircleRadius;

		mOval.set(left, top, right, bottom);

		mBorderPaint.setColor(0xffffff00);

		// Sweep is |sweep - 450| mod 360 from the top, clockwise: 0 gives 90, 90 gives 0, 180
		// gives 270.
		canvas.drawArc(mOval, -90, Math.abs(-90 + sweep - MAX) % 360, false,
				mBorderPaint);
	}

	private void drawTime(Canvas canvas, long millis) {
		
		// Baseline at 18% of the height.
		float startY = mHeight / 100.0f * 18;
		// parse time.
		mTime = DateUtil.formatTime12h(millis);

		mWordPaint.setTextSize(TEXTSIZE_TIME);
		mWordPaint.setFakeBoldText(true);

		String[] time = mTime.split(" ");
		time[0] += " ";
		// The bold hour-minute part is measured at TEXTSIZE_TIME and the suffix at TEXTSIZE_AMPM,
		// so the combined width centers both: 150 + 30 starts 90 left of center.
		float hmWidth = mWordPaint.measureText(time[0]);
		mWordPaint.setFakeBoldText(false);
		mWordPaint.setTextSize(TEXTSIZE_AMPM);
		float amWidth = mWordPaint.measureText(time[1]);
		float width = hmWidth + amWidth;
		float startOfHm = mCenterX - width / 2;
		// Size and bold are reset before drawing because the measurements above changed them.
		mWordPaint.setTextSize(TEXTSIZE_TIME);
		mWordPaint.setFakeBoldText(true);
		canvas.drawText(time[0], startOfHm, startY, mWordPaint);
		mWordPaint.setFakeBoldText(false);
		mWordPaint.setTextSize(TEXTSIZE_AMPM);
		// The suffix starts where the measured hour-minute part, trailing space included, ends, on
		// the same baseline.
		canvas.drawText(time[1], startOfHm + hmWidth, startY, mWordPaint);
	}

	private void drawDate(Canvas canvas, long millis) {
		// Baseline at 27% of the height.
		float startY = mHeight / 100.0f * 27;
		// parse date.
		mDate = DateUtil.formatDate(millis);

		mWordPaint.setFakeBoldText(true);
		mWordPaint.setTextSize(TEXTSIZE_DATE);

		float dataWidth = mWordPaint.measureText(mDate);
		float startOfDate = mCenterX - dataWidth / 2;
		canvas.drawText(mDate, startOfDate, startY, mWordPaint);
	}

	private void drawDayInWeek(Canvas canvas, long millis) {
		// Always uses format 1, with no language check.
		mDayInWeek = DateUtil.formatWeekday(millis, 1);
		mWordPaint.setTextSize(TEXTSIZE_DAYINWEEK);

		float width = mWordPaint.measureText(mDayInWeek);
		// Right edge sits 0.8 radii right of the ring center: a radius of 108 puts it 86.4 past
		// mCenterX.
		float startOfDayInWeek = mCenterX + mCircleRadius * 0.8f - width;
		// Baseline 0.4 text heights below the ring center, which roughly centers the text on it.
		float startY = (float) (mCircleY + 0.8 * getTextHeight(mWordPaint)
				/ (double) 2);
		canvas.drawText(
				mDayInWeek, // day in week
				startOfDayInWeek, // start
				startY, mWordPaint);
	}

	private void drawPointerHour(Canvas canvas, float degreeOfHour) {
		float scale = mXmlScaleSize * (SCALE_SIZE) * PlatformUtils.getCircleScale();

		canvas.save();
		// The pivot is the ring center, not the view center.
		canvas.translate(mCenterX, mCircleY);
		canvas.scale(scale, scale);
		canvas.rotate(-90 - degreeOfHour);
		// The hand rectangle ends at (10, 100) in hand units; the scale above turns these into
		// pixels.
		RectF rect = new RectF(mOffsetHour.x, mOffsetHour.y, 10, 100);
		canvas.drawRoundRect(rect, 100, 100, mHourPaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: w = 400, h = 400 gives radius 108 and center y 244.
		mCircleRadius = w * CIRCLE_RADIUS;
		mCircleY = h * CENTER_Y_PERCENTAGE;

		TEXTSIZE_AMPM = w * TEXTSIZE_AMPM_PERCENTAGE;
		TEXTSIZE_TIME = w * TEXTSIZE_TIME_PERCENTAGE;
		TEXTSIZE_DATE = w * TEXTSIZE_DATE_PERCENTAGE;
		TEXTSIZE_DAYINWEEK = w * TEXTSIZE_DAYINWEEK_PERCENTAGE;
	}
}
