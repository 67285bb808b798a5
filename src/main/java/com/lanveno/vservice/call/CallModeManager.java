package com.lanveno.vservice.call;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.utils.PlatformUtils;
import com.lanveno.vservice.utils.Preferences;

/**
 * 封面接听电话功能（PhoneSettingActivity 的开关）的模式。
 */
public class CallModeManager {
    private static CallModeManager instance = null;

    public static synchronized CallModeManager getInstance() {
        if (instance == null) {
            instance = new CallModeManager();
        }
        return instance;
    }

    private CallModeManager() {
    }

    /**
     * @return whether calls show on the cover: the switch is on, or it was never set and the
     * keyguard is not secure
     */
    public boolean isEnabled() {
        int state = Preferences.getPhoneFunctionState();
        if (state == -1) {
            return !PlatformUtils.isKeyguardSecure2(VAppImpl.getApp().getContext());
        }
        return state == 1;
    }

    /**
     * Writes the default phone-function state (on, unless the keyguard is secure) when it is not
     * set yet, or always when reset is true.
     */
    public void refresh(boolean reset) {
        if (reset || Preferences.getPhoneFunctionState() == -1) {
            boolean secure = PlatformUtils.isKeyguardSecure2(VAppImpl.getApp().getContext());
            Preferences.setPhoneFunctionState(secure ? 0 : 1);
        }
    }
}
