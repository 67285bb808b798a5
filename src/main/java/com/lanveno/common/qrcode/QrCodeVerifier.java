/*
 * Turns scanned QR text into product parameters, stores them in the app session and starts an
 * asynchronous verification whose outcome reaches the given listener.
 */
package com.lanveno.common.qrcode;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.handler.VerifyHandler;
import com.lanveno.vservice.utils.ProductUrlParser;

import java.util.Map;

public class QrCodeVerifier {
    
    /**
     * Returns true only once verification has started. Text the parser rejects (null params) or a
     * bad ctype yields false, and the listener hears nothing from here.
     */
    public static boolean verifyQrText(String qrText, VerifyHandler.VerifyListener verifyListener) {
        boolean verifyResult = false;
        VerifyHandler verifyHandler;
        Map<String, String> params = ProductUrlParser.parseProductUrl(qrText);
        if(params != null) {
            try {
                VAppImpl.getApp().getSession().setPCode(params.get("key_product_code"));
                // A missing or non-numeric ctype throws NumberFormatException after the product
                // code is already stored in the session.
                int cType = Integer.valueOf(params.get("key_product_ctype"));
                VAppImpl.getApp().getSession().setCType(cType);
                VAppImpl.getApp().getSession().setVid(params.get("key_product_vid"));
                verifyHandler = new VerifyHandler(verifyListener);
                verifyHandler.startVerification(1);
                verifyResult = true;
            } catch (NumberFormatException e) {
                LogUtils.error2("UWin", e.getMessage());
            }
        }
        return verifyResult;
    }

}
