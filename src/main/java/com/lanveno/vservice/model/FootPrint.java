/*
 * Hashes a byte range of the bundled asset footprint.fp with MD5 and returns the digest as hex. It
 * returns null when the range is invalid, runs past the end of the file, or reading fails.
 */
package com.lanveno.vservice.model;

import android.content.Context;

import com.lanveno.common.util.CryptoUtils;
import com.lanveno.common.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FootPrint {
	private static final String TAG = FootPrint.class.getSimpleName();

	public String getFootPrint(Context context, int start, int end) {
		// The range is half-open: start 0 with end 1024 hashes bytes 0 through 1023.
		if (!(start < end && end >= 0)) {
			LogUtils.warn2(TAG, "start="+start+", end="+end);
			return null;
		}
		
		InputStream is = null;
		try {
			is = context.getAssets().open("footprint.fp");
			final long skiped = is.skip(start);
			// skip may move fewer bytes than asked; a start past the end of the file lands here.
			if (skiped != start) {
				LogUtils.warn2(TAG, "skiped != start. start=" + start
						+ ", skiped=" + skiped);
				return null;
			}

			int readlen = end - start;
			final byte[] bytes = new byte[8192];
			final MessageDigest digest;
			
			digest = MessageDigest.getInstance("MD5");
			// Reads in chunks of at most 8192 bytes: a 20000-byte range is read as 8192, 8192,
			// then 3616.
			while (readlen > 0) {
				int len = is.read(bytes, 0, Math.min(readlen, bytes.length));
				if (len <= 0)
					break;
				digest.update(bytes, 0, len);
				readlen -= len;
			}
			if (readlen > 0) {
				LogUtils.warn2(TAG, "end is larger than file size, end:" + end);
				return null;
			}
			
			return CryptoUtils.toHexString(digest.digest());
		} catch (IOException e) {
			LogUtils.warnThrowable(TAG, e);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.warnThrowable(TAG, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.warnThrowable(TAG, e);
					// a failed close yields no footprint
					return null;
				}
			}
		}
		return null;
	}
}
