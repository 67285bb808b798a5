/*
 * Settings page with two choices for what happens when the proximity sensor is uncovered: screen
 * off or screen on. The choices appear in a list run by ProximityUncoverScreenListViewAdapter,
 * over a two-tone background. The back button pops the page and then logs the stored
 * Preferences.isUncoverScreenOn value as "screen_on" or "screen_off". onCreate must run before
 * updateView, because it sets mContext and mResources.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.ProximityUncoverScreenListViewAdapter;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ProximityUncoverScreenPage extends Page {
    private static final String TAG = "UWinNotification";

    public Context mContext;
    public Resources mResources;
    /**
     * Filled in onCreate in a fixed order, screen off first and screen on second, and handed to
     * the adapter.
     */
    private ArrayList<String> mSettingItems = new ArrayList<String>();

    public ProximityUncoverScreenPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        LogUtils.debug2(TAG, "ProximityUncoverScreenPage::onCreateView");
        setContentView(R.layout.page_proximity_cover_screen);
        mContext = getContext();
        mResources = mContext.getResources();
        initParams();
        updateView();
    }

    @Override
    public void onDestroyView() {
        // mContext is cleared here, so nothing on this page may use it after onDestroyView.
        mContext = null;
        super.onDestroyView();
        LogUtils.debug2(TAG, "ProximityUncoverScreenPage::onDestroyView");
    }

    private void initParams() {
        mSettingItems.add(mResources.getString(R.string.proximity_uncover_screen_off));
        mSettingItems.add(mResources.getString(R.string.proximity_uncover_screen_on));
    }

    private void updateView() {
        BackgroundView bgView = (BackgroundView) findViewById(R.id.bg_proximity_cover_screen);
        bgView.setTopColor(mContext.getResources().getColor(R.color.bg_setting_top));
        bgView.setBottomColor(mContext.getResources().getColor(R.color.bg_setting_bottom));
        bgView.setTopHeight(20);

        ListView mAppNotificationListView = (ListView) findViewById(R.id.lv_items);
        mAppNotificationListView.setAdapter(new ProximityUncoverScreenListViewAdapter(mContext, mAppNotificationListView, mSettingItems));

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_return);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is logged after the pop and reads the preference, so it reports the
                // value the adapter last saved.
                PageManager.getInstance().popPage(ProximityUncoverScreenPage.this);
                UmengOnEvent();
            }
        });
    }

    private void UmengOnEvent() {
        boolean enable = Preferences.isUncoverScreenOn();
        // true maps to "screen_on" and false maps to "screen_off".
        String event = enable ? "screen_on" : "screen_off";
        EventStats.logProximityUncoverScreen(event);
    }
}
