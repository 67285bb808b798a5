/*
 * A settings list with one row per package taken from NotificationManager.packageOrder. Each row
 * shows the app icon, the label and a SwitchView whose state is read from NotificationManager.
 * Switch changes go back to NotificationManager as an enable or a disable for that package. A tap
 * anywhere on the row flips the switch.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveno.common.util.AppInfoHelper;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.manager.NotificationManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.SwitchView;

public class NotificationSettingAdapter extends BaseAdapter {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private LayoutInflater mLayoutInflater;

	public NotificationSettingAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mNotificationManager = NotificationManager.getInstance();
	}

	@Override
	public int getCount() {
		// The row count comes from getEnabledCount while getItem indexes packageOrder, so only the
		// first that many packages are listed, and the count must not exceed the size of
		// packageOrder.
		return mNotificationManager.getEnabledCount();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationManager.packageOrder.get(position);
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
					R.layout.package_listview_item, parent, false);
			holder = new ViewHolder();
			holder.mAppIcon = (ImageView) convertView
					.findViewById(R.id.iv_pkg_icon);
			holder.mAppName = (TextView) convertView
					.findViewById(R.id.tv_pkg_name);
			holder.mSwitch = (SwitchView) convertView
					.findViewById(R.id.switch_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String pkg = (String) getItem(position);
		holder.mAppIcon.setImageDrawable(AppInfoHelper.getAppIcon(mContext,
				pkg));

		holder.mAppName.setText(AppInfoHelper.getAppLabel(mContext, pkg));

		// The listener is replaced on every bind, so a recycled switch reports changes for the
		// package its row now shows, not the previous one.
		holder.mSwitch
				.setOnSwitchStateChangedListener(new SwitchView.OnSwitchStateChangedListener() {

					@Override
					public void onStateChange(View view, boolean isEnable) {
						LogUtils.debug2("UWinNotification",
								"onCheckedChanged, pkg=" + pkg + "; isEnable="
										+ isEnable);
						if (isEnable) {
							mNotificationManager.enablePackageNotification(pkg);
						} else {
							mNotificationManager
									.disablePackageNotification(pkg);
						}
					}
				});
		// A final copy, so the click listener below can reach this row's holder.
		final ViewHolder viewHolder = holder;
		// The new listener is installed first, so any callback this call causes can only reach the
		// current row's package.
		holder.mSwitch.setEnable(mNotificationManager.isNotificationEnabled(pkg));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The switch is set to the opposite of its current state.
				viewHolder.mSwitch.setEnable(!viewHolder.mSwitch.isEnable(),true);
			}

		});

		return convertView;
	}

	static class ViewHolder {
		ImageView mAppIcon;
		TextView mAppName;
		SwitchView mSwitch;
	}

}
