/*
 * A single-choice settings list: each string becomes a row with a radio drawable on its right, and
 * the checked row follows a stored preference type. The constructor reads that preference once
 * into mSelectedPos. A tap writes the mapped type back to Preferences, updates mSelectedPos and
 * redraws the visible rows through the ListView passed in, so the check moves to the tapped row.
 * Each row's position reaches its click handler through the TextView's tag, not through a captured
 * variable.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

public class NotifiAtteListViewAdapter extends BaseAdapter {

	private Context mContext;
	private ListView mListView;
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> mSettingItems;
	private int mSelectedPos;

	public NotifiAtteListViewAdapter(Context context, ListView listView,
			ArrayList<String> settingItems) {
		this.mContext = context;
		this.mListView = listView;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mSettingItems = settingItems;
		// The selection is read only here; after construction it changes only through a row tap in
		// this adapter.
		this.mSelectedPos = getSelectedPos();
	}

	// Maps the stored type (1, 2, other) to the list position (0, 1, 2)
	private int getSelectedPos() {
		int selectedPos;
		int type = Preferences.getNotifiAtteType();
		switch (type) {
		case 1:
			selectedPos = 0;
			break;
		case 2:
			selectedPos = 1;
			break;
		default:
			// Any stored value other than 1 or 2 lands here, including the 0 written for the third
			// row, so position 2 is checked; the list needs at least three items for that mark to
			// appear.
			selectedPos = 2;
			break;
		}
		return selectedPos;
	}

	// Maps the list position (0, 1, other) to the stored type (1, 2, 0)
	private void setNotifiAtteType(int index) {
		int type;
		switch (index) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		default:
			type = 0;
			break;
		}
		Preferences.setNotifiAtteType(type);
	}

	@Override
	public int getCount() {
		return mSettingItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mSettingItems.get(position);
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
					R.layout.notifi_atte_listview_item, parent, false);

			holder = new ViewHolder();

			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_notifi_atte_text);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.mContent.setText(mSettingItems.get(position));
		// The tag is rewritten on every bind, so a recycled row always carries the position it now
		// shows, and the click handler reads it back from there.
		holder.mContent.setTag(position);

		if (position == mSelectedPos) {
			Drawable checkedDrawable = mContext.getResources().getDrawable(
					R.drawable.radio_checked);
			holder.mContent.setCompoundDrawablesWithIntrinsicBounds(null, null,
					checkedDrawable, null);
		} else {
			Drawable uncheckedDrawable = mContext.getResources().getDrawable(
					R.drawable.radio_unchecked);
			holder.mContent.setCompoundDrawablesWithIntrinsicBounds(null, null,
					uncheckedDrawable, null);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView contextView = (TextView) view
						.findViewById(R.id.tv_notifi_atte_text);
				// The tag was set as an int, so it comes back boxed as Integer and is unboxed
				// here.
				int selectedPos = (Integer) contextView.getTag();
				setNotifiAtteType(selectedPos);
				// This must change before invalidateViews, because the redraw calls getView, which
				// compares each position with mSelectedPos to choose the checked or unchecked
				// drawable.
				mSelectedPos = selectedPos;
				// Every visible row is rebound, not just the tapped one, so the previously checked
				// row also switches back to the unchecked drawable.
				mListView.invalidateViews();
			}

		});

		return convertView;

	}

	static class ViewHolder {
		TextView mContent;
	}

}
