/*
 * Holds a copy of the framing rect and a scan-line position and redraws from them. Setting the
 * rect or calling reset puts the line back at the top, and start and stop decide whether onDraw
 * paints and advances it. While animating, each onDraw moves the line and posts a delayed redraw
 * of the frame area only, so the animation keeps itself going until stopAnimation. Nothing is
 * drawn before a rect is set.
 */
package com.lanveno.common.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: shades everything outside the framing rect, marks its corners and
 * moves a scan line down through it while the animation runs. The rect is in this view's
 * coordinates.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x99000000;
	private static final int FRAME_COLOR = 0xFF61D66B;
	private static final int LINE_COLOR = 0xFF61D66B;
	private static final int CORNER_LENGTH = 40;
	private static final int CORNER_WIDTH = 6;
	private static final int LINE_HEIGHT = 4;
	private static final int LINE_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Rect frame;

	private int lineTop;

	private boolean animating;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlippedFrameingRect(Rect rect) {
		// Copied, so later changes to the caller's Rect do not move the frame.
		frame = new Rect(rect);
		reset();
	}

	/**
	 * Moves the scan line back to the top of the frame.
	 */
	public void reset() {
		lineTop = frame != null ? frame.top : 0;
		invalidate();
	}

	public void startAnimation() {
		animating = true;
		invalidate();
	}

	public void stopAnimation() {
		animating = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		drawCorner(canvas, frame.left, frame.top, 1, 1);
		drawCorner(canvas, frame.right, frame.top, -1, 1);
		drawCorner(canvas, frame.left, frame.bottom, 1, -1);
		drawCorner(canvas, frame.right, frame.bottom, -1, -1);

		if (animating) {
			paint.setColor(LINE_COLOR);
			// The line runs between the corner marks' inner edges, CORNER_WIDTH in from each side.
			canvas.drawRect(frame.left + CORNER_WIDTH, lineTop, frame.right - CORNER_WIDTH, lineTop + LINE_HEIGHT, paint);
			lineTop += LINE_STEP;
			// Wraps before the line reaches the bottom: with a frame from 100 to 400 the line is
			// drawn at 100, 106 … 394, then steps to 400, and 400 + 4 >= 400 sends it back to 100.
			if (lineTop + LINE_HEIGHT >= frame.bottom) {
				lineTop = frame.top;
			}
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	private void drawCorner(Canvas canvas, int x, int y, int dx, int dy) {
		// Each corner is two bars from (x, y), one CORNER_LENGTH long along x and one along y,
		// both CORNER_WIDTH thick; dx and dy of +1 or -1 point them into the frame, and min/max
		// keep left below right. E.g. the top-right corner at (500, 100) gets a bar from 460 to
		// 500 by 100 to 106.
		canvas.drawRect(Math.min(x, x + dx * CORNER_LENGTH), Math.min(y, y + dy * CORNER_WIDTH),
				Math.max(x, x + dx * CORNER_LENGTH), Math.max(y, y + dy * CORNER_WIDTH), paint);
		canvas.drawRect(Math.min(x, x + dx * CORNER_WIDTH), Math.min(y, y + dy * CORNER_LENGTH),
				Math.max(x, x + dx * CORNER_WIDTH), Math.max(y, y + dy * CORNER_LENGTH), paint);
	}
}
