/*
 * Hosts one StatusRegionView at a time in a non-touchable window at the status region taken from
 * ScreenLayout, and clips it to two half circles joined by a rectangle. Shown views are kept in a
 * stack whose top is the current view; it holds at most six entries and at most one per concrete
 * class. setStatusRegionView stops the current view, shows the new one and pushes it.
 * resetLastStatusRegionView destroys the top view and shows the one below it, or a fresh default
 * set to the battery level when none is left.
 */
package com.lanveno.vservice.ui.widget.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.statusregion.GlobalStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.StatusRegionView;

import java.util.Iterator;
import java.util.Stack;

/**
 * 状态区的view, 上下各是一个半圆，中间是一个矩形
 */
public class StatusRegionWindow extends FloatWindow {

	/**
	 * The top of the stack is the view on screen; index 0 is the oldest entry.
	 */
	private Stack<StatusRegionView> mHistory = new Stack<StatusRegionView>();

	protected WindowManager.LayoutParams mLayoutParams;
	/**
	 * Updated by both onMeasure and onSizeChanged because dispatchDraw builds the clip shape from
	 * them.
	 */
	private int mWidth, mHeight;
	private static final int HISTORY_SIZE = 6;

	public StatusRegionWindow(Context context) {
		this(context, null);
	}

	public StatusRegionWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatusRegionWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// redraw children, clip children within certain region
		canvas.save();
		Path shape = new Path();
		// Each arc spans a square as wide as the view. For a 100x300 view the top arc covers y
		// 0..100, the bottom arc covers y 200..300, and the rectangle fills y 50..250 between the
		// arc centres.
		RectF halfCircleTop = new RectF(0, 0, mWidth, mWidth);
		shape.addArc(halfCircleTop, 180, 180);
		RectF halfCircleBottom = new RectF(0, mHeight - mWidth, mWidth, mHeight);
		shape.addArc(halfCircleBottom, 0, 180);
		RectF rect = new RectF(0, mWidth / 2.0F, mWidth, mHeight - mWidth / 2.0F);
		shape.addRect(rect, Path.Direction.CCW);
		// The clip is set after save and dropped by restore, so it limits only the children drawn
		// in between.
		canvas.clipPath(shape);

		super.dispatchDraw(canvas);

		canvas.restore();
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		if (null == mLayoutParams) {
			mLayoutParams = createDefaultLayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_TOUCHABLE sends every touch to the windows below; the region only displays.
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// With CENTER gravity, x and y are offsets from the screen centre.
			mLayoutParams.gravity = Gravity.CENTER;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			ScreenLayout.StatusRegion statusRegion = ScreenLayout.getInstance()
					.getStatusRegion();
			mLayoutParams.x = statusRegion.getStatusOffset();
			mLayoutParams.y = statusRegion.getStatusY();
			mLayoutParams.width = statusRegion.getStatusWidth();
			mLayoutParams.height = statusRegion.getStatusHeight();

		}
		return mLayoutParams;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	/**
	 * 移除当前的statusregionview
	 */
	private void removeCurrentStatusRegionView() {
		// The view stays in the history, so resetLastStatusRegionView can show it again.
		StatusRegionView statusregionview = getCurrStatusRegionView();
		if (statusregionview != null) {
			statusregionview.stopAnim();
		}
		// Every child is detached, so the next addView can attach a view that has no parent.
		removeAllViews();
	}

	/**
	 * 将view添加到历史记录中
	 * 
	 * @param view
	 */
	private void pushHishtory(StatusRegionView view) {
		// Example: a full stack A..F that receives another B first drops A, then the old B,
		// leaving C, D, E, F and the new B, five entries in all.
		if (mHistory.size() == HISTORY_SIZE) {
			mHistory.remove(0);
		}

		Iterator<StatusRegionView> iterator = mHistory.iterator();
		while (iterator.hasNext()) {
			StatusRegionView v = iterator.next();
			// Compares exact classes. Entries removed here or evicted above are dropped without
			// destroy.
			if (v.getClass() == view.getClass()) {
				iterator.remove();
			}
		}
		mHistory.push(view);

	}

	/**
	 * 获取当前的statusregionview
	 * 
	 * @return
	 */
	public StatusRegionView getCurrStatusRegionView() {
		// Returns null when the history is empty.
		return !mHistory.isEmpty() ? mHistory.peek() : null;
	}

	/**
	 * 设置状态区的展示view, 会将原来的view移除， 并将应用到当前的view整理入history记录中
	 * 
	 * @param view
	 */
	public void setStatusRegionView(StatusRegionView view) {
		if (view == null)
			throw new IllegalArgumentException("Can't set the null StatusRegionView!");
		// This must run before pushHishtory, which makes the new view the top entry.
		removeCurrentStatusRegionView();
		// -1 is MATCH_PARENT, so the view fills the window and its clip shape.
		addView(view, new FrameLayout.LayoutParams(-1, -1));
		pushHishtory(view);
	}

	/**
	 * 展示上一个view
	 */
	public void resetLastStatusRegionView() {
		StatusRegionView statusregionview = null;

		if (!mHistory.isEmpty()) {
			// The view being left is destroyed before the one below is shown. On an empty history
			// nothing is popped and the default is used.
			StatusRegionView v = mHistory.pop();
			v.destroy();
		}

		if (!mHistory.isEmpty()) {
			statusregionview = mHistory.peek();
		}
		if (statusregionview == null) {
			statusregionview = getDefaultStatusRegionView();
			statusregionview.setLevel(PowerStateManager.getInstance()
					.getBatteryPercent());
			// Pushed so the default becomes the current view for later calls.
			pushHishtory(statusregionview);
		}
		// Detaches the popped view, which may still be attached, before the view to show is added.
		removeAllViews();
		addView(statusregionview, new FrameLayout.LayoutParams(-1, -1));
	}

	/**
	 * 获取默认的view
	 * 
	 * @return
	 */
	public GlobalStatusRegionView getDefaultStatusRegionView() {
		GlobalStatusRegionView defaultView = new GlobalStatusRegionView(
				getContext());
		return defaultView;
	}

	/**
	 * 从history记录中删除
	 * 
	 * @param cls
	 */
	public void removeHistory(Class<? extends StatusRegionView> cls) {
		if (!mHistory.isEmpty()) {
			Iterator<StatusRegionView> iterator = mHistory.iterator();
			while (iterator.hasNext()) {
				StatusRegionView view = iterator.next();
				// Matches the exact class only, so subclasses are kept; each removed view is
				// destroyed.
				if (view.getClass() == cls) {
					view.destroy();
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 重置history记录
	 */
	public void reset() {
		// Only the top view's animation is stopped before the stack is cleared; unlike destroy,
		// this neither destroys nor detaches any view.
		pause();
		mHistory.clear();
	}

	/**
	 * 暂停当前view的动画
	 */
	public void pause() {
		StatusRegionView view = getCurrStatusRegionView();
		if (view != null) {
			view.stopAnim();
		}

	}

	/**
	 * 销毁当前的StatusRegionView并清空history记录
	 */
	public void destroy() {
		// Only the top view gets destroy; the other entries are just dropped from the stack.
		StatusRegionView view = getCurrStatusRegionView();
		if (view != null) {
			view.destroy();
		}
		mHistory.clear();
		removeAllViews();
	}
}
