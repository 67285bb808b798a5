/*
 * Declares the contract for starting a call-records read for a phone number and city, which
 * reports to a listener and returns the running request.
 */
package com.velroto.superyellowpage.biz.detail;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.req.CallRecordsReq;

public interface CallRecordsBiz {

    CallRecordsReq readCallRecords(AsyncJobListener asyncJobListener, String phone, String cityId);
}
