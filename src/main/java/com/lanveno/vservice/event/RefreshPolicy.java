/*
 * Flashes the breath light and schedules a follow-up refresh on the app's main handler. It does
 * this through a lazily created singleton guarded by lock. scheduleRefresh does nothing when the
 * cover light type is 0. Otherwise it drops any pending refresh and, when the long switcher is
 * off, shows a fast breath light in the computed color on background 0, then posts refreshTask.
 * cancelRefresh removes that pending task.
 */
package com.lanveno.vservice.event;

import android.os.Handler;

import com.lanveno.common.AppEnvironment;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.ui.widget.floatwindow.BreathLight;
import com.lanveno.vservice.utils.Preferences;

public class RefreshPolicy {

    private static RefreshPolicy instance = null;
    public static byte[] lock = new byte[0];

    public static RefreshPolicy getInstance() {
        if(null == instance) {
            synchronized (lock) {
                if(null == instance) {
                    instance = new RefreshPolicy();
                }
            }
        }
        return instance;
    }

    private RefreshPolicy() {
    }

    /**
     * Both fields are read from VAppImpl.getApp() when the singleton is built, so the app must be
     * available before the first getInstance call.
     */
    private final AppEnvironment app = VAppImpl.getApp();
    private final Handler handler = VAppImpl.getApp().getMainHandler();

    /**
     * Only the static reference is cleared; a refreshTask already posted to the handler still runs
     * unless cancelRefresh is called.
     */
    public void release() {
        if(null != instance) {
            synchronized (lock) {
                if(null != instance) {
                    instance = null;
                }
            }
        }
    }



    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    public void scheduleRefresh() {
        if(Preferences.getCoverLightType()!=0) {
            // Removing first keeps at most one pending refresh, so repeated calls restart the
            // delay instead of stacking refreshes.
            handler.removeCallbacks(refreshTask);
            int backgroundColor = 0;
            int color = BreathLightManager.getInstance().computeBreathColor();

            boolean isLoop = Preferences.isCoverLightLongSwitcher();
            if(!isLoop) {
                BreathLightManager.getInstance().showBreathLight(true, color, backgroundColor,
                                BreathLight.TYPE_FAST);
                // After 6400 ms on the main thread, refreshTask calls refreshBreathLight.
                handler.postDelayed(refreshTask, 6400L);
            }
        }
    }

    public void refresh() {
        BreathLightManager.getInstance().refreshBreathLight();
    }
}
