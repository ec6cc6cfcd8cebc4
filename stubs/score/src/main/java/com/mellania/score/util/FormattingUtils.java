// Stand-in for the maker's utility library: text formats.
package com.mellania.score.util;

public enum FormattingUtils {

	/** Enum-constant form: "iron bars" gives IRON_BARS. */
	ENUM;

	public String format(String text) {
		return text.trim().replaceAll("\\s+", "_").toUpperCase();
	}
}
