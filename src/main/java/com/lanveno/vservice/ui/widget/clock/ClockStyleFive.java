/*
 * Draws a clock face with a 12-hour digital time, an underline, the date and the weekday, with
 * bitmap hour, minute and second hands over them. Construction loads the hand bitmaps and their
 * offsets through createPointer. onSizeChanged turns fixed width fractions into the text sizes
 * that drawWord reads on every frame. Each onDraw takes the current hand angles from mWorker,
 * paints the text first and the hands last, so the hands lie on top of the text.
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
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.utils.PlatformUtils;

public class ClockStyleFive extends BaseClockStyle {
	
	/**
	 * Stroke width of the underline as a fraction of the view height; at 500 px high the line is 1
	 * px thick.
	 */
	private static final float LINE_HEIGHT = 0.002f;
	
	/**
	 * Text sizes as fractions of the view width, applied in onSizeChanged; at 400 px wide the time
	 * is 66 px, the date 28 px and the weekday 24 px.
	 */
	private static final float TEXTSIZE_TIME_PERCENTAGE = 0.165f;
	private static final float TEXTSIZE_DATE_PERCENTAGE = 0.070f;
	private static final float TEXTSIZE_DAYINWEEK_PERCENTAGE = 0.060f;
	
	private static final float SCALE_SIZE = 1.0f;
	
	/**
	 * Pixel text sizes derived from the width; they stay zero until onSizeChanged has run.
	 */
	private float TEXTSIZE_TIME;
	private float TEXTSIZE_DATE;
	private float TEXTSIZE_DAYINWEEK;
	
	private TextPaint mWordPaint;
	private String mTime;
	private String mDate;
	private String mDayInWeek;
	
	public ClockStyleFive(Context context) {
		this(context, null);
	}
	
	public ClockStyleFive(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	public ClockStyleFive(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initParams();
	}
	
	private void initParams() {
		createPointer();
		
		mWordPaint = new TextPaint();
		mWordPaint.setAntiAlias(true);
		mWordPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mWordPaint.setFilterBitmap(true);
	}
	
	/**
	 * When no clock info was supplied, builds it from an entry of the style-data table, then loads
	 * the hour and second hand bitmaps and copies the per-hand offsets that drawPointer places the
	 * bitmaps at.
	 */
	@Override
	protected void createPointer() {
		if (mClockInfo == null) {
			int index = ClockStyleData.EDGE_OF_EACH_STYLE[4] - 1;
			mClockInfo = ClockManager.getInstance().buildClockInfo(index);
		}
		
		mPointerHour = BitmapUtil.loadBitmap(mContext.getResources(), mClockInfo.mPointerHour);
		mPointerSecond = BitmapUtil.loadBitmap(mContext.getResources(), mClockInfo.mPointerSecond);
		
		mOffsetHour = mClockInfo.mOffsetHour;
		mOffsetMinute = mClockInfo.mOffsetMinute;
		mOffsetSecond = mClockInfo.mOffsetSecond;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		long now = System.currentTimeMillis();
		ClockTool.Radian r = mWorker.nextRadian();
        drawWord(canvas, now);
        
        drawPointer(canvas, r);
	}

	private void drawWord(Canvas canvas, long now) {
		mTime = DateUtil.formatTime12h(now);
		mWordPaint.setTextSize(TEXTSIZE_TIME);
		float measureTimeWidth = mWordPaint.measureText(mTime);
		// Centers the time horizontally: a 200 px wide string in a 400 px view starts at x = 100.
		float timeX = mWidth / 2 - measureTimeWidth / 2;
		
		mWordPaint.setColor(0xFFE5E5E5);
		canvas.drawText(mTime, timeX, mHeight / 2, mWordPaint);
		
		
		// line under the time
		float yLine = mHeight / 13 * 7;
		mWordPaint.setColor(0xFF4C4C4C);
		// The underline spans exactly the measured time width from timeX, so it follows the length
		// of the current time string.
		mWordPaint.setStrokeWidth(mHeight * LINE_HEIGHT);
		canvas.drawLine(timeX, yLine, timeX + measureTimeWidth, yLine, mWordPaint);
		
		
		mWordPaint.setColor(0xFF474747);
		// date
		mDate = DateUtil.formatMonthDay(now, 1);
		mWordPaint.setTextSize(TEXTSIZE_DATE);
		float datleWidth = mWordPaint.measureText(mDate);
		// The date ends at the horizontal center and the weekday starts there, so the two sit side
		// by side around the middle; a 120 px date in a 400 px view starts at x = 80.
		float dateX = mWidth / 2 - datleWidth;
		canvas.drawText(mDate, dateX, mHeight / 13 * 8.1f, mWordPaint);
		
		// day in week
		if (isEnglishLanguage()) {
			// English locales use weekday format 1, all others format 2.
			mDayInWeek = DateUtil.formatWeekday(now, 1); 
		} else {
			mDayInWeek = DateUtil.formatWeekday(now, 2);  
		}
		mWordPaint.setTextSize(TEXTSIZE_DAYINWEEK);
		float weekdayX = mWidth / 2;
		canvas.drawText(mDayInWeek, weekdayX, mHeight / 13 * 8.05f, mWordPaint);
	}
	
	private void drawPointer(Canvas canvas, ClockTool.Radian r) {
		// Combines the XML scale, this style's fixed factor and the platform circle scale; with
		// 0.8 and 1.25 the hands draw at 1.0.
		float scaleSize = mXmlScaleSize * SCALE_SIZE * PlatformUtils.getCircleScale();
		
        // draw pointer hour
        canvas.save();
        // Each hand gets its own save/restore block, so the translate, scale and rotate of one
        // hand never carry into the next; the bitmap is then drawn at the hand's offset from the
        // center.
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.scale(scaleSize, scaleSize);
        canvas.rotate(-90.0f - r.hour);
        canvas.drawBitmap(mPointerHour, mOffsetHour.x, mOffsetHour.y, mWordPaint);
        canvas.restore();
        
        // draw pointer minute
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.scale(scaleSize, scaleSize);
        canvas.rotate(-90.0f - r.minute);
        canvas.drawBitmap(mPointerHour, mOffsetMinute.x, mOffsetMinute.y, mWordPaint);
        canvas.restore();
        
        // draw pointer second
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.scale(scaleSize, scaleSize);
        canvas.rotate(-90.0f - r.second);
        canvas.drawBitmap(mPointerSecond, mOffsetSecond.x, mOffsetSecond.y, mWordPaint);
        canvas.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Uses w directly so the sizes match the new width before the next draw.
		TEXTSIZE_TIME = w * TEXTSIZE_TIME_PERCENTAGE;
		TEXTSIZE_DATE = w * TEXTSIZE_DATE_PERCENTAGE;
		TEXTSIZE_DAYINWEEK = w * TEXTSIZE_DAYINWEEK_PERCENTAGE;
	}
}
