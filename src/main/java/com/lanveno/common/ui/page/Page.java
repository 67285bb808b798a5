/*
 * Base lifecycle and transition logic for pages shown inside a shared container. The constructor
 * stores the context and arguments and picks a scale pivot, either the screen circle's centre or a
 * PointF passed in the arguments. Subclasses build their view in onCreate through setContentView,
 * and that view must exist before onStart, onStop or a backward enter animation touch it. onResume
 * and onPause pair the analytics page start and end calls, and onResume also refreshes the breath
 * light and the status region. onDestroyView releases the references once, after which getView and
 * getContext return null.
 */
package com.lanveno.common.ui.page;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import com.umeng.analytics.MobclickAgent;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.screen.ScreenLayout;

/**
 * 所有的页面都继承于此类，并完成以下要点：
 *
 * 1、要实现页面接口，必须继承{@link Page}类，并实现{@link #onCreate()}方法。
 *
 * 2、通过调用{@link #setContentView(int)}方法来设置页面的布局
 *
 * 3、使用{@link #getView()}方法来获取之前设置的页面布局
 *
 * 4、使用{@link #getContext()}方法来获得启动页面的{@link Context}
 */

public abstract class Page implements View.OnKeyListener {
	/**
	 * Duration in milliseconds for every transition animator built here and in SpecificPage.
	 */
	public static final long PAGE_ANINATION_DURATION = 300;

	/**
	 * 页面的Context
	 */
	private Context mContext;

	private Bundle mArguments;

	/**
	 * 页面的视图
	 */
	private View mContentView;

	/**
	 * 页面跳转动画属性
	 */
	public float mScalePivotX;
	/**
	 * Pivot applied to views before scaling; public so a caller can move it after construction.
	 */
	public float mScalePivotY;

	/** 是否使用页面跳转动画 */
	private boolean mAnimationEnable = true;

	/**
	 * Set by onDestroyView so a second release call does nothing.
	 */
	public boolean mIsDestroy = false;

	/**
	 * 页面跳转
	 *
	 * @param context
	 *            启动的上下文
	 * @param arguments
	 *            传递至目标页面的参数
	 */
	public Page(Context context, Bundle arguments) {
		mContext = context;
		mArguments = arguments;

		// The default pivot is set first so it stays in place when no PointF is passed.
		resetScalePivot();

		// 若参数中带有缩放中心点，则使用该点作为动画中心
		if (arguments != null) {
			// SpecificPage checks this same key to decide between zoom and fade transitions.
			PointF pointF = arguments.getParcelable("key.PAGE_SCALE_PIVOT");
			if (pointF != null) {
				mScalePivotX = pointF.x;
				mScalePivotY = pointF.y;
			}
		}
	}

	/**
	 * Inflating without a parent leaves the layout params null, so MATCH_PARENT is filled in to
	 * make the page fill its container.
	 */
	public void setContentView(int layoutResID) {
		mContentView = View.inflate(mContext, layoutResID, null);

		if (mContentView.getLayoutParams() == null) {
			mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 获取页面的视图
	 *
	 * @return 页面的rootview
	 */
	public View getView() {
		return mContentView;
	}

	/**
	 * 获取启动页面时携带的参数
	 *
	 * @return 启动Page时携带的参数
	 */
	public Bundle getArguments() {
		return mArguments;
	}

	/**
	 * 是否使用页面跳转动画
	 * @param isEnable
	 */
	public void setEnableAnimation(boolean isEnable) {
		mAnimationEnable = isEnable;
	}

	/**
	 * 页面进入动画，未启用页面跳转动画时返回null
	 *
	 * @param enterView 动画作用的view
	 */
	public final ViewPropertyAnimator transitionEnterAnim(View enterView, boolean backward) {
		// A null return means no animation, so callers must check for it before starting.
		return mAnimationEnable ? onEnterAnim(enterView, backward) : null;
	}

	public final ViewPropertyAnimator transitionBackAnim(View backView, boolean forward) {
		return mAnimationEnable ? onBackAnim(backView, forward) : null;
	}

	/**
	 * When backward is true, this page's content view starts at scale 0 and alpha 0 and grows to
	 * full size around the pivot; otherwise the view grows to twice its size while fading out.
	 */
	protected ViewPropertyAnimator onEnterAnim(View enterView, boolean backward) {
		ViewPropertyAnimator animator = enterView.animate().withLayer();
		if (backward) {
			mContentView.setPivotX(mScalePivotX);
			mContentView.setPivotY(mScalePivotY);
			mContentView.setScaleX(0.f);
			mContentView.setScaleY(0.f);
			mContentView.setAlpha(0.f);

			animator.scaleX(1.f).scaleY(1.f).alpha(1.f);
		} else {
			enterView.setPivotX(mScalePivotX);
			enterView.setPivotY(mScalePivotY);
			enterView.setScaleX(1.f);
			enterView.setScaleY(1.f);
			enterView.setAlpha(1.f);

			animator.scaleX(2.f).scaleY(2.f).alpha(0.f);
		}
		animator.setInterpolator(new DecelerateInterpolator()).setDuration(PAGE_ANINATION_DURATION);
		return animator;
	}

	/**
	 * Mirrors onEnterAnim: when forward is true, the widget shrinks from 2x to 1x while fading in;
	 * otherwise it shrinks to 0 while fading out.
	 */
	protected ViewPropertyAnimator onBackAnim(View widget, boolean forward) {
		ViewPropertyAnimator animator = widget.animate().withLayer();
		if (forward) {
			widget.setPivotX(mScalePivotX);
			widget.setPivotY(mScalePivotY);
			widget.setScaleX(2.f);
			widget.setScaleY(2.f);
			widget.setAlpha(0.f);

			animator.scaleX(1.f).scaleY(1.f).alpha(1.f);
		} else {
			widget.setPivotX(mScalePivotX);
			widget.setPivotY(mScalePivotY);
			widget.setScaleX(1.f);
			widget.setScaleY(1.f);
			widget.setAlpha(1.f);

			animator.scaleX(0.f).scaleY(0.f).alpha(0.f);
		}
		animator.setInterpolator(new DecelerateInterpolator()).setDuration(PAGE_ANINATION_DURATION);
		return animator;
	}

	protected void resetScalePivot() {
		// Half the circle width and half the circle size, so a width of 400 gives x = 200.
		mScalePivotX = ScreenLayout.getInstance().getCircleWidth() / 2;
		mScalePivotY = ScreenLayout.getInstance().getCircleSize() / 2;
	}

	/**
	 * Centre of the view in window coordinates: location (100, 50) with a measured size of 80x40
	 * gives (140, 70); an unmeasured view yields its top-left corner.
	 */
	protected PointF getPivot(View pivotView) {
		PointF pvtPointF = new PointF();

		int[] location = new int[2];
		pivotView.getLocationInWindow(location);
		pvtPointF.set(location[0] + pivotView.getMeasuredWidth() / 2f, location[1] + pivotView.getMeasuredHeight() / 2f);
		return pvtPointF;
	}

	/**
	 * 获取启动页面的Context
	 *
	 * @return Context, 启动页面的Context
	 */
	public Context getContext() {
		return mContext;
	}

	public View findViewById(int id) {
		// Throws before setContentView or after onDestroyView, because getView is null then.
		return getView().findViewById(id);
	}

	/**
	 * 创建页面，在这里通过调用{@link #setContentView(int)}来设置布局文件
	 *
	 */
	public abstract void onCreate();

	/**
	 * 页面开始，显示页面视图
	 */
	public void onStart(){
		// Requires setContentView to have run in onCreate.
		mContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * 页面恢复，开始页面统计并刷新状态区域
	 */
	public void onResume() {
		BreathLightManager.getInstance().updateBreathLight();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mContext);

		updateStatusRegion();
	}

	protected void updateStatusRegion() {
		StatusRegionPolicy.getInstance().refresh();
	}

	/**
	 * onNewPage()方法
	 *
	 * @param arguments
	 *            调用者传递过来的参数
	 */
	public void onNewPage(Bundle arguments) {
	}

	/**
	 * 页面暂停，结束页面统计
	 */
	public void onPause() {
		// Uses the same simple class name as onResume, so each page start is matched by its end.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 页面停止显示，隐藏页面视图
	 */
	public void onStop(){
		mContentView.setVisibility(View.GONE);
	}

	/**
	 * 页面销毁，释放页面持有的引用
	 *
	 */
	public void onDestroyView() {
		// After this, onStart, onStop and findViewById would fail, since the view is null.
		if (!mIsDestroy) {
			mIsDestroy = true;

			mContentView = null;
			mArguments = null;
			mContext = null;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false so key events are never consumed here.
		return false;
	}

	public int getThemeColor() {
		// Opaque ARGB colour; getStatusRegionColor follows it unless a subclass overrides either
		// method.
		return 0xFF61D66B;
	}

	public int getStatusRegionColor() {
		return getThemeColor();
	}
}
