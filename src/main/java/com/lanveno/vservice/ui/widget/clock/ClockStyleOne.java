/*
 * Adds a weekday label and two small rotating dials to the face drawn by ClockStyleTwo. The
 * constructor prepares the paints and a two-row color table, then createPointer picks mClockIndex,
 * which selects the row in every per-style table. onSizeChanged builds the dial centers and label
 * position from the view size. onDraw paints the label and dials before calling super.onDraw, so
 * the parent's drawing lands on top of them. Drawing needs onSizeChanged to have run, since the
 * position arrays are null until then.
 */
package com.lanveno.vservice.ui.widget.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanveno.common.util.BitmapUtil;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleOne extends ClockStyleTwo {

	/**
	 * Percentage of width and height
	 */
	private static final float X_PERCENTAGE = 0.29f;
	/**
	 * Style 0 dials sit at 29% and 71% of the width; style 1 dials sit at 29.6% and 70.4% of the
	 * height.
	 */
	private static final float Y_PERCENTAGE = 0.296f;

	/**
	 * Text size of the day in week as a fraction of the view width.
	 */
	private static final float TEXTSIZE_PERCENTAGE = 0.055f;

	/**
	 * Init degree
	 */
	private static final float INIT_DEGREE = -180f;

	/**
	 * Painter of the day-in-week text
	 */
	private TextPaint mWordPaint;

	/**
	 * Painter of two small pointers
	 */
	private Paint mPaint;

	/**
	 * Colors of the day-in-week text for each style
	 */
	private int mDateColor[][];

	/**
	 * Pixel size of the weekday text, 5.5% of the width; 22 for w = 400.
	 */
	private float TEXTSIZE_DAYINWEEK;

	/**
	 * Center point of two small pointers
	 */
	private float mSmallPointerX[][];
	/**
	 * Indexed [mClockIndex][dial]; dial 0 follows the day of month, dial 1 the month.
	 */
	private float mSmallPointerY[][];

	/**
	 * Position of the day in week for each style
	 */
	private float mDateXY[][];

	/**
	 * Row selector for mDateColor, mSmallPointerX/Y, mDateXY and the default pointer tables; only
	 * ever 0 or 1.
	 */
	private int mClockIndex = 0;
	private String mDayInWeek;

	public ClockStyleOne(Context context) {
		this(context, null);
	}

	public ClockStyleOne(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockStyleOne(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mWordPaint = new TextPaint();
		mWordPaint.setAntiAlias(true);
		mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		mDateColor = new int[][] {
				{ 0xffe5e5e5, 0xffff6600 },
				{ 0xffb2b2b2, 0xffa4e0eb },
		};

		// Runs after the paints and colors exist; it sets mClockIndex and the bitmap that
		// drawSmallPointer uses.
		createPointer();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Label and dials are drawn first, so anything super.onDraw paints covers them.
		drawWord(canvas);
		drawSmallPointer(canvas);
		super.onDraw(canvas);
	}

	/**
	 * Draw two small pointers
	 * 
	 * @param canvas
	 */
	private void drawSmallPointer(Canvas canvas) {

		float scale = mXmlScaleSize * 0.465f * PlatformUtils.getCircleScale();
		long time = System.currentTimeMillis();

		// Day of month and month come back from DateUtil as strings; Integer.valueOf throws
		// NumberFormatException if either is not plain digits.
		int currentSecond = Integer.valueOf(DateUtil.formatDayOfMonth(time, true));
		int currentMinute = Integer.valueOf(DateUtil.formatMonth(time, 3));
		canvas.save();
		canvas.translate(mSmallPointerX[mClockIndex][0],
				mSmallPointerY[mClockIndex][0]);
		canvas.scale(scale, scale);
		// The angle is getDegree of the day with 31 steps, plus INIT_DEGREE of -180.
		canvas.rotate(getDegree(currentSecond, 31f) + INIT_DEGREE);

		canvas.drawBitmap(mSmallPointerOne, mOffsetSmallOne.x,
				mOffsetSmallOne.y, mPaint);
		canvas.restore();
		// Each dial has its own save/restore, so the second starts from the untransformed canvas.
		canvas.save();
		canvas.translate(mSmallPointerX[mClockIndex][1],
				mSmallPointerY[mClockIndex][1]);
		canvas.scale(scale, scale);
		canvas.rotate(getDegree(currentMinute, 12f) + INIT_DEGREE);
		// Both dials draw the same bitmap with the same offset; only their center and angle
		// differ.
		canvas.drawBitmap(mSmallPointerOne, mOffsetSmallOne.x,
				mOffsetSmallOne.y, mPaint);
		canvas.restore();
	}

	@Override
	protected void createPointer() {
		super.createPointer();

		// Use default small pointer if it doesn't exist.
		if (mClockInfo.mOffsetSmallOne == null
				&& mClockInfo.mOffsetSmallTwo == null) {
			// Any mStyleId other than 1 leaves row 0.
			mClockIndex = 0; // default style
			if (mClockInfo.mStyleId == 0) {
				mClockIndex = 0;
			} else if (mClockInfo.mStyleId == 1) {
				mClockIndex = 1;
			}

			// Writes the default bitmap resource for the chosen row into mClockInfo itself.
			mClockInfo.mSmallPointerOne = ClockStyleData.mStyleOneSmallPointer[mClockIndex];
		}
		// Decodes a new bitmap on every call.
		mSmallPointerOne = BitmapUtil.decodeBitmap(mContext
				.getResources(), mClockInfo.mSmallPointerOne);

		// The offset always comes from the default table, even when mClockInfo carries its own
		// small-pointer offsets.
		mOffsetSmallOne = ClockStyleData.mStyleOneSmallPointerOffset[mClockIndex];

	}

	private void drawWord(Canvas canvas) {

		long time = System.currentTimeMillis();
		mWordPaint.setTextSize(TEXTSIZE_DAYINWEEK);
		mWordPaint.setColor(mDateColor[mClockIndex][0]);
		float textHeight = getTextHeight(mWordPaint);
		// Shifting the baseline down by half of getTextHeight centers the label vertically on
		// mDateXY's y.
		float yOfDayInWeek = mDateXY[mClockIndex][1] + textHeight / 2;
		if (isEnglishLanguage()) {
			mDayInWeek = DateUtil.formatWeekday(time, 1);
			float width = mWordPaint.measureText(mDayInWeek);
			float startOfDayInWeek = mDateXY[mClockIndex][0] - width / 2;
			canvas.drawText(mDayInWeek, startOfDayInWeek, yOfDayInWeek,
					mWordPaint);
		} else {
			mDayInWeek = DateUtil.formatWeekday(time, 2);
			float width = mWordPaint.measureText(mDayInWeek);
			float startOfDayInWeek = mDateXY[mClockIndex][0] - width / 2;
			// Draws all but the last character in the first color; the weekday must be non-empty,
			// or substring throws.
			canvas.drawText(mDayInWeek.substring(0, mDayInWeek.length() - 1),
					startOfDayInWeek, yOfDayInWeek, mWordPaint);

			// the last character is drawn in the second color
			mWordPaint.setColor(mDateColor[mClockIndex][1]);
			// Right-aligns the last character with the end of the full measured string: start 170,
			// width 60 and a last character 20 wide give x = 210.
			width += startOfDayInWeek;
			width -= mWordPaint.measureText(mDayInWeek.substring(mDayInWeek
					.length() - 1));
			canvas.drawText(mDayInWeek.substring(mDayInWeek.length() - 1),
					width, yOfDayInWeek, mWordPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		TEXTSIZE_DAYINWEEK = w * TEXTSIZE_PERCENTAGE;

		// Style 0 puts the dials left and right of center on the middle line; style 1 stacks them
		// on the vertical center line, dial 0 lower.
		mSmallPointerX = new float[][] {
				{ mWidth * X_PERCENTAGE, mWidth * (1 - X_PERCENTAGE) },
				{ mCenterX, mCenterX }, };

		mSmallPointerY = new float[][] { { mCenterY, mCenterY },
				{ mHeight * (1 - Y_PERCENTAGE), mHeight * Y_PERCENTAGE }, };

		// The label goes on the center line at a fifth of the height for style 0, and at a quarter
		// of the width on the middle line for style 1.
		mDateXY = new float[][] {
				{ mCenterX, mHeight / 5 },
				{ mWidth / 4, mCenterY },
		};
	}
}
