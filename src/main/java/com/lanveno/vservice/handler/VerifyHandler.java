package com.lanveno.vservice.handler;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.channel.ChannelCallback;
import com.lanveno.common.channel.net.HttpClientManager;
import com.lanveno.common.channel.protocol.MsgBody;
import com.lanveno.common.util.CryptoUtils;
import com.lanveno.common.util.DeviceInfo;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.ApiConstants;
import com.lanveno.vservice.Helper;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.call.CallModeManager;
import com.lanveno.vservice.call.CallStateRecorder;
import com.lanveno.vservice.model.FootPrint;
import com.lanveno.vservice.model.Session;
import com.lanveno.vservice.utils.Preferences;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Verification takes two requests: the first fetches an index range, the second sends a footprint
 * built from that range.
 */
public class VerifyHandler {
    private final AtomicBoolean verifying;
    private final AppEnvironment app;
    private final Context context;
    private final Handler mainHandler;
    private final VerifyListener listener;

    public interface VerifyListener {
        void onVerifying();
        void onVerifyResult(int rspCode, String rspMsg);
    }

    public VerifyHandler(VerifyListener listener) {
        this.verifying = new AtomicBoolean(false);
        this.app = VAppImpl.getApp();
        this.context = app.getContext();
        this.mainHandler = app.getMainHandler();
        this.listener = listener;
    }

    public void startVerification(final int action) {
        // Only one verification runs at a time. A repeated call just reports onVerifying.
        if (!verifying.compareAndSet(false, true)) {
            listener.onVerifying();
            return;
        }

        // Rooted devices fail at once with -1040, and the flag is cleared so a later attempt can
        // start.
        if(DeviceInfo.isRooted(context)) {
            verifying.set(false);
            listener.onVerifyResult(-1040, null);
            return;
        }

        listener.onVerifying();
        app.getChannelProxy().request(ApiConstants.positionPath, new MsgBody.BaseMsg(),
                new ChannelCallback<MsgBody.GetIndexRsp>() {
                    @Override
                    public void onFailure(String path, int code, String message) {
                        onVerifyError(code, message);
                    }

                    @Override
                    public void onSuccess(String path, MsgBody.GetIndexRsp msgBody) {
                        onIndexReceived(action, msgBody);
                    }
                }, MsgBody.GetIndexRsp.class);
    }

    private void onVerifyError(int code, String message) {
        LogUtils.info2("UWinQrCode", "errorCode=" + code + "; errorString=" + message);
        // The flag is cleared before notifying, so the listener may start a new attempt straight
        // away.
        verifying.set(false);
        notifyResult(code, message);
    }

    private void onIndexReceived(int action, MsgBody.GetIndexRsp indexRsp) {
        final int start = indexRsp.getStart();
        final int end = indexRsp.getEnd();
        String footPrint = new FootPrint().getFootPrint(context, start, end);
        if (footPrint == null) {
            // No footprint for the given range is reported as -1000.
            onVerifyError(-1000, (String) null);
        } else {
            Session session = app.getSession();

            MsgBody.VerifyReq verifyReq = new MsgBody.VerifyReq();
            verifyReq.setSig(footPrint);

            String nativeVid = "";
            String nativeVCode = "";
            // Only action 1 sends the stored vid and its check code; other actions send empty
            // strings.
            if (action == 1) {
                nativeVid = session.getVid();

                // The check code is digest(digest(vid) + digest(vid from index 16)). An empty vid
                // gives digest(""). A non-empty vid must be at least 16 characters, or substring
                // throws.
                nativeVCode = CryptoUtils.digest(TextUtils.isEmpty(nativeVid) ? "" :
                        CryptoUtils.digest(session.getVid()) + CryptoUtils.digest(session.getVid().substring(16)));
            }
            verifyReq.setVid(nativeVid);
            verifyReq.setVcode(nativeVCode);

            verifyReq.setImei(DeviceInfo.getImei(app));
            verifyReq.setModel(Build.MODEL);
            String cxt = app.getSignString();
            String imei = DeviceInfo.getImei(app);
            verifyReq.setCsig(Helper.getSign(cxt, imei));
            verifyReq.setAction(action);

            LogUtils.debug2("UWinQrCode", "VerifyReq action=" + action);

            app.getChannelProxy().request(ApiConstants.verifyPath, verifyReq, new ChannelCallback<MsgBody.VerifyRsp>() {
                @Override
                public void onFailure(String path, int code, String message) {
                    onVerifyError(code, message);
                }

                @Override
                public void onSuccess(String path, MsgBody.VerifyRsp verifyRsp) {
                    onVerifySuccess(verifyRsp);
                }
            }, MsgBody.VerifyRsp.class);
        }
    }

    private void onVerifySuccess(MsgBody.VerifyRsp rsp) {
        app.getDataSecurity().saveData(rsp);

        // 根据VID生成VKey
        Session session = app.getSession();
        // VKey is derived from the vid's digest. It is persisted, along with the other session
        // values, only when the session is verified.
        session.setVKey(CryptoUtils.digest(session.getVid()));
        if (session.isVerified()) {
            // 保存PCode和CType
            Preferences.setProductCode(session.getPCode());
            Preferences.setProductType(session.getCType());
            // 保存VID和VKey
            Preferences.setSid(session.getVid());
            Preferences.setVkey(session.getVKey());

            CallModeManager.getInstance().refresh(false);
            CallStateRecorder.getInstance().start();
        }

        // Reports 0 whether or not the session turned out verified.
        notifyResult(0, null);
    }

    private void notifyResult(final int code, final String message) {
        // The listener is always called on the main handler, whatever thread the channel callback
        // ran on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVerifyResult(code, message);
            }
        });
        // Any request still in flight on either verification path is cancelled.
        HttpClientManager.getInstance().cancelCalls(ApiConstants.verifyPath);
        HttpClientManager.getInstance().cancelCalls(ApiConstants.positionPath);
    }
}
