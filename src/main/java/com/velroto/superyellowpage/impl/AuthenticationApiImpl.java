/*
 * Activates an account against the app host. It builds a form POST from the caller's values plus
 * the global device id, parses the JSON answer and, on status 0, writes the session cookie into
 * the shared static Constant.SET_COOKIE_VAL for later requests. Every failure comes back as null
 * rather than as an exception.
 */
package com.velroto.superyellowpage.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.AuthenticationApi;
import com.velroto.superyellowpage.modelbean.AuthenticationBean;
import com.velroto.superyellowpage.utils.Constant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class AuthenticationApiImpl implements AuthenticationApi {
    private static final String TAG = AuthenticationApiImpl.class.getSimpleName();
    /**
     * Passed into each RequestVo, so NetUtils has a context for the request.
     */
    private final Context context;

    AuthenticationApiImpl(Context context) {
        this.context = context;
    }

    /**
     * POSTs apikey, tel, localtel, code and uid to APP_HOST/account/user_activation.php, which
     * answers {"status":n,"auth_id":"...","auth_cookie":"..."}. On status 0 the
     * cookie is kept for signed-in requests. Null without an answer.
     */
    @Override
    public AuthenticationBean authenticateAccount(String apiKey, String tel, String localTel, String code) {
        RequestVo vo = new RequestVo();
        vo.context = context;
        vo.requestUrl = Constant.APP_HOST + "account/user_activation.php";
        Map<String, String> form = new HashMap<String, String>();
        form.put("apikey", apiKey);
        form.put("tel", tel);
        form.put("localtel", localTel);
        form.put("code", code);
        form.put("uid", Constant.GLOBLE_DEVICE_ID);
        vo.requestDataMap = form;
        try {
            String json = NetUtils.post(vo);
            // A null or empty body counts as no answer.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObject o = new JSONObject(json);
            AuthenticationBean bean = new AuthenticationBean();
            // getInt throws when status is missing or not a number, and the catch turns that into
            // null; a nonzero status still returns a bean, so the caller can read the code.
            bean.setStatus(o.getInt("status"));
            if (bean.getStatus() == 0) {
                // Builds a cookie string of the form name=value; name=value, where optString gives
                // an empty value for a missing field. The static value is replaced, not merged, so
                // the last successful activation wins.
                Constant.SET_COOKIE_VAL = Constant.AUTHENTICATION_ID + "=" + o.optString(Constant.AUTHENTICATION_ID)
                        + "; " + Constant.AUTHENTICATION_COOKIE + "=" + o.optString(Constant.AUTHENTICATION_COOKIE);
            }
            return bean;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }
}
