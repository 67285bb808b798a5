package com.velroto.superyellowpage.recognition;

import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;

import java.util.List;

/**
 * 
 * 此类为智能识别主要类，以下均能完成智能识别功能。<br/>
 * - 电话自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）<br/>
 * - 单次电话识别需要在子线程操作 <br/>
 * - PS：此类无异步接口，所以开发者均需要在子线程使用<br/>
 * 
 */
public interface RecognitionTagApi {
    
    /**
     * The implementation passes null for this callback on several paths. Receiving no call is
     * normal there, so callers must not wait on it.
     */
    public interface RecognitionCallback {
        // 识别成功调用
        void recognitionSuccess(RecognitionTelephone telephone);

        // 识别失败调用
        void recognitionFailed();
    }

    // 查询时的网络限制类型
    public enum NetworkLimitation {
        /**
         * Implementation overloads that take no limitation default to MOBILELIMIT. The
         * offline-only paths always pass ALLLIMIT. Adding a value here means checking every place
         * that picks one. Both queryNumberInfo and queryNumberInfoBatch block, so they must run
         * off the main thread. Batch returns null for a null or empty list. tagTelNumber's return
         * reports only the local save, never the upload.
         */
        WIFILIMIT, MOBILELIMIT, ALLLIMIT
    }

    /**
     * *
     * 查询单个电话信息 自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）
     * 
     * @param callLogItem  电话item，内含电话号码信息
     * @param flag 快速进入标识，若true则为先本地查询再联网查询分步返回，false则为只联网查询一次返回，无网络时查询本地
     * @return 最终识别包装类
     */
    public abstract RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag);

    /**
     * *
     * 查询单个电话信息 自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）
     * 
     * @param callLogItem  电话item，内含电话号码信息
     * @param flag 快速进入标识，若true则为先本地查询再联网查询分步返回，false则为只联网查询一次返回
     * @param callback  回调接口，在线识别成功或者失败时调用
     * @return 最终识别包装类
     */
    public abstract RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, RecognitionCallback callback);

    /**
     * 查询单个电话信息 自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）
     * 
     * @param callLogItem  电话item，内含电话号码信息
     * @param flag 快速进入标识，若true则为先本地查询再联网查询分步返回，false则为只联网查询一次返回
     * @param networkEnable  若无网络，是否查询本地离线，true则查询本地，false不查询本地数据库
     * @return 最终识别包装类
     */
    public abstract RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable);

    /**
     * 查询单个电话信息 自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）
     * @param callLogItem 电话item，内含电话号码信息
     * @param flag 快速进入标识，若为true则为先本地查询再联网查询分步返回，反之则为只联网查询一次返回
     * @param networkEnable 若无网络，是否查询本地离线，true则查询本地，false不查询本地数据库
     * @param limitation 网络限制类型
     * @return RecognitionTelephone 最终识别包装类
     */
    public abstract RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable, NetworkLimitation limitation);

    /**
     * *
     * 查询单个电话信息 自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）
     * @param callLogItem 电话item，内含电话号码信息
     * @param flag 快速进入标识，若为true则为先本地查询再联网查询分步返回，反之则为只联网查询一次返回
     * @param networkEnable 若无网络，是否查询本地离线，true则查询本地，false不查询
     * @param callback  回调接口，在线识别成功或者失败时调用
     * @return RecognitionTelephone  最终识别包装类
     */
    public abstract RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable, RecognitionCallback callback);

    /**
     * *
     * 查询单个电话信息 自动识别离线电话本+离线标记+在线标记（在线为联网情况下尝试接口）
     * @param callLogItem 电话item，内含电话号码信息
     * @param flag 快速进入标识，若为true则为先本地查询再联网查询分步返回，反之则为只联网查询一次返回
     * @param networkEnable 若无网络，是否查询本地离线，true则查询本地，false不查询
     * @param limitation  网络限制类型
     * @param callback  回调接口，在线识别成功或者失败时调用
     * @return RecognitionTelephone  最终识别包装类
     */
    public abstract RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable, NetworkLimitation limitation, RecognitionCallback callback);

    /**
     * 批量查询电话信息
     * @param callLogItem 电话item列表，内含电话号码信息
     * @param flag 若为true则先本地查询返回，有网络时再在子线程联网批量查询；反之则只联网批量查询
     * @return 识别包装类列表，列表为空时返回null
     */
    public abstract List<RecognitionTelephone> queryNumberInfoBatch(List<CallLogItem> callLogItem, boolean flag);

    /**
     * 标记电话，保存至离线标记数据库，wifi网络下开启线程上传服务端，上传成功后更新上传状态
     * @param number  标记的电话号码
     * @param tag 标记的名字
     * @return boolean 存储本地标记的boolean值，由于联网操作是异步操作，无法实现结果回显
     */
    public abstract boolean tagTelNumber(String number, String tag);

}
