/*
 * Declares the lookups that RecognitionTagApiImpl delegates to: one online-only query, one
 * local-then-online query that takes a network limitation and an optional callback, and a query
 * over a whole list of call log items.
 */
package com.velroto.superyellowpage.recognition.biz;

import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;

import java.util.List;

public interface RecognitionBiz {

    public abstract RecognitionTelephone queryNumberInfoOnline(CallLogItem callLogItem);

    //上一个接口查询，我们使用限制性查询，再无网络的情况下默认按照离线进行智能识别，开发者传入直接使用，若需判断是否为联网数据则需要判断是否是离线数据
    //智能识别体系多过一保证用户体验！因此！必须在子线程！！防止ANR【开发者请注意】
    public abstract RecognitionTelephone queryNumberInfoSmart(CallLogItem callLogItem, boolean flag, RecognitionTagApi.NetworkLimitation limitation, RecognitionTagApi.RecognitionCallback callback);

    /**
     * RecognitionTagApiImpl calls this both directly, using its result, and on a pool thread,
     * where the result is not used.
     */
    public abstract List<RecognitionTelephone> queryNumberInfoBatch(List<CallLogItem> callList);

}
