/*
 * Checks, with no server, three rules activation depends on. ProductUrlParser splits a product URL
 * into product code, vid and control type, and returns null for the wrong code or a short vid.
 * FootPrint hashes a byte range of the footprint.fp asset with MD5. DataSecurity stores verify
 * responses under the ONEHAND product code but not under CLOCK, and not as plain text.
 */
package com.lanveno.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lanveno.common.channel.protocol.MsgBody;
import com.lanveno.common.util.CryptoUtils;
import com.lanveno.vservice.ProductType;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.handler.VerifyHandler;
import com.lanveno.vservice.model.DataSecurity;
import com.lanveno.vservice.model.FootPrint;
import com.lanveno.vservice.utils.ProductUrlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

/** The rules activation rests on: which QR texts are product codes, the footprint range, stored values. */
@RunWith(RobolectricTestRunner.class)
public class ActivationRulesTest {

	/**
	 * Ends at vid=0; each test appends a control-type letter and VID_TAIL to complete the vid.
	 */
	private static final String URL = "http://code.product.example/?r=site/android_204&vid=0";
	/**
	 * Thirty characters after the control-type letter, so a full vid is 32 characters; one fewer
	 * makes parsing fail.
	 */
	private static final String VID_TAIL = "23456789abcdefghijABCDEFGHIJ12";

	@Test
	public void productUrlGivesCodeVidAndControlType() {
		Map<String, String> hall = ProductUrlParser.parseProductUrl(URL + "c" + VID_TAIL);
		assertEquals("android_204", hall.get("key_product_code"));
		assertEquals("0c" + VID_TAIL, hall.get("key_product_vid"));
		// Letter c gives control type 1 and letter b gives 2.
		assertEquals("1", hall.get("key_product_ctype"));
		assertEquals("2", ProductUrlParser.parseProductUrl(URL + "b" + VID_TAIL).get("key_product_ctype"));

		// A different product code in the same URL parses to null, as does a vid one character
		// short.
		assertNull(ProductUrlParser.parseProductUrl(URL.replace("android_204", "android_001") + "b" + VID_TAIL));
		assertNull(ProductUrlParser.parseProductUrl(URL + "b" + VID_TAIL.substring(1)));
		// A vid whose control-type letter is neither b nor c is no product code either.
		VerifyHandler.VerifyListener listener = new VerifyHandler.VerifyListener() {
			@Override
			public void onVerifying() {
				throw new AssertionError("verification started");
			}

			@Override
			public void onVerifyResult(int rspCode, String rspMsg) {
				throw new AssertionError("verification started");
			}
		};
		// verifyQrText returns false, and the listener that throws on any callback shows no
		// verification began.
		assertFalse(QrCodeVerifier.verifyQrText(URL + "x" + VID_TAIL, listener));
	}

	@Test
	public void footprintIsMd5OfTheRangeInsideTheFile() throws Exception {
		Context context = VAppImpl.getApp();
		byte[] file = new byte[8192];
		int size;
		try (InputStream in = context.getAssets().open("footprint.fp")) {
			// size holds how many bytes this one read returned and serves below as the file
			// length.
			size = in.read(file);
		}
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// Bytes 100 to 299, 200 in all, match getFootPrint(context, 100, 300), so its third
		// argument is an end offset, not a length.
		md5.update(file, 100, 200);
		assertEquals(CryptoUtils.toHexString(md5.digest()), new FootPrint().getFootPrint(context, 100, 300));

		// A start after the end gives null, as does an end one byte past the file.
		assertNull(new FootPrint().getFootPrint(context, 300, 100));
		assertNull(new FootPrint().getFootPrint(context, 0, size + 1));
	}

	@Test
	public void storedValuesAreEncryptedAndOnlyForOneHand() {
		DataSecurity security = VAppImpl.getApp().getDataSecurity();
		MsgBody.VerifyRsp rsp = new MsgBody.VerifyRsp();
		rsp.acc = "value of acc";
		rsp.gi = "value of gi";

		// The session's product code decides whether saveData keeps anything; under CLOCK nothing
		// can be read back.
		VAppImpl.getApp().getSession().setPCode(ProductType.CLOCK.getProductCode());
		security.saveData(rsp);
		assertNull(security.getData("acc"));

		VAppImpl.getApp().getSession().setPCode(ProductType.ONEHAND.getProductCode());
		security.saveData(rsp);
		assertEquals("value of acc", security.getData("acc"));
		assertEquals("value of gi", security.getData("gi"));
		// The raw value under acc in the vkei2 preferences differs from the plain text that
		// getData returns.
		String stored = VAppImpl.getApp().getSharedPreferences("vkei2", Context.MODE_PRIVATE).getString("acc", null);
		assertNotEquals("value of acc", stored);
	}
}
