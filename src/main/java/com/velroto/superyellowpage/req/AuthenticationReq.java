/*
 * Runs an account authentication on the job thread and reports the outcome to observers as a
 * success or failure code. The returned bean is kept for observers to read.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;

import com.pelnerix.android.common.job.AsyncHttpRequest;
import com.velroto.superyellowpage.AuthenticationApi;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.AuthenticationBean;
import com.velroto.superyellowpage.utils.Constant;

public class AuthenticationReq extends AsyncHttpRequest {

    private String code;
    private AuthenticationBean mAuthBean;
    private AuthenticationApi mAuthApi;


    public AuthenticationReq(String url, Context context) {
        super(context, url);
        // The constructor's url argument serves both as the base request URL and as the code
        // passed to authenticateAccount.
        this.code = url;
    }

    @Override
    public void run() {
        mAuthApi = VelrotoApiFactory.createAuthenticationApi(context);
        mAuthBean = mAuthApi.authenticateAccount(Constant.API_KEY, Constant.TELNUM, Constant.TELNUM, code);
        // A null bean or any non-zero status counts as failure. On failure getmAuthBean may still
        // return a bean with the non-zero status, since it was assigned before this check.
        if (mAuthBean != null && mAuthBean.getStatus() == 0) {
            setmAuthBean(mAuthBean);
            notifyObserver(Constant.AUTHENTICATION_ACCOUNT_SUCCESS,this);
        } else {
            notifyObserver(Constant.AUTHENTICATION_ACCOUNT_FAIL,this);
        }
    }

    public AuthenticationBean getmAuthBean() {
        return mAuthBean;
    }

    public void setmAuthBean(AuthenticationBean mAuthBean) {
        this.mAuthBean = mAuthBean;
    }


}
