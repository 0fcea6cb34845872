/*
 * Holds one puzzle's size, entries, timing and progress values. At construction it also builds a
 * per-cell bit mask for keyword cells and highlighted entries. The keyword string is a
 * ';'-separated list of x,y or x,y,char items. Each item flags its cell with SPEC_KEYWORD_CELL,
 * and the third part, when present, is stored in mKeywordChars. Entries with a non-zero specType
 * flag their letter cells and, when they have a header, its cells too.
 */
package com.obnevo.puzzlebook;

import java.util.Date;

public class ScanWordGrid {
	int mFolderId;
	public enum ScanType {
		Classic(0), American(1), Keyword(2), Crossword(3);
		public int id;
		ScanType(int i){
			id = i;
		}
	}
	/**
	 * Bit flags OR-ed into mSpecData, so one cell can carry several of them.
	 */
	public static final int SPEC_KEYWORD_CELL = 0x01;
	public static final int SPEC_HIGHLIGHT_CELL = 0x02;
	public static final int SPEC_HIGHLIGHT_HEADER = 0x04;
	ScanType type;
	ScanWordContainer mScanData[];
	String mName;
	Date mUpated;
	int mCols;
	int mRows;
	int percent;
	int mState;
	char[][] mInitData;
	char[][] mExtendedData;
	boolean fake = false;
	public boolean drawDividers;
	int ax;
	int ay;
	int aw;
	int ah;
	long start_time;
	float rate;
	private boolean blocked;
	int[][] mSpecData;
	String[][] mKeywordChars;
	public ScanWordGrid(
			int cols, int rows, String name, ScanWordContainer[] data, long date, int percent, 
			int ax, int ay, int aw, int ah, 
			long start, int id, float rate, int scanwordType, char[][] initData, char[][] extData, String keywords) {
		mCols = cols;
		mRows = rows;
		mFolderId = id;
		// scanwordType indexes the enum in declaration order, 0 Classic to 3 Crossword; any other
		// value throws.
		type = ScanType.values()[scanwordType];
		mScanData = data;
		mName = name;
		mUpated = new Date(date);
		this.percent = percent;
		mInitData = initData;
		mExtendedData = extData;
		// Dividers are drawn only for a grid named estonian, in any letter case.
		drawDividers = "estonian".equalsIgnoreCase(name);
		this.ax = ax;
		this.ay = ay;
		this.aw = aw;
		this.ah = ah;
		start_time = start;
		this.rate = rate;
		this.mSpecData = new int[mCols][mRows];
		if(keywords != null){
			mKeywordChars = new String[mCols][mRows];
			String[] res = keywords.split(";");
			for (String string : res) {
				String[] split = string.split(",");
				// E.g. 3,4,K stores K at mKeywordChars[3][4], while 3,4 only flags the cell.
				int x = Integer.parseInt(split[0]);
				int y = Integer.parseInt(split[1]);
				if(split.length == 3){
					mKeywordChars[x][y] = split[2];
				}
				mSpecData[x][y] |= SPEC_KEYWORD_CELL;
				
			}
			
		}
		for (ScanWordContainer scanWord : data) {
			if(scanWord.specType == 0) continue;
			if(scanWord.horizontal){
				for (int i = scanWord.x; i < (scanWord.x + scanWord.word.length()); i++) {
					mSpecData[i][scanWord.y] |= SPEC_HIGHLIGHT_CELL;
				}
			} else {
				for (int i = scanWord.y; i < (scanWord.y + scanWord.word.length()); i++) {
					mSpecData[scanWord.x][i] |= SPEC_HIGHLIGHT_CELL;
				}
			}
			// Entries without a header skip the header highlight.
			if(scanWord.hy<0 || scanWord.hx<0) continue;
			for (int i = scanWord.hy; i < (scanWord.hy + scanWord.hh); i++) {
				for (int j = scanWord.hx; j < (scanWord.hx + scanWord.hw); j++) {
					mSpecData[j][i] |= SPEC_HIGHLIGHT_HEADER;
				}
			}
				
			
		}
		
		System.out.println();
	}

	public void release() {
		mScanData = null;

	}
}
