/*
 * Hashes the UTF-8 bytes of a string with a MessageDigest algorithm chosen by name and returns
 * lowercase hex.
 */
package com.talderia.tw.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Tool {

	/**
	 * 摘要，返回小写十六进制，如 encode("SHA1", "abc") 得 a9993e36...；算法不存在时返回null
	 */
	public static String encode(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so byte -1 prints as ff rather than
				// ffffffff, and %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
