/*
 * Runs an interactive crossword grid on top of CrosswordBase. It builds one ScanItem per scan
 * record, answers taps by choosing a cell and a word, and turns key presses, suggestion picks and
 * deletes into letters in CharMatrix. Two render paths share the same grid state: draw paints the
 * live OpenGL view and draws nothing once the puzzle is done, while renderTex paints a Canvas
 * picture with cells, hole shading, clue labels, the clue list and, when done, the letters. Taps
 * reach doClick through onTouchEvent, which converts screen points into 64-unit grid space, and
 * keyPress then works on the word doClick selected and on CursorX/CursorY. questItems caches the
 * parsed clue list under mSync and is cleared by keyPress and applyHint so completed-clue colours
 * refresh.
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
import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

public class Crossword extends CrosswordBase {

    /**
     * Lock for publishing and clearing questItems; renderQuest checks the field outside the lock
     * and only takes mSync to store a freshly built list.
     */
    private final Object mSync = new Object();
    /**
     * Parsed clue list in the order horizontal header, horizontal clues, vertical header, vertical
     * clues. Null means stale, and renderQuest rebuilds it on its next call.
     */
    private ArrayList<TextItem> questItems;
    /**
     * Touch-down location, compared on touch-up against a 20-pixel tap radius.
     */
    protected AngleVector mClickPosition = new AngleVector();
    /**
     * Value of _scale at touch-down; a different _scale at touch-up means a zoom happened, and the
     * tap is dropped.
     */
    protected float _mscale;
    /**
     * Cursor position before the latest doClick; if it equals the new cursor, the tap hit the same
     * cell again, which switches word direction.
     */
    int _prevCursorY = 0;
    int _prevCursorX = 0;
    /**
     * Characters typed since the selected word last changed. keyPress compares its tail with the
     * answer, so a whole word typed in sequence is accepted at once.
     */
    private String mCharStream;
    /**
     * Region map indexed [column][row]: 1 marks cells whose TileMatrix value is 0 and acts as a
     * wall for seedFill, 2 marks an enclosed hole region and 3 a region that reaches the grid
     * edge. renderCells reads value 2 when fill_holes_type is 2.
     */
    public int[][] HoleMatrix;


    public Crossword(AngleSurfaceView parentView, Context context, PageScreen parent, PageObjectElement ob) {
        super(parentView, context, parent, ob,true);

        // Every cell starts as 1 when fill_holes_type is -1, otherwise 6. setClueNumbers runs
        // afterwards, so cells it leaves alone keep this value, and renderCells shades tile 6 as
        // holes.
        for(int i = 0; i < Colls; i++)
            for(int j = 0; j < Rows; j++)
                TileMatrix[i][j] = mSett.fill_holes_type == -1?1:6;

        setClueNumbers();

        ScanWordContainer[] scanData = Grid.mScanData;

        // i walks the records while j numbers the ScanItems. A null record logs an error and
        // leaves the constructor at once, so the hole map and recalcFinishedWords are skipped.
        for(int i = 0, j = 0; i < scanData.length; i++){
            ScanWordContainer container = scanData[i];
            if(container == null) {
                Log.e(Game.TAG, "Invalid container record. ");
                return;
            }
            // hx and hy are reset to -1 on each record before the ScanItem is built from it.
            container.hx = -1;
            container.hy = -1;
            _scanWords.add(new ScanItem(container, this, j++));
        }

        try
        {
            // Seed the map: cells with TileMatrix 0 become 1, which seedFill never crosses, and
            // all other cells start at 0, meaning unvisited.
            HoleMatrix = new int[Colls][Rows];
            for(int i = 0; i < Colls; i++)
                for(int j = 0; j < Rows; j++)
                    HoleMatrix[i][j] = (TileMatrix[i][j]==0?1:0);

            // Each still-unvisited cell starts a new region, which is first flooded with 2. A
            // positive return means the fill stepped off the grid, so the same region is flooded
            // again with 3. Filled cells are nonzero, so later iterations skip them and each
            // region is filled once. Example: a hole region touching row 0 returns at least 1 and
            // ends as 3, while a region ringed by 0-tiles returns 0 and stays 2.
            for(int j = 0; j < Rows; j++)
            {
                for(int i = 0; i < Colls; i++)
                {
                    if(HoleMatrix[i][j]==0)
                    {
                        int res = seedFill(i, j, 2, 0);
                        if(res > 0)
                            seedFill(i, j, 3, 0);
                    }
                }
            }

        }
        catch (Exception ex)
        {
            // An exception during the fill is logged and construction continues with HoleMatrix as
            // far as it got.
            Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
        }

        recalcFinishedWords();
    }

    /**
     * Picks the cursor cell and the selected word for a tap given in unscaled grid units, where
     * each cell is 64 units wide. x gives the column and y the row, held in cy and cx
     * respectively; for example x=130, y=70 selects column 2, row 1.
     */
    private void doClick(int x,int y)
    {
        int cy=(int)(x/64f),cx=(int)(y/64f);

        // Clamp both indices into the grid so a tap on the far edge can't index outside
        // TileMatrix.
        if(cy<0) cy=0; if(cx<0) cx=0;

        if(cy>=Colls) cy=Colls-1;
        if(cx>=Rows) cx=Rows-1;

        // A tap on a cell whose tile is not 0 or 2 is redirected only while the cursor sits at
        // (0,0): then the first 0 or 2 cell in row-major order is used. Otherwise the second
        // switch ignores the tap.
        if (TileMatrix != null)
        {
            switch (TileMatrix[cy][cx])
            {
                case 0:
                case 2:
                    break;
                default:
                    if (CursorX == 0 && CursorY == 0)
                    {
                        boolean found = false;
                        for (int j = 0; j < Rows; j++)
                        {
                            for (int i = 0; i < Colls; i++)
                            {
                                switch (TileMatrix[i][j])
                                {
                                    case 0:
                                    case 2:
                                        cy = i;
                                        cx = j;
                                        found = true;
                                        break;
                                }
                                if (found) break;
                            }
                            if (found) break;
                        }
                    }
            }
        }

        if (TileMatrix != null)
        {
            // Only cells with tile 0 or 2 take the cursor; the previous position is saved first so
            // a repeat tap can be detected.
            switch (TileMatrix[cy][cx])
            {
                case 0:
                case 2:
                    _prevCursorX = CursorX;
                    _prevCursorY = CursorY;
                    CursorX = cy;
                    CursorY = cx;

                    // findWords fills mFindRet with up to two words through this cell, and either
                    // entry may be null.
                    findWords(cy, cx);
                    ScanItem[] sw = new ScanItem[]{mFindRet[0], mFindRet[1]};
                    ScanItem lw = null;
                    ScanItem oldWord = _selectedWord;

                    // The old word is deselected in every case, and the branches below select
                    // whichever word wins.
                    if (_selectedWord != null) {
                        _selectedWord.setSelected(false);
                    }

                    // Second tap on the same cell: a horizontal selection switches to mFindRet[1]
                    // if there is one and otherwise stays. Any other selection switches to
                    // mFindRet[0] if present and otherwise stays.
                    if (_selectedWord != null && _prevCursorY == CursorY && _prevCursorX == CursorX)
                    {
                        if (_selectedWord.Horizontal && sw[1] != null)
                            lw = sw[1];
                        else if (_selectedWord.Horizontal || sw[0] == null)
                            lw = _selectedWord;
                        else
                            lw = sw[0];

                        _selectedWord = lw;
                        _selectedWord.setSelected(true);
                    }
                    else if (_selectedWord != null && (_selectedWord == sw[0] || _selectedWord == sw[1]))
                    {
                        // The current word still runs through the tapped cell, so it stays
                        // selected and only the cursor moves.
                        _selectedWord.setSelected(true);
                    }
                    else
                    {
                        // The new cell lies outside the current word: take mFindRet[0], falling
                        // back to mFindRet[1].
                        if (sw[0] != null)
                            lw = sw[0];

                        if (lw==null && sw[1] != null)
                            lw = sw[1];

                        _selectedWord = lw;

                        // last chance
                        if (lw == null)
                        {
                            // No word was found at the cell. Pick any word whose iX/iY/iC/iR box
                            // contains the cursor. The loop doesn't
                            // break, so the last match wins, and the cursor moves to that word's
                            // start.
                            for (ScanItem scanWord : _scanWords)
                            {
                                ScanItem si = scanWord;
                                if (si.Data.iC > 0 && CursorX >= si.Data.iX && CursorX < si.Data.iX + si.Data.iC)
                                    if (CursorY >= si.Data.iY && CursorY < si.Data.iY + si.Data.iR)
                                    {
                                        _selectedWord = lw = si;
                                        CursorX = lw.X;
                                        CursorY = lw.Y;
                                    }
                            }
                        }

                        // If even the box search finds nothing, the method returns with no word
                        // selected, but the cursor has already moved to the tapped cell.
                        if (_selectedWord != null)
                        {
                            _selectedWord.setSelected(true);
                        }
                        else
                            return; //no words here
                    }

                    if (_selectedWord != null)
                    {
                        // A different word resets the typed-character buffer so a tail typed for
                        // one word can't match another.
                        if (oldWord != _selectedWord)
                            mCharStream = "";

                        // The cell at the word's HX, HY is not used as an entry position; landing
                        // there moves the cursor to the word's first cell X, Y.
                        if(CursorX == _selectedWord.HX && CursorY==_selectedWord.HY){
                            CursorX = _selectedWord.X ;
                            CursorY = _selectedWord.Y ;
                        }
                    }


                    break;
            }
        }

    }

    /**
     * Draws the static grid on a Canvas: hole shading, cell fills and borders, an optional image
     * in cells with tile 1, and then the base class borders and dividers on top.
     */
    private void renderCells(Paint mPaint, Canvas canvas, float x, float y, float cellSize, float scale){
        Bitmap cellBackground;

        Paint brdr = new Paint();
        brdr.setColor(Color.argb(mSett.cell_border_color.a, mSett.cell_border_color.r, mSett.cell_border_color.g, mSett.cell_border_color.b));
        // The stroke is floored and kept at least 1 pixel. For example, grid_stroke_size 1.5 at
        // scale 0.5 gives 0.75, which floors to 0 and is raised to 1.
        float stroke = (float) Math.floor(mSett.grid_stroke_size*scale);
        if(stroke < 1) stroke = 1;
        brdr.setStrokeWidth(stroke);
        brdr.setStyle(Paint.Style.STROKE);
        brdr.setAntiAlias(false);
        brdr.setStrokeJoin(Paint.Join.MITER);

        Paint mBg = new Paint();
        mBg.setStyle(Paint.Style.FILL);
        mBg.setColor(Color.argb(mSett.hole_color.a, mSett.hole_color.r, mSett.hole_color.g, mSett.hole_color.b));

        Paint mCell = new Paint();
        mCell.setColor(Color.argb(mSett.cell_color.a, mSett.cell_color.r, mSett.cell_color.g, mSett.cell_color.b));
        mCell.setStyle(Paint.Style.FILL);

        // The image is read from the magazine's data folder on each call; with no header_image it
        // stays null and cells are drawn plain.
        if(mSett.header_image != null)
            cellBackground = DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath + _parent.Magazine.id + "/" + mSett.header_image, true);
        else
            cellBackground = null;

        for(int j=0;j<Rows;j++)
        {
            float yp=j*cellSize+y;
            for(int i = 0; i < Colls; i++)
            {
                float xp = i*cellSize+x;

                // Hole shading pass, switched off by fill_holes_type 100. It runs before the main
                // grid so cell fills and borders overlap it.
                if(mSett.fill_holes_type != 100){
                    if(TileMatrix[i][j] == 6)
                    {
                        // number of non-hole neighbours
                        int n = 0;
                        // Neighbours outside the grid are not counted, so an edge hole reaches at
                        // most 3 and a corner hole at most 2.
                        if(i != 0 && TileMatrix[i-1][j] != 6)
                            n++;
                        if(i != Colls-1 && TileMatrix[i+1][j] != 6)
                            n++;
                        if(j !=0 && TileMatrix[i][j-1] != 6)
                            n++;
                        if(j != Rows-1 && TileMatrix[i][j+1] != 6)
                            n++;
                        if(mSett.fill_holes_type == 2){ //outlining with bg
                            // Mode 2 shades only holes in regions that never reach the grid edge,
                            // as mapped by the constructor's flood fill.
                            if(HoleMatrix[i][j] == 2)
                                canvas.drawRect(new RectF(xp, yp, xp + cellSize, yp + cellSize), mBg);
                        }
                        else {
                            // In other modes fill_holes_type is the minimum count of non-hole
                            // neighbours: 1 shades any hole touching a non-hole cell, and 4 only
                            // holes boxed in on all four sides.
                            if (n >= mSett.fill_holes_type)
                                canvas.drawRect(new RectF(xp, yp, xp + cellSize, yp + cellSize), mBg);
                        }
                    }
                }
            }
        }

        //draw main grid
        for(int j=0;j<Rows;j++)
        {
            float yp=j*cellSize+y;
            for(int i = 0; i < Colls; i++)
            {
                float xp = i*cellSize+x;

                // Tiles 0, 1 and 2 get the cell colour and a border; other values, 6 included,
                // show only what the hole pass drew.
                switch (TileMatrix[i][j])
                {
                    case 0:
                    case 1:
                    case 2:
                    {
                        canvas.drawRect(new RectF(xp, yp, xp + cellSize, yp + cellSize), mCell);
                        canvas.drawRect(new RectF(xp, yp, xp + cellSize, yp + cellSize), brdr);
                        if (cellBackground != null && !cellBackground.isRecycled())
                        {
                            switch (TileMatrix[i][j])
                            {
                                case 1:
                                case 3:
                                case 10:
                                case 30:
                                    // The image is inset by half the stroke on each side so it
                                    // doesn't cover the border line.
                                    canvas.drawBitmap(cellBackground, new Rect(0, 0, cellBackground.getWidth(), cellBackground.getHeight()), new RectF(xp + stroke/2, yp + stroke/2, xp + cellSize - stroke/2, yp + cellSize - stroke/2), mPaint);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Borders and dividers come last so they sit above the fills and images.
        renderBorders(cellSize, x, y, scale, canvas);
        renderDividers(cellSize,x,y,scale,canvas,brdr);
    }

    /**
     * Paints CharMatrix letters centred in their cells; renderTex calls it only for finished
     * puzzles. The font is 60% of a cell, and the baseline sits at the cell middle plus half the
     * font size, raised by 4*scale. Example: cellSize 64 and scale 1 give size 38.4 and a baseline
     * 47.2 below the row's top.
     */
    private void renderLetters(Paint mPaint,Canvas canvas,float x,float y, float cellSize, float scale){
        mPaint.setColor(mSett.text_color.getColor());
        mPaint.setLinearText(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextScaleX(1.0f);
        mPaint.setTypeface(Game.mDefaultCrossFontTypeFace);
        float fontSize = cellSize * 0.6f;
        mPaint.setTextSize(fontSize);
        //draw main grid
        for(int r=0;r<Rows;r++)
        {
            for(int c = 0; c < Colls; c++)
            {
                char ch = CharMatrix[c][r];
                // A zero char marks an empty cell and is skipped.
                if(ch!=0)
                    canvas.drawText("" + ch, c*cellSize+cellSize/2 + x, r*cellSize+fontSize/2 + cellSize/2 + y - 4 * scale, mPaint);
            }
        }
    }

    /**
     * Lays out and draws the clue list inside the quest box, showing clues of fixed words in the
     * completion colour.
     */
    private void renderQuest(Paint mPaint,Canvas canvas, float scale, float x,float y){
        TextElement quet = mSett.quest;

        // Any unset (-1) box coordinate, or a column count below 1, disables the list.
        if(quet.x==-1 || quet.y==-1 || quet.width == -1 || quet.height == -1 ||  quet.cols_count<1) return;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextScaleX(1.0f);
        mPaint.setFakeBoldText(false);

        mPaint.setTypeface(Typeface.create(mSett.quest.font, Typeface.NORMAL));

        mPaint.setColor(mSett.quest.color.getColor());
        mPaint.setSubpixelText(true);
        mPaint.setLinearText(true);
        mPaint.setFlags(mPaint.getFlags() | Paint.LINEAR_TEXT_FLAG);
        mPaint.setTextSize(mSett.quest.size);

        // Box origin in scaled page coordinates, shifted by the caller's offsets.
        x = mSett.quest.x*scale-x;
        y = mSett.quest.y*scale-y;

        // The cached list is reused unless keyPress or applyHint has cleared it.
        ArrayList<TextItem> items = questItems;
        if(items == null){
            String horizontal ="";
            String vertikal = "";
            // Colours enter the markup as Integer.toHexString of the ARGB int; for example opaque
            // black 0xFF000000 becomes ff000000.
            String defaultColor = Integer.toHexString(quet.color.getColor());
            String correctColor = Integer.toHexString(mSett.quest_color_complete.getColor());
            String delmitterColor = Integer.toHexString(mSett.delimiter_color.getColor());

            final ArrayList<ScanItem> horizontals = new ArrayList<ScanItem>();
            final ArrayList<ScanItem> vertikals = new ArrayList<ScanItem>();

            // Only words with a description are listed, split by direction.
            for(ScanItem scanItem : _scanWords)
                if(scanItem!=null && scanItem.Data!=null && scanItem.Data.description!=null){
                    if(scanItem.Horizontal)
                        horizontals.add(scanItem);
                    else vertikals.add(scanItem);
                }

            // With numbers hidden the clues carry no numbering to order them, so they are sorted
            // by description text.
            if(mSett.hide_horizontal_numbers)
                Collections.sort(horizontals,new Comparator<ScanItem>()
                {
                    public int compare(ScanItem a, ScanItem b)
                    {
                        if(a!=null && b!=null)
                            return a.Data.description.compareTo(b.Data.description);
                        else return 0;
                    }
                });

            for(ScanItem scanItem : horizontals)
            {
                // Each clue becomes a \c colour run: the default colour, or the completion colour
                // once IsFixed, then Lines[0]. Clues are separated by a space, hidden numbers add
                // the delimiter in its own colour, and one_clue_per_row adds \n. These backslash
                // sequences are markup read by TextHelper.parse.
                horizontal += ( !horizontal.equals("") ? " ":"" ) + "\\c"+(!scanItem.IsFixed?defaultColor:correctColor) + scanItem.Lines[0] +"\\c"+ (mSett.hide_horizontal_numbers? "\\c" + delmitterColor + mSett.char_delim + "\\c": "") + (mSett.one_clue_per_row ? "\\n" : "" );
            }

            if(mSett.hide_vertical_numbers)
                Collections.sort(vertikals, new Comparator<ScanItem>()
                {
                    public int compare(ScanItem a, ScanItem b)
                    {
                        if(a!=null && b!=null)
                            return a.Data.description.compareTo(b.Data.description);
                        else return 0;
                    }
                });

            for(ScanItem scanItem : vertikals)
            {
                vertikal += ( !vertikal.equals("") ? " ":"" ) + "\\c"+(!scanItem.IsFixed?defaultColor:correctColor) + scanItem.Lines[0] +"\\c"+(mSett.hide_vertical_numbers? "\\c" + delmitterColor + mSett.char_delim + "\\c" : "") + (mSett.one_clue_per_row ? "\\n" : "" );
            }
            // The new list is published under mSync, and the local copy is what this call renders.
            synchronized (mSync) {
                questItems = new ArrayList<TextItem>();
                questItems.addAll(TextHelper.parse(mSett.quest_hor_header));
                questItems.addAll(TextHelper.parse(horizontal));
                questItems.addAll(TextHelper.parse(mSett.quest_ver_header));
                questItems.addAll(TextHelper.parse(vertikal));
                items = questItems;
            }
        }

        // The canvas is scaled about the box origin so TextHelper lays out in unscaled quest
        // units; save/restore keeps that scale off later drawing.
        canvas.save();
        canvas.scale(scale, scale, x, y);

        // Layout runs on every call; only the parsed items are cached.
        ArrayList<ImposeItem> imposeItems = TextHelper.impose(mSett.quest, items, mPaint);
        TextHelper.render(mSett.quest, imposeItems, mPaint, canvas, x, y);

        canvas.restore();

    }

    // Flood fill of HoleMatrix; returns count increased by the number of times the region reaches the grid border
    int seedFill(int x0,int y0,int newColor,int count)
    {
        // Each probe outside the grid adds one, which is how the constructor tells an edge region
        // from an enclosed one. Example: a lone hole at (0,0) probes left and up outside the grid
        // and returns 2.
        if( x0<0 || y0<0 || x0>=Colls || y0>=Rows )
            return count + 1;

        // Cells already in this colour, or walls marked 1, stop the spread. The cell is painted
        // before recursing, so the spread can't revisit it; the first recursive call hits this
        // same cell and returns at once.
        if( (HoleMatrix[x0][y0]!=newColor) && (HoleMatrix[x0][y0]!=1) )
        {
            HoleMatrix[x0][y0]=newColor;

            count=seedFill(x0, y0,newColor,count);
            count=seedFill(x0-1, y0,newColor,count);
            count=seedFill(x0+1, y0,newColor,count);
            count=seedFill(x0, y0-1,newColor,count);
            count=seedFill(x0, y0+1,newColor,count);
        }
        return count;
    }

    /**
     * Clears the clue cache before the base class applies the hint, so a word the hint completes
     * gets the completion colour on the next renderQuest.
     */
    @Override
    public boolean applyHint() {
        synchronized(mSync) {questItems = null;}
        return super.applyHint();
    }

    /**
     * Paints the live OpenGL grid: tinted cells, then the cursor, then glyphs, then the base class
     * layer. A finished puzzle draws nothing here.
     */
    @Override
    public void draw(GL10 gl) {

        if(isDone())
            return;

        // Unlike renderCells, the stroke here is not floored, only kept at least 1.
        float grid_stroke = mSett.grid_stroke_size*_scale;
        if(grid_stroke < 1) grid_stroke = 1;

        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

        for(int j=0;j<Rows;j++)
        {
            float y=j*64*_scale+_dy;
            for(int i = 0; i < Colls; i++)
            {
                float x=i*64*_scale+_dx;

                // Cells with a positive TileMatrixFixed value get the fixed colour, and tile 2
                // gets the selection colour only while focused. Both are inset by the stroke on
                // each side and rounded to whole pixels; for example _scale 0.5 and stroke 1 give
                // 32-2 = 30.
                if(TileMatrixFixed[i][j]>0)
                {
                    gl.glColor4f(mSett.fixed_color.fr, mSett.fixed_color.fg, mSett.fixed_color.fb, mSett.fixed_color.fa);
                    G.draw(gl, _cursor, x+grid_stroke, y+grid_stroke, (int)(64*_scale-grid_stroke*2+0.5f), (int)(64*_scale-grid_stroke*2+0.5f));
                }
                else if(TileMatrix[i][j] == 2)
                {
                    if (focused) {
                        gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
                        G.draw(gl, _cursor, x + grid_stroke, y + grid_stroke, (int) (64 * _scale - grid_stroke * 2 + 0.5f), (int) (64 * _scale - grid_stroke * 2 + 0.5f));
                    }
                }
            }
        }

        // The cursor cell uses half of the selection colour's red, green and blue at full alpha,
        // so it shows darker than the rest of the selected word.
        if(focused)
        {
            gl.glColor4f(mSett.select_color.fr/2, mSett.select_color.fg/2, mSett.select_color.fb/2, mSett.select_color.fa);
            G.draw(gl, _cursor, 64 * CursorX * _scale + _dx + grid_stroke, 64 * CursorY * _scale + _dy + grid_stroke, (float) Math.ceil(64 * _scale - grid_stroke * 2), (float) Math.ceil(64 * _scale - grid_stroke * 2));
        }

        float lcellsize = 64 * _scale;

        // Below 64 pixels per cell (_scale under 1) the small font atlas is used.
        AngleFont font = 64 * _scale < 64 ? Game.crossFontSmall : Game.crossFont;
        G.bindTexture(font.mTexture,gl,GL10.GL_LINEAR);
        gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg, mSett.text_color.fb, mSett.text_color.fa);

        // Glyphs are drawn with GL_ONE source blending; the usual alpha blend is restored after
        // the letters so super.draw is unaffected.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        for(int j=0;j<Rows;j++)
        {
            // Glyphs start 9*_scale below the cell top and are 80% of the cell high.
            float y=j*64*_scale+_dy + 9 * _scale;
            for(int i = 0; i < Colls; i++)
            {
                char ch=CharMatrix[i][j];
                if(ch==0) continue;

                // Glyph width keeps the atlas aspect ratio at 80% of the cell height, and x
                // centres the glyph. Example: charWidth 30, mHeight 60 and _scale 1 give
                // 30*64/60*0.8 = 25.6, drawn from 32-12.8 = 19.2 into the cell.
                float width=font.charWidth(ch) * 64f / font.mHeight * _scale * 0.8f;
                float x = i*64*_scale+_dx + 64 * _scale / 2 - width/2;

                font.charTextureInt(ch, mTextureIV);
                G.draw(gl, mTextureIV, x, y, width, lcellsize * 0.8f);
            }
        }

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        super.draw(gl);
    }

    /**
     * Help is available only while a word is selected.
     */
    @Override
    public boolean hasHelp() {
        return this._selectedWord != null;
    }

    /**
     * Returns the hint preview for the selected word. That is its current letters when numbers for
     * its direction are hidden, otherwise its description, and null when neither applies.
     */
    @Override
    public String helpPreviewText() {
        String ret = null;
        if(_selectedWord == null)
            return null;

        if(mSett.hide_vertical_numbers && !_selectedWord.Horizontal || mSett.hide_horizontal_numbers && _selectedWord.Horizontal){
            ret = "";
            // Each space in getWord becomes '*'.
            for(char c: _selectedWord.getWord().toCharArray())
                ret += ' ' == c ? "*" : c ;
        }
        else if(_selectedWord.Data.description!=null){
            // String.replace works on literals, so the two-character sequence backslash-b is
            // removed and backslash-s becomes a space.
            ret = _selectedWord.Data.description.trim().replace("\\b", "").replace("\\s"," ");
        }

        return  ret;
    }

    /**
     * Applies one input to the selected word. The input comes from a KeyEvent, from suggestWords
     * when event is null, or from the dKeyChar override. Returns true when the input was consumed.
     */
    @Override
    public boolean keyPress(android.view.KeyEvent event, ArrayList<String> suggestWords, int dKey, final int dKeyChar) {
        // Any input may change which clues are complete, so the clue cache is dropped up front.
        synchronized (mSync) {questItems = null;}

        String replaceTxt = null;
        // Picks a suggestion: one equal to the answer ignoring case, then one with the answer's
        // length, then the first. Without a selection the first is taken directly.
        if(suggestWords != null) {
            if(_selectedWord != null) {
                String sw = _selectedWord.Data.word;

                // prefer the exact word, then any word of the same length
                for(String w : suggestWords)
                    if(w.equalsIgnoreCase(sw)) {
                        replaceTxt = w;
                        break;
                    }
                if(replaceTxt == null)
                    for(String w : suggestWords)
                        if(w.length() == sw.length()) {
                            replaceTxt = w;
                            break;
                        }
            }
            if(replaceTxt == null) replaceTxt = suggestWords.get(0);

            // A suggestion not matching the word_regexp resource is swallowed: true is returned
            // and nothing changes.
            if(replaceTxt!=null && !replaceTxt.matches(Game.r.getString(R.string.word_regexp)))
                return true;
        }

        int dType;
        String dChar;
        int dKeyCode, dUnicode;

        if(event != null){
            dType = event.getAction();
            dChar = event.getCharacters();
            dKeyCode = event.getKeyCode();
            event.getScanCode();
            dUnicode = event.getUnicodeChar();
            event.getFlags();
        }
        else{
            // With no event, the input is treated as a key release whose text is the chosen
            // suggestion.
            dType = KeyEvent.ACTION_UP;
            dChar = replaceTxt;
            dKeyCode = 0;
            dUnicode = 0;
        }

        // dKeyChar -1 means no override. 0 swallows the input, 1 acts as delete, 2 as space, and
        // any other value is taken as the character itself.
        if (dKeyChar != -1) {
            if (dKeyChar == 0)
                return true;
            else if (dKeyChar == 1)
                dKeyCode = KeyEvent.KEYCODE_DEL;
            else if (dKeyChar == 2) {
                dKeyCode = KeyEvent.KEYCODE_SPACE;
                dUnicode = ' ';
            }
            else
                dChar = "" + (char) dKeyChar;
        }

        // Only non-down actions enter text, so a down/up pair doesn't type twice.
        if (dType == KeyEvent.ACTION_DOWN)
            return false;

        boolean useEvent = true;

        if (dChar == null)
            useEvent = false;

        int offX, offY;

        if (_selectedWord == null)
            return false;

        // Offsets of the cursor from the word's first cell; they stop delete at the start and
        // check that the cursor lies inside the word.
        offX = CursorX - _selectedWord.X;
        offY = CursorY - _selectedWord.Y;
        if (dKeyCode == KeyEvent.KEYCODE_DEL)
        {
            // On a cell where isCheckFixed is false, delete clears it and steps back one cell,
            // staying put at the word's first cell.
            if (!isCheckFixed(CursorX, CursorY))
            {
                if (_selectedWord.Horizontal)
                {
                    CharMatrix[CursorX][CursorY] = 0;

                    if (offX > 0) CursorX--;
                }
                else
                {
                    CharMatrix[CursorX][CursorY] = 0;
                    if (offY > 0) CursorY--;
                }

                ensureCursorVisible();

                _selectedWord.checkFinished();

                changed();
                return true;
            }
            else
            {
                // On a cell where isCheckFixed is true, nothing is cleared. The cursor moves back
                // to the nearest earlier cell of the word where isCheckFixed is false, and false
                // is returned; if there is none, the cursor doesn't move.
                if (_selectedWord.Horizontal)
                {
                    for (int i = CursorX; i>=_selectedWord.X; i--)
                    {
                        if (!isCheckFixed(i, CursorY))
                        {
                            CursorX = i;
                            break;
                        }
                    }
                }
                else
                {
                    for (int i = CursorY; i>=_selectedWord.Y; i--)
                    {
                        if (!isCheckFixed(CursorX, i))
                        {
                            CursorY = i;
                            break;
                        }
                    }
                }
                return false;
            }
        }

        char[] chars = null;
        // Space becomes one zero char, so the loops below write an empty cell.
        if (dKeyCode == KeyEvent.KEYCODE_SPACE) {
            chars = new char[1];
        }

        // keyCodeCorrect runs only for input without character text, and only while Game.isRu()
        // holds.
        if(!useEvent && Game.isRu()) {
            chars = keyCodeCorrect(dKeyCode, chars);
        }

        // The last resort is the event's Unicode character; without one the key is ignored.
        if ((dChar == null || dChar.length()==0) && chars == null) {
            if (dUnicode <= 0)
                return false;
            chars = new char[]{(char)dUnicode};
        }

        char[] d = chars==null?dChar.toCharArray():chars;
        // Input is upper-cased before it is buffered, compared or stored.
        d = new String(d).toUpperCase().toCharArray();

        // Only single characters feed the buffer; multi-character text such as a suggestion skips
        // it.
        if (d.length == 1)
            mCharStream += d[0];

        // Completion state before this input, so the feedback below fires only for a word that
        // becomes finished now.
        boolean fixed = _selectedWord.checkFinished();

        // Checks the last N buffered characters against the N-letter answer, ignoring case and
        // treating Й as И. Example: answer КОТ and buffer ХКОТ give the tail КОТ, so the whole
        // word is written and the method returns early.
        if (_selectedWord != null && mCharStream.length() >= _selectedWord.Data.word.length()) {
            String check = mCharStream.substring(mCharStream.length() - _selectedWord.Data.word.length(), mCharStream.length());
            if (check.replace('Й', 'И').equalsIgnoreCase(_selectedWord.Data.word.replace('Й', 'И'))) {
                _selectedWord.setChars(check.toCharArray());
                _selectedWord.checkFinished();
                if (Settings.SCAN_VIBRO_ON_CORRECT) Game.mVibrator.vibrate(100);
                if (Settings.PLAY_SOUND_ON_CORRECT)
                    MagazineUI.playPool(MagazineUI.sound_correct);
                recalcFinishedWords();
                this._parent.redraw();
                return true;
            }
        }

        // When match accepts the input, the first WordLength characters are written across the
        // word and the cursor is placed with pointCursor(100). d is then emptied so the per-cell
        // loops below write nothing.
        if(_selectedWord.match(d))
        {
            for(int i=0;i<_selectedWord.WordLength;i++)
            {
                if (_selectedWord.Horizontal)
                    CharMatrix[_selectedWord.X + i][_selectedWord.Y] = d[i];
                else
                    CharMatrix[_selectedWord.X][_selectedWord.Y+i] = d[i];
            }
            _selectedWord.pointCursor(100);
            d = new char[0];
        }

        // Per-cell typing along a horizontal word; noffset caps the loop at the cells left between
        // the cursor and the word end.
        if (_selectedWord.Horizontal && offX < _selectedWord.WordLength)
        {
            int noffset=_selectedWord.WordLength-(CursorX-_selectedWord.X);

            for(int i=0;i<noffset && i<d.length;i++)
            {
                // Writing calls setCheckFixed, which may finish words or the whole puzzle. The
                // cursor then jumps to the first empty cell from here to the word end. If none is
                // empty and the next cell has isCheckFixed true, it moves to the first later cell
                // that is empty or has isCheckFixed false; otherwise it stays on the cell just
                // written.
                if (!isCheckFixed(CursorX,CursorY))
                {
                    CharMatrix[CursorX][CursorY]=d[i];
                    setCheckFixed(CursorX,CursorY);

                    boolean emptyFound = false;
                    for(int j=CursorX;j<_selectedWord.X+_selectedWord.WordLength;j++)
                    {
                        if(CharMatrix[j][CursorY]==0)
                        {
                            CursorX=j;
                            emptyFound = true;
                            break;
                        }
                    }
                    if (!emptyFound && isCheckFixed(CursorX+1,CursorY))
                        for(int j = CursorX + 1; j < _selectedWord.X + _selectedWord.WordLength; j++)
                    {
                        if (CharMatrix[j][CursorY] == 0 || !isCheckFixed(j, CursorY))
                        {
                            CursorX=j;
                            break;
                        }
                    }
                    if (CursorX < 0) CursorX = 0;
                    if (CursorX >= Colls) CursorX = Colls - 1;
                }
                else
                {
                    // On a cell where isCheckFixed is true, typing the letter already there steps
                    // past it.
                    if (CharMatrix[CursorX][CursorY] == d[i])
                        CursorX += (CursorX==_selectedWord.WordLength + _selectedWord.X?0:1);
                }
            }
        }
        else if (!_selectedWord.Horizontal && offY < _selectedWord.WordLength)
        {
            // The same steps for a vertical word, moving down the rows.
            int noffset = _selectedWord.WordLength - (CursorY-_selectedWord.Y);
            for (int i = 0; i < noffset && i < d.length; i++)
            {
                if (!isCheckFixed(CursorX, CursorY))
                {
                    CharMatrix[CursorX][CursorY] = d[i];
                    setCheckFixed(CursorX, CursorY);
                    boolean emptyFound = false;
                    for(int j=CursorY;j<_selectedWord.Y+_selectedWord.WordLength;j++)
                    {
                        if(CharMatrix[CursorX][j]==0)
                        {
                            CursorY=j;
                            emptyFound = true;
                            break;
                        }
                    }
                    if (!emptyFound && isCheckFixed(CursorX, CursorY + 1))
                        for (int j = CursorY + 1; j < _selectedWord.Y + _selectedWord.WordLength; j++)
                    {
                        if (CharMatrix[CursorX][j] == 0 || !isCheckFixed(CursorX, j))
                        {
                            CursorY=j;
                            break;
                        }
                    }
                    if (CursorY < 0) CursorY = 0;
                    if (CursorY >= Rows) CursorY = Rows - 1;
                }
                else
                {
                    if (CharMatrix[CursorX][CursorY] == d[i])
                        CursorY += (CursorY==_selectedWord.WordLength + _selectedWord.Y?0:1) ;
                }
            }
        }


        // Clamp the cursor to the word's span on both axes; the word's fixed axis equals its
        // start, so only the running axis can change.
        CursorX = CursorX < _selectedWord.X ? _selectedWord.X : (CursorX >= _selectedWord.X + _selectedWord.WordLength ? _selectedWord.X + _selectedWord.WordLength - 1 : CursorX);
        CursorY = CursorY < _selectedWord.Y ? _selectedWord.Y : (CursorY >= _selectedWord.Y + _selectedWord.WordLength ? _selectedWord.Y + _selectedWord.WordLength - 1 : CursorY);

        // Feedback and the recount happen once, on the input that moves the word from unfinished
        // to finished.
        if (!fixed)
        {
            if (_selectedWord.checkFinished())
            {
                if (Settings.SCAN_VIBRO_ON_CORRECT) Game.mVibrator.vibrate(100);
                if (Settings.PLAY_SOUND_ON_CORRECT)
                    MagazineUI.playPool(MagazineUI.sound_correct);

                recalcFinishedWords();
            }
        }

        ensureCursorVisible();
        changed();
        return true;
    }

    /**
     * Reads the grid in TCRS format for this magazine and settings source, then hands it to Load.
     */
    @Override
    protected void loadGrid() {
        Grid = FormatReader.readTCRS(_parent.Magazine.id, Settings_2.id, Settings_2.src);
        Load();
    }

    /**
     * Treats a down/up pair as a tap when the scale didn't change between them and the finger
     * moved less than 20 pixels. Always returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if(isDone()) return false;
        switch(e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _mscale=_scale;
                mClickPosition.mX = e.getX();
                mClickPosition.mY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                if(_mscale!=_scale) break;

                if(mClickPosition.distance(e.getX(),e.getY()) < 20)
                {
                    // Converts the screen point to unscaled grid units. Example: _dx 100, _scale
                    // 0.5 and tap x 164 give (164-100)/0.5 = 128, which doClick reads as column 2.
                    int dx=(int)((e.getX()-_dx)/_scale);
                    int dy=(int)((e.getY()-_dy)/_scale);

                    // A tap inside the grid focuses it, selects a cell, sets the clue tooltip and
                    // shows the keyboard. The bounds are strict, so a point exactly on the left or
                    // top edge counts as outside.
                    if (dx > 0 && dx < _w && dy > 0 && dy < _h)
                    {
                        _parent.focus(this);

                        doClick(dx, dy);

                        if (Game.mKeyboard != null) {
                            if(_selectedWord!=null) {
                                // When numbers for that direction are hidden, the tooltip is
                                // cleared instead of showing the clue, in line with
                                // helpPreviewText, which then shows letters.
                                if ( (mSett.hide_horizontal_numbers && _selectedWord.Horizontal)
                                    || (mSett.hide_vertical_numbers && !_selectedWord.Horizontal ) )
                                    _parent.showKeyboardTooltip(null);
                                else
                                    _parent.showKeyboardTooltip(TextHelper.clear(_selectedWord.Lines[0]));
                            }
                        }
                        _parent.showKeyboard(KeyboardView.KeyboardType.text, this);
                        ensureCursorVisible();
                    }
                    else
                    {
                        // A tap outside deselects the word visually and drops focus, while
                        // _selectedWord keeps its value.
                        if (_selectedWord != null)
                        {
                            _selectedWord.setSelected(false);
                        }
                        focused = false;
                    }
                }
        }
        return false;
    }

    /**
     * Paints the whole puzzle on a Canvas: the grid scaled to fit width by height without
     * distortion, then clue labels, the clue list and, when done, the letters.
     */
    @Override
    public void renderTex(Paint mPaint,Canvas canvas, float x, float y, float width, float height, float scale,float x_off,float y_off)
    {
        float scaleX = width/_w;
        float scaleY = height/_h;
        // The smaller axis scale wins so the grid fits both ways. Example: _w 640 and _h 960 in a
        // 320 by 400 area give 0.5 and 0.4167, so each cell is 26.67 pixels.
        float gridScale = Math.min(scaleX,scaleY);
        float cellSize = 64f*gridScale;

        renderCells(mPaint, canvas, x, y, cellSize,gridScale);
        renderText(mPaint, canvas, x, y, cellSize,gridScale);
        // The clue list uses the caller's scale and offsets, not gridScale.
        renderQuest(mPaint,canvas,scale, x_off, y_off);

        if(isDone())
            renderLetters(mPaint,canvas,x,y,cellSize,gridScale);

    }

    /**
     * Draws each word's label in the top-left of its first cell at a third of the cell size, faded
     * once the puzzle is done.
     */
    @Override
    protected void renderText(Paint mPaint,Canvas canvas, float x, float y, float cellSize, float scale)
    {
        if(isDone())   // faded color for finished puzzles
            mPaint.setColor(Color.argb(70,0,0,0));
        else
            mPaint.setColor(Color.BLACK);

        mPaint.setLinearText(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextScaleX(0.75f);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setFakeBoldText(true);

        for (ScanItem item: _scanWords) {
            if(item == null || item.Lines == null) continue;

            // The label is the cleaned Lines[0] text before its first '.', and anything longer
            // than 3 characters after trimming is skipped. Example: "12. River" yields "12".
            String text = TextHelper.clear(item.Lines[0]).split("\\.",2)[0];
            if(text.trim().length() > 3)
                continue;
            String[] letters = new String[] {text};
            mPaint.setTextSize((int)(cellSize/3));
            float fontLetterHeight = mPaint.getTextSize() -2;

            if(letters[0] != null && letters[0] != "") {
                Rect testszR = new Rect();
                mPaint.getTextBounds(letters[0], 0, letters[0].length(), testszR);
                float xpos = (item.X)*cellSize + x + 4 * scale;
                canvas.drawText(letters[0], xpos, (item.Y)*cellSize+fontLetterHeight+y, mPaint);
            }
        }
    }

    /**
     * Called after a letter is written. It reloads the texture when a word through the cell
     * finishes, and once every scan word is IsFixed it marks the puzzle done, reloads and posts
     * the score.
     */
    @Override
    protected void setCheckFixed(int x, int y)
    {
        findWords(x, y);

        for (ScanItem item:mFindRet)
            if(item!=null && item.checkFinished())
                _parent.reloadTexture();

        boolean lf = true;

        // Any unfixed word blocks completion, and an empty _scanWords list counts as complete.
        for (ScanItem item: _scanWords)
            if(!item.IsFixed)
                lf=false;
        if(lf)
        {
            setDone(true);
            changed();
            _parent.reloadTexture();

            DBUtil.postScoreResult(this._parent.Magazine, this);
        }
    }

    @Override
    public void step(float time) {
        super.step(time);
    }

}
