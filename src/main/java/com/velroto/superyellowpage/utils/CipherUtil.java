/*
 * Static string encoders: a hex SHA-1 digest, plain Base64 of UTF-8 text, GZIP-then-Base64
 * encoding, and hex/byte conversion. decrypt URL-decodes its input and then undoes the steps of
 * encryptBASE64. Failures are printed and turned into null, or into an empty string for the
 * digest.
 */
package com.velroto.superyellowpage.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 加密工具
 */
public class CipherUtil {

    private static final int BUFFER_SIZE = 1024;

    /**
     * 返回16进制SHA-1摘要
     */
    public static String md5(String content) {
        try {
            // SHA-1 yields 20 bytes, so the result is 40 lowercase hex characters;
            // content.getBytes() uses the platform default charset, so non-ASCII text hashes
            // according to that charset.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            digest.update(content.getBytes());

            byte[] b = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable.
        return "";
    }

    /**
     * Base64加密
     */
    public static String base64(String str) {
        try {
            byte[] bf = (str).getBytes("UTF-8");
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
            String s = new String(Base64.encode(bf, 0, bf.length, 0), "UTF-8");
            return s;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GZIP压缩后BASE64编码
     */
    public static String encryptBASE64(String request) {
        // Null or empty text yields null rather than an encoded empty payload.
        if (request == null || request.length() == 0) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOS);
            gzip.write(request.getBytes("UTF-8"));
            // close() writes the GZIP trailer, so the bytes must be taken only after it.
            gzip.close();

            byte[] encodedTemp = byteArrayOS.toByteArray();
            byteArrayOS.flush();
            byteArrayOS.close();
            return new String(Base64.encode(encodedTemp, 0, encodedTemp.length, 0), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URL解码后Base64解码，再GZIP解压
     */
    public static String decrypt(String source) {
        if (source == null || source.length() == 0) {
            return null;
        }
        GZIPInputStream zin = null;
        try {
            // 此处当source中+解码成字节时丢失
            byte[] input = URLDecoder.decode(source, "UTF-8").getBytes("UTF-8");

            // Base64.decode throws IllegalArgumentException on malformed input; neither catch
            // below handles it, so it reaches the caller.
            byte[] decoded = Base64.decode(input, 0, input.length, 0);

            ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(decoded);
            zin = new GZIPInputStream(byteArrayIS);

            byte[] buf = new byte[BUFFER_SIZE];

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int len = -1;
            while ((len = zin.read(buf, 0, BUFFER_SIZE)) != -1) {
                os.write(buf, 0, len);
            }
            zin.close();
            os.flush();
            byte[] decompressed = os.toByteArray();
            os.close();
            return new String(decompressed, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Two characters per byte; an odd final character is dropped, e.g. "0a1" gives one byte.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // High nibble from the first character shifted left by 4, low nibble from the second:
            // "a5" gives 10<<4 | 5 = 165, stored as (byte) -91.
            d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // Only lowercase hex digits map to 0..15; any other character gives indexOf's -1.
        return (byte)"0123456789abcdef".indexOf(c);
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null; otherwise each byte becomes two lowercase digits, e.g.
        // {10} gives "0a".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
