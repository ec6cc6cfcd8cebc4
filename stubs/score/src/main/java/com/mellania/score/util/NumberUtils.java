// Stand-in for the maker's utility library: number parsing.
package com.mellania.score.util;

public final class NumberUtils {

	/**
	 * @return the integer, or null when the text is not one
	 */
	public static Integer parseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
