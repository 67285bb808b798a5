/*
 * Lists one package's status-bar notifications, using the caller's list by reference. Each row
 * shows two strings that NotificationParser extracts from the Notification, and tapping a row
 * fires that notification's content intent. Rows are recycled through a ViewHolder, so every bind
 * sets both texts and replaces the click listener.
 */
package com.lanveno.vservice.ui.adapter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.meizu.R;

import java.util.ArrayList;

public class NotificationListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mPkgName;
	private ArrayList<StatusBarNotification> mSBNList;

	public NotificationListViewAdapter(Context context, String pkgName,
			ArrayList<StatusBarNotification> notificationList) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mPkgName = pkgName;
		this.mSBNList = notificationList;
	}

	@Override
	public int getCount() {
		return mSBNList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSBNList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(
					R.layout.notification_listview_item, parent, false);

			holder = new ViewHolder();

			holder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_notification_title);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_notification_content);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The list is read at bind time, so any change the caller makes to it appears on the next
		// redraw of the ListView.
		StatusBarNotification sbn = mSBNList.get(position);
		Notification notification = sbn.getNotification();
		SparseArray<String> sparseArray = NotificationParser.getInstance()
				.parse(notification);

		// valueAt takes an index in ascending-key order, not a key, so the title shows the value
		// under the lowest key the parser filled and the content shows the one under the next key.
		holder.mTitle.setText(sparseArray.valueAt(0));
		holder.mContent.setText(sparseArray.valueAt(1));

		// Opening a row sends the notification's own intent, as the status bar does.
		final PendingIntent contentIntent = notification.contentIntent;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A notification without a content intent gives a row that does nothing when
				// tapped.
				if (contentIntent != null) {
					try {
						contentIntent.send();
					} catch (PendingIntent.CanceledException e) {
						LogUtils.error2("UWinNotification", "contentIntent canceled: " + e.getMessage());
					}
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView mTitle;
		TextView mContent;
	}

}
