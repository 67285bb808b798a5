package com.lanveno.vservice.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanveno.common.ui.crop.CropActivity;
import com.lanveno.common.ui.page.Page;
import com.lanveno.vservice.VService;
import com.lanveno.vservice.call.CallModeManager;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.MediaKeyHelper;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.ui.page.CallPage;
import com.lanveno.vservice.ui.page.ChargingPage;
import com.lanveno.vservice.ui.page.CropImagePage;
import com.lanveno.vservice.ui.page.MusicPage;
import com.lanveno.vservice.ui.page.QrcodePage;

/**
 * Decides which specific pages may open on the cover. The call page needs a call and the crop
 * page a running crop; the charging page needs power and no pause (the user left it). Pages that
 * the home pages open by themselves (arguments with key.COVER_TO_ADD_PAGE) need the policy on:
 * music while a player plays, the QR card once one was made.
 */
public class IdlePolicy {
    public static final String KEY_COVER_TO_ADD_PAGE = "key.COVER_TO_ADD_PAGE";

    private static IdlePolicy instance = null;

    private boolean enabled = true;
    private boolean paused = false;
    private boolean qrcodeCardEnabled = false;

    public static synchronized IdlePolicy getInstance() {
        if (instance == null) {
            instance = new IdlePolicy();
        }
        return instance;
    }

    private IdlePolicy() {
    }

    public void release() {
        synchronized (IdlePolicy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void destroy() {
        enabled = true;
        paused = false;
    }

    /**
     * A new cover session: the pages the user closed may open again.
     */
    public void resume() {
        paused = false;
        enabled = true;
    }

    public void pause() {
        paused = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setQrcodeCardEnabled(boolean enabled) {
        qrcodeCardEnabled = enabled;
    }

    public boolean canShowPage(Class<? extends Page> pageClass, Bundle arguments) {
        if (pageClass == CallPage.class) {
            // The phone setting turns calls on the cover off; a number dialled from the cover
            // (key.CALL_NUMBER) opens the page before the call state changes.
            return CallModeManager.getInstance().isEnabled() && (!PhoneStateHandler.getInstance().isIdle()
                    || (arguments != null && !TextUtils.isEmpty(arguments.getString(CallPage.KEY_NUMBER))));
        }
        if (pageClass == ChargingPage.class) {
            return !paused && PowerStateManager.getInstance().isCharging();
        }
        if (pageClass == CropImagePage.class) {
            return CropActivity.getInstance() != null;
        }
        if (arguments == null || !arguments.getBoolean(KEY_COVER_TO_ADD_PAGE, false)) {
            return true;
        }
        if (pageClass == MusicPage.class) {
            return isMusicPageEnabled();
        }
        if (pageClass == QrcodePage.class) {
            return isQrcodePageEnabled();
        }
        return true;
    }

    public boolean isMusicPageEnabled() {
        return enabled && !paused && VService.getInstance() != null
                && MediaKeyHelper.getInstance().isMusicClientPlaying();
    }

    public boolean isQrcodePageEnabled() {
        return enabled && !paused && qrcodeCardEnabled;
    }
}
