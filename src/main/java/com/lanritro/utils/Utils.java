/*
 * Hashes strings with MD5 and returns the result as lower-case hex text.
 */
package com.lanritro.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * The md5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff turns the signed byte into the range 0–255, so %02x always prints two
				// digits; for example, byte -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires MD5 and UTF-8 on every platform, so neither checked exception is
			// expected, and both are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
