// Stand-in for the maker's utility library: thrown when a value does not meet a condition.
package com.mellania.score.logic;

public class ConditionException extends Exception {

	public ConditionException(String message) {
		super(message);
	}
}
