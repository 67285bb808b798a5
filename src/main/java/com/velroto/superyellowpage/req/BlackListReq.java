/*
 * Checks whether a phone number is present in a blacklist content provider. Once the answer is
 * stored in find, observers are notified with code 99.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelnerix.android.common.job.AsyncJob;

public class BlackListReq extends AsyncJob {

	private Context context;
	private String number;
	private boolean find;

	public BlackListReq(Context context, String number) {
		super();
		this.context = context;
		this.number = number;
	}

	public static final String AUTHORITY = "com.oppo.provider.blacklist";
	public static final Uri AUTHORITY_URI = Uri.parse("content://"+ AUTHORITY);
	public static final String BLACKLIST_TABLE = "blacklist";
	public static final String URI_PATH_SMS_AND_CALL_BLOCK = "sms_and_call_block";
	/** to access blacklist */
	public static final Uri BLACKLIST_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, BLACKLIST_TABLE);
	/**
	 * Queries go to authority/blacklist/sms_and_call_block/<number>, built from the constants
	 * above.
	 */
	public static final Uri BLACKLIST_BLOCK_SMS_AND_CALL_CONTENT_URI = Uri.withAppendedPath(BLACKLIST_CONTENT_URI,URI_PATH_SMS_AND_CALL_BLOCK);

	@Override
	public void run() {
		Uri uri = Uri.withAppendedPath(BLACKLIST_BLOCK_SMS_AND_CALL_CONTENT_URI,number);

		Cursor cursor = context.getContentResolver().query(uri,new String[] {BaseColumns._ID,"number" }, null, null,
				null);
		// A null cursor counts as not found, the same as a cursor with zero rows.
		if(cursor != null && cursor.getCount() > 0) {
			find = true;
		}else {
			find = false;
		}
		if(cursor != null) {
			cursor.close();
		}
		notifyObserver(99, this);
	}

	/**
	 * Only meaningful after run has notified. Before that it returns the default false.
	 */
	public boolean getFind() {
		return this.find;
	}
}
