/*
 * Declares the paged merchant search, which returns one page of merchants with their total, or
 * throws on a failed request or an unreadable answer.
 */
package com.velroto.superyellowpage.biz;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.modelbean.SearchEntity;

import org.json.JSONException;

import java.io.IOException;

/**
 * Merchant search of the yellow-page service.
 */
public interface SearchBiz {
    SearchEntity queryMerchants(AsyncJobListener listener, String url, int cityId, int stepIndex, int stepSize,
                                double lat, double lng, boolean online, String dbPath) throws IOException, JSONException;
}
