/*
 * Runs a merchant search synchronously on the caller's thread. It appends the city, paging and
 * coordinates to the given URL, GETs it through NetUtils, and parses the list and total into a
 * SearchEntity.
 */
package com.velroto.superyellowpage.biz;

import android.content.Context;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.SearchEntity;
import com.velroto.superyellowpage.parser.RecognitionListEntityParser;
import com.velroto.superyellowpage.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

class SearchBizImpl implements SearchBiz {
    private final Context context;

    SearchBizImpl(Context context) {
        this.context = context;
    }

    /**
     * GETs url (a search URL that may carry its own query) with the city, page and coordinates;
     * the service answers {"total":n,"list":[records]}. A failed request throws IOException.
     */
    @Override
    public SearchEntity queryMerchants(AsyncJobListener listener, String url, int cityId, int stepIndex, int stepSize,
                                       double lat, double lng, boolean online, String dbPath) throws IOException, JSONException {
        RequestVo vo = new RequestVo();
        vo.context = context;
        // Uses "&" when url already carries a query: for example, "/s?q=tea" becomes
        // "/s?q=tea&city_id=1&start=0&size=20&lat=...". Values are appended without URL encoding.
        vo.requestUrl = url + (url.contains("?") ? "&" : "?") + "city_id=" + cityId + "&start=" + stepIndex
                + "&size=" + stepSize + "&lat=" + lat + "&lng=" + lng + "&apikey=" + Constant.API_KEY;
        String json = NetUtils.get(vo);
        if (json == null || json.length() == 0) {
            throw new IOException("no answer from " + url);
        }
        JSONObject o = new JSONObject(json);
        // A missing "list" array throws JSONException. The array is turned back into text because
        // the parser takes a string.
        List<RecognitionTelephone> merchants = new RecognitionListEntityParser().parseJSON(o.getJSONArray("list").toString());
        SearchEntity entity = new SearchEntity();
        // Without a "total" field the total falls back to the size of this page, so 20 merchants
        // give 20.
        entity.setTotal(o.optInt("total", merchants.size()));
        entity.setMerchants(merchants);
        return entity;
    }
}
