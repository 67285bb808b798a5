/*
 * Keeps a camera refocusing on the centre of the scan frame every INTERVAL_MS while the camera
 * stays in auto or macro focus mode. The constructor checks the current focus mode once and, if it
 * is supported, starts a background thread. On each pass the thread cancels any pending focus and
 * maps the centre of CameraManager's framing rect into the camera's -1000..1000 area space. It
 * then sets focus and metering areas and calls autoFocus with this object as the callback. The
 * focusing flag is set before each request and cleared in onAutoFocus or stop(), so stop() only
 * cancels a focus that is still running.
 */
package com.lanveno.common.qrcode.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import com.lanveno.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
  * 二维码自动聚焦管理器类
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {

    /**
     * 执行聚焦的周期
     */
    protected final static long INTERVAL_MS = 3000L;

    /**
     * 支持的聚焦模式
     */
    private static final Collection<String> FOCUS_MODES;

    static {
        // Only these two modes enable the thread; any other current mode leaves supported false.
        FOCUS_MODES = new ArrayList<String>(2);
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_MACRO);
    }

	AutoFocusManager(Camera camera) {
        String currentFocusMode = camera.getParameters().getFocusMode();
		supported = FOCUS_MODES.contains(currentFocusMode);
		this.camera = camera;

        // When unsupported, no thread is created and stop() does nothing.
        if (supported) {
            active = true;
            thread = new AutoFocusThread();
            thread.start();

        }

	}

    /**
     *  是否聚焦中
     */
    protected boolean focusing = false;

    /**
     * 相机对象
     */
    protected Camera camera;


    /**
     * 当前聚焦线程
     */
    protected Thread thread;

    /**
     * 当前聚焦模式是否支持自动聚焦
     */
    protected boolean supported;

    @Override
	public void onAutoFocus(boolean success, Camera camera) {
        LogUtils.info2("AutoFocusManager", "onAutoFocus:" + success);
        // Cleared here so a later stop() skips cancelAutoFocus when no focus is pending.
        focusing = false;
	}

    /**
     * 聚焦执行线程类
     */
    protected final class AutoFocusThread extends Thread {

        public AutoFocusThread() {
            super("AutoFocusThread");
        }


        @Override
        public void run() {
            // active is only checked between passes, so clearing it alone ends the loop only after
            // the current sleep.
            while (active) {
                try {
                    // Set before the request so that a stop() running meanwhile will cancel it.
                    focusing = true;
                    requestFocus();  // 每隔一个周期执行聚焦操作
                    LogUtils.info2("AutoFocusManager", "call autoFocus");
                } catch (RuntimeException e) {
                    LogUtils.warnThrowable("AutoFocusManager", e);
                }

                try {
                    Thread.sleep(INTERVAL_MS);  // 聚焦操作之后休眠一个周期
                } catch (InterruptedException e) {
                    // stop() interrupts the sleep, so the thread returns at once instead of
                    // waiting out the period.
                    return;
                }

            }
            LogUtils.info2("AutoFocusManager", "active is false");

        }
    }

    /**
     * 聚焦活动状态标志
     */
    protected boolean active = false;

	/**
	 * Guarded by supported and active, so a second call does nothing.
	 */
	synchronized void stop() {
        if (supported && active) {
            active = false;

            if (thread != null) {
                thread.interrupt();
                thread = null;
            }


            if (focusing) {
                focusing = false;
                try {
                    // Errors are ignored because the camera may already be released.
                    camera.cancelAutoFocus();
                } catch (RuntimeException re) {
                    // Ignore
                }
            }
        }
	}


    /**
     * 获取相机参数信息
     */
    private Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    /**
     * 请求聚焦
     */
    private void requestFocus() {
        // Cancels the previous focus before the parameters are changed.
        camera.cancelAutoFocus();
        Rect frameRect = CameraManager.getInstance().getFramingRect();
        // 取扫描框上面框定区域的中心点作为聚焦点
        float focusX = frameRect.left + (frameRect.right - frameRect.left) / 2.0F;
        // Example: frame (140,200)-(640,700) gives focus point (390,450).
        float focusY = frameRect.top + (frameRect.bottom - frameRect.top) / 2.0F;
        LogUtils.debug2("AutoFocusManager", "focusX = " + focusX + ", focusY" + focusY);
        Rect focusAreaRect = calculateFocusArea(focusX, focusY, 1.0f);  // 计算聚焦点区域
        // The metering area uses 1.5 times the side of the focus area.
        Rect meteringAreaRect = calculateFocusArea(focusX, focusY, 1.5f);  // 增益点区域
        Camera.Parameters parameters = getParameters();  // 获取相机参数配置
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);  // 设置聚焦模式
        // Areas are set only when the device reports at least one supported area.
        if (parameters.getMaxNumFocusAreas() > 0) {  // 执行点聚焦
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(focusAreaRect, 1000));
            parameters.setFocusAreas(focusAreas);
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {  // 设置增益点
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringAreaRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }

        camera.setParameters(parameters);  // 执行相机参数配置
        // The result arrives in onAutoFocus, which clears focusing.
        camera.autoFocus(this);  // 执行回调自动聚焦

    }

    /**
     * X和Y轴方向范围是从-1000~1000的一个矩形
     */
    private Rect calculateFocusArea(float x, float y, float coefficient) {
        Rect frameRect = CameraManager.getInstance().getFramingRect();
        int frameRectWidth = frameRect.right - frameRect.left;
        int frameRectHeight = frameRect.bottom - frameRect.top;
        // Example: a 500×500 frame gives a length of 500 at coefficient 1.0 and 750 at 1.5.
        int length = Float.valueOf(Math.max(frameRectWidth, frameRectHeight) * coefficient).intValue();  //取宽高的最大值作为聚焦区域边长
        Camera.Size cameraPreviewSize = getPreviewSize();
        // 预览图像相对屏幕旋转了90度，x与y互换
        int centerX = (int)(2000 * (y / cameraPreviewSize.width) -1000);
        // Example: with a 1920×1080 preview and point (390,450), centerX = 2000·450/1920−1000 →
        // −531 and centerY = 2000·690/1080−1000 → 277.
        int centerY = (int)(2000 * ((cameraPreviewSize.height - x) / cameraPreviewSize.height) - 1000);
        // left is clamped first and right is taken from it, so near an edge the rect shrinks
        // rather than shifts. Example: length 500 gives (−781,27)-(−281,527).
        int left = clamp(centerX - length / 2, -1000, 1000);
        int right = clamp(left + length, -1000, 1000);
        int top = clamp(centerY - length / 2, -1000, 1000);
        int bottom = clamp(top + length, -1000, 1000);
        return new Rect(left, top, right, bottom);

    }

    /**
     * 限定值的范围
     */
    private int clamp(int x, int min, int max) {
        // Bounds are inclusive: min and max themselves are returned unchanged.
        if (x < min) {
            return min;
        }

        if (x > max) {
            return max;
        }

        return x;
    }

    /**
     * 相机预览image的宽和高
     */
    private Camera.Size getPreviewSize() {
        // Reads fresh parameters from the camera on every call.
        Camera.Parameters parameters = getParameters();
        return parameters.getPreviewSize();

    }
}
