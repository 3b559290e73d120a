/*
 * Escapes each UTF-16 char at or above 128 on its own, so a character outside the basic plane
 * becomes two escapes.
 */
package com.talderia.tw.utils;

public class UnicodeUtil {

	/**
	 * 非ASCII字符转成JSON的unicode转义（反斜杠、u和四位小写十六进制），ASCII字符不变
	 */
	public static String toUnicodeString(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
