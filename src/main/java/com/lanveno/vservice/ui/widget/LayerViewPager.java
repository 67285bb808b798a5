/*
 * A ViewPager whose scrolling can be switched off at runtime. While mScrollEnable is false, every
 * scrollTo call is dropped, so the pager stays at its current offset; it starts enabled.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LayerViewPager extends ViewPager {
    private boolean mScrollEnable;

    public LayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        this.mScrollEnable = true;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.mScrollEnable = scrollEnable;
    }

    public boolean getScrollEnable() {
        return this.mScrollEnable;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Dropping the call here blocks each page move that goes through scrollTo, whether it
        // comes from a drag or from code.
        if (this.mScrollEnable) {
            super.scrollTo(x, y);
        }
    }
}
