/*
 * Backs a contact ListView that also drives a QuickScroll letter index. Each row shows the name
 * and the phone number in parentheses. Tapping a row calls that number through the open PhonePage,
 * but only when PhoneManager reports the SIM ready and the page is found. Item ids come from each
 * contact's contactId. The scroll indicator is the first character of each contact's firstLetter.
 */
package com.lanveno.vservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveno.common.battery.Contact;
import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.page.PhonePage;
import com.lanveno.vservice.ui.widget.quickscroll.QuickScroll;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter implements QuickScroll.Scrollable {

	private Context mContext;

	private ArrayList<Contact> mContacts;

	public ContactAdapter(Context context, ArrayList<Contact> datas) {
		mContext = context;
		updateData(datas);
	}

	/**
	 * A null list becomes an empty one. notifyDataSetInvalidated tells the list that the previous
	 * data is no longer valid, not just changed.
	 */
	public void updateData(ArrayList<Contact> datas) {
		if (datas == null) {
			mContacts = new ArrayList<Contact>();
		} else {
			mContacts = datas;
		}
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Contact getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the contact's contactId converted through Long.valueOf, not the row position.
		return Long.valueOf(mContacts.get(position).contactId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_list, null);
			holder = new ViewHolder();
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_contact_list_item_name);
			holder.mTvPhone = (TextView) convertView.findViewById(R.id.tv_contact_list_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The contact is captured as final, so each click calls the number bound to this row at
		// bind time.
		final Contact item = getItem(position);
		holder.mTvName.setText(item.name);
		holder.mTvPhone.setText("(" + item.phone + ")");
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the SIM is not ready or no PhonePage is open, the click does nothing.
				if (PhoneManager.getInstance().isSimReady()) {
					Page page = PageManager.getInstance().findPage(PhonePage.class);
					if (page != null) {
						((PhonePage) page).callPhone(item.phone, item.name, "");
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Clears the list the caller passed in, because updateData keeps that reference rather than
	 * copying it.
	 */
	public void destroy() {
		if (mContacts != null) {
			mContacts.clear();
			mContacts = null;
		}
		mContext = null;
	}

	class ViewHolder {
		TextView mTvName, mTvPhone;
	}

	@Override
	public String getIndicatorForPosition(int childposition) {
		String firstLetter = mContacts.get(childposition).firstLetter;
		return Character.toString(firstLetter.charAt(0));
	}

	@Override
	public int getScrollPosition(int childposition) {
		return childposition;
	}
}
