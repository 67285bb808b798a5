/*
 * Reads the device call log for one number into CallLogBean objects, in the provider's default
 * sort order, and notifies observers with code 10 when done. A null number does nothing and sends
 * no notification.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.modelbean.CallLogBean;
import com.velroto.superyellowpage.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CallRecordsReq extends AsyncJob {

	private Context context;
	private String number;
	private List<CallLogBean> list;
	private String simid;

	public CallRecordsReq(Context context, String number,String simid) {
		super();
		this.context = context;
		this.number = number;
		this.simid = simid;
	}

	@Override
	public void run() {
        if(number!=null){
        	Cursor cursor = null;
        	try {
        		// The number is trimmed by Utils.trimTelNum and must match the stored number
        		// column exactly. Only the first five projected columns are read.
        		cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION, "subscription_id" , CallLog.Calls._ID}, "number = ?", new String[] { Utils.trimTelNum(number) }, CallLog.Calls.DEFAULT_SORT_ORDER);
        		list = new ArrayList<CallLogBean>();
        		while(cursor != null && cursor.moveToNext()) {
        			CallLogBean calllogBean = new CallLogBean();
        			calllogBean.setNumber(cursor.getString(0));
        			calllogBean.setName(cursor.getString(1));
        			calllogBean.setType(cursor.getInt(2));
        			// The date column is parsed to a long for setDate and also kept as its raw
        			// string in setTime.
        			calllogBean.setDate(Long.parseLong(cursor.getString(3)));
        			calllogBean.setTime(cursor.getString(3));
        			// The duration in seconds feeds both the formatted text and ring_time.
        			calllogBean.setDuration(GetCallLengthMethod(cursor.getInt(4)));
        			calllogBean.setRing_time(cursor.getInt(4));
        			Logger.d("velroto", calllogBean.toString());
        			list.add(calllogBean); 
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}finally {
        		if(cursor != null) {
        			cursor.close();
        		}
        	}
        	notifyObserver(10,this);
        }
	}
	
	public List<CallLogBean> getList() {
		return this.list;
	}
	
	/**
	 * 将通话的长度由int转成String
	 * */
	private String GetCallLengthMethod(int mduration){

		// Maps seconds to text: 0 gives the not-connected label and 45 gives "45秒". 125 gives
		// "2分5秒", since 125/60 is 2 and 125%60 is 5. A negative value gives an empty string.
		String length = "";
		if(mduration == 0){
			length = "未接通";
		}else if(mduration < 60 && mduration > 0){
			length = mduration + "秒";
		}else if(mduration >= 60){
			length = mduration / 60 + "分" + mduration % 60 +"秒"; 
		}
		return length;
	}
}
