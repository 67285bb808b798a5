package com.lanveno.vservice;

import android.util.Base64;

import com.lanveno.common.util.CryptoUtils;
import com.lanveno.common.util.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client signature sent with verification, and the encryption of values stored on the device
 * (DataSecurity). Values are AES-encrypted under a key made from the app's signature string and the
 * value's own key, so a value only decrypts under the key it was stored with.
 */
public class Helper {
	private static final String TAG = "Helper";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * csig: the lowercase MD5 hex of the app's signature string joined with the IMEI.
	 */
	public static String getSign(String signString, String imei) {
		return CryptoUtils.digest(signString + "|" + imei);
	}

	/**
	 * Returns Base64 of a random IV followed by the cipher text; null for a null value.
	 */
	public static String encrypt(String key, String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			LogUtils.warnThrowable(TAG, e);
			return null;
		}
	}

	/**
	 * Returns null when the value was not made by encrypt under the same key.
	 */
	public static String decrypt(String key, String value) {
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			if (in.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			LogUtils.warnThrowable(TAG, e);
		} catch (IllegalArgumentException e) {
			LogUtils.warnThrowable(TAG, e);
		}
		return null;
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		String seed = VAppImpl.getApp().getSignString() + key;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(md5, "AES");
	}
}
