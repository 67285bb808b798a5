/*
 * Lets the scroll view's first child be dragged past the top or bottom of the content, then
 * springs it back on release. onFinishInflate stores that child, and each touch goes through
 * commOnTouchEvent before the normal ScrollView handling. mNormal holds the child's resting layout
 * rect; when it is empty, the child is not displaced.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
	private View mChildView;
	/**
	 * NaN means no previous touch Y is known, so a move that arrives with no recorded down event
	 * gets a delta of 0.
	 */
	private float mPreY = Float.NaN;
	private final Rect mNormal = new Rect();

	public BounceScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			mChildView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (mChildView == null) {
			return super.onTouchEvent(ev);
		} else {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void commOnTouchEvent(final MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mPreY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mPreY = Float.NaN;
			// The spring-back runs only if a drag actually moved the child and recorded mNormal.
			if (isNeedAnimation()) {
				Animation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float nowY = event.getY();
			// The delta is positive when the finger moves up, e.g. from 500 to 470 gives 30, and
			// the child then moves up by 30/3=10 px.
			final int deltaY = (int) ((Float.isNaN(mPreY) ? nowY : mPreY) - nowY);
			mPreY = nowY;
			// The child is moved only when the content is taller than the view and has been
			// scrolled to one of its two ends.
			if (isNeedMove()) {
				// 初始化头部矩形
				if (mNormal.isEmpty()) {
					// 保存正常的布局位置
					mNormal.set(mChildView.getLeft(), mChildView.getTop(),
							mChildView.getRight(), mChildView.getBottom());
				}
				// 移动布局
				mChildView.layout(mChildView.getLeft(),
						mChildView.getTop() - deltaY / 3,
						mChildView.getRight(),
						mChildView.getBottom() - deltaY / 3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Animates the child from its dragged top back to its resting top over 400 ms, sets its layout
	 * back to the stored rect, and clears mNormal so the next drag records a fresh rect.
	 */
	public void Animation() {
		// 开启移动动画
		TranslateAnimation anim = new TranslateAnimation(0, 0,
				mChildView.getTop(), mNormal.top);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(400);
		mChildView.startAnimation(anim);
		// 设置回到正常的布局位置
		mChildView.layout(mNormal.left, mNormal.top, mNormal.right,
				mNormal.bottom);
		mNormal.setEmpty();
	}

	public boolean isNeedAnimation() {
		return !mNormal.isEmpty();
	}

	public boolean isNeedMove() {
		final int childHeight = mChildView.getMeasuredHeight();
		int ScrollByTop = getHeight();
		int offset = childHeight - ScrollByTop;
		final int scrollY = getScrollY();
		// offset is the largest possible scroll; scrollY equal to 0 or to offset means the top or
		// bottom edge.
		return offset > 0 && (scrollY == 0 || scrollY == offset);
	}
}
