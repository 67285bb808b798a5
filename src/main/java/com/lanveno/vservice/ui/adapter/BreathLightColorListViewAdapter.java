/*
 * Lists selectable colors for one notification kind, stores the chosen color in Preferences and
 * previews it. The constructor reads the kind from the Bundle under key_notifi_item, finds the
 * stored color's index and shows the preview at once. Each row click saves the color for that
 * kind, rebinds the list so only the chosen row is tinted, and calls showBreathLight again.
 * destory stops the light unless the cover-light long switch preference is on, and it clears the
 * status-region notification. It nulls the lists, so the adapter must not be used afterward.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.ui.widget.CircleRingView;
import com.lanveno.vservice.event.StatusRegionPolicy;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;
import com.lanveno.vservice.ui.widget.statusregion.NotificationStatusRegionView;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

public class BreathLightColorListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;

	/**
	 * Parallel lists: row i shows the label mColors.get(i) and the color mColorValues.get(i), so
	 * both must be the same size.
	 */
	private ArrayList<String> mColors;
	private ArrayList<Integer> mColorValues;

	/**
	 * Selects which preference the clicks edit: 0 is the missed-call color and 1 is the
	 * notification color. The value stays -1 when no Bundle was given, and then clicks save
	 * nothing.
	 */
	private int mNotifiItem = -1;

	/**
	 * Index into mColorValues of the highlighted row, or -1 when the stored color is not in the
	 * list.
	 */
	private int mSelectedColorIndex = -1;

	public BreathLightColorListViewAdapter(Context context, ListView listView, ArrayList<String> colors,
			ArrayList<Integer> colorValues, Bundle savedInstanceState) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		mListView = listView;
		mColors = colors;
		mColorValues = colorValues;
		// Without a Bundle, mNotifiItem and mSelectedColorIndex stay -1 and no preview is started.
		if (savedInstanceState != null) {
			mNotifiItem = savedInstanceState.getInt("key_notifi_item");
			mSelectedColorIndex = getSelectedColorIndex(mNotifiItem);
			showBreathLight();
		} 
	}

	public void destory() {
		if (!Preferences.isCoverLightLongSwitcher()) {
			hideBreathLight();
		}
		StatusRegionPolicy.getInstance().clearNotification();
		mListView = null;
		mColors = null;
		mColorValues = null;
	}

	/**
	 * Sends the same color to the breathing light and to the status-region notification, so
	 * mSelectedColorIndex must be a valid index when this runs.
	 */
	public void showBreathLight() {
		int breathColor = mColorValues.get(mSelectedColorIndex);
		BreathLightManager.getInstance().showBreathLight(true, breathColor, 0, BreathLight.TYPE_NORMAL);
		StatusRegionPolicy.getInstance().showNotification(breathColor, NotificationStatusRegionView.TYPE_NORMAL);
	}

	private void hideBreathLight() {
		BreathLightManager.getInstance().stopBreathLight();
	}

	/**
	 * Scans the list linearly and returns the first entry equal to the stored color, so a
	 * duplicated value maps to its lowest index. A kind other than 0 or 1 compares against -1.
	 */
	private int getSelectedColorIndex(int notifiItem) {
		int selectedColot = -1;
		if (notifiItem == 0) {
			selectedColot = Preferences.getMissedCallColor();
		} else if (notifiItem == 1) {
			selectedColot = Preferences.getNotifiColor();
		}
		int size = mColorValues.size();
		for (int i = 0; i < size; i++) {
			if (mColorValues.get(i) == selectedColot) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mColors.size();
	}

	@Override
	public Object getItem(int position) {
		return mColors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.breathlight_listview_color_item, parent, false);
			holder = new ViewHolder();
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_item);
			holder.mColorView = (CircleRingView) convertView.findViewById(R.id.cv_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mContent.setText(mColors.get(position));
		// Only the selected row's label takes its own color, and every other row uses one fixed
		// text color.
		if (position == mSelectedColorIndex) {
			holder.mContent.setTextColor(mColorValues.get(position).intValue());
		} else {
			holder.mContent.setTextColor(-12039857);
		}
		// Stores the position on the label so the click handler can read it back from the clicked
		// row view.
		holder.mContent.setTag(position);
		holder.mColorView.setInsideColor(mColorValues.get(position).intValue());
		holder.mColorView.invalidate();
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v.findViewById(R.id.tv_item);
				int position = (Integer) textView.getTag();
				mSelectedColorIndex = position;
				if (mNotifiItem == 0) {
					Preferences.setMissedCallColor(mColorValues.get(position).intValue());
				} else if (mNotifiItem == 1) {
					Preferences.setNotifiColor(mColorValues.get(position).intValue());
				}
				// invalidateViews rebinds the visible rows, which clears the old highlight and
				// draws the new one before the preview restarts.
				mListView.invalidateViews();
				showBreathLight();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView mContent;
		CircleRingView mColorView;
	}
}
