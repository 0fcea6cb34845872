/*
 * Converts an inequality marker character into a condition, with any unrecognised character giving
 * None.
 */
package com.obnevo.puzzlebook;

public enum UnequalConditionType {
	None,
	Greater,
	Less;

	public static UnequalConditionType fromChar(char ch) {
		switch (ch) {
		case '^': return Less;
		case '<': return Less;
		case 'v': return Greater;
		case '>': return Greater;
		}
		return None;
	}
}
