package com.lanveno.common.sync;

/** The lock that the orientation, proximity and running-task listeners share. */
public class LockHolder {
	public static final byte[] LOCK = new byte[0];
}
