/*
 * Stand-in for the maker's shared library class com.obdera.lib.util.StringUtil (not available
 * from any registry), written from its callers in this tree. It replaces the library's string
 * checks: empty tests, the phone-number clean-up and the user name / password rules of the
 * register screen.
 */
package com.obdera.lib.util;

import java.util.regex.Pattern;

public class StringUtil {

	/** Letters, digits and underscores, 4 to 20 characters. */
	private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{4,20}");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** The phone number without the separators users type (spaces, '-', '(' and ')'). */
	public static String formatPhone(String phone) {
		return phone.replaceAll("[\\s\\-()]", "");
	}

	public static boolean isValidUserName(String name) {
		return name != null && ACCOUNT.matcher(name).matches();
	}

	public static boolean isValidPassword(String password) {
		return password != null && ACCOUNT.matcher(password).matches();
	}
}
