/*
 * Shows call-log entries as one text row each: the name with the number in parentheses, missed
 * calls in red. Tapping a row asks the open PhonePage to call that entry, but only when
 * PhoneManager reports the SIM ready. updateData swaps in a new list. destroy clears the list and
 * drops the references, after which getCount returns 0.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.CallLogInfo;
import com.lanveno.vservice.ui.page.PhonePage;

import java.util.ArrayList;

public class PhoneListViewAdapter extends BaseAdapter {

	private Context mContext;
	private ListView mListView;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CallLogInfo> mCallLogs;

	public PhoneListViewAdapter(Context context, ListView listView,
			ArrayList<CallLogInfo> callLogs) {
		this.mContext = context;
		this.mListView = listView;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mCallLogs = callLogs;
	}

	public void destroy() {
		// The list is the caller's object, passed in or given through updateData, so clearing it
		// here also empties it for the caller.
		mCallLogs.clear();
		mCallLogs = null;
		mListView = null;
	}

	public void updateData(ArrayList<CallLogInfo> callLogs) {
		this.mCallLogs = callLogs;
		// Registered observers are told the old data is invalid, so the ListView rebuilds from the
		// new list.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list, as after destroy, shows as empty.
		return mCallLogs == null ? 0 : mCallLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return mCallLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Examples: person "Ann" and number "123" give "Ann(123)"; only the number gives "123"; only
	 * the person gives "Ann()"; with neither, the phone_unknown string is returned.
	 */
	private String getPhoneInfo(int position) {
		StringBuffer phoneInfo = new StringBuffer();

		CallLogInfo callLogInfo = mCallLogs.get(position);
		String phoneNumber = callLogInfo.mPhoneNumber;
		String phonePserson = callLogInfo.mPhonePerson;

		if (!TextUtils.isEmpty(phonePserson)) {
			phoneInfo.append(phonePserson).append("(");
		}

		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneInfo.append(phoneNumber);
		}

		if (!TextUtils.isEmpty(phonePserson)) {
			phoneInfo.append(")");
		}

		if (TextUtils.isEmpty(phoneInfo.toString())) {
			phoneInfo.append(mContext.getString(R.string.phone_unknown));
		}

		return phoneInfo.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.phone_listview_item,
					parent, false);

			holder = new ViewHolder();

			holder.mPhoneInfo = (TextView) convertView
					.findViewById(R.id.tv_phone_info);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.mPhoneInfo.setText(getPhoneInfo(position));

		// Each bind captures its own entry for the click listener, so recycled rows dial the entry
		// they currently show.
		final CallLogInfo callLogInfo = mCallLogs.get(position);
		// Both branches set a colour, because a recycled view would otherwise keep the red of an
		// earlier missed call.
		if (callLogInfo.mPhoneType == CallLog.Calls.MISSED_TYPE) {
			holder.mPhoneInfo.setTextColor(Color.RED);
		} else {
			holder.mPhoneInfo.setTextColor(Color.BLACK);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// If the SIM is not ready, or PageManager finds no PhonePage, the tap does
				// nothing.
				if (PhoneManager.getInstance().isSimReady()) {
				    Page page = PageManager.getInstance().findPage(PhonePage.class);
				    if (page != null) {
				        ((PhonePage) page).callPhone(
                                callLogInfo.mPhoneNumber, callLogInfo.mPhonePerson,
                                callLogInfo.mSubscriptionId);
				    }
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView mPhoneInfo;
	}

}
