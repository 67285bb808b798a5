/*
 * Lists two breath-light features, missed call then notification, each with the colour currently
 * stored in Preferences. The adapter is built once over mSettingFeatures and mSettingColors.
 * onResume refills mSettingColors and invalidates the list views, so a colour changed elsewhere
 * shows on return. The return button pops the page through PageManager.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.BreathLightListViewAdapter;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

public class BreathLightPage extends Page {

    private static final String TAG = "UWin";

    private ListView mListView;
    private ListAdapter mListAdapter;
    public Resources mResources;

    private ArrayList<String> mSettingFeatures = new ArrayList<String>();
    /**
     * Index 0 holds the missed-call colour and index 1 the notification colour, the same 0/1 order
     * that BreathLightColorPage uses for KEY_NOTIFI_ITEM.
     */
    private ArrayList<Integer> mSettingColors = new ArrayList<Integer>();

    public BreathLightPage(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate() {

        setContentView(R.layout.page_breath_light);

        mResources = getContext().getResources();
        
        initParams();
        
        initView() ;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // mListView is assigned in onCreate, so this depends on onCreate having run first.
        initSettingColors() ;
        // invalidateViews redraws the existing rows from the refilled list; no new adapter is set.
        mListView.invalidateViews() ;
    }

    private void initParams() {

        mSettingFeatures
                .add(mResources.getString(R.string.breath_light_missed_call));
        mSettingFeatures.add(mResources
                .getString(R.string.breath_light_notification));

        // 初始化颜色值
        initSettingColors();
    }

    // 获取颜色值
    private void initSettingColors() {
        // Cleared first so the list stays at two entries; without it, each resume would append two
        // more.
        mSettingColors.clear();
        mSettingColors.add(Preferences.getMissedCallColor());
        mSettingColors.add(Preferences.getNotifiColor());
    }

    private void initView() {
        
        BackgroundView root = (BackgroundView) findViewById(R.id.bg_breath_light);
        root.setTopColor(getContext().getResources().getColor(
                R.color.bg_setting_top));
        root.setBottomColor(getContext().getResources().getColor(
                R.color.bg_setting_bottom));
        root.setTopHeight(20);
        
        ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PageManager.getInstance().popPage(BreathLightPage.this);

            }
        });

        mListView = (ListView) findViewById(R.id.lv_setting_items) ;
        
        mListAdapter = new BreathLightListViewAdapter(getContext(), mSettingFeatures,
                mSettingColors);
        
        mListView.setAdapter(mListAdapter) ;
    }

    @Override
    public int getThemeColor() {
        // The same colour that initView uses for the background top.
        return getContext().getResources().getColor(R.color.bg_setting_top) ;
    }

}
