/*
 * A notification list that, on each scroll callback, works out which rows are really on screen and
 * gives their notifications to NotificationCache as pending adds. Rows whose package matches the
 * current page's package, as reported by OnPagePackageInfo, are also marked for removal. It caps
 * vertical overscroll at 30 dp and, on API 21 and up, can recolor the edge glow by reflection. The
 * list registers itself as its own scroll listener.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ListView;

import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectUtil;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.NotificationPackageAdapter;

public class NotificationListView extends ListView implements AbsListView.OnScrollListener {
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 30;
    private static final String TAG = "UWinNotification";
    /**
     * 30 dp in pixels (90 px at density 3), used as the maximum vertical overscroll.
     */
    private int distance;
    /**
     * onScroll does nothing while this is null.
     */
    private NotificationPackageAdapter.OnPagePackageInfo mOnPagePackageInfo;

    public NotificationListView(Context context) {
        super(context);
        this.mOnPagePackageInfo = null;
        init();
    }

    public NotificationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mOnPagePackageInfo = null;
        init();
    }

    public NotificationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mOnPagePackageInfo = null;
        init();
    }

    private void init() {
        // Registering itself means onScroll runs on each change of the scroll position.
        setOnScrollListener(this);
        float density = getContext().getResources().getDisplayMetrics().density;
        this.distance = (int) (30.0f * density);
    }

    public void changeEdgeGlowColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Reads ListView's private edge effect fields by name. EdgeEffect.setColor exists only
            // from API 21, hence the version check.
            EdgeEffect mEdgeGlowTop = (EdgeEffect) ReflectUtil.getFieldValue(this, "mEdgeGlowTop");
            EdgeEffect mEdgeGlowBottom = (EdgeEffect) ReflectUtil.getFieldValue(this, "mEdgeGlowBottom");
            mEdgeGlowBottom.setColor(getResources().getColor(R.color.bg_notification_bottom));
            mEdgeGlowTop.setColor(getResources().getColor(R.color.bg_notification_bottom));
            ReflectUtil.setFieldValue(this, "mEdgeGlowTop", mEdgeGlowTop);
            ReflectUtil.setFieldValue(this, "mEdgeGlowBottom", mEdgeGlowBottom);
        }
    }

    public void setOnPagePackageInfo(NotificationPackageAdapter.OnPagePackageInfo info) {
        this.mOnPagePackageInfo = info;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.debug2(TAG, "onScrollStateChanged, scrollState=" + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped when there is no listener, no visible row or an empty adapter.
        if (this.mOnPagePackageInfo == null || visibleItemCount <= 0 || getAdapter().getCount() == 0) {
            return;
        }
        int pos;
        // With one item, or when the counts do not fit this test, every visible row is counted.
        if (totalItemCount > 1 && visibleItemCount <= totalItemCount) {
            int bottom = view.getHeight();
            // child indices are relative to the first visible item
            View last = view.getChildAt(visibleItemCount - 1);
            int lastBottom = last != null ? last.getBottom() : bottom;
            // the last item is not counted when it is mostly cut off at the bottom
            if (lastBottom > bottom + 10) {
                pos = visibleItemCount - 1;
            } else {
                pos = visibleItemCount;
            }
        } else {
            pos = visibleItemCount;
        }
        String currPkg = this.mOnPagePackageInfo.getCurrPagePackage();
        String scrollPkg = null;
        // Indexes are adapter positions starting at firstVisibleItem, and each item is cast to
        // StatusBarNotification, so the adapter must hold only those. A row from the current
        // page's package is put in both pending lists.
        for (int i = firstVisibleItem; i < firstVisibleItem + pos; i++) {
            StatusBarNotification sbn = (StatusBarNotification) getAdapter().getItem(i);
            // After the loop this holds only the last counted row's package, which is used just
            // for logging.
            scrollPkg = sbn.getPackageName();
            NotificationCache.getInstance().addPendingAdd(sbn);
            if (currPkg != null && currPkg.equals(scrollPkg)) {
                NotificationCache.getInstance().addPendingRemoval(sbn);
            }
        }
        LogUtils.debug2(TAG, "onScroll, scrollPkg=" + scrollPkg + "; currPagePkg=" + currPkg);
        LogUtils.debug2(TAG, "onScroll, firstVisibleItem=" + firstVisibleItem + "; visibleItemCount=" + visibleItemCount + "; adjustVisibleItemCount=" + pos + "; totalItemCount=" + totalItemCount);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical overscroll limit is replaced; every other argument passes through
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.distance, isTouchEvent);
    }
}
