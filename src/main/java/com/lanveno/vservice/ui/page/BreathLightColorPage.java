/*
 * Shows a choice of seven breath-light colours as a list and records which colour setting is in
 * effect when the user leaves. onCreate loads resources, fills two parallel lists of names and
 * ARGB values, then hands both lists and the page arguments to BreathLightColorListViewAdapter.
 * The return button pops the page through PageManager and logs an event whose kind depends on the
 * KEY_NOTIFI_ITEM argument. onDestroyView releases the adapter before the base class tears the
 * view down.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.adapter.BreathLightColorListViewAdapter;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.utils.EventStats;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

public class BreathLightColorPage extends Page {

    private static final String TAG = "UWin";
    
    private BreathLightColorListViewAdapter mAdapter;
    public Resources mResources;
    
    private ArrayList<String> mColors = new ArrayList<String>();
    private ArrayList<Integer> mColorValues = new ArrayList<Integer>();
    /**
     * Argument key read in UmengOnEvent: 0 selects the missed-call colour and 1 the
     * message-notification colour.
     */
    public static final String KEY_NOTIFI_ITEM = "key_notifi_item";

    public BreathLightColorPage(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate() {

        setContentView(R.layout.page_breath_light_color);

        // Must be set before initParams, which reads every colour name through it.
        mResources = getContext().getResources();

        initParams(getArguments());
        
        // Runs after initParams so the adapter receives both lists already filled.
        updateView(getArguments()) ;

    }

    @Override
    protected void updateStatusRegion() {
        // do nothing
    }

    @Override
    public void onDestroyView() {
        if( null !=mAdapter ){
            mAdapter.destory() ;
        }
        super.onDestroyView();
    }

    private void initParams(Bundle bundle) {

        mColors.add(mResources.getString(R.string.breath_light_color_red));
        mColors.add(mResources.getString(R.string.breath_light_color_orange));
        mColors.add(mResources.getString(R.string.breath_light_color_yellow));
        mColors.add(mResources.getString(R.string.breath_light_color_green));
        mColors.add(mResources.getString(R.string.breath_light_color_cyan));
        mColors.add(mResources.getString(R.string.breath_light_color_blue));
        mColors.add(mResources.getString(R.string.breath_light_color_purple));

        // Entries are paired by index with mColors, so both lists must keep the same order and the
        // same length of seven.
        mColorValues.add(Color.RED);
        mColorValues.add(0xFFFF6600);
        mColorValues.add(0xFFFFFF66);
        mColorValues.add(0xFF33CC33);
        mColorValues.add(0xFF75FFC6);
        mColorValues.add(0xFF00CCFF);
        mColorValues.add(0xFFCC33FF);

    }

    @Override
    protected ViewPropertyAnimator onBackAnim(View v, boolean animate) {
        // Sets the inherited pivot to 90% of the circle size before the base animation is built;
        // for example, a circle size of 400 gives a pivot Y of 360.
        mScalePivotY = ScreenLayout.getInstance().getCircleSize() * .9f;
        return super.onBackAnim(v, animate);
    }

    private void updateView(final Bundle bundle) {
        BackgroundView root = (BackgroundView) findViewById(R.id.bg_breath_light);
        root.setTopColor(getContext().getResources()
                .getColor(R.color.bg_breath_light_top));
        root.setBottomColor(getContext().getResources().getColor(
                R.color.bg_breath_light_bottom));
        root.setTopHeight(100);

        ListView listView = (ListView) findViewById(R.id.lv_setting_items);
        // The adapter also gets the list view and the page arguments, the same bundle that
        // UmengOnEvent later reads.
        mAdapter = new BreathLightColorListViewAdapter(getContext(), listView,
                mColors, mColorValues, bundle);
        listView.setAdapter(mAdapter);

        ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PageManager.getInstance().popPage(BreathLightColorPage.this);
                // Logged after popPage, so it reports the colour stored in Preferences at the
                // moment the page is left.
                UmengOnEvent(bundle) ;
            }
        });
    }

    private void UmengOnEvent(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is absent, so a missing argument is logged as a
        // missed-call event.
        int notificationItem = bundle.getInt(KEY_NOTIFI_ITEM);
        String event = "unknown";
        int current = -1;
        if (notificationItem == 0) {
            current =  Preferences.getMissedCallColor();
            event = "missed_call";
        } else if(notificationItem == 1){
            current =  Preferences.getNotifiColor();
            event = "message_notification";
        }
        
        // Any other item value leaves the event as "unknown" with colour -1.
        EventStats.logMessageLight(event, current);
    }
}
