/*
 * Pages a list of Page objects, using each page's view as the pager key. Creating an item runs
 * onCreate, attaches the view and then runs onStart, and only the first page created after
 * construction or destroy() also gets onResume. Removing an item runs onStop and onDestroyView
 * while pages are present, and always detaches the view.
 */
package com.lanveno.vservice.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanveno.common.ui.page.Page;

import java.util.List;

public class SimplePageAdapter extends PagerAdapter {

    private List<Page> mPages;
    /**
     * Set true again by destroy(), so the next created page receives onResume.
     */
    private boolean mFirstCreate = true;

    public SimplePageAdapter(List<Page> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return null == mPages ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Nulling the list makes getCount return 0.
     */
    public void destroy() {
        mPages = null;
        notifyDataSetChanged();

        mFirstCreate = true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = mPages.get(position);
        page.onCreate();
        View view = page.getView();

        container.addView(view);

        page.onStart();

        if (mFirstCreate) {
            page.onResume();
            mFirstCreate = false;
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After destroy() the pages are gone, so only the view is detached.
        if (null != mPages) {
            Page page = mPages.get(position);
            page.onStop();
            page.onDestroyView();
        }

        container.removeView((View) object);
    }
}
