/*
 * Lists the phone contacts and shows a loading text and then an empty text when there are none.
 * Contacts are read on the app's second handler, and the result is posted to the main handler,
 * which updates the adapter or shows the empty tip. A content observer on phone contact data
 * repeats the load whenever contacts change. onDestroyView unregisters the observer, destroys the
 * adapter and nulls both handlers, so later results are dropped or not posted.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.battery.Contact;
import com.lanveno.common.contacts.ContactsReader;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.adapter.ContactAdapter;
import com.lanveno.vservice.ui.widget.quickscroll.QuickScroll;

import java.util.ArrayList;

public class ContactPage extends Page{
    
    private static final String TAG = "UWinContact";
    
    private ListView mListView;
    
    private ContactAdapter mAdapter;
    
    private ArrayList<Contact> mContacts;
    
    private ContentObserver mContactContentObserver;
    
    private RelativeLayout mLLContactList;
    
    private TextView mEmptyContactTip;
    
    public Context mContext;
    
    private Handler mMainHandler;
    
    private Handler mSecondHandler;
    
    private Runnable mLoadContactRunnable;
    
    private Runnable mUpdateContactRunnable;
    
    public ContactPage(Context context, Bundle arguments) {
        super(context, arguments);
    }
    
    @Override
    public void onCreate() {
        setContentView(R.layout.page_contact);
        
        mContext = getContext();
        mMainHandler = VAppImpl.getApp().getMainHandler();
        mSecondHandler = VAppImpl.getApp().getSecondHandler();
        
        mContacts = new ArrayList<Contact>();
        
        // Uses the main handler, so onChange and the reload it starts are triggered on the main
        // thread.
        mContactContentObserver = new ContentObserver(mMainHandler) {
            
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogUtils.debug2(TAG, "Contact chenged");
                loadContactLog();

            }
        };

        initView();
        
        // The first load starts before the observer is registered, so a change in between triggers
        // no second load.
        loadContactLog();
        
        mContext.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                mContactContentObserver);

        
    }
    
    @Override
    public void onDestroyView() {
        if (mContactContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContactContentObserver);
            mContactContentObserver = null;
        }
        
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        
        if (mSecondHandler != null) {
            mSecondHandler.removeCallbacks(mLoadContactRunnable);
            mSecondHandler = null;
        }
        
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mUpdateContactRunnable);
            mMainHandler = null;
        }
        super.onDestroyView();
    }
    
    private void loadContactLog() {
        
        // Stored in a field so onDestroyView can remove it from the second handler.
        mLoadContactRunnable = new Runnable() {
            
            @Override
            public void run() {
                // Runs on the second handler's thread, so the contacts query stays off the main
                // thread.
                ArrayList<Contact> contacts = ContactsReader.getInstance().readContacts(mContext, null);
                updateListView(contacts);
            }
        };
        
        // The handler is null after onDestroyView, so no load is started once the page is gone.
        if (mSecondHandler != null) {
            mSecondHandler.post(mLoadContactRunnable);
        }
    }
    
    private void updateListView(final ArrayList<Contact> contacts) {
        mUpdateContactRunnable = new Runnable() {
            
            @Override
            public void run() {
                // A null adapter means the view was destroyed, so a result that arrives late is
                // dropped.
                if (mAdapter == null) {
                    return;
                }
                mContacts = contacts;
                // A non-empty list shows the contacts; an empty one replaces the loading text with
                // the empty text.
                if (mContacts.size() > 0) {
                    mAdapter.updateData(mContacts);
                    mLLContactList.setVisibility(View.VISIBLE);
                    mEmptyContactTip.setVisibility(View.GONE);
                } else {
                    mLLContactList.setVisibility(View.GONE);
                    mEmptyContactTip.setText(R.string.contact_empty);
                    mEmptyContactTip.setVisibility(View.VISIBLE);
                }
                
            }
        };
        
        if (mMainHandler != null) {
            mMainHandler.post(mUpdateContactRunnable);
        }
    }
    
    private void initView() {
        mLLContactList = (RelativeLayout) findViewById(R.id.ll_contact_list);
        // Hidden until the first load finishes; the tip shows the loading text meanwhile.
        mLLContactList.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.lv_contact_items);
        mAdapter = new ContactAdapter(mContext, mContacts);
        mListView.setAdapter(mAdapter);
        
        QuickScroll quickScroll = (QuickScroll) findViewById(R.id.contact_quickscroll);
        // The quick-scroll widget works on the same list and adapter that loads replace.
        quickScroll.init(mListView, mAdapter);
        
        mEmptyContactTip = (TextView) findViewById(R.id.tv_contact_empty);
        mEmptyContactTip.setText(R.string.common_loading);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
        // Leaves an end margin of half the quick-scroll width, so the list does not run fully
        // under it.
        params.setMarginEnd(quickScroll.getLayoutParams().width / 2);
        mListView.requestLayout();
    }
}
