/*
 * Displays the unfinished-guide layout and pushes its title down by five eighths of the screen
 * circle size; teardown only logs before the base class runs.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;

/**
 * 引导页
 */
@SuppressLint("InflateParams")
public class ClockGuideUnfinishedPage extends Page {

    private static final String TAG = "UWin";

    public ClockGuideUnfinishedPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.page_clock_guide_unfinish);

        // 根据屏幕尺寸设置标题的上边距
        View title = findViewById(R.id.clock_guid_unfinish_title);
        // The cast expects the title's parent to be a RelativeLayout, and with no params the
        // default margins stay; a circle size of 400 gives a top margin of 250.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        if (null != params) {
            final int margin = ScreenLayout.getInstance().getCircleSize() * 5 / 8;
            params.setMargins(0, margin, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "ClockGuideUnfinishedPage::onDestroyView");
        super.onDestroyView();
    }
}
