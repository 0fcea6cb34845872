/*
 * Holds one grid entry as loaded: answer, first-letter cell, direction, header rectangle (hx, hy,
 * hw, hh), picture rectangle (iX, iY, iC columns, iR rows) and picture name, given letters and
 * highlight type. ScanItem reads these fields and overwrites word with a normalized form, while
 * word_initial keeps the value passed in.
 */
package com.obnevo.puzzlebook;

public class ScanWordContainer {
	int id;
	int c_id;
    byte x;
    byte y;
    byte hx;
    byte hy;
    byte hw;
    byte hh;
    boolean horizontal;
    String word;
    String word_initial;
    String description;
    String img_name;

    byte iX;
    byte iY;
    byte iC;
    byte iR;
    String word_open;
    String iName;
    int specType;
	public ScanWordContainer(int id, int c_id, byte x, byte y, byte hX, byte hY, byte hW, byte hH, boolean horizontal, String word, String data, String img_name, byte iX, byte iY, byte iC, byte iR, String iName, int specType) {
			this.id = id;
			this.c_id = c_id;
			this.x = x;
			this.y = y;
			hx = hX;
			hy = hY;
			hw = hW;
			hh = hH;
			this.horizontal = horizontal;
			this.word = word;
			this.word_initial = word;
			description = img_name;
			this.img_name = iC<=0 ? null : img_name;
			
			this.iX=iX;
			this.iY=iY;
			this.iC=iC;
			this.iR=iR;
			word_open=data;
			this.iName=iName;
			this.specType = specType;
		}
}
