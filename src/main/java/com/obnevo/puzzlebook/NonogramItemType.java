/*
 * Kinds a grid cell can take; Empty is the default for a new NonogramItem.
 */
package com.obnevo.puzzlebook;

public enum NonogramItemType
{
	Empty,
	Input,
	Task;
}
