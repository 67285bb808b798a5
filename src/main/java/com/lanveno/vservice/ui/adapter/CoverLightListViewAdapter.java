/*
 * Lists cover-light colors and previews the chosen one as a fast breathing light. The constructor
 * reads three values from Preferences: whether the cover light is on (any type other than 0), the
 * stored color's index, and the long switch. It starts the preview if the light is on. toggle
 * switches the light, stores type 1 or 0, and passes the same flag to setCoverLightListViewEnable,
 * which draws every row in one fixed color when the flag is false. Row clicks save a new cover
 * color and restart the preview only while mIsFlashing is true.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.ui.widget.CircleRingView;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;

public class CoverLightListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;

	private ArrayList<String> mColors;
	private ArrayList<Integer> mColorValues;

	/**
	 * Set to -1 when the stored cover color is not in mColorValues, in which case showCoverLight
	 * does nothing.
	 */
	private int mSelectedColorIndex = -1;

	/**
	 * mirrors the stored cover-light type, while mIsFlashing decides whether rows are drawn in
	 * color and respond to clicks.
	 */
	private boolean mIsEnabled = false;
	/**
	 * Starts from the long-switch preference, but toggle overwrites it with the enabled state.
	 */
	private boolean mIsFlashing = false;

	public CoverLightListViewAdapter(Context context, ListView listView, ArrayList<String> colors,
			ArrayList<Integer> colorValues) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		mListView = listView;
		mColors = colors;
		mColorValues = colorValues;
		mIsEnabled = Preferences.getCoverLightType() == 0 ? false : true;
		mSelectedColorIndex = getSelectedColorIndex();
		mIsFlashing = Preferences.isCoverLightLongSwitcher();
		if (mIsEnabled) {
			showCoverLight();
		}
		// Rebinds the visible rows so they reflect the state just read.
		mListView.invalidateViews();
	}

	public void toggle(boolean checked) {
		mIsEnabled = checked;
		if (mIsEnabled) {
			showCoverLight();
		} else {
			hideCoverLight();
		}

		// Stores 1 when enabled and 0 otherwise, and the constructor treats any nonzero value as
		// enabled.
		Preferences.setCoverLightType(mIsEnabled ? 1 : 0);
		setCoverLightListViewEnable(mIsEnabled);
	}

	/**
	 * When the long switch is on, the light keeps running after this call. The lists are nulled,
	 * so the adapter must not be used afterward.
	 */
	public void destory() {
		if (!Preferences.isCoverLightLongSwitcher()) {
			hideCoverLight();
		}
		mListView = null;
		mColors = null;
		mColorValues = null;
	}

	private void showCoverLight() {
		// Shows nothing while mSelectedColorIndex is invalid. getSelectedColorIndex returns -1 when
		// the stored cover color is not in the list.
		if (mSelectedColorIndex < 0) {
			return;
		}
		// Uses TYPE_FAST, where the notification color adapter uses TYPE_NORMAL.
		BreathLightManager.getInstance().showBreathLight(true, mColorValues.get(mSelectedColorIndex),  0, BreathLight.TYPE_FAST);
	}

	private void hideCoverLight() {
		BreathLightManager.getInstance().stopBreathLight();
	}

	/**
	 * Rebinds the visible rows so the new flag takes effect at once.
	 */
	public void setCoverLightListViewEnable(boolean isFlashing) {
		mIsFlashing = isFlashing;
		mListView.invalidateViews();
	}

	private int getSelectedColorIndex() {
		// Scans the list linearly, so if a color appears twice the first match wins.
		int selectedColot = Preferences.getCoverColor();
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
		holder.mContent.setTag(position);
		// While flashing, every swatch shows its own color and only the selected label takes its
		// color. Otherwise the swatch and label share one fixed color and the label is disabled.
		if (mIsFlashing) {
			holder.mColorView.setInsideColor(mColorValues.get(position).intValue());
			holder.mContent.setEnabled(true);
			if (position == mSelectedColorIndex) {
				holder.mContent.setTextColor(mColorValues.get(position).intValue());
			} else {
				holder.mContent.setTextColor(-12039857);
			}
		} else {
			holder.mColorView.setInsideColor(-12039857);
			holder.mContent.setTextColor(-12039857);
			holder.mContent.setEnabled(false);
		}
		holder.mColorView.invalidate();
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored while disabled, and the position is read back from the label
				// tag set in getView.
				if (mIsFlashing) {
					TextView textView = (TextView) v.findViewById(R.id.tv_item);
					int position = (Integer) textView.getTag();
					mSelectedColorIndex = position;
					Preferences.setCoverColor(mColorValues.get(position).intValue());
					mListView.invalidateViews();
					showCoverLight();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView mContent;
		CircleRingView mColorView;
	}
}
