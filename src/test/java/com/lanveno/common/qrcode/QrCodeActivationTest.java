/*
 * Drives the QR scanner activity from camera frame to result dialog under Robolectric. scan builds
 * the activity, hands surfaceCreated to its callbacks, waits for the camera preview and feeds one
 * synthetic NV21 frame holding the encoded text. The tests then wait for the retry dialog and
 * check its message and which requests reached the ActivationServer, which a fresh setUp starts
 * for every test. A product code yields one site/getpos request, while a foreign QR text, no
 * network and emulator detection yield none. idleUntil repeatedly drains the main looper and
 * sleeps 20 ms until a condition holds, failing after ten seconds.
 */
package com.lanveno.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanveno.common.channel.ErrorMessages;
import com.lanveno.common.qrcode.camera.CameraManager;
import com.lanveno.common.ui.dialog.DialogAlertFragment;
import com.lanveno.common.util.DeviceInfo;
import com.lanveno.stubs.ActivationServer;
import com.lanveno.vservice.ApiConstants;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Activation from the scanner: a QR code in a camera frame is decoded, parsed and verified against
 * the activation server stand-in on 127.0.0.1, which always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeActivationTest {

	/**
	 * Passes the product-code rules, so scanning it leads to a verify request.
	 */
	private static final String PRODUCT_QR =
			"http://code.product.example/?r=site/android_204&vid=0c23456789abcdefghijABCDEFGHIJ12";

	private ActivationServer server;

	@Before
	public void setUp() throws Exception {
		server = ActivationServer.start(0);
		// The server's own base URL replaces ApiConstants.serverUrl, so the scanner's requests
		// land here and are recorded in server.received.
		ApiConstants.serverUrl = server.getBaseUrl();
		// Reset before each test, since DeviceInfo keeps this in a static field that outlives a
		// single test.
		DeviceInfo.emulatorState = -1;
	}

	@After
	public void tearDown() {
		// Stopped after each test so the next one starts its own server with an empty received
		// list.
		server.stop();
	}

	@Test
	public void productCodeIsRefusedByServerAndRetryReopensCamera() throws Exception {
		QrCodeScannerActivity activity = scan(PRODUCT_QR);

		DialogAlertFragment dialog = waitForRetryDialog(activity);
		assertEquals(ActivationServer.REFUSED_MESSAGE, text(dialog, R.id.dlg_message));
		assertEquals(activity.getString(R.string.retry), text(dialog, R.id.dlg_btn_positive));
		// Exactly one request, site/getpos, reached the server.
		assertEquals(Arrays.asList("site/getpos"), server.received);
		// The refusal leaves no stored vkey and an unverified session.
		assertNull(Preferences.getVkey());
		assertTrue(!VAppImpl.getApp().getSession().isVerified());

		// After Retry, a non-null capture handler is taken as the sign that scanning restarted.
		dialog.getView().findViewById(R.id.dlg_btn_positive).performClick();
		idleUntil(() -> activity.getCaptureHandler() != null);
	}

	@Test
	public void otherQrCodeIsRejectedWithoutRequest() throws Exception {
		QrCodeScannerActivity activity = scan("http://example.com/?r=site/android_204");

		// A QR text outside the product rules is turned down locally with invalid_qr_code, and
		// nothing is sent.
		assertEquals(activity.getString(R.string.invalid_qr_code), text(waitForRetryDialog(activity), R.id.dlg_message));
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void noNetworkGivesItsMessage() throws Exception {
		// With no active network the scan ends in error -1001 before any request.
		shadowOf(VAppImpl.getApp().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		QrCodeScannerActivity activity = scan(PRODUCT_QR);

		assertEquals(ErrorMessages.getErrorMessage(-1001), text(waitForRetryDialog(activity), R.id.dlg_message));
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void emulatorGivesError1040() throws Exception {
		// With ro.kernel.qemu set to 1 the scan ends in error -1040 and sends nothing.
		ShadowSystemProperties.override("ro.kernel.qemu", "1");
		QrCodeScannerActivity activity = scan(PRODUCT_QR);

		assertEquals(ErrorMessages.getErrorMessage(-1040), text(waitForRetryDialog(activity), R.id.dlg_message));
		assertTrue(server.received.isEmpty());
	}

	/** Opens the scanner as the system would and shows the camera a frame holding the QR code. */
	private QrCodeScannerActivity scan(String qrText) throws Exception {
		ActivityController<QrCodeScannerActivity> controller =
				Robolectric.buildActivity(QrCodeScannerActivity.class).create().start();
		SurfaceView surfaceView = controller.get().findViewById(R.id.preview_view);
		// The fake surface holder does not call its callbacks itself, so each registered callback
		// gets surfaceCreated here, after create and start registered them and before resume.
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surfaceView.getHolder());
		}
		controller.postCreate(null).resume().postResume().visible();

		CameraManager cameras = CameraManager.getInstance();
		// Waits for CameraManager's private previewing flag, read by reflection, so the camera and
		// its preview size exist before they are read.
		idleUntil(() -> ReflectionHelpers.getField(cameras, "previewing"));
		Camera camera = ReflectionHelpers.getField(cameras, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The framing rect is in preview coordinates, the same space as the frame bytes built
		// below.
		android.graphics.Rect rect = cameras.getFramingRectInPreview();

		// NV21: a white luminance plane with the QR code drawn in the framing rect, then chroma.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// The QR code is square, so it uses the rect's shorter side to stay inside it.
		int side = Math.min(rect.width(), rect.height());
		BitMatrix qr = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// Row-major luma index: row top+y times the frame width plus column left+x; 0
					// paints a dark module.
					frame[(rect.top + y) * size.width + rect.left + x] = 0;
				}
			}
		}
		// Drains pending main-looper work before the frame goes to the camera's preview callback.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(camera).invokePreviewCallback(frame);
		return controller.get();
	}

	private static DialogAlertFragment waitForRetryDialog(QrCodeScannerActivity activity) throws Exception {
		// Polls by tag because the dialog only appears once the scan result comes back.
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_retry_dlg") != null);
		DialogAlertFragment dialog = (DialogAlertFragment)
				activity.getSupportFragmentManager().findFragmentByTag("fragment_retry_dlg");
		// text() reads from this view, so it has to exist.
		assertNotNull(dialog.getView());
		return dialog;
	}

	private static String text(DialogAlertFragment dialog, int id) {
		return ((TextView) dialog.getView().findViewById(id)).getText().toString();
	}

	private interface Condition {
		/**
		 * Lets the condition lambdas throw checked exceptions.
		 */
		boolean met() throws Exception;
	}

	private static void idleUntil(Condition condition) throws Exception {
		// Ten seconds of real time; each pass drains the main looper, tests the condition and
		// sleeps 20 ms before the deadline assertion runs again.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}
}
