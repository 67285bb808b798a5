/*
 * Shows a list of ready-made views as ViewPager pages, using each view itself as its page key.
 */
package com.lanveno.vservice.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HorizontalPageAdapter extends PagerAdapter {
	private ArrayList<View> mViews;

	public HorizontalPageAdapter(ArrayList<View> views) {
		setupData(views);
	}

	private void setupData(ArrayList<View> views) {
		if (views == null) {
			mViews = new ArrayList<View>();
		} else {
			mViews = views;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View content = mViews.get(position);// 获取页面
		// A view can have only one parent, so removing it first keeps addView from throwing when
		// the pager still holds this view.
		container.removeView(content); // 先移除再加入
		container.addView(content); // 加入到pager中
		return content;
	}

	@Override
	public int getCount() {
		// Returns 0 once destroy has nulled the list.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Clears the caller's list as well, because setupData keeps the reference it was given.
	 */
	public void destroy() {
		if (mViews != null) {
			mViews.clear();
			mViews = null;
		}
	}
}
