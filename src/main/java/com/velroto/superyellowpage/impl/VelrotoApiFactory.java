/*
 * Static factory for the SDK's API objects, which hands out a new object on each call and caches
 * nothing. The decoder and recognition-tag factories also store the given context in the
 * ApplicationMap singleton, so the last context passed there wins. The location API takes no
 * context here; it gets one later through initLocationParam.
 */
package com.velroto.superyellowpage.impl;

import android.content.Context;

import com.velroto.superyellowpage.AuthenticationApi;
import com.velroto.superyellowpage.LocationApi;
import com.velroto.superyellowpage.PkgDecoderApi;
import com.velroto.superyellowpage.YellowPageApi;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;
import com.velroto.superyellowpage.recognition.impl.RecognitionTagApiImpl;

/**
 * Entry point of the SDK's APIs. ApplicationMap.init must have run first.
 */
public class VelrotoApiFactory {

    /** How the device location is found. */
    public enum LocationMode {
        YULORELOCATION
    }

    public static PkgDecoderApi createFileDecoderApi(Context context) {
        ApplicationMap.getInstance().setContext(context);
        return new PkgDecoderApiImpl(context);
    }

    public static RecognitionTagApi createRecognitionTagApi(Context context) {
        ApplicationMap.getInstance().setContext(context);
        return new RecognitionTagApiImpl(context);
    }

    public static LocationApi createLocationApi(LocationMode mode) {
        return new LocationApiImpl();
    }

    public static YellowPageApi createYellowPageApi(Context context) {
        return new YellowPageApiImpl(context);
    }

    public static AuthenticationApi createAuthenticationApi(Context context) {
        return new AuthenticationApiImpl(context);
    }
}
