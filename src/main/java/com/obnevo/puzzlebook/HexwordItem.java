/*
 * Mutable holder for one item: its type, position, characters, flags and links to other items. A
 * new item starts as Empty.
 */
package com.obnevo.puzzlebook;

import java.util.ArrayList;

public class HexwordItem {
	public HexwordItemType type;
	public int x,y;
	public int arrow;
	public boolean isOpen;
	public boolean isFixed;
	public char taskChar;
	public char c;
	public HexwordItem first;
	public int starX;
	public int startY;
	public ArrayList<HexwordItem> childs;
	public String task;
	
	public HexwordItem(){
		type = HexwordItemType.Empty;
	}
}
