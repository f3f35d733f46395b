package com.beldadex.common;

/**
 * String checks used across the app.
 */
public class StringUtil {

	/** True for a string that is neither null nor empty. */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** True for null, an empty or blank string, or the text "null". */
	public static boolean isNullString(String str) {
		return str == null || str.trim().length() == 0 || str.trim().equals("null");
	}
}
