/*
 * Places one clue-and-answer entry of a grid puzzle onto its owning CrosswordBase. The constructor
 * writes the entry into the parent's shared matrices (tile kinds, arrow, per-direction word lookup
 * and letters) and reads the clue text and picture. The other methods then work on those same
 * cells. Clue text becomes at most six display lines, and a single long line is wrapped and
 * hyphenated to the header width. checkFinished compares the letters in CharMatrix with the stored
 * answer and refreshes the fixed-cell flags whenever that result changes.
 */
package com.obnevo.puzzlebook;

import java.util.ArrayList;
import java.util.Vector;

public class ScanItem
{
	public boolean IsFixed;
	private String _word;
	private char[] _written;
	/**
	 * Picture number shown for this entry: '0' to '9', '*' from ten on, or 0 when no number is
	 * shown; loadImages sets it.
	 */
	public char Char=0;
	public char CharPos=0;
	/**
	 * Clue display lines; setWordData replaces this five-slot default with the parsed or wrapped
	 * lines.
	 */
	public String Lines[]=new String[5];
	public int WordLength=0;
	/**
	 * Grid column and row of the first letter; the word runs right from there when Horizontal is
	 * set, otherwise down.
	 */
	public int X;
	public int Y;
	public int HW;
	public int HH;

    public int textAlign = ALIGN_MID;
    public static final int ALIGN_MID = 0;
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_BOTTOM = 2;

	private CrosswordBase _parent;
	public boolean Horizontal;

	/**
	 * Top-left cell of the clue header, -1 when the entry has none; the header is HW cells wide
	 * and HH cells tall.
	 */
	public int HX;
	public int HY;
	private final String _folder;
	public String ImagePath;
	public ScanWordContainer Data;
	public Arrow lastArrow;

	public ScanItem(ScanWordContainer word, CrosswordBase iScanWord, int _scanwordId) {
		WordLength = word.word.length();

		_parent = iScanWord;
		X = word.x;
		Y = word.y;
		HX = word.hx;
		HY = word.hy;
		// fX and fY are the header's offset from the first letter. Each handled combination adds
		// the arrow at [X][Y], because the ±1 applied to HX and HY undoes that offset. Offsets
		// outside -1..1, both 0, and combinations the branches below do not list add no arrow and
		// leave lastArrow null.
		int fX = HX - X;
		int fY = HY - Y;
		Horizontal = word.horizontal;
		for (int x = X; x < X + (word.horizontal ? WordLength : 1); x++) {
			for (int y = Y; y < Y + (word.horizontal ? 1 : WordLength); y++) {
				_parent.TileMatrix[x][y] = 0;
			}
		}
		// The arrow kind depends on where the header cell lies relative to the first letter
		if(_parent.ArrowsMatrix != null && HX > -1 && HY > -1){
			if(fX == -1){
				if(fY == -1){
					lastArrow = ((Horizontal) ? Arrow.RB_R : Arrow.RB_B).clone();
					_parent.ArrowsMatrix[HX + 1][HY + 1].add(lastArrow);
				}else if(fY == 0){
					lastArrow = ((Horizontal) ? Arrow.R_R : Arrow.R_B).clone();
					_parent.ArrowsMatrix[HX + 1][HY].add(lastArrow);
				}else if(fY == 1){
					lastArrow = ((Horizontal) ? Arrow.RT_R : Arrow.RT_B).clone();
					_parent.ArrowsMatrix[HX + 1][HY - 1].add(lastArrow);
				}
			}else if(fX == 0){
				if(fY == -1){
					lastArrow = ((Horizontal) ? Arrow.B_R : Arrow.B_B).clone();
					_parent.ArrowsMatrix[HX][HY + 1].add(lastArrow);
				}else if(fY == 1){
					lastArrow = Arrow.T_R.clone();
					_parent.ArrowsMatrix[HX][HY - 1].add(lastArrow);
				}
			}else if(fX == 1){
				if(fY == -1){
					lastArrow = ((Horizontal) ? Arrow.LB_R : Arrow.LB_B).clone();
					_parent.ArrowsMatrix[HX - 1][HY + 1].add(lastArrow);
				}else if(fY == 0){
					lastArrow = Arrow.L_B.clone();
					_parent.ArrowsMatrix[HX - 1][HY].add(lastArrow);
				}else if(fY == 1){
					lastArrow = ((Horizontal) ? Arrow.LT_R : Arrow.LT_B).clone();
					_parent.ArrowsMatrix[HX - 1][HY - 1].add(lastArrow);
				}
			}
		}
		Data = word;
		// Data.word is replaced by its normalized upper-case form, which match and checkFinished
		// compare against; WordLength was taken before this step.
		word.word = DBUtil.wordNormalize(word.word.toUpperCase());

		HW = word.hw;
		HH = word.hh;
		// The header block, the picture block (only with positive rows and columns) and the letter
		// cells all get this entry's id in the matrix for its direction, so a touch on any of them
		// leads back to the entry; cells outside Colls by Rows are skipped.
		if (Horizontal) {
			for (int x = HX; x < HX + HW; x++) {
				for (int y = HY; y < HY + HH; y++) {
					if(x > -1 && x < _parent.Colls && y > -1 && y < _parent.Rows) _parent.FindWordMatrixHor[x][y] = _scanwordId;
				}
			}
			if(word.iR > 0 && word.iC > 0){
				for (int x = word.iX; x < word.iX + word.iC; x++) {
					for (int y = word.iY; y < word.iY + word.iR; y++) {
						if(x > -1 && x < _parent.Colls && y > -1 && y < _parent.Rows) _parent.FindWordMatrixHor[x][y] = _scanwordId;
					}
				}
			}
		for (int x = X; x < X + WordLength; x++) {
				for (int y = Y; y < Y + 1; y++) {
					if(x > -1 && x < _parent.Colls && y > -1 && y < _parent.Rows) _parent.FindWordMatrixHor[x][y] = _scanwordId;
				}	
			}
		} else {
			for (int x = HX; x < HX + HW; x++) {
				for (int y = HY; y < HY + HH; y++) {
					if(x > -1 && x < _parent.Colls && y > -1 && y < _parent.Rows) _parent.FindWordMatrixVer[x][y] = _scanwordId;
				}
			}
			if(word.iR > 0 && word.iC > 0){
				for (int x = word.iX; x < word.iX + word.iC; x++) {
					for (int y = word.iY; y < word.iY + word.iR; y++) {
						if(x > -1 && x < _parent.Colls && y > -1 && y < _parent.Rows) _parent.FindWordMatrixVer[x][y] = _scanwordId;
					}
				}
			}
			for (int x = X; x < X + 1; x++) {
				for (int y = Y; y < Y + WordLength; y++) {
					if(x > -1 && x < _parent.Colls && y > -1 && y < _parent.Rows) _parent.FindWordMatrixVer[x][y] = _scanwordId;
				}
			}
		}
		// A header cell shared by two words is marked with 10
		if (HX>-1&& HY>-1) for (int y = HY; y < HY + HH; y++) {
			for (int x = HX; x < HX + HW; x++) {
				_parent.TileMatrix[x][y] = _parent.TileMatrix[x][y] == 1 ? 10 : 1;
			}
		}
		String w2 = word.word_open; 
		
		// setWordData returns false only for a null description; the error is logged only when the
		// entry also has no picture name.
		if(!setWordData(w2, word.description)){
			if(word.iName == null || word.iName.length() == 0)
				Log.e(Game.TAG, "Invalid Scanword Header "+word.c_id+" "+ word.word);
		}
		// _folder must be set before loadImages builds ImagePath from it. For a non-dynamic src it
		// is the part before the last '/', and a src with no '/' makes substring throw.
		if(iScanWord.Settings_2.src.contains("dynamic:"))
			_folder = "images";
		else
		{
			String src = iScanWord.Settings_2.src;
			_folder = src.substring(0, src.lastIndexOf("/"));
		}
		loadImages();
	}

	/**
	 * getWord turns empty cells into spaces, so a partly filled word does not equal the answer;
	 * updateFixMatrix runs only when the result flips.
	 */
	public boolean checkFinished() {
		boolean ret = DBUtil.wordNormalize(Data.word.toUpperCase()).equalsIgnoreCase(DBUtil.wordNormalize(getWord().toUpperCase()));
		if(ret != IsFixed){
			IsFixed = ret;
			updateFixMatrix();
		}

		return IsFixed;
	}

	/**
	 * Joins the non-null lines with single spaces, e.g. {Big, cat} gives Big cat.
	 */
	public String getDescription() {
		String rv = "";
		for (int i = 0; i < Lines.length; i++) {
			if (Lines[i] != null)
				rv += " " + Lines[i];
		}
		return rv.trim();
	}

	public String getWord() {
		// Returns null while the parent has no letter matrix.
		if(_parent.CharMatrix == null) return null;
		char[] ww = new char[WordLength];
		for (int i = 0; i < WordLength; i++) {
			if (Horizontal) ww[i] = _parent.CharMatrix[X + i][Y]==(char)0 ? ' ' :  _parent.CharMatrix[X + i][Y];
			else ww[i] = _parent.CharMatrix[X][Y + i]==(char)0 ? ' ' :  _parent.CharMatrix[X][Y + i];
		}
		return new String(ww);
	}

	public void loadImages() {
		if (Data == null) return;
		String img_1 = Data.iName;
		if (img_1 != null && img_1.length() > 0) {
			int imgNum = _parent.ImageNum;
			ImagePath = DBUtil.DataPath+_parent._parent.Magazine.id+"/"+_folder+"/" + Data.iName;
			// Each picture takes the parent's next number: with ImageNum 3 the entry shows '3' and
			// ImageNum becomes 4; from ten upward it shows '*'.
			if (imgNum < 10) {
				Char = (char) ('0' + imgNum);
			} else
				Char = '*';
			_parent.ImageNum++;
			// When the header cell lies inside the picture rectangle, no number is shown and the
			// counter is wound back, so the next picture reuses that number.
			if (Data.hx >= Data.iX && Data.hx < (Data.iX + Data.iC) && Data.hy >= Data.iY && Data.hy < (Data.iY + Data.iR)){
				Char = 0;
				_parent.ImageNum--;
			}
			for (int y = 0; y < Data.iR; y++)
				for (int x = 0; x < Data.iC; x++) {
					if(Data.iX+x >= _parent.TileMatrix.length || Data.iY + y >= _parent.TileMatrix[0].length) Log.e(Game.TAG, "Load error: loadImages: "+Data.iName+","+Data.word);
					// 5 marks picture cells, and setSelected leaves a header marked 5 as it is.
					_parent.TileMatrix[Data.iX + x][Data.iY + y] = 5;
				}
			
		}
	}

	public boolean match(char[] data) {
		// Data.word was normalized and upper-cased by the constructor, while data is compared as
		// given, ignoring case but without normalizing.
		return data.length == Data.word.length() && Data.word.equalsIgnoreCase(new String(data));
	}

	public void pointCursor(int point) {
		// An index past the end is clamped to the last letter; a negative index is not clamped.
		if (point >= Data.word.length()) point = Data.word.length() - 1;
		if (Horizontal) {
			_parent.CursorX = X + point;
			_parent.CursorY = Y;
		} else {
			_parent.CursorX = X;
			_parent.CursorY = Y + point;
		}
	}

	public void setChars(char[] data) {
		_written = data;
		int p = 0;

		// Cells are visited first to last, so data[p] goes to the p-th letter. Spaces become 0
		// (empty), characters past WordLength are ignored, and a short array leaves the remaining
		// cells unchanged.
		for (int x = X; x < X + (Horizontal ? WordLength : 1); x++) {
			for (int y = Y; y < Y + (Horizontal ? 1 : WordLength); y++) {
				if (p < _written.length) {
					_parent.CharMatrix[x][y] = (_written[p] == ' ') ? (char) 0 : _written[p];

				}

				p++;
			}
		}
	}
	
	public void setSelected(boolean selected) {
		if(_parent == null || _parent.TileMatrix == null) return;
		for (int x = X; x < X + (Horizontal ? WordLength : 1); x++) {
			for (int y = Y; y < Y + (Horizontal ? 1 : WordLength); y++) {
				// Tile codes: 0 letter, 2 selected letter, 1 header, 3 selected header, 10 shared
				// header, 30 selected shared header, 5 picture.
				_parent.TileMatrix[x][y] = selected ? 2 : 0;
			}
		}
		if (HX > -1 && HY > -1) {
			int v10 = _parent.TileMatrix[HX][HY];
			
			if (v10 != 5)
				_parent.TileMatrix[HX][HY] = v10 == 10 || v10 == 30 ? (selected ? 30 : 10) : selected ? 3 : 1;

		}
	}

	public boolean setWordData(String word, String init) {
		return setWordData(word, init, false);
	}

    public void updateFixMatrix() {
        for (int x = X; x < X + (Horizontal ? WordLength : 1); x++) {
            for (int y = Y; y < Y + (Horizontal ? 1 : WordLength); y++) {
                // Each cell's flag comes from the parent's isCheckFixed, not from this entry's
                // IsFixed.
                _parent.TileMatrixFixed[x][y] =  _parent.isCheckFixed(x, y) ? (byte)0x01 : 0;
            }
        }
    }

    public boolean setWordData(String word1, String init, boolean codeword) {
		_word = word1;
		if(init == null)return false;
		
		// At most six parts are kept; because of the limit, any further ';' stay inside the sixth
		// part.
		Lines = init.split(";", 6);
		
		// In scanword and scancross grids, or for a codeword, a single part longer than 10
		// characters is rewrapped to wh characters per line, nine per header column: HW 2 gives
		// 18.
		if ((_parent instanceof Scanword || _parent instanceof Scancross || codeword) && Lines.length == 1 && Lines[0].length() > 10) {
			String[] ww = init.split(" ");
			int wh = HW * 9;
			String line = "";
			ArrayList<String> lines = new ArrayList<String>();
			for (int i = 0; i < ww.length; i++) {
				ww[i]  = ww[i].trim();
				if (line.length() + ww[i].length() < wh) {
					line += ww[i] + " ";
				} else {
					// A word that does not fit is split into syllables. They fill the current line
					// while they fit. The line is then closed, with '-' if a syllable was already
					// placed, and the remaining syllables start new lines, each closed again when
					// the next syllable would pass wh.
					Vector<String> syls= DBUtil.Hyphen.hyphenateWord(ww[i]);
					boolean justnew=false;
					for(int j=0;j<syls.size();j++)
					{
						String str=syls.elementAt(j);
						
						if(str.length()==0 && ww[i].startsWith("-")) str=" ";
						if(!justnew && line.length()+str.length()<=wh) line+=str;
						else
						{
							if(!justnew) {
								lines.add((line+(j>0 && j<syls.size() ? "-":"")).trim());
								line="";
								justnew=true;
							}
							if(line.length()+str.length()>wh)
							{
								lines.add((line+(j>0 && j<syls.size() ? "-":"")).trim());
								line="";
							}
							line+=str;
							
						}
					}
					line += " ";
				}
			}
			// The last line keeps its trailing space.
			if(line.length()>0) lines.add(line);
			Lines = lines.toArray(new String[lines.size()]);
		}
		if (Lines.length == 6) {
			// A sixth line longer than 9 characters loses its spaces and is cut to 8 characters
			// plus '...', e.g. abc defghij becomes abcdefgh....
			if(Lines[5].length()>9) { String s=Lines[5].replace(" ", ""); Lines[5]=s.substring(0,Math.min(8,s.length()))+"..."; }
		}
		if (Lines.length > 0 && Lines[0].length() > 0)
			Lines[0] = Lines[0].substring(0, 1).toUpperCase() + Lines[0].substring(1, Lines[0].length());
		// The given letters (word_open, passed in by the constructor) are written into the grid
		// cells last.
		setChars(_word.toCharArray());
		return true;
	}

	public void setTextAlign(int align) {
		textAlign = align;
		// The arrow copy made in the constructor follows this entry's alignment.
		if(lastArrow != null)
			lastArrow.align = align;
	}

}
