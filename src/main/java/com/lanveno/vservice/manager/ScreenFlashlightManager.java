/*
 * Tracks and toggles the flashlight through PlatformUtils. The constructor probes once whether the
 * system flashlight setting exists. If it does, the state is read from the platform; otherwise a
 * local flag set by setFlashlight is used. Listener registration does nothing, and the manager
 * always reports itself available.
 */
package com.lanveno.vservice.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.utils.PlatformUtils;

public class ScreenFlashlightManager implements IFlashlightManager {
    private static final byte[] lock = new byte[0];

    @SuppressLint("StaticFieldLeak")
    private static ScreenFlashlightManager instance = null;

    private Context context = VAppImpl.getApp().getApplicationContext();

    private boolean hasSystemSetting = true;

    private boolean flashlightOn = false;

    public static ScreenFlashlightManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ScreenFlashlightManager();
                }
            }
        }
        return instance;
    }

    private ScreenFlashlightManager() {
        try {
            // Without a default, getInt throws SettingNotFoundException when the setting is
            // absent; the value itself is discarded, so this is only an existence probe.
            Settings.System.getInt(context.getContentResolver(), "mz_flashlight_state");
        } catch (Settings.SettingNotFoundException e) {
            hasSystemSetting = false;
            LogUtils.debug2("MeizuFlashlightManager", "Not found setting: mz_flashlight_state");
        }
        // Seeds the local flag; without the system setting, isEnabled returns the flag itself,
        // which is still false here.
        flashlightOn = isEnabled();
    }

    @Override
    public void setFlashlight(boolean state) {
        // The local flag is updated even when the system setting exists, although isEnabled then
        // reads the platform state instead.
        flashlightOn = state;
        PlatformUtils.sendFlashlightStateChange(context, state);
    }

    @Override
    public boolean isEnabled() {
        return hasSystemSetting ? PlatformUtils.isFlashlightOn(context) : flashlightOn;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void addListener(FlashlightListener listener) {}

    @Override
    public void removeListener(FlashlightListener listener) {}

    /**
     * Clears the context and the singleton so the next getInstance probes the setting again.
     */
    @Override
    public void destroyInstance() {
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    context = null;
                    instance = null;
                }
            }
        }
    }
}
