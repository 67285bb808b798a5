/*
 * Chooses which flashlight manager singleton to use: the screen one, the legacy one, or the camera
 * one.
 */
package com.lanveno.vservice.factory;

import android.os.Build;

import com.lanveno.vservice.manager.CameraFlashlightManager;
import com.lanveno.vservice.manager.IFlashlightManager;
import com.lanveno.vservice.manager.LegacyFlashlightManager;
import com.lanveno.vservice.manager.ScreenFlashlightManager;
import com.lanveno.vservice.utils.PlatformUtils;

public class FlashlightManagerFactory {
    public static IFlashlightManager getFlashlightManager() {
        // The phone-type check runs first, so type 7 gets the screen manager even below API 23.
        // Otherwise the SDK level alone decides between legacy and camera.
        if (PlatformUtils.getPhoneType() == 7) {
            return ScreenFlashlightManager.getInstance();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return LegacyFlashlightManager.getInstance();
        } else {
            return CameraFlashlightManager.getInstance();
        }
    }
}
