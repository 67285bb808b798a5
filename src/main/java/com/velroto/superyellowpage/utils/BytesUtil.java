/*
 * Static helpers for big-endian conversion between ints and 4-byte arrays, lowercase hex
 * formatting, unsigned byte-array comparison, and GZIP decompression to a UTF-8 string. The int
 * and hex helpers reuse the static buffers result and sb, so every caller and thread shares that
 * state.
 */
package com.velroto.superyellowpage.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class BytesUtil {

    public static final int BUFFER_SIZE = 1024 * 4;

    /**
     * Scratch array for the int conversions; int2byteArray returns this same array, so a later
     * call overwrites a result the caller still holds.
     */
    private static byte[] result = new byte[4];

    /**
     * Shared by both bytesToHexString overloads and emptied with setLength(0) at the start of each
     * call.
     */
    private static StringBuffer sb = new StringBuffer(16);

    /**
     * int 转字节 （高位在前）
     */
    public static byte[] int2byteArray(int res) {
        // e.g. 0x01020304 gives {1, 2, 3, 4}, highest byte first.
        result[0] = (byte)(res >>> 24);// 最高位，无符号右移。
        result[1] = (byte)(res >>> 16);// 次高位，无符号右移。
        result[2] = (byte)(res >>> 8);// 次低位
        result[3] = (byte)res; // 最低位

        return result;
    }

    /**
     * 4字节数组到int的转换（高位在前 大端模式）
     */
    public static int byteArray2int(byte[] res) {

        // Copies right-aligned from the end of res: shorter input is zero-filled at the high end
        // and longer input keeps only its last four bytes, e.g. {0x01, 0x02} gives 0x00000102 =
        // 258.
        for (int i = (result.length - 1), j = (res.length - 1); i >= 0; i--, j--) {
            if (j >= 0) {
                result[i] = res[j];
            } else {
                result[i] = 0;
            }
        }

        // Masking with 0xFF stops sign extension, so a byte 0xFF adds 255 rather than -1.
        return (result[0] & 0xFF) << 24
                | (result[1] & 0xFF) << 16
                | (result[2] & 0xFF) << 8
                | result[3] & 0xFF;
    }

    /**
     * Reads the half-open range [ibegin, iend) the same way: the byte just before iend is the
     * lowest, and a range of fewer than four bytes is zero-padded above.
     */
    public static int byteArray2int(byte[] res, int ibegin, int iend) {

        for (int i = (result.length - 1), j = (iend - 1); i >= 0; i--, j--) {
            if (j >= ibegin) {
                result[i] = res[j];
            } else {
                result[i] = 0;
            }
        }

        return (result[0] & 0xFF) << 24
                | (result[1] & 0xFF) << 16
                | (result[2] & 0xFF) << 8
                | result[3] & 0xFF;
    }

    /**
     * bytes转成HexString
     */
    public static String bytesToHexString(byte[] res) {
        sb.setLength(0);
        for (int i = 0; i < res.length; i++) {
            // The mask yields 0..255 so negative bytes print as two digits, and single digits get
            // a leading 0: -1 gives ff, 10 gives 0a.
            String hex = Integer.toHexString(res[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 比较两个字节数组大小
     * 
     * @return arrayLeft > arrayRigth return 1 <br>
     *         arrayLeft == arrayRigth return 0 <br>
     *         arrayLeft < arrayRigth return -1
     */
    public static int compare(byte[] arrayLeft, byte[] arrayRigth) {
        int result = 0;
        // Walks only arrayLeft's length comparing unsigned values, so arrayRigth must be at least
        // that long, and a longer right array with an equal prefix yields 0; e.g. {0x80} vs {0x7F}
        // gives 1 since 128 > 127.
        for (int i = 0; i < arrayLeft.length; i++) {
            int left = arrayLeft[i] & 0xff;
            int right = arrayRigth[i] & 0xff;

            if (left > right) {
                result = 1;
                break;
            } else {
                if (left < right) {
                    result = -1;
                    break;
                } else {
                    continue;
                }
            }

        }
        return result;
    }

    /**
     * bytes转成HexString
     */
    public static String bytesToHexString(byte[] res, int starPos, int endPos) {
        // Covers indices from starPos up to, but not including, endPos.
        sb.setLength(0);
        for (int i = starPos; i < endPos; i++) {
            String hex = Integer.toHexString(res[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Returns null after printing the trace when the input is not valid GZIP or reading fails.
     */
    public static String decompress(byte[] res) throws UnsupportedEncodingException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream is;
        byte[] buf;
        GZIPInputStream zin = null;
        try {
            is = new ByteArrayInputStream(res);

            zin = new GZIPInputStream(is);

            buf = new byte[BUFFER_SIZE];

            int len = -1;
            while ((len = zin.read(buf, 0, BUFFER_SIZE)) != -1) {
                os.write(buf, 0, len);
            }

            zin.close();
            os.flush();

            String ret = os.toString("UTF-8");
            os.close();
            return ret;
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

}
