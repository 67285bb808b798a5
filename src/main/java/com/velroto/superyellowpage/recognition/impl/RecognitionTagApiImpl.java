/*
 * Implements the recognition and tagging API on top of a RecognitionBiz and a tag DAO, both built
 * once from the context in the constructor. Every single-number overload fills in defaults and
 * funnels into the five-argument queryNumberInfo, which chooses a local-then-online or online-only
 * lookup from flag and current connectivity. The batch query returns local results at once and may
 * start a background batch lookup. Tagging stores the mark locally, then on Wi-Fi signs and posts
 * it from a new thread, and marks the stored row uploaded when the parsed reply is "0".
 */
package com.velroto.superyellowpage.recognition.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.db.biz.TagDaoBiz;
import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TagTelephone;
import com.velroto.superyellowpage.parser.MarkResultParser;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;
import com.velroto.superyellowpage.recognition.biz.RecognitionBiz;
import com.velroto.superyellowpage.recognition.biz.RecognitionBizFactory;
import com.velroto.superyellowpage.utils.CipherUtil;
import com.velroto.superyellowpage.utils.Constant;
import com.velroto.superyellowpage.utils.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class RecognitionTagApiImpl implements RecognitionTagApi {

    private static final String TAG = RecognitionTagApiImpl.class.getSimpleName();

    private Context context;
    private RecognitionBiz recognitionBiz;
    private TagDaoBiz mMarkDaoBiz;

    public RecognitionTagApiImpl(Context context) {
        super();
        this.context = context;
        recognitionBiz = RecognitionBizFactory.cerateRecognitionBiz(this.context);
        mMarkDaoBiz = DAOBizFactory.createMarkDaoBiz(this.context);
    }

    /**
     * Defaults networkEnable to true. Through the overloads below this also becomes MOBILELIMIT
     * with no callback, so queryNumberInfo(item, false) ends in queryNumberInfo(item, false, true,
     * MOBILELIMIT, null).
     */
    @Override
    public RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag) {
        return queryNumberInfo(callLogItem, flag, true);
    }

    @Override
    public RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, RecognitionCallback callback) {
        return queryNumberInfo(callLogItem, flag, true, callback);
    }

    /**
     * Defaults the limitation to MOBILELIMIT.
     */
    @Override
    public RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable) {
        return queryNumberInfo(callLogItem, flag, networkEnable, NetworkLimitation.MOBILELIMIT);
    }

    @Override
    public RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable, RecognitionCallback callback) {
        return queryNumberInfo(callLogItem, flag, networkEnable, NetworkLimitation.MOBILELIMIT, callback);
    }

    @Override
    public RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable, NetworkLimitation limitation) {
        return queryNumberInfo(callLogItem, flag, networkEnable, limitation, null);
    }

    @Override
    public RecognitionTelephone queryNumberInfo(CallLogItem callLogItem, boolean flag, boolean networkEnable, NetworkLimitation limitation, RecognitionCallback callback) {
        RecognitionTelephone telephone = null;
        // With flag set, networkEnable is passed in the boolean slot of queryNumberInfoSmart,
        // together with the caller's limitation and callback.
        if (flag) {
            telephone = recognitionBiz.queryNumberInfoSmart(callLogItem, networkEnable, limitation, callback);
        } else {
            // When flag is false, networkEnable, limitation and callback are not used. Without a
            // network the call falls back to a local smart lookup with ALLLIMIT.
            if (NetUtils.hasNetwork(context)) {
                telephone = recognitionBiz.queryNumberInfoOnline(callLogItem);
            } else {
                //默认当前出不存在云端数据一说，直接本地查询
                telephone = recognitionBiz.queryNumberInfoSmart(callLogItem, true, NetworkLimitation.ALLLIMIT, null);
            }
        }
        return telephone;
    }

    @Override
    public List<RecognitionTelephone> queryNumberInfoBatch(final List<CallLogItem> callList, boolean flag) {
        List<RecognitionTelephone> list = null;
        // A null or empty list skips all work and returns null.
        if (callList != null && callList.size() >= 1) {
            if (flag) {
                //默认若当前网络不存在，不存在批量online操作
                list = new ArrayList<RecognitionTelephone>();
                RecognitionTelephone telephone;
                // Each item gets a local lookup, and a failed lookup is stored as null, so the
                // result list keeps the size and order of callList.
                for (CallLogItem item : callList) {
                    //默认当前出不存在云端数据一说，直接本地查询
                    telephone = recognitionBiz.queryNumberInfoSmart(item, true, NetworkLimitation.ALLLIMIT, null);
                    if (telephone != null) {
                        list.add(telephone);
                    } else {
                        list.add(null);
                    }
                }
                // The background batch query runs only when a network exists. Its result is not
                // merged into the list already returned to the caller.
                if (NetUtils.hasNetwork(context)) {
                    //此方法耗时操作，放置子线程
                    ThreadManager.getInstance().getLongPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            recognitionBiz.queryNumberInfoBatch(callList);
                        }
                    });
                }
            } else {
                list = recognitionBiz.queryNumberInfoBatch(callList);
            }
        }
        return list;
    }

    @Override
    public boolean tagTelNumber(final String number, final String tag) {

        // Throws IllegalArgumentException before anything is stored if the API key or secret is
        // empty.
        checkAKValidity();

        boolean retState = false;
        final TagTelephone markBean = new TagTelephone();
        markBean.setNumber(number);
        markBean.setMarkTag(tag);
        // The return value reflects only the local insert. The upload below runs asynchronously
        // and cannot change it.
        if (saveMarkTelToDatabase(markBean)) {
            retState = true;
        }
         /* 网络类型是wifi时才进行上传 */
        if (NetUtils.isWifiDataEnable(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 签名用的密钥片段
                    String recap = Constant.API_SECRET.substring(129, 165);

                    RequestVo vo = new RequestVo();
                    vo.context = context;
                    HashMap<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("Cookie", Utils.setCookie(context));
                    vo.headers = headerMap;
                    try {
                        String telNumber = number;
                        String tagName = tag;
                        String apiUid = Constant.GLOBLE_DEVICE_ID;
                        StringBuffer buffer = new StringBuffer();
                        // Starts from a fixed slice of the secret and inserts the number, app
                        // name, tag, the number again, the API key and the uid. Each offset adds
                        // the lengths of the values inserted before it, so 7, 4, 4, 4, 6 and 6
                        // slice characters precede them in turn. For example, an 11-digit number
                        // with a 4-character app name puts the app name at 22 and the tag at 30.
                        buffer.append(recap)
                                .insert(7, telNumber)
                                .insert(telNumber.length() + 11, Constant.APP_NAME)
                                .insert(telNumber.length() + 15 + Constant.APP_NAME.length(), tagName)
                                .insert(telNumber.length() + 19 + Constant.APP_NAME.length() + tagName.length(), telNumber)
                                .insert(telNumber.length() * 2 + 25 + Constant.APP_NAME.length() + tagName.length(), Constant.API_KEY)
                                .insert(telNumber.length() * 2 + 31 + Constant.APP_NAME.length() + tagName.length() + Constant.API_KEY.length(), apiUid);

                        // The digest covers the raw number and tag. Only the copies placed in the
                        // URL are encoded afterwards, and uid and apikey go into the URL
                        // unencoded.
                        String md5Sig = CipherUtil.md5(buffer.toString());
                        // UnsupportedEncodingException from URLEncoder is an IOException, so it
                        // lands in the IOException handler below.
                        telNumber = URLEncoder.encode(telNumber, "UTF-8");
                        tagName = URLEncoder.encode(tagName, "UTF-8");
                        String urlParam = Constant.MARK_HOST.concat(Constant.TEL_MARK_API)
                                .concat("?tel=")
                                .concat(telNumber)
                                .concat("&uid=")
                                .concat(apiUid)
                                .concat("&apikey=")
                                .concat(Constant.API_KEY)
                                .concat("&sig=")
                                .concat(md5Sig.substring(8, 40))
                                .concat("&app=")
                                .concat(Constant.APP_NAME)
                                .concat("&flag=")
                                .concat(tagName);

                        vo.requestUrl = urlParam;
                        // The post runs on this worker thread, so the caller of tagTelNumber never
                        // blocks on it.
                        String result = NetUtils.post(vo);
                        if (!TextUtils.isEmpty(result)) {
                            MarkResultParser tagParser = new MarkResultParser();
                            String parse = tagParser.parseJSON(result);
                            // Only a parsed result of "0" counts as success. Any other value
                            // leaves the stored mark's uploaded flag unchanged.
                            if ("0".equals(parse)) {
                                markBean.setUploaded(1);
                                try {
                                    // Updates the same bean that was inserted, now with uploaded
                                    // set to 1. A failed update is printed and ignored.
                                    mMarkDaoBiz.update(markBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return retState;
    }

    /**
     * Returns true only when the DAO reports a positive insert result. Zero, a negative result or
     * a thrown exception all yield false.
     */
    private boolean saveMarkTelToDatabase(final TagTelephone markBean) {
        boolean ret = false;
        try {
            long res = mMarkDaoBiz.insert(markBean);
            if (res > 0L) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Runs at the start of every tagTelNumber call, so the key and secret must be registered
     * before any tagging.
     */
    protected void checkAKValidity(){
    	if(TextUtils.isEmpty(Constant.API_KEY) || TextUtils.isEmpty(Constant.API_SECRET)){
    		Logger.d(TAG, "API_KEY or API_SECRET is null,please check your code");
    		throw new IllegalArgumentException("API_KEY or API_SECRET must not be null,have you called VelrotoApiFactory's registerAK method ?");
    	}
    }
}
