/*
 * Builds a singleton that picks a camera id once in its constructor and then follows that camera's
 * torch through a callback on the main looper. Two flags, flashlightOn and torchAvailable, are
 * updated both by this object's own setFlashlight and by the system callback. setFlashlightOn and
 * setAvailable notify listeners only when a flag really changes, iterating over a copy of the
 * list. If no camera id was found, setFlashlight does nothing and isAvailable stays false.
 * destroyInstance unregisters the callback, clears the listeners and drops the singleton.
 */
package com.lanveno.vservice.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

import java.util.ArrayList;

/**
 * Flashlight through the camera2 torch mode (API 23+) of the first back camera that has a flash.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CameraFlashlightManager implements IFlashlightManager {
    private static final String TAG = "CameraFlashlightManager";
    /**
     * Monitor for creating and destroying the singleton.
     */
    private static final byte[] lock = new byte[0];

    @SuppressLint("StaticFieldLeak")
    private static CameraFlashlightManager instance = null;

    private CameraManager cameraManager;
    private String cameraId;
    private boolean flashlightOn = false;
    private boolean torchAvailable = false;
    private final ArrayList<FlashlightListener> listeners = new ArrayList<FlashlightListener>();

    public static CameraFlashlightManager getInstance() {
        // The check is repeated inside the lock so that only one instance is built.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CameraFlashlightManager();
                }
            }
        }
        return instance;
    }

    private CameraFlashlightManager() {
        Context context = VAppImpl.getApp().getApplicationContext();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = findFlashCameraId();
        } catch (Throwable e) {
            LogUtils.warn2(TAG, "No flash camera: " + e.getMessage());
        }
        if (cameraId != null) {
            torchAvailable = true;
            // Torch events from the system are delivered on the main thread.
            cameraManager.registerTorchCallback(torchCallback, new Handler(context.getMainLooper()));
        }
    }

    private String findFlashCameraId() throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
            Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer facing = c.get(CameraCharacteristics.LENS_FACING);
            // Both boxed values are null-checked before unboxing; the first back camera with a
            // flash in id order is chosen.
            if (flash != null && flash && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeUnavailable(String id) {
            // Events for other cameras are ignored.
            if (id.equals(cameraId)) {
                setAvailable(false);
            }
        }

        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            if (id.equals(cameraId)) {
                // A mode change for this camera means its torch can be used again.
                setAvailable(true);
                setFlashlightOn(enabled);
            }
        }
    };

    private void setFlashlightOn(boolean enabled) {
        // Notifying only on a real change keeps setFlashlight plus the system echo of the same
        // state from reaching listeners twice.
        if (flashlightOn != enabled) {
            flashlightOn = enabled;
            // Iterating a copy lets a listener add or remove listeners while being notified.
            for (FlashlightListener l : new ArrayList<FlashlightListener>(listeners)) {
                l.onFlashlightChanged(enabled);
            }
        }
    }

    private void setAvailable(boolean available) {
        if (torchAvailable != available) {
            torchAvailable = available;
            for (FlashlightListener l : new ArrayList<FlashlightListener>(listeners)) {
                l.onFlashlightAvailabilityChanged(available);
            }
        }
    }

    @Override
    public void setFlashlight(boolean enabled) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, enabled);
            // The flag and listeners are updated at once instead of waiting for the torch
            // callback.
            setFlashlightOn(enabled);
        } catch (CameraAccessException e) {
            // On failure the state is left unchanged and listeners get an error instead.
            LogUtils.error2(TAG, "setTorchMode failed: " + e.getMessage());
            for (FlashlightListener l : new ArrayList<FlashlightListener>(listeners)) {
                l.onFlashlightError();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return flashlightOn;
    }

    @Override
    public boolean isAvailable() {
        return torchAvailable;
    }

    @Override
    public void addListener(FlashlightListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeListener(FlashlightListener l) {
        listeners.remove(l);
    }

    @Override
    public void destroyInstance() {
        // The static check gates the work, but the callback and listeners released are this
        // object's.
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    if (cameraId != null) {
                        cameraManager.unregisterTorchCallback(torchCallback);
                    }
                    listeners.clear();
                    instance = null;
                }
            }
        }
    }
}
