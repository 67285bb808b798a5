/*
 * Shows notifications grouped by app package in a ViewPager, one page per package, and keeps the
 * shown package in step with the shared NotificationCache singleton. onCreate registers this page
 * as a cache listener and picks the starting package. It takes that package from the
 * StatusBarNotification in the arguments, or else from the first entry of packageOrder. It then
 * installs a NotificationPackageAdapter, which reads the shown package back through
 * getCurrPagePackage. Each cache callback refreshes the adapter and moves to the page of
 * mCurrPackage. Selecting a page queues that package's pending additions for removal.
 * onDestroyView unregisters the listener and releases the adapter.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;

import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.NotificationPackageAdapter;

import java.util.ArrayList;

public class NotificationPage extends Page implements NotificationCache.NotificationListener, NotificationPackageAdapter.OnPagePackageInfo {
    private static final String TAG = "UWinNotification";

    public Context mContext;

    private ViewPager mVPNotifications;

    /**
     * Set to the singleton in onCreate and nulled in onDestroyView, so the listener is removed at
     * most once.
     */
    private NotificationCache mNotificationHandler;

    private NotificationPackageAdapter mAdapter;

    /**
     * Package whose page is shown. It stays null until setupData finds one, and it falls back to
     * the first entry of packageOrder when its package is no longer listed.
     */
    private String mCurrPackage;

    public NotificationPage(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onCreate() {
        LogUtils.debug2(TAG, "NotificationPage::onCreateView");
        setContentView(R.layout.page_notification);
        mContext = getContext();
        mNotificationHandler = NotificationCache.getInstance();
        setupView();
        setupListener();
        setupData(getArguments());
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the adapter is released, so no cache callback can reach
        // updatePageView and use a null adapter.
        if (mNotificationHandler != null) {
            mNotificationHandler.removeListener(this);
            mNotificationHandler = null;
        }

        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }

        mVPNotifications = null;
        super.onDestroyView();
    }

    private void setupView(){
        mVPNotifications = (ViewPager) findViewById(R.id.vp_notification_package);
    }

    private void setupListener(){
        mNotificationHandler.addListener(this);
    }

    private void setupData(Bundle args) {
        // packageOrder holds the package keys in page order, and byPackage maps each key to its
        // notifications.
        ArrayList<String> packageOrder = mNotificationHandler.packageOrder;
        if (args != null) {
            StatusBarNotification notification = args.getParcelable("key.STATUSBARNOTIFICATION");
            if (notification != null) {
                mCurrPackage = notification.getPackageName();
            }
        }
        // Fallback when the arguments carry no notification: take the package name of the first
        // notification under the first key. This expects byPackage to hold a non-empty list for
        // that key.
        if (mCurrPackage == null && packageOrder.size() > 0) {
            String currKey = packageOrder.get(0);
            mCurrPackage = mNotificationHandler.byPackage.get(currKey).get(0).getPackageName();
        }

        // The adapter gets this page as its OnPagePackageInfo, so it can ask which package is
        // current.
        mAdapter = new NotificationPackageAdapter(this);
        mVPNotifications.setAdapter(mAdapter);
        mVPNotifications.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.debug2(TAG, "onPageScrolled, position=" + position + "; positionOffset=" + positionOffset +
                        "; positionOffsetPixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.debug2(TAG, "onPageSelected, position=" + position);
                NotificationCache handler = NotificationCache.getInstance();
                ArrayList<String> packageOrder = handler.packageOrder;
                // position is used directly as an index into packageOrder, so page positions must
                // follow that list's order.
                if (packageOrder.size() > 0) {
                    mCurrPackage = packageOrder.get(position);
                    ArrayList<StatusBarNotification> pendingAdds = handler.pendingAdds.get(mCurrPackage);
                    // Once the user has viewed a package, its not-yet-seen additions are handed to
                    // addPendingRemoval. The lookup is null when the package has none.
                    if (pendingAdds != null) {
                        for (StatusBarNotification notification: pendingAdds) {
                            handler.addPendingRemoval(notification);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.debug2(TAG, "onPageScrollStateChanged, state=" + state);
            }
        });

        // Moves the pager to the starting package chosen above.
        updateCurrentItem();
    }

    private void updatePageView() {
        // notifyDataSetChanged runs first so the pager knows the new page count before
        // setCurrentItem picks an index.
        mAdapter.notifyDataSetChanged();
        updateCurrentItem();
    }

    /**
     * Finds the page of mCurrPackage by a linear search. With packageOrder [a, b, c] and
     * mCurrPackage b, currIndex becomes 1. If mCurrPackage is not listed, for example after its
     * notifications were removed, currIndex stays 0, the check below fails, and mCurrPackage
     * becomes a. When the list is empty, nothing changes.
     */
    private void updateCurrentItem() {
        NotificationCache handler = NotificationCache.getInstance();
        ArrayList<String> packageOrder = handler.packageOrder;
        int currIndex = 0;
        int packageSize = packageOrder.size();
        if (packageSize > 0) {
            for (int i = 0; i < packageSize; i++) {
                String tempPackage = packageOrder.get(i);
                if (tempPackage.equals(mCurrPackage)) {
                    currIndex = i;
                    break;
                }
            }
            // Checks whether the search found a match. With no match, index 0 is shown, so the
            // name is brought into line with that page.
            if (!packageOrder.get(currIndex).equals(mCurrPackage)) {
                mCurrPackage = packageOrder.get(0);
            }
            LogUtils.debug2(TAG, "packageSize=" + packageSize + "; mCurrPackage=" + mCurrPackage + "; currIndex=" + currIndex);
            mVPNotifications.setCurrentItem(currIndex);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtils.debug2(TAG, "onNotificationPosted, updatePage");
        updatePageView();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtils.debug2(TAG, "onNotificationRemoved, updatePage");
        updatePageView();
    }

    public void onBatchNotificationPosted() {
        LogUtils.debug2(TAG, "onBatchNotificationPosted, updatePage");
        updatePageView();
    }

    @Override
    public void onBatchNotificationRemoved() {
        LogUtils.debug2(TAG, "onBatchNotificationRemoved, updatePage");
        updatePageView();
    }

    @Override
    public String getCurrPagePackage() {
        return mCurrPackage;
    }

    @Override
    public int getThemeColor() {
        return mContext.getResources().getColor(R.color.bg_notification_top);
    }
}
