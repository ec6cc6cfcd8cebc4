// Stand-in for the maker's utility library: time units and their length in server ticks.
package com.mellania.score.time;

import com.mellania.score.logic.ConditionException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum TimeUnit {

	SECOND("s", 20L),
	MINUTE("m", 60L * 20L),
	HOUR("h", 60L * 60L * 20L),
	DAY("d", 24L * 60L * 60L * 20L),
	WEEK("w", 7L * 24L * 60L * 60L * 20L),
	MONTH("mo", 30L * 24L * 60L * 60L * 20L),
	YEAR("y", 365L * 24L * 60L * 60L * 20L);

	private static final Pattern TIME = Pattern.compile("(\\d{1,9})([a-z]*)");

	private final String symbol;
	private final long ticks;

	private TimeUnit(String symbol, long ticks) {
		this.symbol = symbol;
		this.ticks = ticks;
	}

	/**
	 * Parses an amount with an optional unit, e.g. "10s" gives 200; a bare number is ticks.
	 */
	public static long parse(String text) throws ConditionException {
		Matcher m = TIME.matcher(text.toLowerCase());
		if (m.matches()) {
			long amount = Long.parseLong(m.group(1));
			if (m.group(2).isEmpty()) return amount;
			for (TimeUnit unit : values())
				if (unit.symbol.equals(m.group(2))) return amount * unit.ticks;
		}
		throw new ConditionException("Not a time: " + text);
	}

	public static long ticksToMillis(long ticks) {
		return ticks * 50L;
	}
}
