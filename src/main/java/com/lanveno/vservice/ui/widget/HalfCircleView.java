/*
 * Clips an ImageView to a circle whose diameter is the view width, centered at (width/2, width/2).
 * The clip is applied in draw, which also covers the background, and again in onDraw around the
 * image. Each clip sits inside its own save and restore pair. The width comes from onSizeChanged.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HalfCircleView extends ImageView {
	private Path mPath;
	/**
	 * Stays 0 until the first size change, so the clip circle is empty and nothing shows before
	 * layout.
	 */
	private int mWidth;
	public HalfCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	private void setup(){
		mPath = new Path();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int center = mWidth/2;
		canvas.save();
		mPath.reset();
		// The circle fits the width only: on a taller view the part below it is clipped, and on a
		// shorter view its lower part falls outside the view.
		mPath.addCircle(center, center, center, Path.Direction.CCW);
		canvas.clipPath(mPath, Region.Op.INTERSECT);
		// The same clip is applied again here; the restore below removes only this inner clip.
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas) {
		int center = mWidth/2;
		canvas.save();
		mPath.reset();
		mPath.addCircle(center, center, center, Path.Direction.CCW);
		canvas.clipPath(mPath, Region.Op.INTERSECT);
		// View.draw also paints the background, so the background is clipped to the circle as
		// well.
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.mWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
