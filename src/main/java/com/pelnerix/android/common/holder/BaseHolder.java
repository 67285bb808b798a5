package com.pelnerix.android.common.holder;

import android.content.Context;
import android.view.View;

/**
 * helper class for listview adapter. Reduce findViewById times, uplift the
 * speed of running
 * 
 * @param <T>
 */
public abstract class BaseHolder<T> {
	/** root view */
	private View mRootView;

	public BaseHolder(Context context) {
		// initView runs inside the superclass constructor, before subclass field initializers.
		mRootView = initView(context);
		// The tag lets an adapter recover this holder from a recycled view with getTag.
		mRootView.setTag(this);
	}

	/**
	 * init the view of this holder
	 */
	protected abstract View initView(Context context);

	/**
	 * render view with data
	 */
	public abstract void renderView(T data);

	public View getView() {
		return mRootView;
	}
}
