/*
 * Stands in for the host platform's string helpers.
 */
package kd.bos.dataentity.utils;

public final class StringUtils {
	
	private StringUtils() {}
	
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
	
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
