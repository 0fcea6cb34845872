/*
 * A crossword variant in which each playable cell holds a stack of candidate letters, and each tap
 * cycles the cell through that stack. The constructor builds the stacks from the first text line
 * of every word record by splitting that line evenly across the word's cells. A touch release
 * becomes grid coordinates, doClick changes the letter in CharMatrix, and setCheckFixed checks the
 * words and closes the puzzle once all of them are fixed. Two render paths read the same matrices:
 * renderTex paints a canvas grid with the candidates in the cell corners, and draw overlays fixed
 * cells, the cursor and the chosen letters through OpenGL until the puzzle is done.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Dual  extends  CrosswordBase {
    private int _selectedCode;
    /**
     * Cursor position from before the most recent click, written at the start of doClick even when
     * the click is then rejected.
     */
    int _prevCursorY = 0;
    int _prevCursorX = 0;
    /**
     * Candidate letters per cell, indexed [column][row]; a cell stays null when no word key
     * reaches it, and doClick ignores such cells.
     */
    public char[][][]CharStackMatrix;
    /**
     * Position of the shown letter within the cell's stack, or -1 until the cell's first click,
     * when doClick looks up the letter already shown.
     */
    public int[][]CharIndexOfMatrix;
    public Dual(AngleSurfaceView ui, Context context, PageScreen activityView, PageObjectElement pagebone)
    {
        super(ui,context,activityView, pagebone,true);

        // Every cell starts with an empty arrow list, tile type 1 and no chosen index before
        // Load() is called.
        ArrowsMatrix =new ArrayList[Colls][Rows];
        CharStackMatrix = new char[Colls][Rows][];
        CharIndexOfMatrix = new int[Colls][Rows];
        for (int i = 0; i < Colls; i++) {
            for (int j = 0; j < Rows; j++) {
                ArrowsMatrix[i][j]=new ArrayList<>();
                TileMatrix[i][j] = 1;
                CharIndexOfMatrix[i][j]=-1;
            }
        }

        Load();

        // The index counts only non-null containers, so after a skipped record a ScanItem's index
        // no longer matches its position in mScanData.
        int index = 0;
        for (ScanWordContainer sw:Grid.mScanData){

            // A null container is skipped, so readInitData and the candidate stacks are still
            // set up for the remaining records.
            if(sw == null){
                Log.e(Game.TAG,"Invalid container record. ");
                continue;
            }

            ScanItem item = new ScanItem(sw,this,index);
            _scanWords.add(item);
            index++;
        }
        readInitData();
        for(ScanItem word:_scanWords){
            String[]lines = word.Lines;
            String key = null;
            if(lines!=null && lines.length>0){
                key = lines[0];
            }

            int wl = word.Data.word.length();

            // A word with no lines or an empty first line gets no stacks, so its cells stay null
            // in CharStackMatrix.
            if(key!=null&&!key.equals("")) {
                key = key.toUpperCase();

                int x_ = word.X;
                int y_ = word.Y;
                // len is the number of candidates per cell; for example, a 3-cell word with key
                // "abcdef" gives len 2 and stacks {A,B}, {C,D}, {E,F}, stepping right or down.
                // Characters left over by the integer division are dropped, and a key shorter than
                // the word gives empty stacks.
                int len = key.length()/wl;
                for (int i = 0; i < wl; i++) {
                    CharStackMatrix[x_][y_] = new char[len];
                    for (int k = 0; k < len; k++) {
                        CharStackMatrix[x_][y_][k] = key.charAt(i*len + k);
                    }
                    if (word.Horizontal) {
                        x_++;
                    } else {
                        y_++;
                    }
                }

            }
        }

        recalcFinishedWords();
    }



    // Each click cycles the selected cell through its stacked candidate letters
    private boolean doClick(int x, int y) {
        if( TileMatrix == null || ArrowsMatrix == null)
            return false;
        // x and y are unscaled grid units with cells 64 wide; the old cursor is kept both locally,
        // for rollback, and in the fields.
        int prevCursorX = _prevCursorX  = CursorX;
        int prevCursorY = _prevCursorY  = CursorY;
        // For example, x=150 and y=70 select cell (2,1); results outside the grid are clamped to
        // its edges.
        CursorX = (int) (x / 64f);
        CursorY = (int) (y / 64f);
        if (CursorX < 0) {
            CursorX = 0;
        }
        if (CursorY < 0) {
            CursorY = 0;
        }
        if (CursorX >= Colls) {
            CursorX = Colls - 1;
        }
        if (CursorY >= Rows) {
            CursorY = Rows - 1;
        }

        // A word whose iX/iY/iC/iR block contains the cursor snaps it to that word's X,Y start;
        // later words are tested against the snapped position and can move it again. Words with iC
        // of 0 or less are never hit.
        for (ScanItem word : _scanWords) {
            ScanWordContainer sw = word.Data;
            if(sw.iC <=0)
                continue;

            if (CursorX >= sw.iX && CursorX < sw.iX + sw.iC
                    && CursorY >= sw.iY && CursorY < sw.iY + sw.iR) {
                _selectedWord = word;
                CursorX = word.X;
                CursorY = word.Y;
            }
        }
        // Tile types 1 and 3 and cells marked in TileMatrixFixed can't change, so the cursor
        // returns to where it was and the click reports false.
        if(TileMatrix[CursorX][CursorY]==1 ||
                TileMatrix[CursorX][CursorY]==3 ||
                TileMatrixFixed[CursorX][CursorY] == 1){
            CursorX = prevCursorX;
            CursorY = prevCursorY;
            return false;
        }

        char []chars = CharStackMatrix[CursorX][CursorY];
        if(chars == null){
            CursorX = prevCursorX;
            CursorY = prevCursorY;
            return false;
        }

        char ch = CharMatrix[CursorX][CursorY];
        // On a cell's first click the index is found by searching for the letter already shown; if
        // that letter is not in the stack, as with an empty cell holding char 0, the search leaves
        // the index at chars.length.
        if(CharIndexOfMatrix[CursorX][CursorY]==-1){

            CharIndexOfMatrix[CursorX][CursorY] = 0;
            int i = 0;
            for(i =0;i<chars.length;i++)
                if(chars[i]==ch)
                    break;
            else
                CharIndexOfMatrix[CursorX][CursorY]++;
        }

        // With stack {A,B}, an empty cell reaches 2, becomes 3, wraps to 0 and shows A; a cell
        // showing B is found at 1, becomes 2, wraps and shows A.
        CharIndexOfMatrix[CursorX][CursorY]++;

        if(CharIndexOfMatrix[CursorX][CursorY]>=chars.length)
            CharIndexOfMatrix[CursorX][CursorY]=0;



        CharMatrix[CursorX][CursorY]=chars[CharIndexOfMatrix[CursorX][CursorY]];
        // The new letter is stored before setCheckFixed runs, so the word checks see it.
        changed();

        setCheckFixed(CursorX,CursorY);


        return true;
    }



    /**
     * Paints the canvas grid in two passes: first each cell's fill, border and header image, then
     * the outer frame.
     */
    private void renderCells(Paint fillPaint, Canvas canvas, float x, float y,
                               float tileSize, float scale){

        Paint borderPaint = new Paint();
        borderPaint.setColor( mSett.cell_border_color.getColor());
        // The grid stroke is floored and the frame stroke rounded up, and both are at least 1
        // pixel.
        float strokeWidth = (float) Math.floor(mSett.grid_stroke_size * scale);
        if (strokeWidth < 1){
            strokeWidth = 1;
        }
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        Paint cellPaint = new Paint();
        cellPaint.setColor(mSett.cell_color.getColor());
        cellPaint.setStyle(Paint.Style.FILL);

        Paint holePaint = new Paint();
        holePaint.setColor(mSett.hole_color.getColor());

        Paint frameBorderPaint = new Paint();
        frameBorderPaint.setStyle(Paint.Style.STROKE);
        frameBorderPaint.setColor(mSett.border_color.getColor());
        float fb_strokewidth = (float) Math.ceil(mSett.border_stroke_size * scale);
        if (fb_strokewidth < 1){
            fb_strokewidth = 1;
        }
        frameBorderPaint.setStrokeWidth(fb_strokewidth);

        // The header image is loaded once per call from the magazine's data folder and is drawn
        // into every hole-type cell.
        Bitmap image = null;
        if(mSett.header_image != null) {
            image = DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath + _parent.Magazine.id + "/" + mSett.header_image, true);
        }

        for (int j = 0; j < Rows; j++) {
            float y1 = y + j * tileSize;
            for (int i = 0; i < Colls; i++) {
                float x1 = x + i * tileSize;
                // Types 1 and 3 are holes that also tint fillPaint with the header colour for the
                // image drawn below them. Types 10 and 30 are holes split by a horizontal line.
                // Types 5 and 6 draw nothing, because continue skips the rest of the loop body.
                switch (TileMatrix[i][j]) {
                    case 1:
                    case 3:
                        fillPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(mSett.header_color.r,
                                mSett.header_color.g, mSett.header_color.b), PorterDuff.Mode.MULTIPLY));
                        canvas.drawRect(new RectF(x1 + strokeWidth / 2, y1 + strokeWidth / 2, x1 + tileSize - strokeWidth / 2,
                                y1 + tileSize - strokeWidth / 2), holePaint);
                        break;
                    case 5:
                    case 6:
                        continue;
                    case 10:
                    case 30:
                        canvas.drawRect(new RectF(x1 + strokeWidth / 2, y1 + strokeWidth / 2, x1 + tileSize - strokeWidth / 2, y1 + tileSize - strokeWidth / 2), holePaint);
                        canvas.drawLine(x1 + strokeWidth / 2, y1 + strokeWidth / 2 + tileSize/2,
                                x1 + tileSize - strokeWidth / 2, y1 + strokeWidth / 2 + tileSize/2, borderPaint);
                        break;
                    default:
                }

                // Only non-hole types get the cell fill, while every cell that reaches this point
                // gets its grid border.
                switch (TileMatrix[i][j]) {
                    case 10:
                    case 30:
                    case 1:
                    case 3:
                        break;
                    default:
                        canvas.drawRect(new RectF(x1 + strokeWidth / 2,
                                y1 + strokeWidth / 2,
                                x1 + tileSize - strokeWidth / 2,
                                y1 + tileSize - strokeWidth / 2),
                                cellPaint);
                }
                canvas.drawRect(new RectF(x1, y1, x1 + tileSize, y1 + tileSize), borderPaint);
                if(image != null && !image.isRecycled()){
                    switch (TileMatrix[i][j]) {
                        case 1:
                        case 3:
                        case 10:
                        case 30:
                            canvas.drawBitmap(image,
                                    new Rect(0, 0, image.getWidth(), image.getHeight()),
                                    new RectF(x1 + strokeWidth / 2,
                                            y1 + strokeWidth / 2,
                                            x1 + tileSize - strokeWidth / 2,
                                            y1 + tileSize - strokeWidth / 2), fillPaint);
                            break;
                        default:
                            break;
                    }
                }
                // Clearing the filter here keeps the header tint of types 1 and 3 off the next
                // cell's image.
                fillPaint.setColorFilter(null);
            }
        }

        // Frame edges go on cell sides that face the grid boundary or a type-6 cell, so type 6
        // counts as outside and type 5 counts as inside. Each edge is a zero-width or zero-height
        // rectangle stroked with the frame paint.
        for (int j = 0; j < Rows; j++) {
            float y1 = y + j * tileSize;
            for (int i = 0; i < Colls; i++) {
                float x1 = x + i * tileSize;
                if (TileMatrix[i][j] != 6 ) {
                    if(i==0|| TileMatrix[i-1][j]==6)
                        canvas.drawRect(new RectF(x1, y1, x1, y1+tileSize), frameBorderPaint);
                    if(i==Colls-1|| TileMatrix[i+1][j]==6)
                        canvas.drawRect(new RectF(x1+tileSize, y1, x1+tileSize, y1+tileSize), frameBorderPaint);
                    if(j==0|| TileMatrix[i][j-1]==6)
                        canvas.drawRect(new RectF(x1, y1, x1+tileSize, y1), frameBorderPaint);
                    if(j==Rows-1|| TileMatrix[i][j+1]==6)
                        canvas.drawRect(new RectF(x1, y1+tileSize, x1+tileSize, y1+tileSize), frameBorderPaint);
                }
            }
        }
    }
    private void renderImages(Paint fillPaint,Canvas canvas, float x, float y,
                                       float tileSize, float scale){

        // Each word with an ImagePath gets its picture stretched over its iC by iR block of cells.
        // The bitmap is loaded and recycled per word, and any failure is reported and skipped, so
        // the other words still draw.
        for (ScanItem word : _scanWords) {
            if (word.ImagePath == null)
                continue;
            ScanWordContainer sw = word.Data;

            float width =sw.iC * tileSize,
                    height = sw.iR * tileSize,
                    y1 = y + sw.iY * tileSize,
                    x1 = x + sw.iX * tileSize;
            try {
                Bitmap image = DBUtil.readMemoryFriendlyBitmap(word.ImagePath);
                canvas.drawBitmap(image,
                        new Rect(0, 0, image.getWidth(), image.getHeight()),
                        new RectF(x1,
                                y1,
                                width + x1,
                                height + y1), fillPaint);
                image.recycle();
            } catch (Exception e) {
                DBUtil.postError(e, "Can't load image");
            }
        }
    }

    /**
     * Draws each non-empty cell's chosen letter at 60% of the tile size, centred across the cell,
     * with the baseline half a font size below the cell centre, less 4 scaled pixels.
     */
    private void renderLetters(Paint fillPaint,Canvas canvas, float x, float y,
                                        float tileSize, float scale){
        fillPaint.setColor( mSett.text_color.getColor());
        fillPaint.setLinearText(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setTextScaleX(1.0f);


        fillPaint.setTypeface(Game.mDefaultCrossFontTypeFace);
        float font_size = tileSize * 0.6f;
        fillPaint.setTextSize(font_size);
        for (int j = 0; j < Rows; j++) {
            float y1 = y + j * tileSize;
            for (int i = 0; i < Colls; i++) {
                float x1 = x + i * tileSize;
                char ch = CharMatrix[i][j];
                if(ch!=0) {
                    canvas.drawText("" + ch, x1 + tileSize / 2,
                            y1 + tileSize / 2 + font_size / 2 - 4 * scale, fillPaint);
                }
            }
        }

    }


    @Override
    public void draw(GL10 gl) {

        // Once the puzzle is done, the GL overlay stops (super.draw included), and the letters
        // come only from renderTex.
        if(isDone())
            return;
        G.bindTexture(Game.mGameTexture,gl,GL10.GL_LINEAR);
        for (int j = 0; j < Rows; j++) {
            float y = _dy + j * 64* _scale;
            for (int i = 0; i < Colls; i++) {
                float x = _dx + i * 64* _scale;
                // Fixed cells are covered by the cursor sprite tinted with fixed_color.
                if(TileMatrixFixed[i][j] > 0) {
                    gl.glColor4f(mSett.fixed_color.fr, mSett.fixed_color.fg, mSett.fixed_color.fb, mSett.fixed_color.fa);
                    G.draw(gl, _cursor, x, y, 64 * _scale, 64 * _scale);
                }
            }
        }

        if(focused) {
            // The cursor's alpha is halved while a finger is down.
            gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, !_press ?mSett.select_color.fa:mSett.select_color.fa/2);
            float x = _dx + CursorX * 64 * _scale
                    ,y = _dy + CursorY * 64 * _scale;
            G.draw(gl, _cursor, x, y, 64 * _scale, 64 * _scale);
        }


        AngleFont font = Game.crossFont;
        // The small font is used whenever cells are drawn below 64 pixels, that is, when _scale is
        // below 1.
        if(64 * _scale < 64)
            font =Game.crossFontSmall;

        G.bindTexture(font.mTexture,gl,4354);
        gl.glColor4f(1,1,1,1);;
        // Glyphs are blended as premultiplied alpha, and the usual SRC_ALPHA blend is restored
        // before super.draw.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(mSett.text_color.fr,mSett.text_color.fg,mSett.text_color.fb, mSett.text_color.fa);
        float cellSize = 64 * _scale;
        for (int j = 0; j < Rows; j++) {
            float y = _dy + j * cellSize+_scale*12;
            for (int i = 0; i < Colls; i++) {
                char c = CharMatrix[i][j];
                if(c==0)
                    continue;
                // Each glyph keeps its aspect ratio at 70% of the cell height; for example, a
                // charWidth of 30 with mHeight 60 at _scale 1 gives 22.4 pixels wide by 44.8 tall,
                // centred in the cell.
                float letter_w=font.charWidth(c)*64/font.mHeight*_scale* 0.7f;
                float x = _dx + i * cellSize+(cellSize)/2-letter_w/2;
                font.charTextureInt(c,mTextureIV);
                G.draw(gl, mTextureIV,x,y, letter_w, cellSize*0.7f);
            }
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        super.draw(gl);
    }

    /**
     * The touch-down position and scale are kept so that the release can tell a tap from a drag or
     * a pinch.
     */
    private AngleVector mClickPosition=new AngleVector();
    private float _mscale;

    /**
     * True between touch down and touch up; draw dims the cursor meanwhile.
     */
    private boolean _press;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isDone())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _mscale =_scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                _press = true;

                break;
            case MotionEvent.ACTION_UP:
                _press= false;
                // A changed scale means a zoom happened during the gesture, so the release is not
                // treated as a tap.
                if(_mscale !=_scale)
                    break;
                // A tap must end within 20 pixels of where it began. The point is then converted
                // to unscaled grid units and must lie strictly inside the grid to reach doClick; a
                // tap outside removes focus.
                if(mClickPosition.distance(event.getX(),event.getY())<20){
                    int x_ = (int)((event.getX() - _dx) / _scale);
                    int y_ = (int)((event.getY() - _dy) / _scale);
                    if (x_ > 0 && x_ < _w && y_ > 0 && y_ < _h) {
                        _parent.focus(this);
                        return doClick(x_,y_);
                    }
                    else
                        focused = false;
                }
                break;

        }
        return false;
    }





    @Override
    public void renderTex(Paint fillPaint, Canvas canvas, float x, float y,
                          float cursorx, float cursory, float scale,
                          float cursortilesize,float pixel_off) {

        // The grid is fitted into the cursorx by cursory area at its own aspect ratio; for
        // example, _w=640, _h=320 in a 320 by 320 area gives min(1, 0.5) = 0.5 and 32-pixel tiles.
        float tile_scale = Math.min(cursory / _h, cursorx / _w);
        float tileSize = tile_scale * 64;

        // A finished puzzle is painted at alpha 75, and its letters are drawn afterwards at full
        // alpha.
        fillPaint.setAlpha(isDone()?75:255);
        renderCells(fillPaint, canvas, x, y, tileSize, tile_scale);
        renderImages(fillPaint, canvas, x, y, tileSize, tile_scale);
        renderArrows(fillPaint, canvas, x, y, tileSize, tile_scale);
        renderText(fillPaint, canvas, x, y, tileSize, tile_scale);

        fillPaint.setAlpha(255);

        if(isDone()) {
            renderLetters(fillPaint, canvas, x, y, tileSize, tile_scale);
        }

    }

    @Override
    protected void renderText(Paint fillPaint, Canvas canvas, float x, float y, float tileSize, float scale) {
        fillPaint.setColor(mSett.header_text_color.getColor());
        fillPaint.setLinearText(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextAlign(Paint.Align.CENTER);

        fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float font_size = 20*scale;
        fillPaint.setTextSize(font_size);

        for (int j = 0; j < Rows; j++) {

            // y12_ is the baseline for the upper corners, one font size below the cell top, and
            // y11_ is the baseline for the lower corners, a quarter font size above the cell
            // bottom.
            float y1 = j * tileSize, y2 = 0;
            float y11_ = y1 +tileSize + y - font_size/4;
            float y12_ = y1 + y + font_size/1;
            for (int i = 0; i < Colls; i++) {
                char[]chars = CharStackMatrix[i][j];
                if(chars == null)
                    continue;
                float x1 = i * tileSize;
                float x11_=(int) (x1 + x + tileSize/2+tileSize/4+0.2f*font_size);
                float x12_=(int) (x1 + x + tileSize/2/2-0.2f*font_size);
                float x2 = 0;
                // Two candidates go top-left and bottom-right. Three go top-left, top-right and
                // bottom-right. Four go clockwise from top-left, ending bottom-left. Layouts are
                // defined only for stacks of two, three and four letters.
                for (int k=0;k<chars.length;k++){
                    if(chars.length==2){
                        y2 = k==0?y12_:y11_;
                        x2 = k==0?x12_:x11_;
                    }
                    else if(chars.length==3){
                        y2 = k<=1?y12_:y11_;
                        x2 = k<1?x12_:x11_;

                    }
                    else if(chars.length==4){
                        y2 = k<=1?y12_:y11_;
                        x2 = k==0||k==3?x12_:x11_;
                    }
                    canvas.drawText(""+chars[k], x2,y2, fillPaint);
                }
            }
        }
    }

    @Override
    protected void setCheckFixed(int i, int j) {
        findWords(i,j);


        // Each word not yet fixed that passes checkFinished triggers vibration and sound as
        // Settings allow, plus a page texture reload.
        for (ScanItem item : _scanWords) {
            if(item!=null && item.IsFixed==false ){
                if(item.checkFinished()){
                    if(Settings.SCAN_VIBRO_ON_CORRECT)
                        Game.mVibrator.vibrate(100);
                    if(Settings.PLAY_SOUND_ON_CORRECT)
                        MagazineUI.playPool(MagazineUI.sound_correct);
                    _parent.reloadTexture();
                }
            }
        }

        // The puzzle counts as finished only when every word has IsFixed set. The isDone guard
        // makes the completion steps, ending with posting the score, run only once.
        boolean finished = true;
        for (ScanItem item : _scanWords) {
            if(!item.IsFixed){
                finished =false;
                break;
            }
        }

        if(finished && !isDone() ){
            setDone(true);
            changed();
            focused=false;
            mSett.setTransparent();
            _parent.reloadTexture();
            DBUtil.postScoreResult(_parent.Magazine,this);
        }
    }

    @Override
    public void step(float dt) {
        super.step(dt);
    }
}
