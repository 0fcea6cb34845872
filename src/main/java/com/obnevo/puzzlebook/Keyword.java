/*
 * Runs a keyword crossword on top of CrosswordBase. Each grid cell carries a number code in
 * _keyMatrix, cells sharing a code must hold the same letter, and _keyLinks records the letter for
 * each code. The constructor calls postInit, which parses codes and optional descriptions from
 * each scan word's first data line and builds _keyLinks sorted by code. Taps pass from
 * onTouchEvent to doClick, which places the cursor and selects a word; keyPress then writes
 * letters into CharMatrix, and updateKeyCode spreads each letter to the other filled cells with
 * the same code. draw renders the live OpenGL view, while renderTex paints a Canvas image through
 * renderCells, renderImages, renderKeyText, the key panel and, once solved, renderLetters.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every matrix here is indexed [column][row], and one cell spans 64 units of the puzzle's unscaled
 * local space.
 */
public class Keyword extends CrosswordBase
{
	/**
	 * Maps each key code to the letter currently entered for it ('\0' if none).
	 * Cells with the same key code hold the same letter.
	 *
	 * @see #_keyMatrix
	 * @see #CharMatrix
	 */
	protected LinkedHashMap<Integer, Character> _keyLinks;

	/**
	 * The key code of every cell of the grid (0 if the cell has none).
	 * Cells with the same code hold the same letter.
	 *
	 * @see #_keyLinks
	 * @see #CharMatrix
	 */
	protected int[][] _keyMatrix;

	/**
	 * Contains data about the currently selected number code.
	 *
	 *
	 * @see #_selectedWord
	 */
	protected int _selectedCode;

	/**
	 * _keyLinks must exist before postInit runs, because postInit fills it and then replaces it
	 * with a copy sorted by code.
	 */
	public Keyword(AngleSurfaceView parent, Context context, PageScreen page, PageObjectElement object) 
	{
		super(parent, context, page, object, true);
		_keyLinks = new LinkedHashMap<Integer, Character>();
		postInit();
	}

	@Override
	public void step(float deltaTime) 
	{
		super.step(deltaTime);
	}

	/**
	 * Field to remember the previous value of {@link #_scale}
	 * in order to exclude cases where the user only performed a two-finger scale gesture
	 * and did not intend to place the cursor.
	 *
	 * @see #mClickPosition
	 */
    private float _mscale;

    /**
     * Screen position of the last ACTION_DOWN; an ACTION_UP that ends 20 pixels or more away from
     * it is not treated as a click.
     */
    private AngleVector mClickPosition = new AngleVector();

    /**
     * Cursor cell before the latest doClick, compared with the new cell to detect a second tap on
     * the same cell.
     */
    int _prevCursorY = 0;

    int _prevCursorX = 0;

	/**
	 * Moves the cursor to the clicked cell and selects the word to type into.
	 * The previous cursor position is kept to recognise a repeated click on the same cell.
	 */
	private void doClick(int mx, int my) 
    {
        // Arguments are in unscaled puzzle units; nothing happens until the tile and arrow
        // matrices exist.
        if (TileMatrix != null && ArrowsMatrix != null) 
        {
            _prevCursorX = CursorX;
            _prevCursorY = CursorY;
            // Each cell spans 64 units, so a click at (150, 70) lands on cell (2, 1); the clamps
            // below keep clicks on the edge inside the grid.
            CursorX = (int) (mx / 64.0f);
            CursorY = (int) (my / 64.0f);

            if (CursorX < 0) CursorX = 0;
            if (CursorY < 0) CursorY = 0;

            if (CursorX >= Colls) CursorX = Colls - 1;
            if (CursorY >= Rows) CursorY = Rows - 1;

            boolean is_opt1 = false;
            boolean is_opt2 = false;

            // Classifies the arrows in the clicked cell: ids 1, 2, 4, 6, 8, 10 and 14 set is_opt1,
            // and any other id sets is_opt2; these flags break the tie when two words cross the
            // cell.
            for (Arrow k : ArrowsMatrix[CursorX][CursorY]) {
                if (k.id != 1 && k.id != 2 && k.id != 4 && k.id != 6 && k.id != 8 && k.id != 10 && k.id != 14) {
                    is_opt2 = true;
                } else {
                    is_opt1 = true;
                }
            }

            // findWords leaves up to two candidate words through the cell in mFindRet, and either
            // of them may be null.
            findWords(CursorX, CursorY);

            ScanItem current1 = mFindRet[0];
            ScanItem current2 = mFindRet[1];

            // The old selection is unmarked first; each branch below marks the word it settles on.
            if(_selectedWord !=null) {
                _selectedWord.setSelected(false);
            }

            //A click inside the image area of the found word selects none of the found words.
            ScanItem mapItem = current1 != null ? current1 : current2;
            if (null != mapItem) {
                ScanWordContainer data = mapItem.Data;
                if (data.iC > 0) {
                    if (CursorX >= data.iX && CursorX < data.iX + data.iC) {
                        if (CursorY >= data.iY && CursorY < data.iY + data.iR) {
                            current1 = null;
                            current2 = null;
                        }
                    }

                }
            }

            // On a second tap on the same cell, a horizontal selection is replaced by current2 and
            // any other by current1; the old word stays when that candidate is null, as after an
            // image-area click has cleared both.
            if(_selectedWord!=null && _prevCursorY == CursorY && _prevCursorX == CursorX){

                //Repeated click on the same cell: the selection stays unless another word is found
                if(_selectedWord.Horizontal){
                    if(current2 != null){
                        _selectedWord = current2;
                    }
                }else{
                    if(current1!=null){
                        _selectedWord = current1;
                    }
                }
                _selectedWord.setSelected(true);
            }else if(_selectedWord!=null && (_selectedWord == current1 || _selectedWord == current2)){
                _selectedWord.setSelected(true);                
            }else{

                // When both candidates are present the arrow classes decide, and when the classes
                // are mixed or absent the first found word wins.
                if(current1 !=null && current2 != null){
                    if( is_opt1 && !is_opt2 ){
                        _selectedWord = current1;
                    }else if(!is_opt1 && is_opt2 ){
                        _selectedWord = current2;
                    }else {
                        if (mFindRet[0] == null) {
                            _selectedWord = mFindRet[1];
                        } else {
                            _selectedWord = mFindRet[0];
                        }
                    }
                }else {

                    if(current1!=null){
                        _selectedWord = current1;
                    }else{
                        _selectedWord = current2;
                    }
                }

                // When no word crosses the cell, the code falls back to a word whose image area
                // covers it and moves the cursor to that word's first cell.
                if(_selectedWord ==null){
                    for(ScanItem item : _scanWords){
                        ScanWordContainer data = item.Data;
                        if( data.iC>0 ){
                            if( CursorX>=data.iX && CursorX<data.iX+data.iC ){
                                if( CursorY>=data.iY && CursorY<data.iY+data.iR ){
                                    _selectedWord = item;
                                    CursorX=_selectedWord.X;
                                    CursorY=_selectedWord.Y;
                                }
                            }
                        }
                    }
                }

                // Nothing is selectable here, so the cursor stays on the clamped cell and no word
                // is selected.
                if(_selectedWord==null){
                    return;
                }

                _selectedWord.setSelected(true);
            }


            // A click inside the selected word's header block (HX, HY, HW by HH cells) moves the
            // cursor to the word's first cell, so typing starts there.
            if (_selectedWord != null) {
                if (CursorX >= _selectedWord.HX &&
                        CursorX < _selectedWord.HX + _selectedWord.HW) {
                    if (CursorY >= _selectedWord.HY &&
                            CursorY < _selectedWord.HY + _selectedWord.HH) {
                        CursorX = _selectedWord.X;
                        CursorY = _selectedWord.Y;
                    }
                }
            }
        }
	}
	
	/**
	 * Builds a dash-separated hint over the word's cells when KEYWORDS_EXT_HINT is non-zero. An
	 * entered letter shows as it is; in mode 2 a letter already linked to the cell's code shows in
	 * lower case; otherwise the code number shows. For codes 3, 7, 3 with 'A' typed in the middle
	 * and code 3 linked to 'K', mode 2 gives "k-A-k" and mode 1 gives "3-A-3". Returns null when
	 * disabled or when any exception occurs while building.
	 */
	private String generateTooltip(ScanItem word)
	{
    	if(Settings.KEYWORDS_EXT_HINT!=0 && word!=null && word.Data!=null && word.Data.word!=null && _keyLinks != null) {
            char[] characters = word.Data.word.toCharArray();
            char[] fixed = new char[characters.length];
            int[] codes = new int[characters.length];
            // Codes and entered letters are read along the word's direction from (X, Y), one cell
            // per answer letter.
            if (word.Horizontal) {
         	   for(int i=word.X;i<word.X+characters.length;i++){
         		   codes[i-word.X] = _keyMatrix[i][word.Y];
         		   if(CharMatrix[i][word.Y] > 0)
         			   fixed[i-word.X] = CharMatrix[i][word.Y];
         	   }
            }else {
            	for(int i=word.Y;i<word.Y+characters.length;i++){
         		   codes[i-word.Y] = _keyMatrix[word.X][i];
         		   if(CharMatrix[word.X][i] > 0)
         			   fixed[i-word.Y] = CharMatrix[word.X][i];
         	   }
            }

       	String res = "";
       	try{
            for(int i=0;i<characters.length;i++){
                if(fixed[i]>0)
               	 res+=fixed[i]+"-";
                else if (Settings.KEYWORDS_EXT_HINT==2 && _keyLinks.get(codes[i]) > 0)
                   	res+=(_keyLinks.get(codes[i])+"-").toLowerCase();
                else
               	 res+=codes[i]+"-";
            }
       	}catch(Exception e){
       		return null;
       	}
       	// Drops the trailing dash that follows the last cell.
       	return res.substring(0,res.length()-1);
    	}
		return null;
	}
	
    /**
     * Paints the grid background in stages: first per-cell fills, borders and header images; then
     * header blocks spanning several cells, then the dividers; last come the boxed keyword
     * characters, so they sit on top.
     */
    private void renderCells(Paint paint, Canvas canvas, float mx, float my, float size, float scale)
    {    	
		Paint p_fill = new Paint();
		p_fill.setColor(mSett.cell_border_color.getColor());
		// Grid lines are floored to whole pixels and are never thinner than 1; the keyword box
		// stroke below is rounded up instead.
		float stroke_size = (float)Math.floor(mSett.grid_stroke_size * scale);
		if(stroke_size<1.0f)
			stroke_size = 1.0f;
		p_fill.setStrokeWidth(stroke_size);
		p_fill.setStyle(Paint.Style.STROKE);
		
		Paint p_cell = new Paint();
		p_cell.setColor(mSett.cell_color.getColor());
		p_cell.setStyle(Paint.Style.FILL);
		
		Paint p_digit_border = new Paint();
		p_digit_border.setColor(mSett.spec_digit_color.getColor());
		float stroke_size_digit = (float)Math.ceil(mSett.keyword_stroke_size * scale);
		float digit_inset = stroke_size_digit/2;
		p_digit_border.setStrokeWidth(stroke_size_digit<1.0f ? 1.0f : stroke_size_digit);
		p_digit_border.setStyle(Paint.Style.STROKE);
		
		Paint p_digit = new Paint();
		p_digit.setColor(mSett.spec_digit_color.getColor());
		p_digit.setStyle(Paint.Style.FILL);
		p_digit.setLinearText(true);
		p_digit.setAntiAlias(true);
		p_digit.setTextAlign(Paint.Align.RIGHT);
		p_digit.setTypeface(Typeface.DEFAULT_BOLD);
		p_digit.setTextSize(18*scale);
		
		// If the settings name a header image, it is read from the magazine's data folder and
		// stretched over each header tile.
		Bitmap header = mSett.header_image!=null
				? DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath+_parent.Magazine.id+"/"+mSett.header_image,true)
				: null;
		
		Paint p_header = new Paint();
		p_header.setColor(mSett.header_color.getColor());
		
		for(int y=0;y<Rows;y++){
			float ny = y*size + my; 			
			for(int x=0;x<Colls;x++){
				float nx = x*size + mx;
				
				// Tiles 1 and 3 get the header fill, and tiles 10 and 30 get it plus a horizontal
				// line at mid-height. Tiles 5 and 6 are skipped with no fill or border. Bit 4 of
				// mSpecData switches to the special header color.
				if( (TileMatrix[x][y] == 1) || (TileMatrix[x][y] == 3) )
				{
					if((Grid.mSpecData[x][y]&4)!=0)
						p_header.setColor(mSett.spec_header_color.getColor());
					else
						p_header.setColor(mSett.header_color.getColor());
					
					// Fills are inset by half the stroke so that the border drawn afterwards sits
					// on the cell edge.
					float sw = stroke_size/2;
					canvas.drawRect(new RectF(nx+sw, ny+sw, nx+size-sw, ny+size-sw), p_header);
				}else if( (TileMatrix[x][y] == 10) || (TileMatrix[x][y] == 30) ){
					if((Grid.mSpecData[x][y]&4)!=0)
						p_header.setColor(mSett.spec_header_color.getColor());
					else
						p_header.setColor(mSett.header_color.getColor());
					
					float sw = stroke_size/2;
					canvas.drawRect(new RectF(nx+sw, ny+sw, nx+size-sw, ny+size-sw), p_header);
					canvas.drawLine(nx+sw, ny+size/2+sw, nx+size-sw, ny+size/2+sw, p_fill);
				}else if( (TileMatrix[x][y] == 5) || (TileMatrix[x][y] == 6) ){
					continue;
				}
				
				if( (TileMatrix[x][y] == 1) || (TileMatrix[x][y] == 3) || (TileMatrix[x][y] == 10) || (TileMatrix[x][y] == 30) ){
					// Header cells get no cell fill
				}else if( (Grid.mKeywordChars != null  && Grid.mKeywordChars[x] != null && Grid.mKeywordChars[x][y] != null)  ) {
					p_cell.setColor(mSett.spec_digit_background_color.getColor());
					float sw = stroke_size/2;
					canvas.drawRect(new RectF(nx+sw, ny+sw, nx+size-sw, ny+size-sw), p_cell);
				}else if((Grid.mSpecData[x][y]&2)!=0){
					p_cell.setColor(mSett.spec_cell_color.getColor());
					
					float sw = stroke_size/2;
					canvas.drawRect(new RectF(nx+sw, ny+sw, nx+size-sw, ny+size-sw), p_cell);
				}else {
					p_cell.setColor(mSett.cell_color.getColor());
					
					float sw = stroke_size/2;
					canvas.drawRect(new RectF(nx+sw, ny+sw, nx+size-sw, ny+size-sw), p_cell);
				}				
				
				canvas.drawRect(new RectF(nx, ny, nx+size, ny+size), p_fill);
				
				if(header!=null && !header.isRecycled())
				{
					if( (TileMatrix[x][y] == 1) || (TileMatrix[x][y] == 3) || (TileMatrix[x][y] == 10) || (TileMatrix[x][y] == 30) ){
						Rect src = new Rect(0,0, header.getWidth() , header.getHeight() );
						RectF dst = new RectF(nx+stroke_size/2, ny+stroke_size/2, nx+size-stroke_size/2, ny+size-stroke_size/2 );
						canvas.drawBitmap(header, src, dst, paint);
					}
				}
			}
		}
		
		// Header blocks wider or taller than one cell are repainted as one inset rectangle, which
		// covers the per-cell borders inside them; words with a negative HX or no Lines are
		// skipped.
		for(ScanItem item : _scanWords)
		{
			if(item==null || item.Lines==null)
				continue;
			
			if(item.HX<0)
    			continue;
			
    		if(item.HW>1 || item.HH>1)
    		{
    			if((Grid.mSpecData[item.HX][item.HY]&4)!=0)
    				p_header.setColor(mSett.spec_header_color.getColor());
    			else
    				p_header.setColor(mSett.header_color.getColor());
    			
    			float hx = item.HX * size + mx;
    			float hy = item.HY * size + my;
    			float sw = stroke_size/2;
    			canvas.drawRect(new RectF(hx+sw, hy+sw, hx+item.HW*size-sw, hy+item.HH*size-sw), p_header);
    		}
		}
		
		// Dividers are drawn after the header blocks, so they stay visible over them.
		renderDividers(size, mx, my, scale, canvas, p_fill);
		
		for(int y=0;y<Rows;y++){
			float ny = y*size + my;
			
			for(int x=0;x<Colls;x++){
				float nx = x*size + mx;
				
				if( (Grid.mKeywordChars != null) && (Grid.mKeywordChars[x][y] != null) ){
					
					// Draw rectangle with digit 
					canvas.drawRect(nx+digit_inset, ny+digit_inset, nx+size-digit_inset, ny+size-digit_inset, p_digit_border);
					// The character is right-aligned near the box's bottom-right corner, 5 scaled
					// pixels inside the inset border.
					canvas.drawText(Grid.mKeywordChars[x][y], (nx + size - digit_inset - 5*scale), (ny + size - digit_inset - 5*scale), p_digit);
				}
			}
		}    	
    }

    /**
     * Draws the entered letters over the grid.
     */
    private void renderLetters(Paint paint, Canvas canvas, float mx, float my, float size, float scale)
    {
		// Letters are centered in each cell at 60% of the cell size, with the baseline half a text
		// size below the cell center and lifted by 4 scaled pixels.
		paint.setColor(mSett.text_color.getColor());
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextScaleX(1.0f);

		paint.setTypeface(Game.mDefaultCrossFontTypeFace);
		float t_size= size*0.6f;
		paint.setTextSize(t_size);
		
		for(int y=0;y<Rows;y++)
			for(int x=0;x<Colls;x++)
				if(CharMatrix[x][y]!=0)
					canvas.drawText(""+CharMatrix[x][y], ((size/2)+x*size+mx), ((size/2)+t_size/2+y*size+my-4*scale), paint);
    }
    
	/**
	 * Applies a hint to the selected word and updates the key codes of its letters.
	 * 
	 * @return true  if the hint was applied successfully to the selected word,
	 * false otherwise.
	 */
	@Override
	public boolean applyHint()
    {
        try{
            // After the base class fills the word, each answer letter goes through updateKeyCode,
            // so filled cells sharing its code and the key panel entries pick it up; an exception
            // is logged and reported as false.
            if(super.applyHint()){
                char[] characters = _selectedWord.Data.word_initial.toCharArray();
                if(_selectedWord.Horizontal){
                    for(int i=_selectedWord.X;i<_selectedWord.X+characters.length;i++){
                        updateKeyCode(characters[i-_selectedWord.X], i, _selectedWord.Y);
                    }
                }else {
                    for(int i=_selectedWord.Y;i<_selectedWord.Y+characters.length;i++){
                        updateKeyCode(characters[i-_selectedWord.Y], _selectedWord.X, i);
                    }
                }
                return true;
            }
        }catch(Exception e){
            Log.e(Game.TAG,e.getMessage(),e);
        }

		return  false;
    }

    @Override
    public void draw(GL10 gl)
    {
    	// A solved puzzle draws nothing in this view.
    	if(isDone())
    		return;

		G.bindTexture(Game.mGameTexture,gl, GL10.GL_LINEAR);

		// The first pass tints the cursor texture over cells: fixed cells always, and cells with
		// tile value 2 only while focused; all other cells are skipped.
		for(int y=0;y<Rows;y++){
			float ny = y*64.0f*_scale + _dy;
			for(int x=0;x<Colls;x++){
				float nx = x*64.0f*_scale + _dx;

				if(TileMatrixFixed[x][y]>0){
					gl.glColor4f(mSett.fixed_color.fr, mSett.fixed_color.fg, mSett.fixed_color.fb, mSett.fixed_color.fa);
				}else if(TileMatrix[x][y]==2){
					if(focused){
						gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
					}else{
						continue;
					}
				}else{
					continue;
				}
				G.draw(gl, _cursor, nx, ny, 64.0f*_scale, 64.0f*_scale);
			}
		}

		// The cursor cell is drawn once more, with each select color channel, alpha included,
		// divided by 1.5.
		if(focused){
			gl.glColor4f(mSett.select_color.fr/1.5f, mSett.select_color.fg/1.5f, mSett.select_color.fb/1.5f, mSett.select_color.fa/1.5f);
			float nx = (CursorX*64)*_scale + _dx;
			float ny = (CursorY*64)*_scale + _dy ;
			G.draw(gl, _cursor, nx, ny, 64.0f*_scale, 64.0f*_scale);
		}

		// The small glyph font is used when the view is zoomed out below 1.0.
		AngleFont fn = _scale<1.0f? Game.crossFontSmall : Game.crossFont;
		G.bindTexture(fn.mTexture,gl, GL10.GL_LINEAR);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Glyphs are blended as premultiplied alpha, and the usual blend function is restored
		// before the base class draws.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg, mSett.text_color.fb, mSett.text_color.fa);

		float size = 64.0f*_scale;
		for(int y=0;y<Rows;y++){
			float ny = y*size + _dy + 9*_scale;
			for(int x=0;x<Colls;x++){
				if(CharMatrix[x][y]!=0){

					// Glyph width is scaled by 64 / font height so that a glyph of full font
					// height fills 80% of a 64-unit cell; the glyph is then centered horizontally,
					// and each row starts 9 scaled units down.
					float w = fn.charWidth(CharMatrix[x][y])*64.0f/fn.mHeight*_scale*0.8f;
					float nx = x*size + _dx + size/2 - w/2;
					fn.charTextureInt(CharMatrix[x][y], mTextureIV);
					G.draw(gl,mTextureIV,nx,ny, w, size*0.8f);
				}
			}
		}
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
    }

	/**
	 * @return true if there is a selected word and hints are allowed, false otherwise.
	 */
	@Override
	public boolean hasHelp()
    {
		return _selectedWord!=null && !mSett.no_hints;
	}

    @Override
    public String helpPreviewText()
    {
	    // Lists the selected word cell by cell, separated by commas: the letter from getWord where
	    // there is one, or the cell's code where getWord has a space. For codes 5, 2, 9 and
	    // getWord "C A" the result is "C,2,A".
	    if(_selectedWord==null)
	    	return null;
	    // Codes are collected for the length of Data.word along the word's direction, while the
	    // output follows the characters of getWord.
	    char[] characters = _selectedWord.getWord().toCharArray();
	    int size=_selectedWord.Data.word.length();
	    
	    int[] cod = new int[size];
	    
	    if(_selectedWord.Horizontal){
	    	for(int i=_selectedWord.X;i<_selectedWord.X+size;i++){	    		
	    		cod[i-_selectedWord.X] = _keyMatrix[i][_selectedWord.Y];    		
	       	}
	    }else {
	    	for(int i=_selectedWord.Y;i<_selectedWord.Y+size;i++){
	    		cod[i-_selectedWord.Y] = _keyMatrix[_selectedWord.X][i];
	    	}
	    }
	    
	    String res = "";
	    for(int i=0;i<characters.length;i++)
	    {
	    	res = res + (' '==characters[i]? cod[i]+"" : characters[i]+"") + (i<characters.length-1? ",":"");
	    }
	    
	    return res;
    }

	/**
	 * Sets the selected key code.
	 *
	 * @param code The code number.
	 */
	public void keyPanelSelectItemByCode(int code)
    {
		_selectedCode=code;
	}

    @Override
    public boolean keyPress(KeyEvent event, ArrayList<String> var_words, int soft_move, int special_key)
    {
    	String select_k=null;

		// When the keyboard offers candidate words, the one equal to the selected answer ignoring
		// case is preferred, then the first of the same length, then the first overall. A pick
		// that fails the word_regexp pattern consumes the key with no change.
		if(var_words!=null) {

            if (_selectedWord != null) {
                for (String word : var_words) {
                    if (word.equalsIgnoreCase(_selectedWord.Data.word)) {
                        select_k = word;
                        break;
                    }
                }
                if (select_k == null) {
                    for (String word : var_words) {
                        if (word.length() == _selectedWord.Data.word.length()) {
                            select_k = word;
                            break;
                        }
                    }
                }
            }

			if(select_k==null)
				select_k=var_words.get(0);

			if(select_k!=null && !select_k.matches(
					Game.r.getString(R.string.word_regexp)))
				return true;
		}

    	// Defaults for a call without a KeyEvent: it is treated as key-up carrying the picked
    	// candidate as its text.
    	int action           = KeyEvent.ACTION_UP;
    	String characters    = select_k;
    	int keyCode          = 0;
    	int unicodeChar      = 0;

        if(event!=null) {
            action = event.getAction();
            characters = event.getCharacters();
            keyCode = event.getKeyCode();
            event.getScanCode();
            unicodeChar = event.getUnicodeChar();
            event.getFlags();
        }

        //Special keys of the on-screen keyboard
        if(special_key!=-1){
        	// special_key values: -1 means none; 0, 3 and 4 are consumed with no effect; 1 acts as
        	// delete; 2 acts as space; any other value is used as the character code itself, so 65
        	// types "A".
        	switch (special_key) {
			case 0:
				 return true;
			case 1:
				keyCode =  KeyEvent.KEYCODE_DEL;
				break;
			case 2:
				unicodeChar = ' ';
				keyCode =  KeyEvent.KEYCODE_SPACE;
				break;
			case 3:
			case 4:
				return true;
			default:
				char[] chars = new char[1];
				chars[0] = (char)special_key;				
				characters = new String(chars);
				break;
			}
        }

        // Only key-up is handled; key-down returns false to report it as unhandled.
        if(action == KeyEvent.ACTION_DOWN)
        	return false;

        // is_return is true when there is no character string, as for keys that carry no text.
        boolean is_return=characters==null;
        boolean is_del = KeyEvent.KEYCODE_DEL==keyCode;
        boolean is_space = KeyEvent.KEYCODE_SPACE==keyCode;

        char[] del_c=null;
        
        // Space becomes a one-element array holding '\0' unless it is replaced below. The typing
        // loop writes that into the cell, clearing it, and the cursor stays because the search for
        // an empty cell starts at that same cell.
        if(is_space)
        	 del_c = new char[1];

        // With no text and the Russian language, keyCodeCorrect derives characters from the key
        // code, and its result replaces del_c.
        if(is_return && Game.isRu())
        {
        	del_c = keyCodeCorrect(keyCode, del_c);
        }
        
        if(_selectedWord == null)
            	return true;

        // prev records whether a letter is being overwritten or removed, which decides whether
        // finished words need recounting.
        char prev =  CharMatrix[CursorX][CursorY];
        	
        int dx=CursorX-_selectedWord.X;
        int dy=CursorY-_selectedWord.Y;

        //Delete the letter under the cursor
        if(is_del)
        {
        	// Delete empties only this cell. updateKeyCode then links the code to '\0'; since it
        	// copies only non-zero letters, other cells with the same code keep theirs.
        	CharMatrix[CursorX][CursorY] = 0;
        	updateKeyCode((char)0, CursorX, CursorY);
        	
        	if(prev!=0)
        	{
        		//Remove last finished word if necessary
        		recalcFinishedWords();
        	}

        	// The cursor steps back one cell unless it is on the word's first cell, so dx = 2
        	// becomes dx = 1 and dx = 0 stays.
        	if(_selectedWord.Horizontal)
        		CursorX-=dx>0? 1:0;
        	else
        		CursorY-=dy>0? 1:0;
        	
        	ensureCursorVisible();
        	_selectedWord.checkFinished();
        	
            changed();        	
            
        	return true;
        }

    	// Without text or a prepared array, the key's unicode character is used; a key with
    	// neither returns false as unhandled.
    	if((characters==null || characters.length()==0) && del_c==null )
        {
    		//Fall back to the unicode character of the key
    		if(unicodeChar>0)
    		{
    			char[] ch = new char[1];
    			ch[0]=(char)unicodeChar;
    			del_c = ch;
    		}
    		else return false;    		
        }
    	char[] chars = del_c!=null? del_c : characters.toCharArray();        	
    	String st = new String(chars);
    	// Input is upper-cased before comparison and storage, so a typed "a" is stored as 'A'.
    	chars = st.toUpperCase().toCharArray();
    	  
    	//First we check if we already have the word and it is full
    	boolean isFinished = _selectedWord.checkFinished();
    	
    	//If the word matches, we 'fill' it in and mark it as completed
    	if(_selectedWord.match(chars)) {
            // When match accepts the input, it is written across all WordLength cells at once, and
            // chars is emptied so the per-letter loop below writes nothing.
            for (int i = 0; i < _selectedWord.WordLength; i++) {
                if(_selectedWord.Horizontal)
                	CharMatrix[_selectedWord.X + i][_selectedWord.Y] = chars[i];
                else
                	CharMatrix[_selectedWord.X][_selectedWord.Y + i] = chars[i];
            }

            _selectedWord.pointCursor(100);
            chars = new  char[0];                        
    	}
    	
        // Typing runs from the cursor to the word's end, one cell per typed letter, and extra
        // letters are dropped. For a 5-letter word at X = 3 with the cursor at 4, up to 4 letters
        // fit.
        if(_selectedWord.Horizontal && dx<_selectedWord.WordLength) {
            int length = _selectedWord.WordLength - (CursorX - _selectedWord.X);
            for (int i = 0; i < length; i++) {
            	if(i<chars.length){
            		
            		// In Russian, a typed Е is stored as Ё where the answer has Ё at the offset
            		// given by the starting dx plus the letter index.
            		if(Game.lang_ru && _selectedWord.Data.word_initial.charAt(i+dx)=='Ё' && chars[i]=='Е')
            			chars[i]='Ё';
            		
            		CharMatrix[CursorX][CursorY] = chars[i];
            		// updateKeyCode copies the letter to the other filled cells that share this
            		// cell's code.
            		updateKeyCode(chars[i], CursorX, CursorY);
            		setCheckFixed(CursorX,CursorY);
            		boolean found = false;
                	// The cursor jumps to the first empty cell between here and the word's end.
                	// Because the current cell was just filled, that is the next gap, and letters
                	// already present are skipped.
                	for(int j=CursorX;j < _selectedWord.X + _selectedWord.WordLength;j++){
                		if(CharMatrix[j][CursorY]==0){
                			CursorX=j;
                			found = true;
                			break;
                		}

                	}
                	//No empty cell left: step forward unless at the end of the word
                	if(!found)
                		CursorX+=CursorX==(_selectedWord.X + _selectedWord.WordLength)?0:1;
                	// With no gap left, the cursor moves one cell further but stops at X +
                	// WordLength; the grid clamps here and the word clamps after the loops pull it
                	// back onto the last letter.
                	CursorX=CursorX<0? 0 : CursorX;
                	CursorX=CursorX>=Colls? Colls-1 : CursorX;
                }else break;
            }
        } else if(!_selectedWord.Horizontal && dy<_selectedWord.WordLength) {
            // Same steps as the horizontal branch, moving along rows.
            int length = _selectedWord.WordLength - (CursorY - _selectedWord.Y);
            for (int i = 0; i < length; i++) {
            	if(i<chars.length){
            		
            		if(Game.lang_ru && _selectedWord.Data.word_initial.charAt(i+dy)=='Ё' && chars[i]=='Е')
            			chars[i]='Ё';
            		
            		CharMatrix[CursorX][CursorY] = chars[i];
            		updateKeyCode(chars[i], CursorX, CursorY);
            		setCheckFixed(CursorX,CursorY);
            		boolean found = false;
                	for(int j=CursorY;j < _selectedWord.Y + _selectedWord.WordLength;j++){
                		if(CharMatrix[CursorX][j]==0){
                			CursorY=j;
                			found = true;
                			break;
                		}
                	}
                	//No empty cell left: step forward unless at the end of the word
                	if(!found)
                		CursorY+=CursorY==(_selectedWord.Y + _selectedWord.WordLength) ? 0 : 1;
                	CursorY=CursorY<0? 0 : CursorY;
                	CursorY=CursorY>=Rows? Rows-1 : CursorY;
                }else break;
            }
        }
        
        // Final clamp into the word's range on both axes; for example, X = 3 and WordLength = 5
        // turn a CursorX of 8 into 7.
        CursorX = CursorX < _selectedWord.X ?                //Is our cursor lying outside the word?
                  _selectedWord.X : CursorX;               //If so -> move it inside.
        CursorX = CursorX >= _selectedWord.X + _selectedWord.WordLength ? //Is our cursor lying outside the word?
                  _selectedWord.X + _selectedWord.WordLength - 1 : CursorX; //If so -> move it inside.
        CursorY = CursorY < _selectedWord.Y ?                //Is our cursor lying outside the word?
                  _selectedWord.Y : CursorY;               //If so -> move it inside.
        CursorY = CursorY >= _selectedWord.Y + _selectedWord.WordLength ? //Is our cursor lying outside the word?
                  _selectedWord.Y + _selectedWord.WordLength - 1 : CursorY; //If so -> move it inside.

    	// Vibration and the correct-word sound follow the settings and play only when this key
    	// completed the word.
    	if(!isFinished && _selectedWord.checkFinished()){
    		if
    		 (Settings.SCAN_VIBRO_ON_CORRECT)
    		{
        		Game.mVibrator.vibrate(100);
    		}
    		
    		if(Settings.PLAY_SOUND_ON_CORRECT){
    			MagazineUI.playPool(MagazineUI.sound_correct);
    		}
    	}
    	      	    	        
        // Overwriting a letter may have broken a finished word, so finished words are recounted.
        if(prev!=0)
    	{
    		//remove last finished word.
    		recalcFinishedWords();
    	}    	
        
        // The view is scrolled to the cursor before the key panel highlight takes the code under
        // the final cursor cell.
        ensureCursorVisible();

      	//Highlight the key code under the cursor
      	if(CursorX>-1 && CursorY>-1)
      		keyPanelSelectItemByCode(_keyMatrix[CursorX][CursorY]);

      	changed();
      	return true;    	    
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(isDone())
			return false;

		int action = event.getAction();
		// Only a short tap reaches doClick: the scale must be unchanged since ACTION_DOWN, which
		// rules out a pinch zoom, and the finger must end within 20 pixels of where it went down.
		if(action == MotionEvent.ACTION_DOWN)
		{
			_mscale = _scale;
			mClickPosition.mX = event.getX();
			mClickPosition.mY = event.getY();
		}
		else if(action == MotionEvent.ACTION_UP && _mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20.0f)
		{
			// Converts screen to puzzle units by subtracting the view offset and dividing by
			// scale: with _dx = 100 and _scale = 2, a tap at x = 260 gives 80, which doClick maps
			// to cell 1.
			int cx = (int) ((event.getX() - _dx) / _scale);
			int cy = (int) ((event.getY() - _dy) / _scale);
			// Taps outside the puzzle's _w by _h area drop focus; the bounds are exclusive, so a
			// tap exactly at 0 also counts as outside.
			if(cx > 0 && cx < _w && cy > 0 && cy < _h)
			{
				_parent.focus(this);
				doClick(cx, cy);
				// The tooltip shows the word's description when a keyboard exists and a non-empty
				// description was parsed; otherwise it shows the generated code hint, which may be
				// null.
				if(Game.mKeyboard != null && _selectedWord != null && _selectedWord.Data.description.length() > 0)
					_parent.showKeyboardTooltip(_selectedWord.Data.description);
				else
					_parent.showKeyboardTooltip(generateTooltip(_selectedWord));
				_parent.showKeyboard(KeyboardView.KeyboardType.text, this);
			}
			else
			{
				focused = false;
			}
		}
		// Always returns false, even after handling a tap.
		return false;
	}
    
	/**
	 * Creates the arrow and key code matrices, loads the scan words, reads the key codes
	 * (and an optional description after '|') from the first line of each word,
	 * and fills {@link #_keyLinks} sorted by key code.
	 */
	protected void postInit()
    {		
        // Every tile starts at 6 before Load. Tiles still at 6 after a word's codes are read
        // become 1, and renderCells skips any tile left at 6.
        ArrowsMatrix     = new ArrayList[Colls][Rows];
        _keyMatrix       = new int[Colls][Rows];

        for (int x = 0; x < Colls; x++) {
            for (int y = 0; y < Rows; y++) {
                ArrowsMatrix[x][y] = new ArrayList<>();
                TileMatrix[x][y] = 6;
            }
        }

        //Grid data initialisation
        Load();
        
        //Creating ScanItem

        int index=0;
        // A null container aborts initialisation after logging, leaving _keyLinks empty and
        // finished words not recounted.
        for (ScanWordContainer word : Grid.mScanData) {
            if (word == null) {
                Log.e(Game.TAG,"Invalid container record. ");
                return;
            }
            _scanWords.add(new ScanItem(word, this, index++));
        }

        //Data initialisation
        readInitData();

        // The first of each word's Lines holds its codes, one per cell and comma-separated,
        // optionally followed by '|' and a description. "12, 4, 7|Capital" assigns 12, 4 and 7 to
        // three cells from (X, Y) along the word and sets the description to "Capital". A code
        // that is not an integer throws NumberFormatException.
        for(ScanItem item : _scanWords)
        {
        	String data_row = item.Lines!=null && item.Lines.length>0? item.Lines[0]:null;
        			
        	if(data_row==null || data_row.equals(""))
        		continue;

        	String description=null;
        	
        	//key data
    		if(data_row.contains("|"))
    		{
    			// The limit of -1 keeps an empty trailing part, so a row ending in '|' yields an
    			// empty description that is still passed to setWordData.
    			String[] str_array = data_row.split("\\|", -1);
    			data_row=str_array[0].trim();
    			description=str_array[1];
    		}
        	
        	String[] str_array = data_row.split(",");

    		int x=item.X;
    		int y=item.Y;
	        for (String code : str_array) {
	            int aArgument = Integer.parseInt(code.trim());
	            _keyMatrix[x][y] = aArgument;
	            if (item.Horizontal)
	                x++;
	            else
	                y++;
	        }
	        
	        // Words without a description get an empty one, which onTouchEvent treats as absent.
	        if(description!=null){
	        	item.setWordData(item.getWord(), description,true);
	        	item.Data.description = description;
	        }else item.Data.description = "";
	        
	        // This pass sits inside the word loop, so it runs once for each word with a data row;
	        // if no word has one, tiles left at 6 stay 6.
	        for(int i=0;i<Colls;i++){
	        	for(int j=0;j<Rows;j++){
			        if (TileMatrix[i][j] == 6)
			            TileMatrix[i][j] = 1;
		        }
	        }
        }

		recalcFinishedWords();
        
        //Populating _keyLinks

        for(int j=0;j<Rows;j++){
			for(int i=0;i<Colls;i++){
				if(_keyMatrix[i][j]!=0){
                    // Rows are scanned top to bottom. A code gets an entry the first time it is
                    // seen, and the entry is overwritten when a cell of that code holds a letter
                    // not yet linked to any code. So a code first met on an empty cell ('\0')
                    // takes the letter of a later filled cell.
                    if(((CharMatrix[i][j]!=0 && !_keyLinks.containsValue(CharMatrix[i][j]))) || !_keyLinks.containsKey(_keyMatrix[i][j]))
						   _keyLinks.put(_keyMatrix[i][j], CharMatrix[i][j]);
                }
			}
        }

        
        // Entries are sorted by code and copied into a fresh LinkedHashMap, so the key panel lists
        // codes in ascending order, such as 1, 2, 10, rather than in grid order.
        List<Entry<Integer, Character>> entries = new ArrayList<Entry<Integer, Character>>(_keyLinks.entrySet());

        Collections.sort(entries, new Comparator<Entry<Integer, Character>>() {
        	public int compareByKey(Entry<Integer, Character> lhs, Entry<Integer, Character> rhs) {
        	    return lhs.getKey().compareTo(rhs.getKey());
        	}

			@Override
			public int compare(
					Entry<Integer, Character> lhs,
					Entry<Integer, Character> rhs) {
				return compareByKey(lhs, rhs);
			}
        }); // Sort the ArrayList

        _keyLinks = new LinkedHashMap<Integer, Character>();
        for (Entry<Integer, Character> entry : entries) {
            _keyLinks.put(entry.getKey(), entry.getValue());
        }
	}
    
    protected void renderImages(Paint paint, Canvas canvas, float mx, float my, float size, float scale)
    {
    	// Each word with an image is drawn over its iC by iR cell block at (iX, iY); here y holds
    	// the left edge and x the top. Each bitmap is recycled right after drawing, and after a
    	// load failure the error is reported and the next word is tried.
    	float cell_size=size;
        for(ScanItem item : _scanWords)
        {        	
        	String image_path = item.ImagePath;
        	if(image_path==null)
        		continue;
        	
        	ScanWordContainer container = item.Data;
        	float y=container.iX*cell_size+mx;
        	float x=container.iY*cell_size+my;
        	float width=container.iC*cell_size;
        	float height=container.iR*cell_size;
        	
        	try
			{
				Bitmap image =  DBUtil.readMemoryFriendlyBitmap(image_path);
				canvas.drawBitmap(image, new Rect(0,0, image.getWidth() , image.getHeight() ), new RectF(y, x, y+width, x+height), paint);
				image.recycle();
			}
			catch (Exception e)
			{
				DBUtil.postError(e, "Can't load image");
			}        	
        }
    }
    
    protected void renderKeyPanel(Paint paint, Canvas canvas, float scale, float mx, float my, float size)
    {
		// Draws one key per _keyLinks entry, showing the code and its letter, starting at (key_x,
		// key_y) times scale minus the offset; a key_x or key_y of -1 turns the panel off.
		if(mSett.key_x==-1 || mSett.key_y==-1)
			return;

		List<Entry<Integer, Character>> entries = new ArrayList<Entry<Integer, Character>>(_keyLinks.entrySet());
		
		// 25 is a key-size
		float key_size=25;
		
		float newscale=mSett.key_scale;
		// Auto scale fits all keys along one side of the grid. With size / scale = 64, 10 rows in
		// landscape, a margin of 0 and 20 keys, the scale is 640 / ((0 + 25 + 35) * 20), about
		// 0.53.
		if(mSett.key_auto_scale)
		{			
			float key_panel_size=mSett.key_landscape? (mSett.key_margin_bottom+key_size+35) : (mSett.key_margin_right+key_size+35);
			float new_size=(size / scale);
			int panel_size=(int) (new_size * (mSett.key_landscape? Rows : Colls));
			
			newscale = (mSett.key_landscape? panel_size : panel_size)/(key_panel_size*entries.size());
		}
		
		float NewScale=scale*newscale;
		
		Paint.Style style = Paint.Style.FILL;
		paint.setStyle(style);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextScaleX(1.0f);
		paint.setFakeBoldText(false);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		paint.setColor(mSett.header_text_color.getColor());
		paint.setSubpixelText(true);					
		paint.setLinearText(true);
		paint.setFlags(paint.getFlags() | Paint.LINEAR_TEXT_FLAG);
		paint.setTextSize(13*NewScale);
						
		Paint border_paint = new Paint();
		border_paint.setStyle(Paint.Style.STROKE);
		border_paint.setColor(mSett.border_color.getColor());
		float key_border=(float)Math.ceil(mSett.border_stroke_size*NewScale);
		key_border=key_border<1.0f? 1.0f : key_border;
		border_paint.setStrokeWidth(key_border);
		
		Paint rect_paint2 = new Paint();
		rect_paint2.setColor(Color.WHITE);
		rect_paint2.setStyle(Paint.Style.FILL);
		
		Paint border_paint2 = new Paint();
		border_paint2.setStyle(Paint.Style.STROKE);
		border_paint2.setColor(mSett.border_color.getColor());
		key_border=key_border/2;
		key_border=key_border<1.0f? 1.0f : key_border;
		border_paint2.setStrokeWidth(key_border);
		
		float key_rect_size=60*NewScale;
		float key_rect_size2=100*NewScale;

		float key_rect_margin=mSett.key_margin_right*NewScale;
		float key_rect_margin_b=mSett.key_margin_bottom*NewScale;

		// key_rect_size2 is the key width, key_rect_size its height
		float key_top=35*NewScale;
		// Keys are 100 wide and 60 tall in landscape, with the divider 45 in from the left.
		// Otherwise the sizes swap to 60 wide and 100 tall, with the divider 35 down from the top.
		if(mSett.key_landscape)
		{
			key_top=45*NewScale;
		}
		else
		{
			float k_tmp = key_rect_size2;
			key_rect_size2=key_rect_size;
			key_rect_size=k_tmp;
		}
			    			
		float n_right=mSett.key_x*scale;
		float n_top=mSett.key_y*scale;
		
		n_right-=mx;
		n_top-=my;
		
		float line=0;
		float line_part=0;
		// Keys wrap after key_cols per line: when that count is reached, the counters move to the
		// next line and i is decremented, so the same entry is drawn at the start of that line.
		for(int i=0;i<entries.size();i++) {
			float nx =n_right + (key_rect_size2 + key_rect_margin)*line_part;
			if(line_part>=mSett.key_cols){
				line_part = 0;
				line ++;
				i    --;
			}else{
				float ny = n_top + line * key_rect_size + line * key_rect_margin_b;

				canvas.drawRect(new RectF(nx, ny, nx + key_rect_size2, ny + key_rect_size), rect_paint2);
				canvas.drawRect(new RectF(nx, ny, nx + key_rect_size2, ny + key_rect_size), border_paint);
				// Landscape puts the code left of a vertical divider and the letter to its right;
				// portrait puts the code above a horizontal divider and the letter below it.
				if(mSett.key_landscape){

					canvas.drawLine(nx + key_top, ny, nx+key_top, ny+ key_rect_size, border_paint2);
					// row number
					paint.setTextSize(25 * NewScale);

					String n = "" + entries.get(i).getKey();
					float w = paint.measureText(n);
					float xx=nx + key_top/2 - w/2;
					float yy=ny + key_rect_size / 2 + paint.getTextSize()/2;
					canvas.drawText(n, xx , yy - 7 * NewScale,  paint);

					paint.setTextSize(40 * NewScale);

					String v = "" + entries.get(i).getValue();
					w = paint.measureText(v);
					canvas.drawText(v, nx + key_top+(key_rect_size2-key_top)/2-w/2, ny + key_rect_size / 2 + paint.getTextSize()/2 - 7 * NewScale, paint);
				}else{
					canvas.drawLine(nx, ny + key_top, nx+ key_rect_size2, ny+key_top, border_paint2);

					paint.setTextSize(25 * NewScale);

					String n = "" + entries.get(i).getKey();
					float w = paint.measureText(n);
					float xx=nx + key_rect_size2 / 2 - w/2;
					float yy=ny + key_top;
					canvas.drawText(n, xx , yy - 7 * NewScale,  paint);

					paint.setTextSize(40 * NewScale);

					String v = "" + entries.get(i).getValue();
					w = paint.measureText(v);
					canvas.drawText(v, nx + key_rect_size2 / 2 - w / 2, ny + key_rect_size  * 0.8f, paint);
				}
				line_part++;
			}
		}
    }

    protected void renderKeyText(Paint paint, Canvas canvas, float mx, float my, float size, float scale)
    {
    	paint.setColor(mSett.header_text_color.getColor());
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Codes are drawn in each coded cell's top-left corner at 16 scaled pixels, skipping cells
		// that show a keyword character.
		float t_size= 16*scale;
		paint.setTextSize(t_size);
		    	
		for(int y=0;y<Rows;y++){
			float ny = y*size + t_size + my + scale;
			for(int x=0;x<Colls;x++){
				
				if(_keyMatrix[x][y]>0){
					
					if(Grid.mKeywordChars != null && Grid.mKeywordChars[x] != null && Grid.mKeywordChars[x][y] != null)
						continue;

					// The first digit is always drawn; a second digit is drawn only when the code
					// has exactly two, placed after the first digit's measured width plus one
					// scaled pixel.
					String st = ""+_keyMatrix[x][y];
					
					int val1=st.charAt(0);
					int val2= st.length()==2 ? (int)st.charAt(1) : 0 ; 

					float nx = (int)(x*size+9*scale + mx);
					canvas.drawText(""+(char)val1, nx, ny, paint);
					if(val2>0)
						canvas.drawText(""+(char)val2, nx + paint.measureText(""+(char)val1) + scale, ny, paint);
				}
			}
		}
    
		// Base text rendering is drawn on top of the codes.
		super.renderText(paint, canvas, mx, my, size, scale);
    }

    /**
	 * For keyword puzzles, renders the puzzle along with the key panel.
	 * 
	 */
	@Override
	public void renderTex(Paint paint, Canvas canvas, float x, float y, float w, float h, float size, float dx, float dy)
	{
		// The scale fits the puzzle's _w by _h into w by h: 640 by 480 in 320 by 320 gives
		// min(0.5, 0.67) = 0.5 and cells of 32 pixels, while x and y become the grid offset.
		float std_w = w / _w;
		float std_h = h / _h;
		float scale = Math.min(std_w, std_h);
		float mx = 64*scale;
		    	
		// A solved puzzle is drawn faded at alpha 75, and its letters are then drawn at full
		// alpha.
		paint.setAlpha(isDone()? 75 : 255);
		
		renderCells(paint, canvas, x, y, mx, scale);
		renderImages(paint, canvas, x, y, mx, scale);
		renderKeyText(paint, canvas, x, y, mx, scale);
		renderArrows(paint, canvas, x, y, mx, scale);
		// The key panel receives this method's size as its scale and dx, dy as its offset, with
		// the cell size passed last.
		renderKeyPanel(paint, canvas, size, dx, dy, mx);
		renderBorders(mx, x, y, scale, canvas);
		
		paint.setAlpha(255);
		
		if(isDone())
			renderLetters(paint, canvas, x, y, mx, scale);
	}

    protected void updateKeyCode(char character, int x, int y)
	{
	    // Links the cell's code to the given letter, then copies that letter into each other cell
	    // with the same code that already holds one; empty cells stay empty, and a '\0' copies
	    // nothing. The texture reloads only when the linked letter actually changed, so retyping
	    // the same letter skips the reload.
	    int code = _keyMatrix[x][y];
	    boolean changed = false;
	    if( !Character.valueOf(character).equals(_keyLinks.get(code)))    		
	    {
	    	changed =  true;
	    }
	    
	    _keyLinks.put(code, character);

        for (int i = 0; i < Rows; i++) {
            for (int j = 0; j < Colls; j++) {
                if (_keyMatrix[j][i] == code)
                	if(CharMatrix[j][i] !=0 && character !=0)
                		CharMatrix[j][i] = character;
            }
        }
        
        if(changed)
        	_parent.reloadTexture();
	}
}
