/*
 * Picks which status-region view the StatusRegionWindow held by BreathLightManager shows. While
 * the phone is not idle it shows a call view; when idle it shows a notification view while
 * notifying, a charging view while charging, and otherwise a global battery view. refresh is the
 * central dispatcher. onPause and onResume toggle paused and then reset or refresh, while
 * showNotification and clearNotification set the notifying flag that refresh respects. A current
 * view of the wanted class is reused and only updated; otherwise a new one is created and set on
 * the window.
 */
package com.lanveno.vservice.event;

import android.content.Context;

import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.handler.PhoneStateHandler;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.manager.PhoneManager;
import com.lanveno.vservice.manager.PowerStateManager;
import com.lanveno.vservice.ui.widget.floatwindow.StatusRegionWindow;
import com.lanveno.vservice.ui.widget.statusregion.CallStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.ChargingStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.GlobalStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.NotificationStatusRegionView;
import com.lanveno.vservice.ui.widget.statusregion.StatusRegionView;

public class StatusRegionPolicy {

    private static StatusRegionPolicy instance = null;
    public static byte[] lock = new byte[0];

    public static StatusRegionPolicy getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new StatusRegionPolicy();
                }
            }
        }
        return instance;
    }

    private PowerStateManager powerStateManager = null;
    private BreathLightManager windowManager = null;
    private PhoneStateHandler phoneStateHandler = null;
    /**
     * paused stops the charging animation; notifying keeps refresh from replacing a notification
     * view.
     */
    private boolean paused = false;
    private boolean notifying = false;
    public Context context;

    /**
     * Takes the context and the three manager singletons at first getInstance, so those must be
     * obtainable by then.
     */
    private StatusRegionPolicy() {
        LogUtils.debug2("StatusRegionPolicy", "create StatusRegionPolicy");
        context = VAppImpl.getApp().getContext();
        powerStateManager = PowerStateManager.getInstance();
        windowManager = BreathLightManager.getInstance();
        phoneStateHandler = PhoneStateHandler.getInstance();
    }

    /**
     * The window is destroyed while windowManager is still set, and then every reference is
     * cleared. Instance methods that use the managers must not run on the instance after this.
     */
    public void destroy() {
        if (null != instance) {
            synchronized (lock) {
                if (null != instance) {
                    StatusRegionWindow statusRegionWindow = windowManager.getStatusRegionWindow();
                    if(null != statusRegionWindow) {
                        statusRegionWindow.destroy();
                    }
                    powerStateManager = null;
                    windowManager = null;
                    phoneStateHandler = null;
                    instance = null;
                    context = null;
                    LogUtils.debug2("StatusRegionPolicy", "destroyInstance");
                }
            }
        }
    }

    /**
     * Destroys the instance if there is one; unlike getInstance().destroy() it builds none, and so
     * none of the managers a new one would take.
     */
    public static void releaseInstance() {
        // Reads the field once so the null check and the destroy call act on the same object.
        StatusRegionPolicy policy = instance;
        if (null != policy) {
            policy.destroy();
        }
    }

    /**
     * Clears the notifying flag so a later refresh may replace the notification view, then resets
     * the window.
     */
    public void reset() {
        notifying = false;
        StatusRegionWindow statusRegionWindow = windowManager.getStatusRegionWindow();
        if (null != statusRegionWindow) {
            statusRegionWindow.reset();
        }
    }

    private StatusRegionWindow getStatusRegionWindow() {
        return windowManager.getStatusRegionWindow();
    }

    private StatusRegionView getCurrentStatusRegionView() {
        StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
        return null != statusRegionWindow ? statusRegionWindow.getCurrStatusRegionView() : null;
    }

    /**
     * Applies only to a view whose class is exactly GlobalStatusRegionView, not a subclass. A page
     * color of -1 leaves the view's color unchanged.
     */
    private void applyPageColor() {
        StatusRegionView sr = getCurrentStatusRegionView();
        if (null != sr && sr.getClass() == GlobalStatusRegionView.class) {
            Page page = PageManager.getInstance().getCurrentPage();
            if (null != page) {
                int pageColor = page.getStatusRegionColor();
                if (pageColor != -1) {
                    sr.setColor(pageColor);
                }
            }
        }
    }

    private boolean isNotifying() {
        return notifying;
    }

    public void onResume() {
        LogUtils.debug2("StatusRegionPolicy", "resume");
        paused = false;
        refresh();
    }

    public void onPause() {
        LogUtils.debug2("StatusRegionPolicy", "pause");
        paused = true;
        reset();
    }

    /**
     * During a call it refreshes the call view. When idle and notifying it changes nothing. When
     * idle and charging it shows the charging view; otherwise it shows the global view.
     */
    public void refresh() {
        if (!phoneStateHandler.isIdle()) {
            refreshStatusColor();
        } else {
            if (!isNotifying()) {
                if (powerStateManager.isCharging()) {
                    onBatteryChanged();
                } else {
                    showGlobalStatus();
                }
            }
        }
    }

    public void clearNotification() {
        notifying = false;
        StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
        // History is trimmed only when a current view exists.
        if (null != statusRegionWindow && null != statusRegionWindow.getCurrStatusRegionView()) {
            statusRegionWindow.removeHistory(NotificationStatusRegionView.class);
        }
        // Refreshing after the flag is cleared brings back the charging or global view that the
        // notification covered.
        refresh();
    }

    public void showNotification(int color, int breathType) {
        StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
        // Outside idle or without a window, nothing happens and notifying keeps its old value.
        if (null != statusRegionWindow && PhoneStateHandler.getInstance().isIdle()) {
            notifying = true;
            StatusRegionView statusRegionView = statusRegionWindow.getCurrStatusRegionView();
            // Either branch leaves a NotificationStatusRegionView as the current view, which the
            // cast for startBreath needs. A view already shown is only recolored and restarted.
            if (statusRegionView instanceof NotificationStatusRegionView) {

            } else {
                statusRegionView = new NotificationStatusRegionView(context);
                statusRegionWindow.setStatusRegionView(statusRegionView);
            }
            statusRegionView.setColor(color);
            ((NotificationStatusRegionView) statusRegionView).startBreath(breathType);
        }
    }

    private void onBatteryChanged() {
        LogUtils.debug2("StatusRegionPolicy", "onBatteryChanged");
        boolean charging = powerStateManager.isCharging();
        StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
        if (null != statusRegionWindow) {
            if (PhoneStateHandler.getInstance().isIdle()) {
                if (charging) {
                    int percentage = powerStateManager.getBatteryPercent();
                    StatusRegionView statusRegionView = statusRegionWindow.getCurrStatusRegionView();
                    if(statusRegionView instanceof ChargingStatusRegionView) {

                    } else {
                        statusRegionView = new ChargingStatusRegionView(context);
                        // The fixed opaque color is set only when the view is created; a reused
                        // charging view keeps whatever color it has.
                        statusRegionView.setColor(0xff61d66b);
                        statusRegionWindow.setStatusRegionView(statusRegionView);
                    }
                    statusRegionView.setLevel(percentage);
                    // For example, at 80% and not paused it animates, but at 100% or while paused
                    // it stops.
                    if(!paused && percentage < 100) {
                        statusRegionView.startAnim();
                    } else {
                        statusRegionView.stopAnim();
                    }
                } else {
                    // If charging has stopped while idle, the window goes back to its previous
                    // view and the page color is reapplied.
                    resetLastView();
                }
            } else {
                // During a call, a charging view that is no longer valid is dropped from history
                // so it does not come back after the call.
                if (!charging) {
                    statusRegionWindow.removeHistory(ChargingStatusRegionView.class);
                }
            }
        }
    }

    public void refreshStatusColor() {
        showCallStatus(PhoneManager.getInstance().getCallBgColor());
    }

    /**
     * refresh calls this only when the phone is not idle, and this calls refresh only when it is
     * idle. They call each other only if the phone state changes between the two calls.
     */
    private void showCallStatus(int color) {
        StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
        if (null != statusRegionWindow) {
            if (PhoneStateHandler.getInstance().isIdle()) {
                refresh();
            } else {
                StatusRegionView statusRegionView = statusRegionWindow.getCurrStatusRegionView();
                // An existing call view is only recolored; startAnim(4) runs just when a new call
                // view is created.
                if(statusRegionView instanceof CallStatusRegionView) {

                } else {
                    statusRegionView = new CallStatusRegionView(context);
                    statusRegionView.setColor(color);
                    statusRegionWindow.setStatusRegionView(statusRegionView);
                    statusRegionView.startAnim(4);
                }
                statusRegionView.setColor(color);
            }
        }
    }

    private void showGlobalStatus() {
        // Rechecks idle and charging, so a charging or in-call state never gets the global view.
        if (phoneStateHandler.isIdle() && !powerStateManager.isCharging()) {
            StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
            if (null != statusRegionWindow) {
                StatusRegionView statusRegionView = statusRegionWindow.getCurrStatusRegionView();
                // An exact class match is required, so a subclass of GlobalStatusRegionView is
                // replaced too.
                if(null == statusRegionView || statusRegionView.getClass() != GlobalStatusRegionView.class) {
                    statusRegionView = new GlobalStatusRegionView(context);
                    statusRegionWindow.setStatusRegionView(statusRegionView);
                }
                // Sets the battery level on every call, whether the view was reused or newly
                // created.
                statusRegionView.setLevel(powerStateManager.getBatteryPercent());
                applyPageColor();
            }
        }
    }

    public void resetLastView() {
        StatusRegionWindow statusRegionWindow = getStatusRegionWindow();
        if (null != statusRegionWindow) {
            statusRegionWindow.resetLastStatusRegionView();
            applyPageColor();
        }
    }

}
