/*
 * Draws a red anti-aliased ring whose stroke width and color can be changed, sized from the view's
 * measured width.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanveno.vservice.utils.PlatformUtils;

public class RingView extends View {
	public static final String TAG = "UWin";
	public static final int RING_WIDTH = PlatformUtils.getEvenPixels14Dp();
	private final Paint mPaint = new Paint();

	public RingView(Context context) {
		this(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);//抗锯齿
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStrokeWidth(RING_WIDTH);
	}

	public void setStrokeWidth(float width) {
		mPaint.setStrokeWidth(width);
	}
	
	public void setColor(int color) {
		mPaint.setColor(color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is centered at half the width on both axes, so it assumes a square view. The
		// stroke straddles the radius, so half of it falls outside the bounds.
		int radius = getMeasuredWidth() / 2;
		canvas.drawCircle(radius, radius, radius, mPaint);
		super.onDraw(canvas);
	}
}
