/*
 * Callback receiving the id and the SButton of a pressed button.
 */
package com.obnevo.puzzlebook;

public interface IPressButton 
{
	void itemPressed(int id, SButton button);
}
