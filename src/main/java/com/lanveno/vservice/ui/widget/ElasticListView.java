/*
 * Lets the list scroll vertically past its ends by up to 120 pixels scaled by screen density, by
 * replacing the maximum vertical overscroll passed to overScrollBy.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ElasticListView extends ListView {
	
	  // 越界最大距离
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 120;

    /**
     * Pixel limit fixed at construction; at density 2.0 it is 240.
     */
    private int distance;

    public ElasticListView(Context context) {
        super(context);
        initWidget();
    }

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();

    }

    public ElasticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget();

    }

    private void initWidget() {
        // 获取屏幕密度
        float density = getContext().getResources().getDisplayMetrics().density;
        // 根据屏幕密度调整最大越界距离
        distance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);

    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    	// Only maxOverScrollY is replaced; the horizontal limit is passed through unchanged.
    	return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, distance, isTouchEvent);
    }
}
