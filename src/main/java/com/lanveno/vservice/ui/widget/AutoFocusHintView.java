/*
 * Draws a gray dashed circle around a given point as a focus hint. Its radius bounces from 150
 * down to 75 pixels over half a second. setFocusPivot sets the center and starts the animation,
 * and reFocus replays it at the last center. A single animator is created on first use and then
 * cancelled and restarted on each later call.
 */
package com.lanveno.vservice.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class AutoFocusHintView extends View {

	private static final int START_RADIUS = 150;

	private static final int END_RADIUS = 75;

	private float mCircleX;
	private float mCircleY;
	private float mCircleRadius;
	private Paint mPaint;

	/**
	 * Created on the first startAnim call and reused after that.
	 */
	private ValueAnimator mValueAnimator = null;

	public AutoFocusHintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AutoFocusHintView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFocusHintView(Context context) {
		this(context, null);
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#aaaaaa"));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		// Dash pattern of 3 pixels drawn and 5 pixels skipped, starting at phase 0.
		DashPathEffect mPathEffect = new DashPathEffect(new float[] { 3, 5 }, 0);
		mPaint.setPathEffect(mPathEffect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before setFocusPivot is called, this draws at 0,0 with radius 0.
		canvas.drawCircle(mCircleX, mCircleY, mCircleRadius, mPaint);
	}

	public void setFocusPivot(float x, float y) {
		mCircleX = x;
		mCircleY = y;
		startAnim();
	}

	private void startAnim() {
		// Nothing here hides the view again, so after the animation the circle stays drawn at
		// radius 75.
		setVisibility(View.VISIBLE);
		if (mValueAnimator == null) {
			mValueAnimator = ValueAnimator.ofFloat(START_RADIUS, END_RADIUS)
					.setDuration(500);
			mValueAnimator.setInterpolator(new BounceInterpolator());
		} else {
			mValueAnimator.cancel();
		}

		// Clearing the old listeners first keeps one update listener from piling up for each call.
		mValueAnimator.removeAllUpdateListeners();
		mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated float is truncated to whole pixels, so 112.7 becomes a radius of
				// 112.
				int c = (int) Float.parseFloat(animation.getAnimatedValue().toString());
				mCircleRadius = c;
				invalidate();
			}

		});

		mValueAnimator.start();
	}

	public void reFocus() {
		startAnim();
	}

}
