/*
 * Shows a snapshot of the cached notifications in a swipeable pager, plus an empty-state layout
 * that removes the page from its host when tapped. The host creates the page, sets a listener and
 * a container, then calls updateNotification whenever the cache changes. Each refresh copies the
 * cache list and hands the copy to the adapter. The empty-state click uses mContainer, so
 * setContainer must be called before any tap. onDestroyView releases the adapter and the copy.
 */
package com.lanveno.vservice.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.ClockNotificationAdapter;

import java.util.ArrayList;

/**
 * 通知提醒页
 */
@SuppressLint("InflateParams")
public class ClockNotificationPage extends Page {

    private static final String TAG = "UWin";
    
    /** 通知列表viewpager */
    private ViewPager mVPNotifications;
    
    private ClockNotificationPageChangeListener mListener;
    
    /** 空消息提示布局 */
    private LinearLayout mLayoutEmpty;

    /** 提示信息列表 */
    private ArrayList<StatusBarNotification> mNotifications;
    
    private ClockNotificationAdapter mAdapter;

    /** 包含本界面的父布局 */
    private ViewGroup mContainer;
    
    /**
     * Lets the host learn that the page has removed its own view, so it can tear the page down.
     */
    public interface ClockNotificationPageChangeListener {
    	
    	void onRemoveView();
    }
    
    public ClockNotificationPage(Context context, Bundle args) {
        super(context, args);
    }
    
    public void setOnPageChangeListener(ClockNotificationPageChangeListener listener) {
    	mListener = listener;
    }
    
    @Override
    public void onCreate() {
        setContentView(R.layout.page_clock_notification);

        setupView();
        setupData();
        setupListener();
    }
    
    /**
     * 设置包含本界面的父布局
     * @param container 父布局对象
     */
    public void setContainer(ViewGroup container) {
    	mContainer = container;
    }

    /**
     * 初始化UI
     */
    private void setupView(){
        mVPNotifications = (ViewPager) findViewById(R.id.vp_clock_notifications);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_clock_notification_empty);
    }
    
    /**
     * 设置监听器
     */
    private void setupListener(){
    	mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is removed first and the listener told afterwards; removal happens even
				// with no listener set.
				mContainer.removeView(getView());
				if (mListener != null) {
					mListener.onRemoveView();
				}
			}
		});
    }

    private void setupData(){
        updateData();
        
        mAdapter = new ClockNotificationAdapter(mNotifications);
        // Keeps one page on each side of the current one alive in the pager.
        mVPNotifications.setOffscreenPageLimit(1);
        mVPNotifications.setAdapter(mAdapter);
    }
    
    /**
     * 更新通知数据
     */
    private void updateData() {
        // ArrayList.clone gives a shallow copy, so this list does not change when the cache's list
        // does; the cast is unchecked.
        mNotifications = (ArrayList<StatusBarNotification>) NotificationCache.getInstance().all.clone();
    }
    
    public void updateNotification() {
    	updateData();
        mAdapter.updateData(mNotifications);
        // After new data, the pager jumps back to the first notification.
        mVPNotifications.setCurrentItem(0);
    }

    /**
     * 移除指定的通知
     * @param notification 要移除的通知
     */
    public void removeNotification(StatusBarNotification notification) {
    	// do nothing
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug2(TAG, "ClockNotificationPage::onDestroyView");
        
        if (mAdapter != null) {
        	mAdapter.destroy();
        	mAdapter = null;
        }
        if (null != mNotifications) {
        	// Clearing the copy leaves the cache's own list untouched.
        	mNotifications.clear();
        	mNotifications = null;
        }
        mNotifications = null;
        mVPNotifications = null;
        mContainer = null;
        mListener = null;
        
        super.onDestroyView();
    }

}
