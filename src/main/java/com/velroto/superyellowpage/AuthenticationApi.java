package com.velroto.superyellowpage;

import com.velroto.superyellowpage.modelbean.AuthenticationBean;

/**
 * Account activation with the code the user received.
 */
public interface AuthenticationApi {
    AuthenticationBean authenticateAccount(String apiKey, String tel, String localTel, String code);
}
