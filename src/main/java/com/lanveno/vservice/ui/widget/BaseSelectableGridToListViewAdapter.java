/*
 * Adds selection tracking by item id to a GridToListViewAdapter. The ids sit in a list in the
 * order they were selected. setItemSelect toggles an id, and the queries check membership or size.
 */
package com.lanveno.vservice.ui.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectableGridToListViewAdapter<T> extends  GridToListViewAdapter<T>{
	/**
	 * The toggle check keeps each id in this list at most once.
	 */
	protected List<Long> mSelectItemIds = new ArrayList<Long>();
	
	public BaseSelectableGridToListViewAdapter(Context context, int numColumns) {
		super(context, numColumns);
	}
	/**
	 * Returns the live list, so a caller's changes also change the adapter's selection.
	 */
	public List<Long> getSelectItemIds(){
		return mSelectItemIds;
	}
	
	public void setItemSelect(long id){
		if (!mSelectItemIds.contains(id)) {
			mSelectItemIds.add(id);
		} else {
			// The long argument is boxed to Long, so this call removes the id by value
			// (remove(Object)) and does not treat it as an index.
			mSelectItemIds.remove(id);
		}
	}
	
	public boolean isSelected(long id) {
		return mSelectItemIds.contains(id);
	}
	
	public void selectAll() {
	}
	
	public boolean isAllSelected() {
		return false;
	}
	
	public void clearSelectItems() {
		mSelectItemIds.clear();
	}
	
	@Override
	public void bindItemView(View v, T item) {
	}
	@Override
	public View getItemView(){
		return null;
	}
	public int getSelectedItemCount(){
		return mSelectItemIds.size();
	}
	public void selectMax(int max) {
	}
}
