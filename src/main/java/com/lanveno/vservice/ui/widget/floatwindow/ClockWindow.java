/*
 * Base floating window whose drawn content is clipped to a circle and whose window sits at the
 * clock circle's position, taken from ScreenLayout. getLayoutParams builds the params once and
 * caches them in mLayoutParams, which subclasses read and may replace. The constructor limits drag
 * positions so the window stays on screen, then sets the clock background.
 */
package com.lanveno.vservice.ui.widget.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;

public class ClockWindow extends FloatWindow {

	/**
	 * BreathLight reads this field and overwrites it in updateLayoutParams.
	 */
	protected WindowManager.LayoutParams mLayoutParams;

	private final PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);// 取两层绘制交集。显示上层。
	private final Paint mPaint = new Paint();

	public ClockWindow(Context context) {
		this(context, null);
	}

	public ClockWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// mLayoutParams is already set here because FloatWindow's constructor calls
		// getLayoutParams. With horizontal centre gravity, x is an offset from the screen centre:
		// on a 1080 px screen with a 400 px window, x is limited to -340..340, and y runs from 0
		// to the screen height minus the window height.
		setRegion((-mScreenWidth + mLayoutParams.width) / 2, 0,
				(mScreenWidth - mLayoutParams.width) / 2, mScreenHeight
						- mLayoutParams.height);
		mPaint.setAntiAlias(true);
		setBackgroundColor(getResources().getColor(R.color.clock_bg));
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// The circle touches the top and left edges: a 200x300 view gives r = 100, centred at
		// (100, 100).
		int r = Math.min(w, h) / 2;
		// 绘制圆形的目标图 Dst
		canvas.drawCircle(r, r, r, mPaint);// 半径会最小边的一半
		// 设置显示的交集处理方式
		mPaint.setXfermode(mPorterDuffXfermode);

		// The layer's paint carries the SRC_IN mode. When restoreToCount merges the layer back,
		// the view's content survives only where the circle was drawn.
		int count = canvas.saveLayer(0, 0, w, h, mPaint,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// 绘制上层图像 Src
		super.draw(canvas);
		canvas.restoreToCount(count);
		// 还原
		mPaint.setXfermode(null);
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		// Built once; later calls return the same object, so a caller that changes its fields
		// changes the window's params.
		if (null == mLayoutParams) {
			mLayoutParams = createDefaultLayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

			mLayoutParams.x = ScreenLayout.getInstance().getCircleOffset();
			mLayoutParams.y = ScreenLayout.getInstance().getCircleY();
			mLayoutParams.width = ScreenLayout.getInstance().getCircleWidth();
			mLayoutParams.height = ScreenLayout.getInstance().getCircleSize();

		}
		return mLayoutParams;

	}
}
