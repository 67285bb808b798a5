/*
 * Shows a radio-style list for the uncover-screen setting and writes the choice straight back to
 * Preferences. The checked row comes from the preference when the adapter is built, with row 1
 * meaning on and row 0 meaning off. A row click stores the new value, moves mSelectedPos and
 * redraws the visible rows so that only one radio looks checked.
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

public class ProximityUncoverScreenListViewAdapter extends BaseAdapter {
    private ArrayList<String> mSettingItems;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ListView mListView;
    /**
     * Index of the row drawn with the checked radio; it starts from the stored preference and
     * changes only through a row click.
     */
    private int mSelectedPos;

    public ProximityUncoverScreenListViewAdapter(Context context, ListView listView, ArrayList<String> items) {
        mContext = context;
        mListView = listView;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mSettingItems = items;
        mSelectedPos = getSelectedPos();
    }

    /**
     * Maps the preference to a row: true gives 1 and false gives 0, so the items are expected in
     * the order off, on.
     */
    private int getSelectedPos() {
        return Preferences.isUncoverScreenOn() ? 1 : 0;
    }

    /**
     * Only position 1 stores true; any other position, such as 0 or 2, stores false.
     */
    private void switchUncoverScreenOnEnable(int position){
        Preferences.setUncoverScreenOn(position==1);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.notifi_atte_listview_item,
                    parent, false);
            holder = new ViewHolder();
            holder.mContent = (TextView) convertView
                    .findViewById(R.id.tv_notifi_atte_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mContent.setText(mSettingItems.get(position));
        // The position is written to the tag on every bind because row views are recycled, so the
        // click handler reads the row the view shows now.
        holder.mContent.setTag(Integer.valueOf(position));
        if(position == mSelectedPos){
            Drawable checked = mContext.getResources().getDrawable(R.drawable.radio_checked);
            holder.mContent.setCompoundDrawablesWithIntrinsicBounds(null, null, checked, null);
        } else {
            Drawable unChecked = mContext.getResources().getDrawable(R.drawable.radio_unchecked);
            holder.mContent.setCompoundDrawablesWithIntrinsicBounds(null, null, unChecked, null);
        }
        // A new listener replaces the old one on each bind, so a recycled view never keeps a
        // handler for its previous position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView text = (TextView)v.findViewById(R.id.tv_notifi_atte_text);
                int tag = (Integer)text.getTag();
                switchUncoverScreenOnEnable(tag);
                mSelectedPos = tag;
                // Redraws the visible rows without a data change, so the previously checked row
                // rebinds with the unchecked drawable.
                mListView.invalidateViews();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView mContent;
    }

}
