/*
 * A screen object subclass that adds no members of its own.
 */
package com.obnevo.puzzlebook;

public class AppnextActionsDialog extends ScreenObject {

}
