/*
 * Runs a scanword puzzle, where clue headers sit inside the grid. The constructor loads the grid,
 * wraps each container in a ScanItem, and pairs up words that share a header. A tap goes through
 * onTouchEvent to doClick, which picks the selected word and moves the cursor. keyPress then
 * writes letters into CharMatrix, moves the cursor along the word, and detects solved words with
 * testStream or checkFinished. While the puzzle is unsolved, draw(GL10) paints the cell tints,
 * cursor and letters; renderTex paints the static canvas layers and adds the letters only once
 * isDone() holds.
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
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Scanword extends CrosswordBase{

	@Override
	public boolean hasHelp() {
		// Help is offered only when a word is selected and the settings do not disable hints.
		if (_selectedWord == null || mSett.no_hints)
			return false;
		return true;
	}
	public Scanword(AngleSurfaceView parent, Context context, PageScreen pageScreen, PageObjectElement data) {
		super(parent, context, pageScreen, data, false);
		// Every cell starts with an empty arrow list and tile 6 before Load() runs; doClick
		// refuses tile 6 cells and renderCells skips them entirely.
		ArrowsMatrix = new ArrayList[Colls][Rows];
        for(int i=0;i<Colls;i++) {
        	for(int j = 0;j<Rows;j++) {
        		ArrowsMatrix[i][j] = new ArrayList<Arrow>();
        		TileMatrix[i][j] = 6;
        	}
        }

        Load();
        
        int index = 0;
        // index is each ScanItem's position in Grid.mScanData.
        for(ScanWordContainer v : Grid.mScanData) {
			// A null record ends the constructor here, so later containers are never wrapped and
			// the linker pass and recalcFinishedWords do not run.
			if(v == null) {
				Log.e(Game.TAG, "Invalid container record. ");
				return;
			}
            _scanWords.add(new ScanItem(v, this, index));
            index++;
        }

		// Words sharing one header get opposite linker positions (1 and 3)
		HashMap<String, ScanItem> checkMap = new HashMap<String, ScanItem>();
		// Only words with Char > 0 take part, keyed by header cell "HX,HY". The first word is
		// stored, and a later word is compared with that stored one; the map is never updated, so
		// a third word is matched against the first. Example: s.Y = 5 and check.Y = 3 gives s
		// position 1 and check position 3.
		for(ScanItem s : _scanWords) {
			if(s.Char>0) {
				ScanItem check = checkMap.get(s.HX+","+s.HY);
				if(check != null) {
					if(s.Y > check.Y) {
						s.CharPos = 1;
						check.CharPos = 3;
					} else if(s.Y < check.Y) {
						s.CharPos = 3;
						check.CharPos = 1;
					} else {
						// Same row: if s starts at or right of the header column and check starts
						// at or left of it, s takes 3 and check takes 1; otherwise the roles swap.
						if(s.X == s.HX || s.X > s.HX) {
							if(check.X == check.HX || check.X < check.HX) {
								s.CharPos = 3;
								check.CharPos = 1;
							} else {
								s.CharPos = 1;
								check.CharPos = 3;
							}
						} else {
							s.CharPos = 1;
							check.CharPos = 3;
						}
					}
				} else {
					checkMap.put(s.HX+","+s.HY, s);
				}
			}
		}

        // Runs only after every ScanItem exists, since it works over the whole word list.
        recalcFinishedWords();
	}

    /**
     * x and y are unscaled grid pixels, 64 per cell. Example: x = 130 and y = 70 give cell (2, 1),
     * which is then clamped into the grid.
     */
    private void doClick(int x, int y) {
		if(TileMatrix == null || ArrowsMatrix == null) {
			return;
		}
    	
		// The previous cursor is saved before the tile check, so it is overwritten even when the
		// click is refused below.
		int lastX = _prevCursorX = CursorX;
		int lastY = _prevCursorY = CursorY;
		
		CursorX = (int) ((float)x/64.0f);
		CursorY = (int) ((float)y/64.0f);
		CursorX = CursorX<0?0:CursorX;
		CursorY = CursorY<0?0:CursorY;
		CursorX = CursorX>=Colls?Colls-1:CursorX;
		CursorY = CursorY>=Rows?Rows-1:CursorY;
		// A click on a tile 6 cell restores the cursor and keeps the current selection.
		if(TileMatrix[CursorX][CursorY] == 6) {
			CursorX = lastX;
			CursorY = lastY;
			return;
		}
		boolean hasHor = false;
		boolean hasVer = false;
		// Arrow ids 1, 2, 4, 6, 8, 10 and 14 count as horizontal; any other id counts as vertical.
		for(Arrow orr : ArrowsMatrix[CursorX][CursorY]) {
			switch(orr.id) {
			case 1:
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 14:
				hasHor = true;
				break;
			default:
				hasVer = true;
				break;
			}
		}
		if(ArrowsMatrix[CursorX][CursorY].size() == 0) {
			// With no arrows the ternary reduces to !isPreviousVertical, so the direction of the
			// last selected word is preferred.
			hasHor = isPreviousVertical? false: !isPreviousVertical;
			hasVer = isPreviousVertical;
		}
		// mFindRet[0] and mFindRet[1] are read as the candidates h and v for this cell.
		findWords(CursorX, CursorY);
		ScanItem h = mFindRet[0];
		ScanItem v = mFindRet[1];

		_selectedWordOpposite = null;
		
		// Returns before the current word is deselected, so with no_arrows a header tap leaves the
		// selection unchanged.
		if(mSett.no_arrows && isHeader())
			return;
		
		if(_selectedWord != null)
		_selectedWord.setSelected(false);
		
		ScanItem prevWord = _selectedWord;
		ScanItem onHeader = null;
		// If the cursor lies inside the found word's image rectangle (iX, iY, iC columns, iR
		// rows), v is dropped and onHeader stays null. Selection can then come only from prevWord
		// or the image fallback below.
		ScanItem found = h != null ? h : v;
		// Inside the image area of the found word no direction is taken
		if(found != null) {
			ScanWordContainer container = found.Data;
			if(container.iC > 0 && CursorX >= container.iX && CursorX < container.iX+container.iC) {
				if(CursorY >= container.iY && CursorY < container.iY+container.iR)
					v = null;
				else
					onHeader = h;
			} else
				onHeader = h;
		} else
			onHeader = h;
		
		
		if(prevWord != null && _prevCursorY == CursorY && _prevCursorX == CursorX) {
			// Tapping the same cell again switches the direction
			if(prevWord.Horizontal && v != null)
				_selectedWord = v;
			else if(!prevWord.Horizontal && onHeader != null)
				_selectedWord = onHeader;
			else
				_selectedWord = prevWord;
			// On a repeat tap, a horizontal previous word switches to v, a vertical one switches
			// to onHeader, and otherwise it stays.
			_selectedWord.setSelected(true);
		} else if(prevWord != null && (prevWord == onHeader || prevWord == v)) {
			// A tap on another cell of the current word keeps both that word and its direction.
			prevWord.setSelected(true);
		} else {
			if(onHeader != null && v != null) {
				// Arrows in the cell decide the direction; a tie, or no arrows, falls back to h,
				// or to v if h is null.
				if(hasHor && !hasVer) {
					_selectedWord = onHeader;
				} else if(!hasHor && hasVer) {
					_selectedWord = v;
				} else
					_selectedWord = mFindRet[0] == null? mFindRet[1]: mFindRet[0];
			} else
				_selectedWord = onHeader!=null?onHeader:v;
			if(_selectedWord == null) {
				// Fallback for taps inside a picture: the word whose image rectangle covers the
				// cursor is selected, and the cursor jumps to its first cell.
				for(ScanItem i : _scanWords) {
					ScanWordContainer container = i.Data;
					// The loop does not break, so the last matching word wins.
					if(container.iC > 0 && CursorX >= container.iX && CursorX < container.iX+container.iC) {
						if(CursorY >= container.iY && CursorY < container.iY+container.iR) {
							_selectedWord = i;
							CursorX = _selectedWord.X;
							CursorY = _selectedWord.Y;
						}
					}
				}

			}
			// The previous word was already deselected above, so this leaves nothing selected.
			if(_selectedWord == null)
				return;
			_selectedWord.setSelected(true);
		}
		
		if(_selectedWord != null) {
			// The other candidate is remembered so keyPress can test typed input against both
			// directions.
			if(onHeader != null && v != null)
				_selectedWordOpposite = _selectedWord == onHeader? v: onHeader;
			// Typed history only carries over while the same word stays selected.
			if(prevWord != _selectedWord)
				mCharStream = "";
			// A tap inside the word's header block (HX, HY, HW × HH) moves the cursor to the
			// word's first cell.
			if(CursorX >= _selectedWord.HX && CursorX < _selectedWord.HX + _selectedWord.HW) {
				if(CursorY >= _selectedWord.HY && CursorY < _selectedWord.HY + _selectedWord.HH) {
					CursorX = _selectedWord.X;
					CursorY = _selectedWord.Y;
				}
			}

			// Stored for the next click on a cell without arrows.
			isPreviousVertical = !_selectedWord.Horizontal;
	        ensureCursorVisible();
		}
	}
    
    @Override
    public void renderTex(Paint p, Canvas canvas, float DrawX, float DrawY, float Width, float Height, float coef, float ofX, float ofY) {
        // The smaller ratio makes the _w × _h grid fit both dimensions. Example: Width 640, Height
        // 960 and a 640 × 640 grid give mCoef = 1 and cell = 64.
        final float mCoef = Math.min(Height/_h, Width/_w);
        float cell = mCoef*64.0f;
        float letterHeight = cell;
        // Layers are painted in this order, so later ones cover earlier ones. Letters are painted
        // here only when done, because draw(GL10) paints them while play continues.
        renderImages(p, canvas, DrawX, DrawY, cell, mCoef);
		renderCells(p, canvas, DrawX, DrawY, cell, mCoef);
		renderText(p, canvas, DrawX, DrawY, cell, mCoef);
		renderArrows(p, canvas, DrawX, DrawY, cell, mCoef);
		if(isDone())
			renderLetters(p, canvas, DrawX, DrawY, letterHeight, mCoef);
	};
	
	private void renderCells(Paint p, Canvas canvas, float DrawX, float DrawY, float cell, float mCoef) {

        Paint p2 = new Paint();
        p2.setColor(mSett.cell_border_color.getColor());
        // Floored and held at 1 or more. Example: grid_stroke_size 2 × mCoef 0.6 = 1.2, which
        // floors to 1.
        float strokeSize = (float) Math.floor(mSett.grid_stroke_size*mCoef);
        if(strokeSize < 1)
            strokeSize = 1;
        p2.setStrokeWidth(strokeSize);
        p2.setStyle(Paint.Style.STROKE);

        Paint p3 = new Paint();
        p3.setColor(mSett.spec_digit_color.getColor());
        // The keyword frame is inset by half its ceiled stroke so it stays inside the cell.
        float keywordStrokeSize = (float) Math.ceil(mSett.keyword_stroke_size * mCoef);
		float strokeOffset = keywordStrokeSize /2;
        p3.setStrokeWidth(keywordStrokeSize < 1 ? 1 : keywordStrokeSize);
        p3.setStyle(Paint.Style.STROKE);

        Paint dp = new Paint();
        dp.setColor(mSett.spec_digit_color.getColor());
        dp.setStyle(Paint.Style.FILL);
        dp.setLinearText(true);
        dp.setAntiAlias(true);
        dp.setTextAlign(Paint.Align.RIGHT);
        dp.setTypeface(Typeface.DEFAULT_BOLD);
        // Right-aligned bold text sized from a 64-unit cell puts the keyword character in the
        // lower-right corner.
        dp.setTextSize(18*mCoef);


        Paint bp = new Paint();
        bp.setColor(mSett.cell_color.getColor());
        bp.setStyle(Paint.Style.FILL);

        Paint hp = new Paint();
        hp.setColor(Color.argb(mSett.header_color.a,mSett.header_color.r, mSett.header_color.g, mSett.header_color.b));

        for(int cj=0;cj<Rows;cj++) {
			float yOffset = cell * cj + DrawY;
			for (int ci = 0; ci < Colls; ci++) {
				float xOffset = cell * ci + DrawX;
				boolean isTransparent = false;
				// Header tiles; 10 and 30 are split in two by a line
				switch (TileMatrix[ci][cj]) {
					case 1:
					case 3:
						if((Grid.mSpecData[ci][cj] & 4) != 0) {
							hp.setColor(mSett.spec_header_color.getColor());
						} else {
							hp.setColor(mSett.header_color.getColor());
						}
						isTransparent = Color.alpha(hp.getColor()) == 0;
						canvas.drawRect(new RectF(xOffset + strokeSize / 2, cj * cell + DrawY + strokeSize / 2, ci * cell + DrawX + cell - strokeSize / 2, cj * cell + DrawY + cell - strokeSize / 2), hp);
						break;
					case 10:
					case 30:
						if((Grid.mSpecData[ci][cj] & 4) != 0) {
							hp.setColor(mSett.spec_header_color.getColor());
						} else {
							hp.setColor(mSett.header_color.getColor());
						}
						isTransparent = Color.alpha(hp.getColor()) == 0;
						canvas.drawRect(new RectF(xOffset + strokeSize / 2, cj * cell + DrawY + strokeSize / 2, ci * cell + DrawX + cell - strokeSize / 2, cj * cell + DrawY + cell - strokeSize / 2), hp);
						// Tiles 10 and 30 get a horizontal line at mid-height, splitting the
						// header into two clue halves.
						canvas.drawLine(xOffset + strokeSize/2, cell * cj + DrawY + strokeSize/2 + cell/2, xOffset + cell - strokeSize / 2, cell * cj + DrawY + strokeSize/2 + cell/2, p2);
						break;
					case 5:
					case 6:
						// Tiles 5 and 6 get no fill and no border.
						continue;
				}

				// Background priority for non-header cells is keyword cell first, then mSpecData
				// bit 2, then the normal cell color.
				if (TileMatrix[ci][cj] != 1 && TileMatrix[ci][cj] != 3 && TileMatrix[ci][cj] != 10 && TileMatrix[ci][cj] != 30) {
                    if(Grid.mKeywordChars != null && Grid.mKeywordChars[ci]!= null && Grid.mKeywordChars[ci][cj] != null) {
                        bp.setColor(mSett.spec_digit_background_color.getColor());
                    } else if((Grid.mSpecData[ci][cj] & 2) != 0) {
                        bp.setColor(mSett.spec_cell_color.getColor());
                    } else
                        bp.setColor(mSett.cell_color.getColor());
                    canvas.drawRect(xOffset + strokeSize / 2, cell * cj + DrawY + strokeSize / 2, xOffset + cell - strokeSize / 2, cj * cell + DrawY + cell - strokeSize / 2, bp);
                }

                if(!isTransparent)
					canvas.drawRect(xOffset, cell * cj + DrawY, ci*cell+DrawX+cell, cj*cell+DrawY+cell, p2);
			}
		}
		
		// Headers spanning more than one cell (HX < 0 means no header) get one rectangle over
		// their whole block. This covers the per-cell borders drawn in the loop above.
		for(ScanItem s : _scanWords) {
			if(s == null || s.Lines == null)
				continue;
			if(s.HX < 0 || (s.HW <= 1 && s.HH <= 1))
				continue;

			if((Grid.mSpecData[s.HX][s.HY] & 4) != 0) {
				hp.setColor(mSett.spec_header_color.getColor());
			} else {
				hp.setColor(mSett.header_color.getColor());
			}
			canvas.drawRect(new RectF(s.HX*cell + DrawX+strokeSize/2, (s.HY)*cell+DrawY+strokeSize/2, (s.HX+s.HW)*cell + DrawX-strokeSize/2, (s.HY+s.HH)*cell + DrawY - strokeSize/2), hp);
		}

		// Borders and dividers go after all fills so they sit on top.
		renderBorders(cell, DrawX, DrawY, mCoef, canvas);
		renderDividers(cell, DrawX, DrawY, mCoef, canvas, p2);

		// Keyword frames and digits are drawn last so no fill hides them.
		for(int cj=0;cj<Rows;cj++) {
			float yOffset = cell * cj + DrawY;
			for (int ci = 0; ci < Colls; ci++) {
				float xOffset = cell * ci + DrawX;
                if(Grid.mKeywordChars != null && Grid.mKeywordChars[ci][cj] != null) {
					canvas.drawRect(xOffset + strokeOffset, yOffset + strokeOffset, xOffset + cell - strokeOffset, yOffset + cell - strokeOffset, p3);
					String text = Grid.mKeywordChars[ci][cj];
					float padding = 5*mCoef;
                    canvas.drawText(text, xOffset + cell - strokeOffset - padding, yOffset + cell - strokeOffset - padding, dp);
                }

			}
        }
	}
	
	private void renderLetters(Paint p, Canvas canvas, float DrawX, float DrawY, float cell, float mCoef) {
        p.setColor(mSett.text_color.getColor());
        p.setLinearText(true);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextScaleX(1.0f);
        p.setTypeface(Game.mDefaultCrossFontTypeFace);
        // The baseline sits near the cell's vertical center. Example: cell 64 gives letterHeight
        // 38.4 and a baseline at top + 32 + 19.2 − 4 = 47.2.
        float letterHeight = cell * 0.6f;
        p.setTextSize(letterHeight);
		for(int cj=0;cj<Rows;cj++) {
			for (int ci = 0; ci < Colls; ci++) {
				if (CharMatrix[ci][cj] != 0) {
					canvas.drawText(""+CharMatrix[ci][cj], ci*cell+DrawX+cell/2, cj*cell+DrawY+letterHeight/2+cell/2-4*mCoef, p);
				}
			}
		}
	}

	/**
	 * Each picture is read from storage on every render and recycled right after drawing. A load
	 * failure is reported through DBUtil.postError, and rendering continues with the next word.
	 */
	private void renderImages(Paint p, Canvas canvas, float DrawX, float DrawY, float cell, float mCoef) {
		if(disposed)
			return;
		for(ScanItem s : _scanWords) {
			if (s.ImagePath == null) {
				continue;
			}
			ScanWordContainer data = s.Data;
			float w = data.iC*cell;
			float h = data.iR*cell;
			float y = data.iY*cell + DrawY;
			float x = data.iX*cell + DrawX;

            // Pictures are dimmed once the puzzle is solved; alpha is reset to 255 after each word
            // so later layers are unaffected.
            p.setAlpha(isDone() ? 75 : 255);

			try {
                Bitmap map = DBUtil.readMemoryFriendlyBitmap(s.ImagePath);
				if(map != null && !map.isRecycled()) {
					canvas.drawBitmap(map, new Rect(0, 0, map.getWidth(), map.getHeight()), new RectF(x, y, w+x, h+y), p);
					map.recycle();
				}
			} catch(Exception e) {
				DBUtil.postError(e, "Can't load image: "+s.ImagePath);
			}
            if(s.Char > 0 && s.HX >= 0) {
                float mx = x + cell/2;
				float my = y + cell/2;
                // The linker is drawn at the center of the picture's first cell.
                renderLinker(s, p, canvas, mx, my, mCoef, 1);
            }
            p.setAlpha(255);
		}
	}
	
    /**
     * Compares the last N typed characters, where N is the answer length, with the answer,
     * ignoring case. Example: answer "CAT" and stream "XXCAT" give the tail "CAT", a match. The
     * word is filled, feedback plays, and true tells keyPress to stop.
     */
    private boolean testStream(ScanItem selectedWord) {
    	if(mCharStream.length() < selectedWord.Data.word.length())
    		return false;
        String word = mCharStream.substring(mCharStream.length() - selectedWord.Data.word.length(), mCharStream.length());
        if(word.equalsIgnoreCase(selectedWord.Data.word)) {
            selectedWord.setChars(word.toCharArray());
            selectedWord.checkFinished();
            if(Settings.SCAN_VIBRO_ON_CORRECT) {
            	Game.mVibrator.vibrate(100);
            }
            if(Settings.PLAY_SOUND_ON_CORRECT) {
            MagazineUI.playPool(MagazineUI.sound_correct);
            }
            recalcFinishedWords();
            goToNextEmptyWord();
            _parent.redraw();
            return true;
        }
        return false;
    }

    @Override
    public void step(float timePassed) {
        super.step(timePassed);
    }

    @Override
    public void draw(GL10 gl) {
        // Once solved, the canvas layers from renderTex show the letters, so the GL pass does
        // nothing.
        if(isDone())
            return;

        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		for(int cj=0;cj<Rows;cj++) {
			for (int ci = 0; ci < Colls; ci++) {
				float x = ci * 64.0f * _scale + _dx;
				float y = cj * 64.0f * _scale + _dy;
				// Cells with TileMatrixFixed > 0 get fixed_color. Tile 2 cells get select_color
				// only while focused, and all other cells are skipped.
				if (TileMatrixFixed[ci][cj] > 0) {
					gl.glColor4f(mSett.fixed_color.fr, mSett.fixed_color.fg, mSett.fixed_color.fb, mSett.fixed_color.fa);
				} else if (TileMatrix[ci][cj] == 2) {
					if (focused)
						gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
					else
						continue;
				} else {
					continue;
				}

				G.draw(gl, _cursor, x, y, 64.0f * _scale, 64.0f * _scale);
			}
		}

        if(focused) {
            // The cursor cell is tinted with select_color divided by 1.5 on every channel, alpha
            // included.
            gl.glColor4f(mSett.select_color.fr/1.5f, mSett.select_color.fg/1.5f, mSett.select_color.fb/1.5f, mSett.select_color.fa/1.5f);
            float x = CursorX*64.0f*_scale + _dx;
			float y = CursorY*64.0f*_scale + _dy;
            G.draw(gl, _cursor, x, y, 64.0f * _scale, 64.0f * _scale);
        }

        // The small font is used when a cell is under 120 screen pixels.
        AngleFont font = 64.0f * _scale < 120? Game.crossFontSmall: Game.crossFont;
        G.bindTexture(font.mTexture, gl, 4354);
        gl.glColor4f(1, 1, 1, 1);
        // Glyphs are blended as premultiplied alpha; the usual blend function is restored before
        // super.draw.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg, mSett.text_color.fb, mSett.text_color.fa);
		float gif_cell_size = 64.0f*_scale;
        for(int cj=0;cj<Rows;cj++) {
		float yOffset = _dy+cj*gif_cell_size+9*_scale;
			for (int ci = 0; ci < Colls; ci++) {
				char text = CharMatrix[ci][cj];
				if (text != 0) {
					// The glyph width is scaled from the font height to a 64-unit cell, then to
					// 80%. The glyph is centered horizontally and placed 9 units below the cell
					// top.
					float width = font.charWidth(text) * 64.0f / ((float) font.mHeight) * _scale * 0.8f;
					float xOffset = _dx+ci*gif_cell_size+gif_cell_size/2-width/2;
                    font.charTextureInt(text, mTextureIV);
                    float height = gif_cell_size*0.8f;
                    G.draw(gl, mTextureIV, xOffset, yOffset, width, height);
				}
			}
		}
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
    }

	@Override
	public String helpPreviewText() {
		if(_selectedWord == null)
			return null;
		// With no_arrows, the preview shows the word's current letters with blanks as "*";
		// otherwise it shows the trimmed clue, or null.
		if(mSett.no_arrows) {
			String text = "";
			char[] chars = _selectedWord.getWord().toCharArray();
			for(int c=0;c<chars.length;c++)
				text+=(' '==chars[c]?"*":chars[c]);
			return text;
		} else
			return _selectedWord.Data.description == null? null: _selectedWord.Data.description.trim();
	}

	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> variants, int iid, int customCharInt) {
		if(isHeader())
			return false;
		// Keycode = 67 is backspace

		char[] inputChars = null;
		String mCharString = null;
		// Variant choice: an exact case-insensitive answer match first, then the first variant of
		// the answer's length, then the first variant. Input not matching word_regexp is consumed
		// without effect.
		if(variants != null){
			if(_selectedWord != null) {
				for (String v : variants) {
					if (v.equalsIgnoreCase(_selectedWord.Data.word)) {
						mCharString = v;
						break;
					}
				}

				if (mCharString == null) {
					for (String v : variants) {
						if (v.length() == _selectedWord.Data.word.length()) {
							mCharString = v;
							break;
						}
					}
				}

			}
            if (mCharString == null)
                mCharString = variants.get(0);
			if(mCharString != null && !mCharString.matches(Game.r.getString(R.string.word_regexp))) {
				return true;
			}
		}

		int action;
		int keycode;
		int unicodeKey;

		if(event != null) {
			action = event.getAction();
			// A real key event replaces any variant string with the event's own characters.
			mCharString = event.getCharacters();
			keycode = event.getKeyCode();
			event.getScanCode();
			unicodeKey = event.getUnicodeChar();
			event.getFlags();
		} else {
			action = KeyEvent.ACTION_UP;
			keycode = 0;
			unicodeKey = 0;
		}

		// Custom keyboard codes: 0, 3 and 4 are ignored, 1 deletes, 2 acts as space
		if(customCharInt != -1) {
			switch (customCharInt) {
				case 0: return true;
				case 1:
					keycode = KeyEvent.KEYCODE_DEL;
					break;
				case 2:
					unicodeKey = 32;
					keycode = KeyEvent.KEYCODE_SPACE;
					break;
				case 3:
				case 4:
					return true;
				default:
					mCharString = new String(new char[]{(char) customCharInt});
					break;
			}
		}

		// Only key-up, or a synthesized call, enters text, so each key acts once.
		if(action == KeyEvent.ACTION_DOWN)
				return false;
		
		// Records whether a character string was supplied, for the Russian key correction below.
		boolean cWasNull = mCharString == null;

		ScanItem w = _selectedWord;
		if(w == null)
			return false;
	
		int offSetX = CursorX - w.X;
		int offSetY = CursorY - w.Y;

		if(keycode == KeyEvent.KEYCODE_DEL) {
			// On a fixed cell, delete clears nothing. It only moves the cursor back along the word
			// to the nearest non-fixed cell and returns false.
			if(isCheckFixed(CursorX, CursorY)) {
				int x = CursorX;
				int y = CursorY;
				if(_selectedWord.Horizontal) {
					while(x>=_selectedWord.X) {
						if(!isCheckFixed(x, CursorY)) {
							CursorX = x;
							break;
						}
						x--;
					}
				} else {
					while(y>=_selectedWord.Y) {
						if(!isCheckFixed(CursorX, y)) {
							CursorY = y;
							break;
						}
						y--;
					}
				}
				return false;
			}
			CharMatrix[CursorX][CursorY] = 0;
			if(_selectedWord.Horizontal) {
				// The cursor steps back one cell unless it is already on the word's first cell.
				CursorX -= offSetX>0? 1: 0;
			} else {
				CursorY -= offSetY>0? 1: 0;
			}
			ensureCursorVisible();
			_selectedWord.checkFinished();
			changed();
			return true;
		}
		
		// Space enters an empty char
		if(keycode == KeyEvent.KEYCODE_SPACE) {
			// A space becomes char 0, which clears the cell and leaves the search below stopping
			// on the same cell.
			inputChars = new char[1];
		}

		if(cWasNull && Game.isRu()) {
			inputChars = keyCodeCorrect(keycode, inputChars);
		}
		
	
		// Falls back to the key's unicode character; a value of zero or less means nothing to
		// enter.
		if((mCharString == null || mCharString.length() == 0) && inputChars == null) {
			if(unicodeKey<=0)
				return false;
			inputChars = new char[]{(char) unicodeKey};
		}
		
		char[] arrchars = inputChars == null ? mCharString.toCharArray() : inputChars;
		
		char[] chars = new String(arrchars).toUpperCase().toCharArray();	
		
		// Only single characters extend mCharStream; multi-character input such as a variant is
		// handled by match below.
		if(chars.length == 1) {
			mCharStream+= chars[0];
		}
		
        if(_selectedWord != null) {
            if(testStream(_selectedWord))
                return true;
            if(_selectedWordOpposite != null) {
                if(testStream(_selectedWordOpposite))
                    return true;
            }
        }

		boolean finished = _selectedWord.checkFinished();
        // A whole-word match fills the word from its start, and chars is emptied so the loops
        // below write nothing.
        if(_selectedWord.match(chars)) {
        	for(int i=0;i<_selectedWord.WordLength;i++) {
        		if(_selectedWord.Horizontal)
        		CharMatrix[_selectedWord.X + i][_selectedWord.Y] = chars[i];
        		else
        		CharMatrix[_selectedWord.X][_selectedWord.Y + i] = chars[i];
        	}
            _selectedWord.pointCursor(100);
            chars = new char[0];
        }

		// Each character goes into a non-fixed cell, and the cursor moves to the first empty cell
		// from there on. Example: a word at X=2 of length 4 with the cursor at 3; typing 'A' fills
		// cell 3, and the cursor moves to 4 if it is empty.
		if(_selectedWord.Horizontal && offSetX<_selectedWord.WordLength) {
			int wordremain = _selectedWord.WordLength - (CursorX-_selectedWord.X);
			for(int i=0;i<wordremain && i<chars.length;i++) {
				if(!isCheckFixed(CursorX, CursorY)) {
					CharMatrix[CursorX][CursorY] = chars[i];
					setCheckFixed(CursorX, CursorY);
					int x = CursorX;
					while(x<_selectedWord.X+_selectedWord.WordLength) {
						if(CharMatrix[x][CursorY] == 0) {
							CursorX = x;
							break;
						}
						x++;
					}
					// No empty cell left: skip fixed cells after the cursor
					if(x >= _selectedWord.X+_selectedWord.WordLength && isCheckFixed(CursorX+1, CursorY)) {
						x = CursorX+1;
						while(x<_selectedWord.X+_selectedWord.WordLength) {
							if(CharMatrix[x][CursorY] == 0 || !isCheckFixed(x, CursorY)){
								CursorX = x;
								break;
							}
							x++;
						}
					}
					CursorX = CursorX<0? 0: CursorX;
					CursorX = CursorX>=Colls? Colls-1: CursorX;
					continue;
				}
				// A fixed cell already holding the typed character is stepped over.
				if(CharMatrix[CursorX][CursorY] == chars[i]) {
					CursorX += CursorX == _selectedWord.X+_selectedWord.WordLength?0:1;
				}
			}
		}
		if(!_selectedWord.Horizontal && offSetY<_selectedWord.WordLength) {
			int wordremain = _selectedWord.WordLength - (CursorY-_selectedWord.Y);
			for(int i=0;i<wordremain && i<chars.length;i++) {
				if(!isCheckFixed(CursorX, CursorY)) {
					CharMatrix[CursorX][CursorY] = chars[i];
					setCheckFixed(CursorX, CursorY);
					int y = CursorY;
					while(y<_selectedWord.Y+_selectedWord.WordLength) {
						if(CharMatrix[CursorX][y] == 0) {
							CursorY = y;
							break;
						}
						y++;
					}
					// No empty cell left: skip fixed cells after the cursor
					if(y >= _selectedWord.Y+_selectedWord.WordLength && isCheckFixed(CursorX, CursorY+1)) {
						y = CursorY+1;
						while(y<_selectedWord.Y+_selectedWord.WordLength) {
							if(CharMatrix[CursorX][y] == 0 || !isCheckFixed(CursorX, y)){
								CursorY = y;
								break;
							}
							y++;
						}
					}
					CursorY = CursorY<0? 0: CursorY;
					CursorY = CursorY>=Rows? Rows-1: CursorY;
					continue;
				}
				if(CharMatrix[CursorX][CursorY] == chars[i]) {
					CursorY += CursorY == _selectedWord.Y+_selectedWord.WordLength?0:1;
				}
			}
		}

		// Keeps the cursor inside the word's span on both axes.
		CursorX = CursorX<_selectedWord.X? _selectedWord.X: CursorX>=_selectedWord.X+_selectedWord.WordLength? _selectedWord.X+_selectedWord.WordLength-1: CursorX;
        CursorY = CursorY<_selectedWord.Y? _selectedWord.Y: CursorY>=_selectedWord.Y+_selectedWord.WordLength? _selectedWord.Y+_selectedWord.WordLength-1: CursorY;
		
		// A word that became finished with this key triggers feedback, recalculates finished words
		// and jumps to the next empty word.
		if(!finished && _selectedWord.checkFinished()) {
            if(Settings.SCAN_VIBRO_ON_CORRECT) {
				Game.mVibrator.vibrate(100);
            }
            if(Settings.PLAY_SOUND_ON_CORRECT) {
				MagazineUI.playPool(MagazineUI.sound_correct);
            }
            recalcFinishedWords();
            goToNextEmptyWord();
        }
        	ensureCursorVisible();
        
		changed();
		return true;
	}

    /**
     * The touch-down position and scale are kept so that ACTION_UP counts as a tap only if the
     * scale is unchanged and the finger moved less than 20 pixels.
     */
    private AngleVector mClickPosition = new AngleVector();
	private float _mscale;
	int _prevCursorY = 0;
	int _prevCursorX = 0;
    String mCharStream;
	private boolean isPreviousVertical;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if(isDone())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    // Converts to unscaled grid pixels. Example: _dx = 10, _scale = 0.5 and x = 74
                    // give 128, which doClick turns into column 2.
                    int scaledX = (int) ((event.getX()-_dx)/_scale);
                    int scaledY = (int) ((event.getY()-_dy)/_scale);
                    if(scaledX > 0 && scaledX < _w && scaledY > 0 && scaledY < _h) {
                        _parent.focus(this);
                        doClick(scaledX, scaledY);
                        String text = "";
                        if (mSett.no_arrows) {
                            // With no_arrows, a header tap shows the clue of h, or of v if h is
                            // null; "- " is removed from the tooltip text.
                            if (isHeader()) {
                                ScanItem h = mFindRet[0];
                                ScanItem v = mFindRet[1];
                                if (h != null)
                                    text = h.getDescription();
                                else if (v != null)
                                    text = v.getDescription();
                                _parent.showKeyboardTooltip(text.replace("- ", ""));
                            } else {
                                _parent.showKeyboardTooltip(null);
                            }
                        } else {
                            if(_selectedWord!= null) {
                                text = _selectedWord.getDescription();
                                _parent.showKeyboardTooltip(text.replace("- ", ""));
                            }
                        }
                        _parent.showKeyboard(KeyboardView.KeyboardType.text, this);
                    } else {
                        // A tap outside the grid drops focus.
                        focused = false;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                break;
        }

        // Redraws on every event and never consumes it.
        _parent.redraw();
		return false;
	}
	
}
