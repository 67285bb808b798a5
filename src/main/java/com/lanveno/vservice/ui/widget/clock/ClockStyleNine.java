/*
 * Draws a round clock face: a white disc, a ring in a background color with a foreground arc, the
 * 12-hour time, the date and the weekday as centered text, and a rounded hour hand turning about
 * the view center. Each onDraw pulls one Radian from mWorker and sends its minute value to the arc
 * and its hour value to the hand. Text sizes are fractions of the width set in onSizeChanged, so
 * they stay zero until the first layout. The three text passes share one mWordPaint, so the order
 * they run in decides its bold state.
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
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleNine extends BaseClockStyle {

	/**
	 * One full turn in degrees, subtracted from the sweep in drawBorder before the modulo.
	 */
	private static final float MAX = 360;

	// text sizes as a fraction of the view width
	private static final float TEXTSIZE_TIME_PERCENTAGE = 0.074f;
	private static final float TEXTSIZE_DATE_PERCENTAGE = 0.062f;
	private static final float TEXTSIZE_DAYINWEEK_PERCENTAGE = 0.049f;

	/**
	 * Pixel text sizes derived from the percentages in onSizeChanged; for w = 400 they are 29.6,
	 * 24.8 and 19.6.
	 */
	private float TEXTSIZE_TIME;
	private float TEXTSIZE_DATE;
	private float TEXTSIZE_DAYINWEEK;

	private TextPaint mWordPaint;
	private String mTime;
	private String mDate;
	private String mDayInWeek;
	private Paint mPaint;
	private Paint mHourPaint;
	/**
	 * Stored by setProgress, which also schedules a redraw; onDraw takes the arc length from
	 * mWorker, not from this value.
	 */
	private float mProgress;

	// the params of border painter
	private Paint mBorderPaint;
	private RectF mOval;
	/**
	 * Ring stroke width in pixels, truncated to int; it also insets the background disc and the
	 * arc bounds.
	 */
	private int mBorderWidth;
	/**
	 * Top-left corner of the hour hand rectangle in the hand's own unscaled, rotated coordinates,
	 * taken from mClockInfo.
	 */
	private PointF mOffsetHour;

	public ClockStyleNine(Context context) {
		this(context, null);
	}

	public ClockStyleNine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockStyleNine(Context context, AttributeSet attrs, int defStyle) {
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
		mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setStyle(Style.STROKE);
		mBorderPaint.setStrokeCap(Cap.ROUND);

		mWordPaint = new TextPaint();
		mWordPaint.setAntiAlias(true);
		mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mWordPaint.setColor(Color.BLACK);
		mWordPaint.setFakeBoldText(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setColor(Color.WHITE);

		// Copies mPaint's anti-alias and filter settings, then overrides only the color.
		mHourPaint = new Paint(mPaint);
		mHourPaint.setColor(getResources().getColor(
				R.color.clock_second_style_border_foreground_color));
	}

	@Override
	protected void createPointer() {
		// Default clock info is built only when none was set, so a preset mClockInfo is kept.
		if (mClockInfo == null) {
			int index = ClockStyleData.EDGE_OF_EACH_STYLE[8] - 1;
			mClockInfo = ClockManager.getInstance().buildClockInfo(index);
		}
		mOffsetHour = mClockInfo.mOffsetHour;

		// Example: mXmlScaleSize 2 gives 12 * 2 * 0.465 * 0.8 = 8.928, truncated to 8.
		mBorderWidth = (int) (12 * mXmlScaleSize * 0.465f * 0.8f);

		if (mBorderPaint != null) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One timestamp is shared by all three text passes so they agree within a frame.
		long time = System.currentTimeMillis();
		ClockTool.Radian radian = mWorker.nextRadian();
		// Order matters: the disc lies under the ring, and the hand is painted last, over the
		// text.
		drawBackground(canvas);
		drawBorder(canvas, radian.minute);
		drawTime(canvas, time);
		drawDate(canvas, time);
		drawDayInWeek(canvas, time);
		drawPointerHour(canvas, radian.hour);
	}

	/**
	 * The radius ends at the center line of the ring stroke, so the disc fills out to the middle
	 * of the border.
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - mBorderWidth
				/ 2, mPaint);
	}

	/**
	 * Draw the border ring and its progress arc
	 * 
	 * @param canvas
	 * @param sweep
	 */
	public void drawBorder(Canvas canvas, float sweep) {
		// The same paint draws both the full ring and the arc, so its color is set before each.
		mBorderPaint.setColor(getResources().getColor(
				R.color.clock_second_style_border_background_color));

		canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - mBorderWidth
				/ 2, mBorderPaint);

		// Inset by half the stroke so the stroke's outer edge stays inside the view.
		mOval.set(mBorderWidth / 2, mBorderWidth / 2, mWidth - mBorderWidth
				/ 2, mHeight - mBorderWidth / 2);

		mBorderPaint.setColor(getResources().getColor(
				R.color.clock_second_style_border_foreground_color));

		// Starts at -90 (the top) and sweeps clockwise by |sweep - 450| mod 360: sweep 0 gives 90,
		// sweep 90 gives 0, sweep 180 gives 270, sweep 270 gives 180.
		canvas.drawArc(mOval, -90, Math.abs(-90 + sweep - MAX) % 360, false,
				mBorderPaint);
	}

	private void drawTime(Canvas canvas, long millis) {

		// parse time.
		mTime = DateUtil.formatTime12h(millis);

		mWordPaint.setTextSize(TEXTSIZE_TIME);
		mWordPaint.setFakeBoldText(true);

		// Expects the formatted time to contain a space; time[1] is read, so a string without one
		// throws ArrayIndexOutOfBoundsException.
		String[] time = mTime.split(" ");
		time[0] += " ";
		// Centering measures the whole string with bold still on, then the two parts are drawn
		// side by side from that left edge.
		float hmWidth = mWordPaint.measureText(mTime);
		float startOfAm = mWidth / 2 - hmWidth / 2;
		// Baseline at a quarter of the height, e.g. 175 for a 700 px view.
		canvas.drawText(time[0], startOfAm, mHeight / 4, mWordPaint);
		startOfAm += mWordPaint.measureText(time[0]);
		mWordPaint.setFakeBoldText(false);
		float width = mWordPaint.measureText(time[1]);
		canvas.drawText(time[1], startOfAm, mHeight / 4, mWordPaint);
	}

	private void drawDate(Canvas canvas, long millis) {
		// parse date.
		mDate = DateUtil.formatDate(millis);

		// Turns bold back on; drawDayInWeek sets no bold state and so inherits this one.
		mWordPaint.setFakeBoldText(true);
		mWordPaint.setTextSize(TEXTSIZE_DATE);

		float dataWidth = mWordPaint.measureText(mDate);
		float startOfDate = mWidth / 2 - dataWidth / 2;
		// Baseline at four fifths of the height, e.g. 560 for a 700 px view.
		canvas.drawText(mDate, startOfDate, (mHeight / 5) * 4, mWordPaint);
	}

	private void drawDayInWeek(Canvas canvas, long millis) {
		// The weekday format argument is 1 for English and 2 otherwise.
		if (isEnglishLanguage()) {
			mDayInWeek = DateUtil.formatWeekday(millis, 1);
		} else {
			mDayInWeek = DateUtil.formatWeekday(millis, 2);
		}

		mWordPaint.setTextSize(TEXTSIZE_DAYINWEEK);

		float width = mWordPaint.measureText(mDayInWeek);
		float startOfDayInWeek = mWidth / 2 - width / 2;
		// Baseline at 6.1 sevenths of the height, about 610 for a 700 px view.
		canvas.drawText(
				mDayInWeek, // day in week
				startOfDayInWeek, // start
				(float) ((mHeight / 7) * 6.1), mWordPaint);
	}

	private void drawPointerHour(Canvas canvas, float degreeOfHour) {
		float scale = mXmlScaleSize * 0.465f * PlatformUtils.getCircleScale();

		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		canvas.scale(scale, scale);
		// Applied after translate and scale, so the hand turns about the view center; the extra
		// -90 shifts its zero angle by a quarter turn.
		canvas.rotate(-90 - degreeOfHour);
		// Coordinates are in hand units; after scaling by s, a length of 300 spans 300 * s pixels.
		RectF rect = new RectF(mOffsetHour.x, mOffsetHour.y, 30, 300);
		canvas.drawRoundRect(rect, 100, 100, mHourPaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: w = 400 gives 29.6 for time, 24.8 for date and 19.6 for weekday.
		TEXTSIZE_TIME = w * TEXTSIZE_TIME_PERCENTAGE;
		TEXTSIZE_DATE = w * TEXTSIZE_DATE_PERCENTAGE;
		TEXTSIZE_DAYINWEEK = w * TEXTSIZE_DAYINWEEK_PERCENTAGE;
	}
}
