/*
 * Turns a string into its MD5 hash, written as 32 hex characters.
 */
package com.db.surfing_car_friend.common;

import java.security.MessageDigest;

public class CryptTool {

	/** UTF-8 字节的 MD5，大写十六进制 */
	public static String md5Digest(String src) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0..255, and %02X pads to two digits, so
			// -1 gives FF and 10 gives 0A.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

}
