/*
 * Builds a CallRecordsReq for one phone number and city, attaches the caller's listener and runs
 * it on the ThreadManager single pool, returning the request while it runs.
 */
package com.velroto.superyellowpage.biz.detail;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.pool.ThreadManager;
import com.velroto.superyellowpage.req.CallRecordsReq;

public class CallRecordsBizImpl implements CallRecordsBiz {

    private Context context;

    public CallRecordsBizImpl(Context context) {
        this.context = context;
    }

    @Override
    public CallRecordsReq readCallRecords(AsyncJobListener asyncJobListener, String phone, String cityId) {
        CallRecordsReq req = new CallRecordsReq(context, phone, cityId);
        // The listener is attached before execute so that no callback from the running job is
        // missed; results arrive through it, not through the returned object.
        req.addListener(asyncJobListener);

        ThreadManager.getInstance().getSinglePool().execute(req);
        return req;
    }
}
