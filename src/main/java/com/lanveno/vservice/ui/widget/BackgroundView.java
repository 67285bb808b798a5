/*
 * Draws a filled circle split at a horizontal line into a top color and a bottom color, with
 * optional stroked rings and a progress arc on top. onSizeChanged stores the view size and center,
 * and onDraw reads them to size every shape. Drawing happens in a fixed order: the top part under
 * a clip, then the bottom part, then the inner ring, the outer ring and the progress arc. Only
 * setProgress asks for a redraw, so after the other setters the caller must call refresh. The ring
 * paints are built on first use from the width and color set at that time.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 背景圆
 *
 */
public class BackgroundView extends View {
	/**
	 * mTopHeight is a share of the view height out of this value; at 100 the top color fills the
	 * whole circle and the bottom pass is skipped.
	 */
	private static final int MAX_HEIGHT = 100;
	
	/**
	 * Added to the radius when the border is on, so the circle grows one pixel past half the
	 * smaller side.
	 */
	private static final int BORDER = 1;
	/**
	 * Taken off the radius when only the shadow is on, so the offset shadow stays inside the view.
	 */
	private static final int SHADOW_BORDER = 5;

	private static final int MAX_DEGRESS = 360;
	/**
	 * Canvas angles start at three o'clock, so -90 makes the progress arc start at the top.
	 */
	private static final int INIT_DEGREE = -90;

	// screen params
	private int mWidth;
	private int mHeight;
	private float mCenterX;
	private float mCenterY;

	// bg color
	private int mTopColor;
	private int mBottomColor;

	// bg height
	private int mTopHeight;

	private Paint mPaint;

	// shadow
	private boolean mEnableShadow;
	private int mShadowColor;

	// border
	private boolean mEnableBorder;

	// 内圆边框
	private int mInnerBorderWidth;
	private int mInnerBorderColor;
	private Paint mInnerBorderPaint;
	// 外圆边框第一层
	private int mOuterBorderWidth;
	private int mOuterBorderColor;
	private Paint mOuterBorderPaint;
	// 外圆边框第二层
	private int mSecondOuterBorderColor;
	private Paint mSecondOuterBorderPaint;

	/**
	 * Bounds of the progress arc, filled in once when its paint is first created.
	 */
	private RectF mBorderOval;

	private int mProgress;
	private int mMaxProgress;

	public BackgroundView(Context context) {
		this(context, null);
	}

	public BackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setupParams();
	}

	private void setupParams() {
		mTopHeight = MAX_HEIGHT;
		mTopColor = Color.BLACK;

		mEnableBorder = true;
		mEnableShadow = false;

		// 内圆边框
		mInnerBorderWidth = 0;
		mInnerBorderColor = Color.TRANSPARENT;
		// 外圆边框
		mOuterBorderWidth = 0;
		mOuterBorderColor = Color.TRANSPARENT;

		mProgress = 0;
		mSecondOuterBorderColor = Color.TRANSPARENT;

		// Shared by both halves of the fill; only its color and shadow layer change between
		// passes.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setTopColor(int color) {
		mTopColor = color;
	}

	public void setBottomColor(int color) {
		mBottomColor = color;
	}

	public void setTopHeight(int topHeight) {
		mTopHeight = topHeight;
	}

	public void setEnableBorder(boolean enableBorder) {
		mEnableBorder = enableBorder;
	}

	/** 设置阴影,要注意当硬件加速打开后，该阴影效果无效，需要关闭硬件加速 */
	public void setEnableShadow(boolean enableShadow, int shadowColor) {
		mEnableShadow = enableShadow;
		if (mEnableShadow) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			mShadowColor = shadowColor;
		}
	}

	/** 内部圆环边框颜色 */
	public void setInnerBorderColor(int color) {
		mInnerBorderColor = color;
	}

	/** 内部圆环边框大小 */
	public void setInnerBorderWidth(int borderWidth) {
		mInnerBorderWidth = borderWidth;
	}

	/** 外部圆环边框颜色 */
	public void setOuterBorderColor(int color) {
		mOuterBorderColor = color;
	}

	/** 外部圆环边框大小 */
	public void setOuterBorderWidth(int borderWidth) {
		mOuterBorderWidth = borderWidth;
	}

	/** 外部圆环边框 第2层颜色 */
	public void setSecondOuterBorderColor(int color) {
		mSecondOuterBorderColor = color;
	}

	/** 进度值 */
	public void setProgress(int progress) {
		mProgress = progress;

		refresh();
	}

	/** 百分之百进度值 */
	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The border setting wins over the shadow setting, e.g. a 200x300 view gives 100+1=101
		// with the border on, 100-5=95 with only the shadow on, and 100 with neither.
		int radius = (int) (Math.min(mWidth, mHeight) * 1.0f / 2.0f
				+ (mEnableBorder ? BORDER : (mEnableShadow ? -SHADOW_BORDER
						: 0)));
		// Converts the percentage into pixels, e.g. mTopHeight 40 on a 300 px tall view puts the
		// split line at y=120.
		int boundary = Math.round((float) mTopHeight * (float) mHeight * 1.0f
				/ (float) MAX_HEIGHT);

		// The shadow is set only around the top pass and removed right after it, so the bottom
		// half and the rings draw without it.
		if (mEnableShadow) {
			setShadowParams();
		}

		// Save and restore keep each clip local to its own half, so the later passes and the rings
		// are not cut off.
		canvas.save();
		canvas.clipRect(0, 0, mWidth, boundary);
		mPaint.setColor(mTopColor);
		canvas.drawCircle(mWidth / 2, mHeight / 2, radius, mPaint);

		canvas.restore();

		if (mEnableShadow) {
			removeShadowParams();
		}

		// mBottomColor is never set in setupParams, so it stays 0 (transparent) until
		// setBottomColor is called.
		if (mTopHeight != MAX_HEIGHT) {
			canvas.save();
			canvas.clipRect(0, boundary, mWidth, mHeight);
			mPaint.setColor(mBottomColor);

			canvas.drawCircle(mWidth / 2, mHeight / 2, radius, mPaint);

			canvas.restore();
		}

		drawInnerCircle(canvas);

		drawOuterCircle(canvas);
		drawSecondOuterCircle(canvas);
	}

	private void drawInnerCircle(Canvas canvas) {
		if (mInnerBorderWidth > 0) {
			if (null == mInnerBorderPaint) {
				mInnerBorderPaint = new Paint();
				mInnerBorderPaint.setAntiAlias(true);
				mInnerBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mInnerBorderPaint.setStrokeWidth(mInnerBorderWidth);
				mInnerBorderPaint.setStyle(Paint.Style.STROKE);
				mInnerBorderPaint.setColor(mInnerBorderColor);
			}
			canvas.save();
			// Places the inner ring inside the outer ring with a 3 px gap, e.g. center 100, outer
			// width 10, inner width 4 gives 100-10-2-3=85. Its radius comes from the horizontal
			// center only.
			float r = mCenterX - mOuterBorderWidth - mInnerBorderWidth / 2 - 3;
			canvas.drawCircle(mCenterX, mCenterY, r, mInnerBorderPaint);
			canvas.restore();
		}
	}

	private void drawOuterCircle(Canvas canvas) {
		if (mOuterBorderWidth > 0) {
			if (null == mOuterBorderPaint) {
				mOuterBorderPaint = new Paint();
				mOuterBorderPaint.setAntiAlias(true);
				mOuterBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mOuterBorderPaint.setStrokeWidth(mOuterBorderWidth);
				mOuterBorderPaint.setStyle(Paint.Style.STROKE);
				mOuterBorderPaint.setColor(mOuterBorderColor);
			}
			canvas.save();
			// Moves the stroke center in by half the stroke, so the whole ring lies inside the
			// view edge, e.g. center 100 and width 10 give 95.
			float r = mCenterX - mOuterBorderWidth / 2;
			canvas.drawCircle(mCenterX, mCenterY, r, mOuterBorderPaint);
			canvas.restore();
		}
	}

	private void drawSecondOuterCircle(Canvas canvas) {
		// The arc uses the outer ring's stroke width and lies over that ring, so it needs both a
		// positive width and a visible color.
		if (mOuterBorderWidth > 0 && mSecondOuterBorderColor != Color.TRANSPARENT) {
			if (null == mSecondOuterBorderPaint) {
				mSecondOuterBorderPaint = new Paint();
				mSecondOuterBorderPaint.setAntiAlias(true);
				mSecondOuterBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mSecondOuterBorderPaint.setStrokeWidth(mOuterBorderWidth);
				mSecondOuterBorderPaint.setStrokeCap(Cap.ROUND);
				mSecondOuterBorderPaint.setStyle(Paint.Style.STROKE);
				mSecondOuterBorderPaint.setColor(mSecondOuterBorderColor);
				mBorderOval = new RectF();

				// The oval is inset by half the stroke so that the arc lines up with the outer
				// ring.
				mBorderOval.set(mOuterBorderWidth / 2, mOuterBorderWidth / 2,
						mWidth - mOuterBorderWidth / 2,
						mHeight - mOuterBorderWidth / 2);
			}

			canvas.save();
			// Progress maps onto a full turn, e.g. 30 of 120 sweeps 90 degrees clockwise from the
			// top.
			float degree = mProgress * MAX_DEGRESS * 1.0f / mMaxProgress;
			canvas.drawArc(mBorderOval, INIT_DEGREE, degree, false,
					mSecondOuterBorderPaint);
			canvas.restore();
		}
	}

	private void setShadowParams() {
		mPaint.setShadowLayer(10.0f, 4.0f, 4.0f, mShadowColor);
	}

	private void removeShadowParams() {
		mPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		// These centers are used by the ring drawing, and the fill uses mWidth/2 and mHeight/2
		// directly.
		mCenterX = 1.0f * mWidth / 2.0f;
		mCenterY = 1.0f * mHeight / 2.0f;
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
