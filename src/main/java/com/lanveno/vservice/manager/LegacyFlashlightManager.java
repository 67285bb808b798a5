/*
 * Keeps one instance whose only on/off state is the Camera it holds: non-null means the torch is
 * lit. setFlashlight runs under lock. It either opens the camera, sets torch flash mode and starts
 * the preview, or releases the camera. Any RuntimeException along the way releases the camera,
 * tells listeners about the error and returns early. Success notifies listeners of the new state
 * after the lock is released.
 */
package com.lanveno.vservice.manager;

import android.hardware.Camera;

import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Flashlight below API 23: holds the back camera open with the torch flash mode while it is on.
 */
@SuppressWarnings("deprecation")
public class LegacyFlashlightManager implements IFlashlightManager {
    private static final String TAG = "LegacyFlashlightManager";
    private static final byte[] lock = new byte[0];

    private static LegacyFlashlightManager instance = null;

    private Camera camera = null;
    private final ArrayList<FlashlightListener> listeners = new ArrayList<FlashlightListener>();

    public static LegacyFlashlightManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LegacyFlashlightManager();
                }
            }
        }
        return instance;
    }

    private LegacyFlashlightManager() {
    }

    @Override
    public void setFlashlight(boolean enabled) {
        synchronized (lock) {
            // Asking for the current state returns at once, with no listener calls.
            if (enabled == isEnabled()) {
                return;
            }
            try {
                if (enabled) {
                    // If this returns null, the NullPointerException from the next line is handled
                    // by the catch below.
                    camera = Camera.open();
                    Camera.Parameters params = camera.getParameters();
                    List<String> modes = params.getSupportedFlashModes();
                    if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        // Thrown so the catch below releases the camera just opened and isEnabled
                        // stays false.
                        throw new RuntimeException("torch mode not supported");
                    }
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                } else {
                    releaseCamera();
                }
            } catch (RuntimeException e) {
                LogUtils.error2(TAG, "flashlight failed: " + e.getMessage());
                releaseCamera();
                for (FlashlightListener l : new ArrayList<FlashlightListener>(listeners)) {
                    l.onFlashlightError();
                }
                // Skips the change notification after an error.
                return;
            }
        }
        // Listeners are called outside the lock.
        for (FlashlightListener l : new ArrayList<FlashlightListener>(listeners)) {
            l.onFlashlightChanged(enabled);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return camera != null;
    }

    @Override
    public boolean isAvailable() {
        // Counts any camera, whether or not it has a flash.
        return Camera.getNumberOfCameras() > 0;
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
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    // Releasing the camera turns the torch off before the singleton is dropped.
                    releaseCamera();
                    listeners.clear();
                    instance = null;
                }
            }
        }
    }
}
