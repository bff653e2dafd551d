package com.belmenex.childrensapp.page.util;

import java.util.Locale;

public class StringUtils {
	/**
	 * String.format with a fixed locale, so numbers in messages do not depend on the device language.
	 */
	public static String format(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}
}
