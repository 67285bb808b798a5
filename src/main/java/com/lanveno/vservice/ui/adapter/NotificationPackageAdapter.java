/*
 * A pager adapter with one page per package in NotificationCache.packageOrder. Each page shows the
 * app label, the icon and a NotificationListView of that package's notifications. When there are
 * no packages, a single placeholder page shows the empty-state image and text instead. The cache's
 * byPackage map and packageOrder list are shared by reference, so pages reflect their current
 * contents. Inflated page views are kept per package in mViewHashMap: instantiateItem reuses them,
 * destroyItem drops them, and finishUpdate refreshes every cached list. destroy() nulls the map,
 * and instantiateItem and destroyItem read it without a check, so it belongs after the pager stops
 * using this adapter.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.notification.NotificationCache;
import com.lanveno.common.util.AppInfoHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.page.NotificationPage;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.ui.widget.NotificationListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationPackageAdapter extends PagerAdapter {

	private static final String TAG = "UWinNotification";

	private Context mContext;
	private NotificationCache mNotificationHandler;
	private HashMap<String, ArrayList<StatusBarNotification>> mPackageSBNs;
	private ArrayList<String> mPackages;
	private HashMap<String, View> mViewHashMap;
	private OnPagePackageInfo mOnPagePackageInfo;

	public NotificationPackageAdapter(OnPagePackageInfo notificationPage) {
		mContext = VAppImpl.getApp().getContext();
		mNotificationHandler = NotificationCache.getInstance();
		mPackageSBNs = mNotificationHandler.byPackage;
		mPackages = mNotificationHandler.packageOrder;
		mViewHashMap = new HashMap<String, View>();
		mOnPagePackageInfo = notificationPage;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page. Views
		// still held in mViewHashMap are then reused rather than inflated again.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		int count = mPackages.size();
		// Zero packages still yields one page, the placeholder, for which instantiateItem leaves
		// pkg null.
		if (count <= 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtils.debug2(TAG, "destroyItem, position=" + position);
		// The page is found by the Integer position tag that instantiateItem set; the object
		// argument is not used to locate it.
		View view = container.findViewWithTag(position);
		container.removeView(view);

		// Dropping the entry for this view makes a later instantiateItem for that package inflate
		// a fresh page. The placeholder page was never stored, so it matches no entry.
		if (mViewHashMap.containsValue(view)) {
			Iterator<Map.Entry<String, View>> iter = mViewHashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, View> entry = iter.next();
				if (view == entry.getValue()) {
					iter.remove();
					break;
				}
			}
		}
	}

	private View createItemView(String pkg, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.notification_package_item, null);

		BackgroundView bg = (BackgroundView) view
				.findViewById(R.id.bg_notification);
		bg.setTopColor(mContext.getResources().getColor(
				R.color.bg_notification_top));
		bg.setBottomColor(mContext.getResources().getColor(
				R.color.bg_notification_bottom));
		bg.setTopHeight(20);

		LinearLayout title = (LinearLayout) view
				.findViewById(R.id.ll_notification_package);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title
				.getLayoutParams();

		ScreenLayout screenLayout = ScreenLayout.getInstance();
		// The title is pushed down by a fifth of the circle size; for example, a circle size of
		// 400 gives a top margin of 80.
		params.topMargin = (int) (screenLayout.getCircleSize() * 0.20);
		title.setLayoutParams(params);

		TextView appNameTextView = (TextView) view
				.findViewById(R.id.tv_notification_item_app_name);
		ImageView appIconImageView = (ImageView) view
				.findViewById(R.id.iv_notification_item_app_icon);
		NotificationListView notificationListView = (NotificationListView) view
				.findViewById(R.id.lv_notification);
		ImageView emptyNotificationImageView = (ImageView) view
				.findViewById(R.id.iv_empty_notification);
		TextView emptyNotificationInfoTextView = (TextView) view
				.findViewById(R.id.tv_empty_notification);

		// A null or empty package builds the placeholder page: the list and icon are hidden and
		// the empty-state views are shown.
		if (TextUtils.isEmpty(pkg)) {
			appNameTextView.setText(R.string.notify);
			appIconImageView.setVisibility(View.GONE);
			notificationListView.setVisibility(View.GONE);
			emptyNotificationImageView.setVisibility(View.VISIBLE);
			emptyNotificationInfoTextView.setVisibility(View.VISIBLE);
		} else {
			appNameTextView.setText(AppInfoHelper.getAppLabel(mContext, pkg));
			appIconImageView.setVisibility(View.VISIBLE);
			appIconImageView.setImageDrawable(AppInfoHelper.getAppIcon(mContext,
					pkg));
			notificationListView.setVisibility(View.VISIBLE);
			// The list adapter receives the cache's own list for this package, so updateItemView's
			// invalidateViews picks up later changes without a new adapter.
			notificationListView.setAdapter(new NotificationListViewAdapter(
					mContext, pkg, mPackageSBNs.get(pkg)));
			notificationListView.setOnPagePackageInfo(mOnPagePackageInfo);
			notificationListView.changeEdgeGlowColor();
			emptyNotificationImageView.setVisibility(View.GONE);
			emptyNotificationInfoTextView.setVisibility(View.GONE);
		}

		ImageButton returnButton = (ImageButton) view
				.findViewById(R.id.btn_notification_return);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LogUtils.debug2(TAG, "removeTopView");
				// Pending removals in the cache are flushed before the NotificationPage found by
				// PageManager is popped.
				NotificationCache.getInstance().flushPendingRemovals();
				PageManager.getInstance().popPage(
						PageManager.getInstance().findPage(NotificationPage.class));
			}
		});

		return view;
	}

	private void updateItemView(View notificationPackageItemView) {
		NotificationListView lv = (NotificationListView) notificationPackageItemView
				.findViewById(R.id.lv_notification);
		// Hidden lists, as on the placeholder page, are skipped. invalidateViews rebinds the rows,
		// and requestLayout lets the list re-measure if its row count changed.
		if (lv.getVisibility() == View.VISIBLE) {
			lv.invalidateViews();
			lv.requestLayout();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtils.debug2(TAG, "instantiateItem, position=" + position);
		View view = null;
		String pkg = null;
		if (mPackages.size() > 0) {
			// Position indexes packageOrder directly, so when packages exist it must be below
			// their count.
			pkg = mPackages.get(position);
			view = mViewHashMap.get(pkg);
		}

		if (view == null) {
			view = createItemView(pkg, position);
			if (!TextUtils.isEmpty(pkg)) {
				// Only real packages are cached, so the placeholder page is inflated anew each
				// time it is instantiated.
				mViewHashMap.put(pkg, view);
			}
		}
		updateItemView(view);
		// The tag is reset even on a reused view, so it matches the current position that
		// destroyItem will look up.
		view.setTag(position);
		container.addView(view);
		return view;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mViewHashMap != null) {
			// This runs after each pager update and refreshes every cached page, not only the ones
			// currently attached.
			for (Map.Entry<String, View> v : mViewHashMap.entrySet()) {
				View notificationPackageItemView = v.getValue();
				if (notificationPackageItemView != null) {
					updateItemView(notificationPackageItemView);
				}
			}
		}
	}

	public void destroy() {
		if (mViewHashMap != null) {
			mViewHashMap.clear();
			mViewHashMap = null;
		}
	}

	/**
	 * Implemented by the object passed to the constructor, which is handed to each page's
	 * NotificationListView so the list can ask for the package of the page currently shown.
	 */
	public interface OnPagePackageInfo {

		public String getCurrPagePackage();

	}

}
