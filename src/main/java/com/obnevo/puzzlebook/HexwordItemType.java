package com.obnevo.puzzlebook;

/**
 * The three kinds a HexwordItem can take; its constructor starts it at Empty.
 */
public enum HexwordItemType {
	Empty,
	Value,
	Task
}
