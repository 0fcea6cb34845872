package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.angle.AngleSurfaceView;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeywordScanword extends Keyword {

    public KeywordScanword(AngleSurfaceView angleSurface, Context ctx, final PageScreen parent, PageObjectElement pe) {
        super(angleSurface, ctx, parent, pe);
    }

    @Override
    public String helpPreviewText() {
        if ( _selectedWord == null ) return null;
        char[] cell = _selectedWord.getWord().toCharArray();
        int word_key_len = _selectedWord.Data.word.length();
        int[] keys = new int[word_key_len];
        if ( _selectedWord.Horizontal ) {

            for ( int gx = _selectedWord.X; gx < _selectedWord.X + word_key_len; gx++ ) {
                keys[gx - _selectedWord.X] = Grid.mExtendedData[gx][_selectedWord.Y] == '\u0001' ? _keyMatrix[gx][_selectedWord.Y] : 0;
            }
        } else {
            for ( int gy = _selectedWord.Y; gy < _selectedWord.Y + word_key_len; gy++ ) {
                keys[gy - _selectedWord.Y] = Grid.mExtendedData[_selectedWord.X][gy] == '\u0001' ? _keyMatrix[_selectedWord.X][gy] : 0;
            }
        }
        String str = "";
        for ( int c = 0; c < cell.length; c++ ) {
            str += ( ' ' == cell[c] ? (keys[c] == 0 ? "*" : keys[c]) : ("" + cell[c]) ) + (c < cell.length - 1 ? "," : "");
        }
        return str;
    }

    @Override
    protected void loadGrid() {
        Grid = FormatReader.readTSCN_KEYMIX(_parent.Magazine.id, Settings_2.id, Settings_2.src);
    }

    @Override
    protected void postInit() {
        ArrowsMatrix = new ArrayList[Colls][Rows];
        _keyMatrix = new int[Colls][Rows];
        for ( int gx = 0; gx < Colls; gx++ ) {
            for ( int gy = 0; gy < Rows; gy++ ) {
                ArrowsMatrix[gx][gy] = new ArrayList<Arrow>();
                TileMatrix[gx][gy] = 6;
            }
        }
        Load();

        int c = 0;
        for ( ScanWordContainer sc : Grid.mScanData ) {
            if ( sc == null ) {
                Log.e(Game.TAG, "Invalid container record. ");
                return;
            }
            _scanWords.add(new ScanItem(sc, this, c++));
        }
        readInitData();
        for ( ScanItem sw : _scanWords ) {
            String keyStr;
            if (sw.Lines != null && sw.Lines.length > 0 ) keyStr = sw.Lines[0];
            else keyStr = null;
            String hintStr = null;
            if ( keyStr != null ) {
                if ( !keyStr.equals("") ) {
                    if ( keyStr.contains("|") ) {
                        String[] tempLine = keyStr.split("\\|", -1);
                        keyStr = tempLine[0].trim();
                        hintStr = tempLine[1];
                    }
                    String keyForCellsStr = keyStr;
                    String[] keysForCell = keyForCellsStr.split(",");
                    int x = sw.X, y = sw.Y;
                    for ( String key : keysForCell ) {
                        int kval = Integer.parseInt(key.trim());
                        _keyMatrix[x][y] = kval;
                        if ( sw.Horizontal ) x++;
                        else y++;
                    }
                    // header cell marked in extended data gets no hint text
                    if ( sw.HX != -1 && sw.HY != -1 && Grid.mExtendedData[sw.HX][sw.HY] == '\u0001' ) {
                        hintStr = "";
                    }
                    if ( hintStr != null ) {
                        sw.setWordData(sw.getWord(), hintStr, true);
                        sw.Data.description = hintStr;
                    } else {
                        sw.Data.description = "";
                    }
                    for ( int tx = 0; tx < Colls; tx++ ) {
                        for ( int ty = 0; ty < Rows; ty++ ) {
                            if ( TileMatrix[tx][ty] == 6 ) TileMatrix[tx][ty] = 1;
                        }
                    }
                }
            }
        }
        // fix empty tiles
        for ( int y = 0; y < Colls; y++ ) {
            for ( int x = 0; x < Rows; x++ ) {
                if ( Grid.mExtendedData[y][x] == '\u0001' &&
                        ( TileMatrix[y][x] == 6 || TileMatrix[y][x] == 1 || TileMatrix[y][x] == 3 )) TileMatrix[y][x] = 7;
            }
        }
        recalcFinishedWords();
        for ( int y = 0; y < Rows; y++ ) {
            for ( int x = 0; x < Colls; x++ ) {
                if ( Grid.mExtendedData[x][y] == '\u0001' && _keyMatrix[x][y] != 0 ) {
                    if ( ( CharMatrix[x][y] != '\0' && !_keyLinks.containsValue(CharMatrix[x][y]) ) || !_keyLinks.containsKey(_keyMatrix[x][y]) ) {
                        _keyLinks.put(_keyMatrix[x][y], CharMatrix[x][y]);
                    }
                }
            }
        }
        ArrayList<Map.Entry<Integer, Character>> list = new ArrayList<>(_keyLinks.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Integer, Character>>() {
            public int compare(Map.Entry<Integer, Character> o1,
                               Map.Entry<Integer, Character> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });

        // Maps are sorted now
        _keyLinks = new LinkedHashMap<Integer, Character>();
        for (Map.Entry<Integer, Character> item:list) {
            _keyLinks.put(item.getKey(), item.getValue());
        }
    }

    @Override
    protected void renderArrows(Paint paint, Canvas texCnv, float xstart, float ystart, float w, float scale) {
        if ( mSett.no_arrows ) {
            return;
        }
        Bitmap bCOMMON = Game.getArrowBitmap(_parent.Magazine);
        for ( int y = 0; y < Rows; y++ ) {
            float yCnv = y * w + ystart;
            for ( int x = 0; x < Colls; x++ ) {
                ArrayList<Arrow> currentCell = ArrowsMatrix[x][y];
                if ( currentCell == null || Grid.mExtendedData[x][y] == '\u0001' ) continue;
                float xCnv = x * w + xstart;
                for ( Arrow arrow : currentCell ) {
                    if ( arrow.align != 0 && ( arrow.id == 12 || arrow.id == 5 || arrow.id == 4 ) ) {
                        switch ( arrow.align ) {
                            case 1:{
                                RectF screen = new RectF(xCnv, yCnv - w * 0.25f, xCnv + w, yCnv + w - w * 0.25f);
                                texCnv.drawBitmap(bCOMMON, new Rect(arrow.x, arrow.y, arrow.x + 256, arrow.y + 256), screen, paint);
                            }
                            break;
                            case 2: {
                                RectF screen = new RectF(xCnv, yCnv + w * 0.35f, xCnv + w, yCnv + w + w * 0.25f);
                                texCnv.drawBitmap(bCOMMON, new Rect(arrow.x, arrow.y, arrow.x + 256, arrow.y + 256), screen, paint);
                            }
                            break;
                        }
                    } else {
                        RectF screen = new RectF(xCnv, yCnv, xCnv + w, yCnv + w);
                        texCnv.drawBitmap(bCOMMON, new Rect(arrow.x, arrow.y, arrow.x + 256, arrow.y + 256), screen, paint);
                    }
                }
            }
        }
    }

    @Override
    protected void renderKeyText(Paint paint, Canvas texCnv, float xstart, float ystart, float w, float scale) {
        paint.setColor(mSett.header_text_color.getColor());
        paint.setLinearText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float defaultSize = 16f * scale;
        paint.setTextSize(defaultSize);
        for ( int y = 0; y < Rows; y++ ) {
            float yText = y * w + defaultSize + ystart + scale;
            for ( int x = 0; x < Colls; x++ ) {
                if ( _keyMatrix[x][y] <= 0 ) continue;
                if ( Grid.mKeywordChars != null && Grid.mKeywordChars[x] != null && Grid.mKeywordChars[x][y] != null ) continue;
                // only cells marked in extended data show a key number
                if ( Grid.mExtendedData[x][y] != '\u0001' ) continue;
                String twoChars = _keyMatrix[x][y] + "";
                char c1 = twoChars.charAt(0);
                char c2 = 0;
                if ( twoChars.length() == 2 ) {
                    c2 = twoChars.charAt(1);
                }
                float wCnvx = (int) (x * w + 9f * scale + xstart);

                texCnv.drawText(c1 + "", wCnvx, yText, paint);
                if ( c2 > 0 ) {
                    float widthC1 = paint.measureText(c1 + "");
                    texCnv.drawText(c2 + "", wCnvx + widthC1 + scale, yText, paint);
                }
            }
        }
        super.renderText(paint, texCnv, xstart, ystart, w, scale);
    }

    @Override
    protected void updateKeyCode(char keyCode, int x, int y ) {
       /*
        * If we are modifying not word cell
        *
        * */
        if ( Grid.mExtendedData[x][y] != '\u0001' ) return;
        boolean isRefreshRequired = false;
        int k = _keyMatrix[x][y];
        if ( !Character.valueOf(keyCode).equals(_keyLinks.get(k)) ) {
            isRefreshRequired = true;
        }
        _keyLinks.put(k, keyCode);
        for ( int ky = 0; ky < Rows; ky++ ) {
            for ( int kx = 0; kx < Colls; kx++ ) {
                if ( _keyMatrix[kx][ky] == k && CharMatrix[kx][ky] != '\0' && Grid.mExtendedData[kx][ky] == '\u0001' ) {
                    CharMatrix[kx][ky] = keyCode;
                }
            }
        }
        if ( isRefreshRequired ) {
            _parent.reloadTexture();
        }
    }

    @Override
    public void renderTex(Paint paint, Canvas texCnv, float xstart, float ystart, float wtex, float htex,
                          float keyPanelX, float keyPanelY, float keyPanelWidth){

        float scale = Math.min(htex/_h, wtex/_w);

        float w = 64.0F * scale;
        paint.setAlpha(isDone()?75:255);

        renderCells(paint, texCnv, xstart, ystart, w, scale);
        renderImages(paint, texCnv, xstart, ystart, w, scale);
        renderKeyText(paint, texCnv, xstart, ystart, w, scale);
        renderArrows(paint, texCnv, xstart, ystart, w, scale);
        renderKeyPanel(paint, texCnv, keyPanelX, keyPanelY, keyPanelWidth, w);
        renderBorders(w, xstart, ystart, scale, texCnv);
        paint.setAlpha(255);
        if ( isDone() ) {
            renderLetters(paint, texCnv, xstart, ystart, w, scale);
        }
    }

    private void renderLetters(Paint paint, Canvas texCnv, float xstart, float ystart, float w, float scale) {
        paint.setColor(mSett.text_color.getColor());
        paint.setLinearText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextScaleX(1f);
        paint.setTypeface(Game.mDefaultCrossFontTypeFace);
        float defaultSize = w * 0.6f;
        paint.setTextSize(defaultSize);
        float w2 = w * 0.5f;
        for ( int y = 0; y < Rows; y++ ) {
            for ( int x = 0; x < Colls; x++ ) {
                char c = CharMatrix[x][y];
                if ( c == '\0' ) continue;
                texCnv.drawText(c + "", x * w + w2 + xstart, y * w + w2 + defaultSize / 2f + ystart - 4f * scale, paint);
            }
        }
    }

    private void renderCells(Paint paint, Canvas texCnv, float xstart, float ystart, float w, float scale) {
        Paint cell_brd_paint = new Paint();
        cell_brd_paint.setColor(mSett.cell_border_color.getColor());
        float grid_stroke_size = (float) Math.floor(mSett.grid_stroke_size * scale);
        if ( grid_stroke_size < 1 ) grid_stroke_size = 1;
        cell_brd_paint.setStrokeWidth(grid_stroke_size);
        cell_brd_paint.setStyle(Paint.Style.STROKE);
        Paint cell_paint = new Paint();
        cell_paint.setColor(mSett.cell_color.getColor());
        cell_paint.setStyle(Paint.Style.FILL);
        Paint keyword_paint = new Paint();
        keyword_paint.setColor(mSett.spec_digit_color.getColor());
        float kw_scaled = (float) Math.ceil(mSett.keyword_stroke_size * scale);
        float kw_offset = kw_scaled / 2;
        if ( kw_scaled < 1 ) kw_scaled = 1;
        keyword_paint.setStrokeWidth(kw_scaled);
        keyword_paint.setStyle(Paint.Style.STROKE);
        Paint paint_key_digit = new Paint();
        paint_key_digit.setColor(mSett.spec_digit_color.getColor());
        paint_key_digit.setStyle(Paint.Style.FILL);
        paint_key_digit.setLinearText(true);
        paint_key_digit.setAntiAlias(true);
        paint_key_digit.setTextAlign(Paint.Align.RIGHT);
        paint_key_digit.setTypeface(Typeface.DEFAULT_BOLD);
        float tsize = (float) 18 * scale;
        paint_key_digit.setTextSize(tsize);
        Bitmap image = null;
        if ( mSett.header_image != null )
            image = DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath+_parent.Magazine.id+"/"+mSett.header_image, true);

        Paint header_cell_paint = new Paint();
        header_cell_paint.setColor(mSett.header_color.getColor());
        for ( int y = 0; y < Rows; y++ ) {
            float yCnv = y * w + ystart;
            for ( int x = 0; x < Colls; x++ ) {
                float xCnv = x * w + xstart;
                int tileType = TileMatrix[x][y];
                switch ( tileType )
                {
                    case 1:
                    case 3:
                    {
                        if ( (Grid.mSpecData[x][y] & 4) != 0 ) header_cell_paint.setColor(mSett.spec_header_color.getColor());
                        else header_cell_paint.setColor(mSett.header_color.getColor());
                        RectF screen = new RectF(xCnv + grid_stroke_size / 2, yCnv + grid_stroke_size / 2, xCnv + w - grid_stroke_size / 2, yCnv + w - grid_stroke_size / 2);
                        texCnv.drawRect(screen, header_cell_paint);
                    }
                    break;
                    case 10:
                    case 30:
                    {
                        if ( (Grid.mSpecData[x][y] & 4) != 0 ) header_cell_paint.setColor(mSett.spec_header_color.getColor());
                        else header_cell_paint.setColor(mSett.header_color.getColor());
                        RectF screen = new RectF(xCnv + grid_stroke_size / 2, yCnv + grid_stroke_size / 2, xCnv + w - grid_stroke_size / 2, yCnv + w - grid_stroke_size / 2);
                        texCnv.drawRect(screen, header_cell_paint);
                        float yLine = yCnv + grid_stroke_size / 2 + w / 2f;
                        texCnv.drawLine(xCnv + grid_stroke_size / 2, yLine, xCnv + w - grid_stroke_size / 2, yLine, cell_brd_paint);
                    }
                    break;
                    case 5:
                    case 6:
                        continue;
                }

                if ( !isHeaderCell(x, y) ) {
                    if ( Grid.mKeywordChars != null && Grid.mKeywordChars[x] != null && Grid.mKeywordChars[x][y] != null ) cell_paint.setColor(mSett.spec_digit_background_color.getColor());
                    else cell_paint.setColor((Grid.mSpecData[x][y] & 2) != 0 || Grid.mExtendedData[x][y] == '\u0001' ? mSett.spec_cell_color.getColor() : mSett.cell_color.getColor());
                    RectF screen = new RectF(xCnv + grid_stroke_size / 2, yCnv + grid_stroke_size / 2, xCnv + w - grid_stroke_size / 2, yCnv + w - grid_stroke_size / 2);
                    texCnv.drawRect(screen, cell_paint);
                }
                RectF screen = new RectF(xCnv, yCnv, xCnv + w, yCnv + w);
                texCnv.drawRect(screen, cell_brd_paint);
                if ( image != null && !image.isRecycled() && Grid.mExtendedData[x][y] == '\u0001' && ( TileMatrix[x][y] == 7 || isHeaderCell(x, y) ) ) {
                    if (!image.isRecycled()) {
                        RectF rectF = new RectF(xCnv + grid_stroke_size / 2, yCnv + grid_stroke_size / 2, xCnv + w - grid_stroke_size / 2, yCnv + w - grid_stroke_size / 2);
                        texCnv.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rectF, paint);
                    }
                }
            }
        }

        for ( ScanItem item : _scanWords ) {
            if ( item != null && item.Lines != null && item.HX >= 0 && (item.HW > 1 || item.HH > 1) ) {
                if ( (Grid.mSpecData[item.HX][item.HY] & 4) != 0 ) header_cell_paint.setColor(mSett.spec_header_color.getColor());
                else header_cell_paint.setColor(mSett.header_color.getColor());
                float xCnv = item.HX * w + xstart;
                float yCnv = item.HY * w + ystart;
                RectF screen = new RectF(xCnv + grid_stroke_size / 2, yCnv + grid_stroke_size / 2, xCnv + w * item.HW - grid_stroke_size / 2, yCnv + w * item.HH - grid_stroke_size / 2);
                texCnv.drawRect(screen, header_cell_paint);
            }
        }

        renderDividers(w, xstart, ystart, scale, texCnv, cell_brd_paint);

        for ( int y = 0; y < Rows; y++ ) {
            float yCnv = y * w + ystart;
            for ( int x = 0; x < Colls; x++ ) {
                float xCnv = x * w + xstart;
                if ( Grid.mKeywordChars == null || Grid.mKeywordChars[x][y] == null ) continue;
                texCnv.drawRect(xCnv + kw_offset, yCnv + kw_offset, xCnv + w - kw_offset, yCnv + w - kw_offset, keyword_paint);
                String c = Grid.mKeywordChars[x][y];
                texCnv.drawText(c, xCnv + w - kw_offset - 5 * scale, yCnv + w - kw_offset - 5 * scale, paint_key_digit);
            }
        }
    }
}
