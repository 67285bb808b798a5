/*
 * Hashes strings with a named MessageDigest algorithm and renders the digest as lowercase hex, two
 * characters per byte.
 */
package com.lanveno.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String hashString(String str, String algorithm) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so non-ASCII input can give different hashes
        // on different devices.
        byte[] bytes = str.getBytes();
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(bytes, 0, bytes.length);

        return toHexString(messageDigest.digest());
    }

    public static String safeHash(String str, String algorithm) {
        try {
            return hashString(str, algorithm);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logErrorWithThrowable("HashSumCalc", "", e);
            // The fallback is String.hashCode in decimal, not a hex digest, so its length and
            // format differ.
            return String.valueOf(str.hashCode());
        }
    }

    public static String digest(String str) {
        // MD5 yields 16 bytes, so the result has 32 hex characters.
        return safeHash(str, "MD5");
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            builder.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }

        return builder.toString();
    }
}
