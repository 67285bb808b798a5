/*
 * Lists notification setting rows, each with a label and a color swatch, and opens the color
 * chooser page for a tapped row. A click cancels any pending refresh through RefreshPolicy and
 * then opens BreathLightColorPage with the row position under key_notifi_item.
 * BreathLightColorListViewAdapter reads that value as its notification kind, so the order of the
 * rows decides which color gets edited.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveno.common.ui.widget.CircleRingView;
import com.lanveno.vservice.event.RefreshPolicy;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.page.BreathLightColorPage;

import java.util.ArrayList;

public class BreathLightListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	/**
	 * Parallel to mSettingFeatures: mSettingColors.get(i) is the swatch for label i. getCount uses
	 * only mSettingFeatures, so this list must be at least as long.
	 */
	private ArrayList<String> mSettingFeatures;
	private ArrayList<Integer> mSettingColors;

	public BreathLightListViewAdapter(Context context, ArrayList<String> settingFeatures,
			ArrayList<Integer> settingColors) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		mSettingFeatures = settingFeatures;
		mSettingColors = settingColors;
	}

	@Override
	public int getCount() {
		return mSettingFeatures.size();
	}

	@Override
	public Object getItem(int position) {
		return mSettingFeatures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.breathlight_listview_item, parent, false);
			holder = new ViewHolder();
			holder.mColorView = (CircleRingView) convertView.findViewById(R.id.cv_color);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Label and swatch are set again on every bind because a recycled view still shows the
		// previous row's data.
		holder.mContent.setText(mSettingFeatures.get(position));
		holder.mColorView.setInsideColor(mSettingColors.get(position).intValue());
		holder.mColorView.invalidate();
		// Each bind attaches a new listener that captures this row's final position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RefreshPolicy.getInstance().cancelRefresh();
				Bundle notifiBundle = new Bundle();
				// The position is passed on as the kind: 0 edits the missed-call color and 1 edits
				// the notification color in the color page adapter.
				notifiBundle.putInt("key_notifi_item", position);
				PageManager.getInstance().openPage(BreathLightColorPage.class, notifiBundle);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView mContent;
		CircleRingView mColorView;
	}
}
