/*
 * Stand-in for the maker's shared library class com.obdera.lib.util.EscapeUtil (not available
 * from any registry), written from its callers in this tree. It replaces the library's
 * JavaScript escape()/unescape() equivalents, which the ExamView widget uses to pass HTML into
 * its WebView page (the page calls unescape() on what it gets, and escape() on what it sends).
 */
package com.obdera.lib.util;

public class EscapeUtil {

	/** The characters JavaScript's escape() leaves as they are. */
	private static final String SAFE = "@*_+-./";

	/** As JavaScript's escape(): %XX below 256, %uXXXX above, letters, digits and @*_+-./ kept. */
	public static String escape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| SAFE.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%');
				if (c < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(c).toUpperCase());
			} else {
				sb.append("%u");
				String hex = Integer.toHexString(c).toUpperCase();
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/** As JavaScript's unescape(): decodes %XX and %uXXXX, leaves anything else as it is. */
	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				if (i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		if (start + count > s.length()) {
			return false;
		}
		for (int k = start; k < start + count; k++) {
			if (Character.digit(s.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
