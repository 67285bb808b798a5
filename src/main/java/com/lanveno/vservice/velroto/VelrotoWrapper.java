/*
 * Lazily builds one wrapper around the velroto recognition library and uses it to look up caller
 * details for a phone number. The constructor runs initialize, which configures ApplicationMap
 * from string resources, enables network access, loads the offline file and creates the
 * RecognitionTagApi that recognizePhone queries. destroy only clears the singleton reference.
 */
package com.lanveno.vservice.velroto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnerix.android.common.http.NetUtils;
import com.lanveno.common.ui.toast.VToast;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.PhoneInfo;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.impl.VelrotoPageConfiguration;
import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;

public class VelrotoWrapper {
    private static volatile VelrotoWrapper instance = null;
    private static byte[] lock = new byte[0];

    private Context context;
    private RecognitionTagApi recognitionTagApi;

    private VelrotoWrapper(Context context) {
        // The field must be set before initialize runs, because the configuration builder reads
        // this.context.
        this.context = context;
        initialize(context);
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored until destroy
     * clears the instance.
     */
    public static VelrotoWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VelrotoWrapper(context);
                    Log.i("UWinPhone", "create VelrotoWrapper");
                }
            }
        }
        return instance;
    }

    public void destroy() {
        if (null != instance) {
            synchronized (lock) {
                if (null != instance) {
                    instance = null;
                    Log.i("UWinPhone", "destroy VelrotoWrapper");
                }
            }
        }
    }

    private void initialize(Context context) {
        try {
            VelrotoPageConfiguration config = new VelrotoPageConfiguration.Builder()
                    .apiKey(context.getString(R.string.velroto_api_key))
                    .apiSecret(
                            context.getString(R.string.velroto_api_secret))
                    .offlineFileDir("/vkei/velroto/zd28/").build(this.context);
            ApplicationMap.getInstance().init(config);
        } catch (SecurityException e) {
            new VToast(context).setMessage(R.string.permission_lack_phone)
                    .show(3000);
        }
        NetUtils.setNetworkAccess(context, true); // enable net access
        VelrotoApiFactory.createFileDecoderApi(context).initOfflineFile();
        recognitionTagApi = VelrotoApiFactory.createRecognitionTagApi(context);
    }

    public RecognitionTelephone recognizePhone(PhoneInfo phoneInfo,
            RecognitionTagApi.RecognitionCallback callback) {
        RecognitionTelephone info = null;
        // A null PhoneInfo or an empty number returns null without a query; otherwise the result
        // is whatever queryNumberInfo returns right away, and callback is handed to it unchanged.
        if (null != phoneInfo && !TextUtils.isEmpty(phoneInfo.mPhoneNumber)) {
            CallLogItem callLogItem = new CallLogItem();
            callLogItem.setNumber(phoneInfo.mPhoneNumber);
            callLogItem.setType(phoneInfo.mCallType);
            info = recognitionTagApi
                    .queryNumberInfo(callLogItem, true, true,
                            RecognitionTagApi.NetworkLimitation.MOBILELIMIT, callback);
        }
        return info;
    }
}
