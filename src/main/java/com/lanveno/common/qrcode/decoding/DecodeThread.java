package com.lanveno.common.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanveno.common.qrcode.QrCodeScannerActivity;
import com.lanveno.common.qrcode.camera.CameraManager;
import com.lanveno.common.util.LogUtils;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程. Preview frames arrive as 206 with the frame bytes; each one is decoded as a QR code and
 * answered to the activity's capture handler with 204 (obj = Result) or 203. 205 quits the looper.
 */
public final class DecodeThread extends Thread {

	private final QrCodeScannerActivity activity;

	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);

	private Handler handler;

	public DecodeThread(QrCodeScannerActivity activity) {
		super("DecodeThread");
		this.activity = activity;
	}

	/**
	 * Blocks until the thread's looper is running.
	 */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler();
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private final class DecodeHandler extends Handler {

		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler() {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 206:
				decode((byte[]) message.obj);
				break;
			case 205:
				Looper.myLooper().quit();
				break;
			}
		}

		private void decode(byte[] data) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data);
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					rawResult = reader.decodeWithState(bitmap);
				} catch (ReaderException re) {
					// no code in this frame
				} finally {
					reader.reset();
				}
			}
			// The capture handler is null once the activity has released the camera.
			Handler captureHandler = activity.getCaptureHandler();
			if (captureHandler == null) {
				return;
			}
			if (rawResult != null) {
				LogUtils.debug2("DecodeThread", "Found barcode: " + rawResult.getText());
				Message.obtain(captureHandler, 204, rawResult).sendToTarget();
			} else {
				Message.obtain(captureHandler, 203).sendToTarget();
			}
		}
	}
}
