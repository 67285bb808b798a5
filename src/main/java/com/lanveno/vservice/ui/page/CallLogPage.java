/*
 * Shows the phone's call log in a list, or a tip when the log is empty or when phone and call-log
 * permissions are missing. loadCallLog fetches entries through PhoneManager on mSecondHandler, and
 * updateListView posts the view changes to mMainHandler. A ContentObserver on the call-log URI
 * reruns loadCallLog whenever the log changes. onDestroyView unregisters the observer, destroys
 * and clears the adapter, removes pending runnables and nulls both handlers. The later null checks
 * on these fields keep a load or update that arrives after teardown from doing anything.
 */
package com.lanveno.vservice.ui.page;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.CallLogInfo;
import com.lanveno.vservice.ui.adapter.PhoneListViewAdapter;
import com.lanveno.vservice.utils.PermissionUtils;

import java.util.ArrayList;

public class CallLogPage extends Page {

    private static final String TAG = "UWinPhone";

    private ListView mListView;
    private PhoneListViewAdapter mAdapter;

    private Runnable mLoadCallLogRunnable;
    private Runnable mUpdateCallLogRunnable;

    private Handler mMainHandler;
    private Handler mSecondHandler;

    // 通话记录联系人列表
    private ArrayList<CallLogInfo> mCallLogs;

    // 无通话记录提示
    private TextView mEmptyPhoneTip;
    // 通话记录列表
    private LinearLayout mLLPhoneList;
    
    private ContentObserver mCallLogContentObserver ;
    public Context mContext ;

    public CallLogPage(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate() {

        LogUtils.debug2( TAG ,"CallLogPage::onCreateView") ;
        setContentView(R.layout.page_call_log);
        mContext = getContext() ;
        // Both handlers come from the application object; teardown sets these fields to null
        // rather than stopping the handlers.
        mMainHandler = VAppImpl.getApp().getMainHandler();
        mSecondHandler = VAppImpl.getApp().getSecondHandler();

        mCallLogs = new ArrayList<CallLogInfo>();
        
        // Built with mMainHandler so onChange is delivered there, on the same handler that
        // updateListView uses to touch views.
        mCallLogContentObserver = new ContentObserver( mMainHandler ) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                LogUtils.debug2(TAG, "Calllog chenged");
                loadCallLog() ;
            }
            
        };
        // initView runs before the first load so the list, the adapter and the tip exist when
        // results or the permission message arrive.
        initView();

        loadCallLog();

        // Registered with notifyForDescendants true, so changes to any URI under the call-log URI
        // also trigger a reload.
        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogContentObserver);
    }

    @Override
    public void onDestroyView() {
        
       // Unregistered first so no further onChange can start a load during the rest of teardown.
       if( null!=mCallLogContentObserver ){
           mContext.getContentResolver().unregisterContentObserver(mCallLogContentObserver);
           mCallLogContentObserver = null ;
       }
        
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }

        if (null != mSecondHandler) {
            mSecondHandler.removeCallbacks(mLoadCallLogRunnable);
            mSecondHandler = null ;
        }

        if (null != mMainHandler) {
            mMainHandler.removeCallbacks(mUpdateCallLogRunnable);
            mMainHandler = null ;
        }
        super.onDestroyView();
    }

    private void loadCallLog() {
        // Both permissions are required; if either one is missing, no query is made.
        boolean hasPermission = PermissionUtils.hasPhonePermission(mContext)
                && PermissionUtils.hasCallLogPermission(mContext);

        if (hasPermission) {
            mLoadCallLogRunnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<CallLogInfo> callLogs = PhoneManager
                            .getInstance().getCallLogs(15, null);
                    updateListView(callLogs);
                }
            };

            // Skipped once onDestroyView has cleared the handler.
            if( null!=mSecondHandler ){
                mSecondHandler.post(mLoadCallLogRunnable);
            }
        } else {
            mLLPhoneList.setVisibility(View.GONE);
            mEmptyPhoneTip.setVisibility(View.VISIBLE);
            mEmptyPhoneTip.setText(R.string.permission_lack_phone);
            // Left-aligned here, whereas the empty-log message in updateListView is centred.
            mEmptyPhoneTip.setGravity(Gravity.LEFT);
        }
    }

    private void updateListView(final ArrayList<CallLogInfo> callLogs) {

        mUpdateCallLogRunnable = new Runnable() {
            @Override
            public void run() {
                // A null adapter means onDestroyView has already run, so the result is dropped.
                if (mAdapter == null) {
                    return;
                }
                mCallLogs = callLogs ;
                // For example, three entries go to the adapter and the list is shown; zero entries
                // hide the list and show the phone_empty tip.
                if (mCallLogs.size() > 0) {
                    mAdapter.updateData(mCallLogs);
                    mLLPhoneList.setVisibility(View.VISIBLE);
                    mEmptyPhoneTip.setVisibility(View.GONE);
                } else {
                    mLLPhoneList.setVisibility(View.GONE);

                    mEmptyPhoneTip.setText(R.string.phone_empty);
                    mEmptyPhoneTip.setGravity(Gravity.CENTER);
                    mEmptyPhoneTip.setVisibility(View.VISIBLE);
                }
            }
        };

        if (null != mMainHandler) {
            mMainHandler.post(mUpdateCallLogRunnable);
        }

    }

    private void initView() {

        mLLPhoneList = (LinearLayout) findViewById(R.id.ll_phone_list);
        // The list stays hidden, with the tip showing the loading text, until the first result or
        // the permission message replaces it.
        mLLPhoneList.setVisibility(View.GONE);

        // 初始化联系人列表
        mListView = (ListView) findViewById(R.id.lv_phone_items);
        mAdapter = new PhoneListViewAdapter(mContext, mListView, mCallLogs);

        mListView.setAdapter(mAdapter);

        // 初始化提示语
        mEmptyPhoneTip = (TextView) findViewById(R.id.tv_phone_empty);
        mEmptyPhoneTip.setText(R.string.common_loading);

    }

}
