package com.lanveno.common.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.lanveno.common.util.DensityUtil;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 *
 * 相机管理器
 *
 */
public final class CameraManager implements Camera.PreviewCallback {

  /**
   * Lazily created singleton that is shared by all callers.
   */
  private static CameraManager instance;

  /**
   * 当前android sdk的API版本号
   */
  public static final int sdkVersion = Build.VERSION.SDK_INT;

  private final Context context;

  /**
   * 相机参数配置管理器
   */
  private final CameraConfigurationManager configManager;


  /**
   * 预览是否已经开启的标志
   */
  private boolean previewing;

  /**
   * 是扫描框（矩形）
   */
  private Rect framingRect;

  private Rect framingRectInPreview;
  /**
   * Preview callback handler.
   */
  protected Handler previewHandler;

  /**
   * Autofocus manager.
   */
  private AutoFocusManager autoFocusManager;

  /**
   * Camera instance;
   */
  private Camera camera;

  /**
   * Lock for manage surface state.
   */
  protected ReentrantLock lock = new ReentrantLock();

  public static void init(Context context) {
    if (instance == null) {
      instance = new CameraManager(context);
    }
  }

  public static CameraManager getInstance() {
    if (instance == null) {
      // Falls back to the application context when init() was never called.
      init(VAppImpl.getApp().getContext());
    }
    return instance;
  }

  /**
   * Sets the manual framing rect -- width and height, if it exists.
   */
  public void setManualFramingRect(Rect rect) {
        framingRect = rect;
        // Cleared so that the preview-space rect is recomputed from the new framing rect.
        framingRectInPreview = null;
  }

  public void setDesiredSize(int width, int height) {
    configManager.setDesiredPreviewSize(width, height);
  }

  /**
   * 创建相机管理器
   *
   * @param context
   *          Application's context.
   */
  private CameraManager(Context context) {
    this.context = context;
    configManager = new CameraConfigurationManager(context);

  }

  /**
   * Opens the camera driver and initializes the hardware parameters.
   *
   * @param holder
   *            The surface object which the camera will draw preview frames
   *            into.
   * @throws IOException
   *             Indicates the camera driver failed to open.
   */
  protected void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      camera = configManager.openCamera();
    }
    camera.setPreviewDisplay(holder);
    configManager.initFromCameraParameters(camera);  // 设置相机参数配置
    configManager.setDesiredCameraParameters(camera);

  }

  /**
   * Closes the camera driver if still in use.
   */
  protected void closeDriver() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public void openAndStartPreview(final SurfaceHolder holder, final Handler previewHandler, final Handler stateHandler) throws IOException {
      this.previewHandler = previewHandler;
      // Opening runs on the thread pool under the same lock as closing, so the two never
      // interleave. The result goes to stateHandler as 207 on success and 208 on failure.
      VAppImpl.getApp().getThreadPool().getExecutor().submit(new Runnable() {

          @Override
          public void run() {
              lock.lock();
              LogUtils.debug2("CameraManager", "enter openAndStartPreview");
              try {
                  openDriver(holder);
                  Camera c = camera;
                  // Prevents a second startPreview and a second AutoFocusManager when the preview
                  // is already running.
                  if (c != null && !previewing) {
                      c.startPreview();
                      Camera.Parameters parameters = c.getParameters();
                      if (parameters.isZoomSupported() && parameters.getMaxZoom() >= 5) {
                          parameters.setZoom(5);
                          c.setParameters(parameters);
                      }
                      previewing = true;
                      autoFocusManager = new AutoFocusManager(c);

                  }
                  Message.obtain(stateHandler, 207).sendToTarget();

              } catch (IOException io) {
                  LogUtils.logErrorWithThrowable("CameraManager", io.toString(), io);
                  Message.obtain(stateHandler, 208).sendToTarget();
              } catch (RuntimeException r) {
                  LogUtils.logErrorWithThrowable("CameraManager", r.toString(), r);
                  Message.obtain(stateHandler, 208).sendToTarget();
              } finally {
                  LogUtils.debug2("CameraManager", "exit openAndStartPreview");
                  lock.unlock();
              }

          }
      });

  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreviewAndClose() {
    // Cleared at once, so frames that arrive before the close task runs are dropped in
    // onPreviewFrame.
    this.previewHandler = null;
    VAppImpl.getApp().getThreadPool().getExecutor().submit(new Runnable() {

        @Override
        public void run() {
            lock.lock();
            LogUtils.debug2("CameraManager", "enter stopPreviewAndClose");
            try {
                // Autofocus is stopped before the camera is released so that its thread stops
                // issuing focus requests.
                if (autoFocusManager != null) {
                    autoFocusManager.stop();
                    autoFocusManager = null;
                }
                if (camera != null && previewing) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    previewing = false;
                } else {
                    closeDriver();
                }
            } finally {
                LogUtils.debug2("CameraManager", "exit stopPreviewAndClose");
                // Reset even when stopping or releasing throws.
                previewing = false;
                lock.unlock();
            }
        }
    });
  }


  /**
   * A single preview frame will be returned to the previewHandler.
   */
  public void requestPreviewFrame() {
    // Holding the lock keeps the close task from releasing the camera between the check and the
    // callback registration. The callback is one-shot, so every frame needs a new call.
    lock.lock();
    Camera c = camera;
    if (c != null && previewing) {
        c.setOneShotPreviewCallback(this);
    }
    lock.unlock();

  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (previewHandler != null && data != null) {
        // Each frame goes to previewHandler with what = 206 and the raw bytes as obj.
        Message msg = previewHandler.obtainMessage(206, data);
      msg.sendToTarget();
    } else {
      LogUtils.debug2("CameraManager", "Got preview callback, but no handler for it");
    }
  }


  /**
   * 边框矩形
   */
  public Rect getFramingRect() {
    //待扫描识别的边框矩形默认尺寸
    final int defaultSize = 200;
    //待扫描识别的边框矩形最大尺寸
    final int maxSize = 500;

    Point baseScreenResolution = configManager.getScreenResolution();
    // Computed once and cached. Returns null while no camera is open and no manual rect has been
    // set.
    if (framingRect == null) {
      if (camera == null) {
        return null;
      }
        // 计算边框尺寸
      int screenSize = Math.min(baseScreenResolution.x, baseScreenResolution.y);
      // 边框尺寸为屏幕宽高中的较小值的62.5%
      int size = (int) (screenSize * 0.625f);
      if (size < defaultSize) {
        size = defaultSize;
      } else if (size > maxSize) {
        size = maxSize;
      }

      //计算边框矩形Rect
      int leftOffset = (baseScreenResolution.x - size) / 2;
      int topOffset = DensityUtil.dip2px(context, 78f);
      framingRect = new Rect(leftOffset, topOffset, leftOffset + size, topOffset + size);
      LogUtils.debug2("CameraManager", "Calculated framing rect: " + framingRect);
    }
      return framingRect;
  }

  /**
   * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
   * not UI / screen.
   */
  public Rect getFramingRectInPreview() {
      if (framingRectInPreview == null) {
          if (framingRect  == null) {
              return null;
          }

      Point baseCameraResolution = configManager.getCameraResolution();
      Point baseScreenResolution = configManager.getScreenResolution();
      if(baseCameraResolution == null || baseScreenResolution == null) {
          return null;
      }
          Rect correctFramingRect;
          int screenWidth;
          int screenHeight;
          // At 90 or 270 degrees the camera axes are swapped relative to the screen, so the rect
          // and the screen size are transposed first.
          if (configManager.getCameraOrientation() % 180 == 0) { // 横屏
              correctFramingRect = new Rect(framingRect);
              screenWidth = baseScreenResolution.x;
              screenHeight = baseScreenResolution.y;
          } else {
              correctFramingRect = new Rect(framingRect.top, framingRect.left, framingRect.bottom, framingRect.right);
              screenWidth = baseScreenResolution.y;
              screenHeight = baseScreenResolution.x;
          }

          // 按相机分辨率与屏幕分辨率的比例换算
          correctFramingRect.left = correctFramingRect.left * baseCameraResolution.x / screenWidth;
          correctFramingRect.right = correctFramingRect.right * baseCameraResolution.x / screenWidth;
          correctFramingRect.top = correctFramingRect.top * baseCameraResolution.y / screenHeight;
          correctFramingRect.bottom = correctFramingRect.bottom * baseCameraResolution.y / screenHeight;
          framingRectInPreview = correctFramingRect;
      }
    return framingRectInPreview;
  }

  /**
   * A factory method to build the appropriate LuminanceSource object based on
   * the format of the preview buffers, as described by Camera.Parameters.
   *
   * @param data
   *            A preview frame.
   * @return A PlanarYUVLuminanceSource instance.
   */
  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data) {
    Rect rect = getFramingRectInPreview();
      if (rect == null) {
          LogUtils.debug2("CameraManager", "frame rect in preview is null!");
          // Callers get null when no framing rect exists yet.
          return null;
      } else {
          Point baseCameraResolution = configManager.getCameraResolution();
          // The rect must lie inside the camera resolution, or PlanarYUVLuminanceSource throws
          // IllegalArgumentException.
          PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, baseCameraResolution.x, baseCameraResolution.y,
                  rect.left, rect.top, rect.width(), rect.height(), false);
          return source;
      }

  }

}
