/*
 * Declares the flashlight contract: read and switch the torch, check availability, tear the
 * instance down, and register listeners for state, error and availability changes.
 */
package com.lanveno.vservice.manager;

public interface IFlashlightManager {

    void destroyInstance();

    boolean isEnabled();

    void setFlashlight(boolean enabled);

    boolean isAvailable();

    void addListener(FlashlightListener l);

    void removeListener(FlashlightListener l);

    interface FlashlightListener {
        //手电筒状态改变
        void onFlashlightChanged(boolean enabled);

        // 手电筒错误
        void onFlashlightError();

        //手电可用性变化
        void onFlashlightAvailabilityChanged(boolean available);
    }

}
