/*
 * Interactive letter-removal puzzle on a magazine page: the player taps letters to mark them, and
 * the puzzle is solved when the marked cells match the empty cells of the grid's mask. The
 * constructor reads the grid, builds TileMatrix with 6 for '.' holes and 1 for letters, then calls
 * Load to restore saved marks. Touch handling toggles cells between 1 and 2, calls changed and
 * checkSolved, and draw overlays the marked cells on the page texture, with mSync shared between
 * the two. renderTex paints the static grid into the page bitmap, and updatePageState supplies the
 * offsets and scale that draw and touch conversion both use. Progress is saved by packing each
 * marked cell into one character.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectFillwordElement;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class CrossLetterRemove extends PageObject {
    /**
     * Cell chosen by the latest touch-down, always clamped into the grid by setCursor.
     */
    public int CursorY = 0;
    public int CursorX = 0;
    public int prevCursorY = 0;
    public int prevCursorX = 0;
    /**
     * The same settings object passed to the superclass, cast so the puzzle-specific colours and
     * stroke sizes can be read.
     */
    PageObjectFillwordElement mSett;
    protected final AngleSurfaceView _view;
    protected final Context _context;

    protected float _scale;

    protected final float _w;
    protected final float _h;
    FillWordGrid Grid;

    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;
    /**
     * Source rectangle handed to G.draw for each marked-cell overlay.
     */
    protected int[] _cursor = new int[]{688, 23, 16, -16};
    /**
     * Size of one tile in unscaled page units; _w, _h and all coordinate conversions are multiples
     * of it.
     */
    protected final float _tileSize = 64;
    protected float _width = 0;
    protected float _height = 0;
    /**
     * Indexed [x][y]; 6 is a hole, 1 an unmarked letter, 2 a marked letter.
     */
    byte[][] TileMatrix;
    byte[][] CorrectMatrix;
    private boolean my_handle;
    private AngleVector mClickPosition = new AngleVector();
    FillWordGrid.SolvedLine mCurrentLine;
    private float _mscale;
    public int Rows;
    public int Colls;
    /**
     * Guards TileMatrix between draw and onTouchEvent so the overlay never sees a half-applied
     * toggle.
     */
    private Object mSync = new Object();

    public CrossLetterRemove(AngleSurfaceView view, Context ctx, PageScreen parent, PageObjectElement sett) {
        super(parent, sett, true);

        mSett = (PageObjectFillwordElement) sett;
        _view = view;
        _context = ctx;
        Grid = FormatReader.readTRLET(_parent.Magazine.id, (((PageObjectFillwordElement) sett)).id, sett.src);
        char [][] m = Grid.mGrid;
        int cols = m.length;
        // Both dimensions come from the grid array itself, while the fill loops below use mCols
        // and mRows from the grid object.
        int rows = m[0].length;
        TileMatrix = new byte[cols][rows];
        Colls = Grid.mCols;
        Rows = Grid.mRows;
        _w = Grid.mCols*_tileSize;
        _h = Grid.mRows*_tileSize;
        _width = _w;
        _height = _h;

        for( int y=0; y<Rows; ++y) {
            for(int x=0; x<Colls; ++x) {
                // A '.' in the grid becomes a hole (6); every other character starts unmarked (1).
                TileMatrix[x][y] = Grid.mGrid[x][y] == '.' ? (byte)6 :1;
            }
        }

        // Load must run after TileMatrix exists because it writes saved marks and, when solved,
        // the mask-derived states into it.
        Load();
    }

    //region Rendering
    private void renderCells(Paint paint, Canvas canvas, float dx, float dy, float tw, float scale) {
        Paint par = new Paint();
        par.setColor(Color.argb(mSett.cell_border_color.a, mSett.cell_border_color.r, mSett.cell_border_color.g, mSett.cell_border_color.b));
        // Grid stroke is floored to whole pixels with a minimum of 1, e.g. stroke 1.5 at scale 2
        // gives gs = 3.
        float gs = (float) Math.floor(mSett.grid_stroke_size * scale);
        if (gs < 1) gs = 1;
        par.setStyle(Paint.Style.FILL);

        Paint holePaint = new Paint();
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.argb(mSett.hole_color.a, mSett.hole_color.r, mSett.hole_color.g, mSett.hole_color.b));

        Paint used = new Paint();
        used.setColor(Color.argb(mSett.cell_color.a, mSett.cell_color.r, mSett.cell_color.g, mSett.cell_color.b));
        used.setStyle(Paint.Style.FILL);

        Paint border = new Paint();

        border.setStyle(Paint.Style.FILL);
        border.setColor(Color.argb(mSett.border_color.a, mSett.border_color.r, mSett.border_color.g, mSett.border_color.b));

        // The outer border grows each cell by the border stroke minus the grid stroke, at least 1
        // pixel, so neighbouring borders overlap into a continuous frame.
        float borderSize = (float) Math.ceil(mSett.border_stroke_size * scale -gs);
        if(borderSize<1) borderSize = 1;


        for (int y = 0; y < Rows; y++) {
            float lineTop = y * tw + dy;
            for( int x=0; x<Colls; x++) {
                float cellLeft= x*tw + dx;

                // A hole is painted only when enough of its up to four neighbours are letters,
                // with fill_holes_type as the threshold: with threshold 2, a hole between two
                // letters is filled and a corner hole touching one letter is not.
                if (TileMatrix[x][y] == 6) {
                    int neighbours = 0;
                    if (x != 0 && TileMatrix[x - 1][y] != 6) neighbours++;
                    if (x != Colls - 1 && TileMatrix[x + 1][y] != 6) neighbours++;
                    if (y != 0 && TileMatrix[x][y - 1] != 6) neighbours++;
                    if (y != Rows - 1 && TileMatrix[x][y + 1] != 6) neighbours++;
                    if (neighbours >= mSett.fill_holes_type)
                        canvas.drawRect(new RectF(cellLeft-borderSize, lineTop-borderSize, cellLeft + tw+borderSize, lineTop + tw+borderSize), holePaint);
                }
                else {
                    canvas.drawRect(new RectF(cellLeft-borderSize, lineTop-borderSize, cellLeft + tw+borderSize, lineTop + tw+borderSize), border);
                }
            }
        }

        // Second pass over the border rectangles: each letter cell gets a grid-colour square and
        // an inner fill inset by gs on every side.
        for( int y=0; y<Rows; ++y) {
            float lineTop = y * tw + dy;
            for (int x = 0; x < Colls; ++x) {
                float cellLeft = x * tw + dx;
                switch (TileMatrix[x][y]) {
                    case 1:
                        // Before the puzzle is done the fill colour stays cell_color for both
                        // states, so marks show only through the GL overlay in draw; once done,
                        // marked cells use select_color.
                        if (isDone()) used.setColor(Color.argb(mSett.cell_color.a, mSett.cell_color.r, mSett.cell_color.g, mSett.cell_color.b));
                        break;
                    case 2:
                        if (isDone()) used.setColor(Color.argb(mSett.select_color.a, mSett.select_color.r, mSett.select_color.g, mSett.select_color.b));
                        break;
                    default:
                        continue;
                }
                canvas.drawRect(new RectF(cellLeft, lineTop, cellLeft + tw, lineTop + tw), par);
                canvas.drawRect(new RectF(cellLeft + gs, lineTop + gs, cellLeft + tw - gs, lineTop + tw - gs), used);
            }
        }
    }

    private void renderLetters(Paint paint, Canvas canvas, float dx, float dy, float tw, float scale) {
        paint.setColor(mSett.text_color.getColor());
        paint.setLinearText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextScaleX(1);
        paint.setTypeface(Game.mDefaultCrossFontTypeFace);
        paint.setTextSize(tw*.6f);
        for(int y = 0; y < Rows; y++) {
            for (int x = 0; x < Colls; x++) {
                char ch = Grid.mGrid[x][y];
                if (ch == 0) continue;
                // After solving, marked cells lose their letter, leaving only the letters that
                // were kept.
                if (isDone() && TileMatrix[x][y] == 2)
                    continue;
                float vright = tw / 2 +(float)x *tw + dx;
                // Baseline is the cell centre plus half the text size, lifted by 4 scaled units,
                // to centre the glyph vertically.
                float vtop = tw / 2 +(float) y*tw + paint.getTextSize()/2 +dy - 4 * scale;
                canvas.drawText("" + ch, vright, vtop, paint);
            }
        }
    }

    /**
     * Draws letters only for unmarked cells, bold at 0.8 of the tile size, coloured by the solved
     * state.
     */
    private void renderText(Paint paint, Canvas canvas, float dx, float dy, float tw, float scale) {
        paint.setColor( isDone() ? mSett.valid_text_color.getColor() : mSett.text_color.getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(tw*0.8f);
        Rect rect = new Rect();

        for( int y=0; y<Rows; ++y) {
            for (int x = 0; x < Colls; ++x) {
                if (TileMatrix[x][y] == 1) {
                    float vright = tw / 2 + (float) x * tw + dx;
                    float vtop = tw / 2 + (float) y * tw + paint.getTextSize() / 3 + dy;
                    canvas.drawText("" + Grid.mGrid[x][y], vright, vtop, paint);
                }
            }
        }
    }

    /**
     * Takes unscaled page-local coordinates: x = 130 gives column 130 / 64 = 2, and values outside
     * the grid clamp to the first or last cell.
     */
    private void setCursor(int x, int y) {
        CursorX = (int)(x/_tileSize);
        CursorY = (int)(y/_tileSize);
        if(CursorX<0) CursorX = 0;
        if(CursorY<0) CursorY = 0;
        if(CursorX>=Colls) CursorX = Colls-1;
        if(CursorY>=Rows) CursorY = Rows-1;
    }
    //endregion

    /*
        Save&visual state handling
     */
    //region Saving/Visual
    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> out = new ArrayList<>();
        // While unsolved, each marked cell becomes one character with x in the high byte and y in
        // the low byte, e.g. x = 3, y = 5 gives 0x0305.
        if(!isDone()) {
            String matrix = "";
            for (int y = 0; y < Rows; y++) {
                for (int x = 0; x < Colls; x++) {
                    if (TileMatrix[x][y] == 2) {
                        char c = (char) ((char) (x << 8) | (char) y);
                        // Cell (0, 13) would pack to the carriage-return character, so 1013 is
                        // written instead and Load maps it back to 13.
                        if(c=='\r') c = 1013;// mustn't be saved /r
                        matrix += c;
                    }
                }
            }
            out.add(new String[]{"matrix", matrix});
        }else{
            // A solved puzzle saves no matrix because Load rebuilds every cell from the mask.
            out.add(new String[]{"matrix", null});
        }
        out.add(new String[]{"isDone", isDone() ? "1" : "0"});
        return out;
    }

    @Override
    public void Load() {
        HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
        if(data==null || data.size()==0) return;
        String matrix = data.get("matrix");
        if (matrix != null)
            for (int i = 0; i < matrix.length(); i++) {
                short item = (short) matrix.charAt(i);
                // Reverses the substitution made in GetSaveData before the high and low bytes are
                // split.
                if (item == 1013) item = 13; //\r is skipped
                int x = (item >> 8);
                int y = item & 255;
                TileMatrix[x][y] = 2;
            }
        // The flag is restored after the marks so a solved puzzle can overwrite them with the
        // mask-derived layout below.
        setDone("1".equals(data.get("isDone")), false);
        if(isDone()) {
            mSett.setTransparent();
            if (matrix != null)
                changed();
            for (int y = 0; y < Rows; y++) {
                for (int x = 0; x < Colls; x++) {
                    // A solved grid is rebuilt from the mask: '\0' cells become marked (2) and all
                    // others unmarked (1), holes included.
                    TileMatrix[x][y] = (byte) (Grid.mGridMask[x][y] == '\0' ? 2 : 1);
                }
            }
        }
    }
    //endregion

    public void checkSolved() {
        if(isDone()) return;
        boolean resolved = true;
        for (int y = 0; y < Rows && resolved; y++) {
            for (int x = 0; x < Colls && resolved; x++) {
                char c = Grid.mGridMask[x][y];
                // Fails when a '\0' mask cell is still unmarked or a non-'\0' cell is marked;
                // holes (6) never fail either test.
                if (c == '\0' && TileMatrix[x][y] == 1 || c != '\0' && TileMatrix[x][y] == 2)
                    resolved = false;
            }
        }
        // On success the result is posted, the settings are made transparent and the page texture
        // is reloaded, so later frames take the done branch of draw.
        if(resolved) {
            setDone(true);
            changed();
            DBUtil.postScoreResult(_parent.Magazine,CrossLetterRemove.this);
            mSett.setTransparent();
            _parent.reloadTexture();
        }
    }

    @Override
    public void draw(GL10 gl) {
        if(isDone()) {
            super.draw(gl);
            return;
        }
        // Marked cells are tinted with select_color before the base texture is drawn; each overlay
        // is inset by gs and rounded to whole pixels.
        synchronized (mSync) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            float gs = (float) Math.floor(mSett.grid_stroke_size * _scale);
            for (int y = 0; y < Rows; y++) {
                float lineTop = y * _tileSize * _scale + _dy;
                for (int x = 0; x < Colls; ++x) {
                    if (TileMatrix[x][y] != 2) continue;
                    float cellLeft = x * _tileSize * _scale + _dx;
                    gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
                    G.draw(gl, _cursor, cellLeft + gs, lineTop + gs, (int) (_tileSize * _scale - 2 * gs + .5f), (int) (_tileSize * _scale - 2 * gs + .5f));
                }
            }
        }
        super.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isDone()) return super.onTouchEvent(event);
        // Screen coordinates become unscaled page-local ones by removing the offset from
        // updatePageState and dividing by _scale.
        int x = (int) ((event.getX() - _dx) / _scale);
        int y = (int) ((event.getY() - _dy) / _scale);
        int ix = (int) (x / _tileSize);
        int iy = (int) (y / _tileSize);
        synchronized (mSync) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    _mscale = _scale;
                    mClickPosition.mX = event.getX();
                    mClickPosition.mY = event.getY();
                    setCursor(x, y);
                    // The tap is handled only when the raw tile under the finger is within one
                    // step of the clamped cursor and that cell is not a hole; a touch one tile
                    // left of the grid gives ix = -1, CursorX = 0 and is still handled.
                    my_handle = Math.abs(ix - CursorX) + Math.abs(iy - CursorY) > 1 || TileMatrix[CursorX][CursorY] == 6 ? false : true;
                }
                break;
                case MotionEvent.ACTION_UP:
                    // A release more than 20 pixels from the touch-down counts as a drag, so the
                    // cell is not toggled and focus is dropped.
                    if (my_handle && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                        _parent.focus(this);
                        my_handle = false;
                        // Toggles between unmarked and marked; holes never reach here because
                        // ACTION_DOWN rejected them.
                        TileMatrix[CursorX][CursorY] = (byte) (TileMatrix[CursorX][CursorY]==1 ? 2 :1);
                        changed();
                        checkSolved();
                        return true;
                    } else
                        focused = false;
            }
        }
        return false;
    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float dx, float dy, float dw, float dh, float w, float h, float topX) {
        // Fits the grid into dw by dh keeping its aspect: a 10 by 8 grid is 640 by 512, so a 320
        // by 320 area gives scale min(0.625, 0.5) = 0.5 and tiles of 32.
        float scale = Math.min(dh / _h, dw / _w);
        float tw = scale * _tileSize;
        renderCells(paint, canvas, dx, dy, tw, scale);
        renderLetters(paint, canvas, dx, dy, tw, scale);
    }

    @Override
    public void updatePageState(float x, float y, float scale) {
        // Offsets and scale computed here are the ones draw and onTouchEvent use, so they must be
        // updated before either runs for a new page position.
        _dx = Settings_2.x * scale + x;
        _dy = Settings_2.y * scale + y;
        _dw = _w * scale;
        _dh = _h * scale;
        _scale = Math.min(Settings_2.height * scale / _h, Settings_2.width * scale / _w);
    }
}
