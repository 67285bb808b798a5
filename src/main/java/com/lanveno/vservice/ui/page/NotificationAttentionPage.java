/*
 * Shows a settings list with three notification-attention choices (bright screen, breath light,
 * none) over a two-tone background. The list rows and any choice the user makes are handled by
 * NotifiAtteListViewAdapter. When the back button is pressed, the page pops itself through
 * PageManager and then reports the stored choice to EventStats. onCreate must run first, because
 * it sets mContext and mResources, which every other method reads.
 */
package com.lanveno.vservice.ui.page;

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
import com.lanveno.vservice.ui.adapter.NotifiAtteListViewAdapter;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

public class NotificationAttentionPage extends Page {
    private static final String TAG = "UWinNotification";

    public Context mContext;
    public Resources mResources;
    /**
     * Filled once in onCreate and handed to the adapter in this order: bright screen, breath
     * light, none.
     */
    private ArrayList<String> mSettingItems = new ArrayList<String>();

    public NotificationAttentionPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        LogUtils.debug2(TAG, "NotificationAttentionPage::onCreateView");
        setContentView(R.layout.page_notification_attention);
        mContext = getContext();
        mResources = mContext.getResources();
        initParams();
        updateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initParams() {
        mSettingItems.add(mResources.getString(R.string.notification_attention_bright_screen));
        mSettingItems.add(mResources.getString(R.string.breath_light_title));
        mSettingItems.add(mResources.getString(R.string.notification_attention_none));
    }

    private void updateView() {
        BackgroundView bgView = (BackgroundView) findViewById(R.id.bg_notification_attention);
        bgView.setTopColor(mContext.getResources().getColor(R.color.bg_setting_top));
        bgView.setBottomColor(mContext.getResources().getColor(R.color.bg_setting_bottom));
        bgView.setTopHeight(20);

        ListView mAppNotificationListView = (ListView) findViewById(R.id.lv_items);
        mAppNotificationListView.setAdapter(new NotifiAtteListViewAdapter(mContext,mAppNotificationListView,mSettingItems));

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_return);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is popped before the event is logged, so the event reports whatever
                // value the adapter last saved to Preferences.
                PageManager.getInstance().popPage(NotificationAttentionPage.this);
                UmengOnEvent();
            }
        });
    }

    private void UmengOnEvent() {
        // Maps the stored type to an event name: 1 gives "auto_screen_on", 2 gives
        // "message_light", and any other value, such as 0, gives "none".
        int settingType = Preferences.getNotifiAtteType();
        String event = null;
        if (settingType == 1) {
            event = "auto_screen_on";
        } else if (settingType == 2) {
            event = "message_light";
        } else {
            event = "none";
        }
        EventStats.logNotification(event);
    }

    @Override
    public int getThemeColor() {
        // Needs mContext, which is set in onCreate, so this must not be called earlier.
        return mContext.getResources().getColor(R.color.bg_setting_top);
    }
}
