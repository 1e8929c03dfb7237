/*
 * Converts a string to and from the decimal form of a BigInteger built from its bytes, using the
 * platform default charset both ways.
 */
package com.obvelin.huawei.platform.core.internal;

import java.math.BigInteger;

public class StringConstants {
	
	public static String encode(String s) {
		BigInteger i = new BigInteger(s.getBytes());
		return i.toString();
	}

	/**
	 * Reverses encode: the hex form gets a leading zero when its length is odd, so each two-digit
	 * pair becomes one byte. Example: 65 is hex 41, giving the single byte 0x41.
	 */
	public static String decode(String s) {
		BigInteger i = new BigInteger(s);
		String str = i.toString(16);
		if ((str.length() % 2) != 0) {
			str = "0" + str; //$NON-NLS-1$
		}
		byte[] buf = new byte[str.length() / 2];
		for (int k = 0; k < str.length(); k += 2) {
			byte b = (byte) Integer.parseInt(str.substring(k, k + 2), 16);
			buf[k >> 1] = b;
		}
		return new String(buf);
	}

}
