/*
 * Immutable settings built through Builder. They hold the caller's key, secret, data folder and
 * hosts, with Builder defaults for anything left unset, plus values read from the Context at build
 * time: the files directory, the Android ID and the package name. The getters only return these
 * fields; nothing in this class writes them into Constant.
 */
package com.velroto.superyellowpage.impl;

import android.content.Context;
import android.provider.Settings;

import com.velroto.superyellowpage.utils.Constant;

/**
 * The SDK's settings: API key and secret, the service hosts, where the offline data lives and
 * the device id sent with online requests.
 */
public class VelrotoPageConfiguration {
    final String apiKey;
    final String apiSecret;
    final String offlineFileDir;
    final String apiHost;
    final String markHost;
    final String appHost;
    final String basePath;
    final String deviceId;
    final String appName;
    final String pkgName;

    private VelrotoPageConfiguration(Builder b, Context context) {
        apiKey = b.apiKey;
        apiSecret = b.apiSecret;
        offlineFileDir = b.offlineFileDir;
        apiHost = b.apiHost;
        markHost = b.markHost;
        appHost = b.appHost;
        // Fixed at build time; offlineFileDir only chooses the sub-folder beneath it.
        basePath = context.getFilesDir().getAbsolutePath();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When Settings.Secure.getString returns null, a fixed string of zeros is used instead, so
        // every such device sends the same id.
        deviceId = androidId == null ? "0000000000000000" : androidId;
        pkgName = context.getPackageName();
        // appName is the package name, not the app's label.
        appName = pkgName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    /** Starts and ends with '/'; the data lives in basePath + offlineFileDir. */
    public String getOfflineFileDir() {
        return offlineFileDir;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getMarkHost() {
        return markHost;
    }

    public String getAppHost() {
        return appHost;
    }

    /** The app's own files directory. */
    public String getBasePath() {
        return basePath;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public static class Builder {
        private String apiKey = "";
        private String apiSecret = "";
        private String offlineFileDir = "/velroto/";
        /**
         * The host defaults are read from Constant when the Builder is created.
         */
        private String apiHost = Constant.API_HOST;
        private String markHost = Constant.MARK_HOST;
        private String appHost = Constant.APP_HOST;

        /**
         * The setters store values as given, with no check for null or for the '/' the getters
         * document, so a caller's value must already have that form.
         */
        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder apiSecret(String apiSecret) {
            this.apiSecret = apiSecret;
            return this;
        }

        public Builder offlineFileDir(String offlineFileDir) {
            this.offlineFileDir = offlineFileDir;
            return this;
        }

        /** Host of resolvetel/ and batchresolvetel/, ending in '/'. */
        public Builder apiHost(String apiHost) {
            this.apiHost = apiHost;
            return this;
        }

        /** Host of flag/, ending in '/'. */
        public Builder markHost(String markHost) {
            this.markHost = markHost;
            return this;
        }

        /** Host of the other services (location, city list, packages, ...), ending in '/'. */
        public Builder appHost(String appHost) {
            this.appHost = appHost;
            return this;
        }

        /**
         * Each build reads the device values again from the application context; the Builder can
         * be reused, and later setter calls leave configurations already built unchanged.
         */
        public VelrotoPageConfiguration build(Context context) {
            return new VelrotoPageConfiguration(this, context.getApplicationContext());
        }
    }
}
