/*
 * Builds one atlas bitmap of shop book covers, where each tile holds a cover image, title, author,
 * price and three dots, and records each book's tile and image rectangles as crop arrays. The
 * constructor derives tile sizes from scale and caps the atlas exponent by free memory. create()
 * shrinks tiles until all books fit in 80% of the largest area. It then grows the power-of-two
 * side until the row layout fits, and halves everything while memory is short, adjusting scale so
 * the text follows the tiles.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.crosswordshop2.R;

import java.util.ArrayList;

public class CoverTexture extends AngleTexture
{
    /**
     * Gap in pixels cut from the right and bottom of each tile.
     */
    final private int space = 2;
    private float w,h, ch;
    float scale;
    ArrayList<ShopView.Book> _books;
    public CoverTexture(AngleTextureEngine engine, ArrayList<ShopView.Book> mags, float scale) {
        super(engine);
        isAsync = true;
        _books = mags;
        this.scale = scale;

        // Base tile is 312x540 with a 451-high cover area, all multiplied by scale and truncated
        // to whole pixels.
        w = ((int)(312 * scale + space));
        h = ((int)(540 * scale + space));
        ch = ((int)(451 * scale));

        double freeMem = DBUtil.getAvailableMemory();
        int texture_size = AngleSurfaceView.MAX_TEXTURE_SIZE;
        // Halves the side until 4 bytes per pixel fit, e.g. 8192 needs 268,435,456 bytes; with 100
        // MB free it drops to 4096, which needs 67,108,864.
        while (freeMem < texture_size * texture_size * 4) {
            texture_size /= 2;
        }
        // Log2 of the chosen side; any side below 2048 maps to 10.
        max_text_size = texture_size == 8192 ? 13 : (texture_size == 4096 ? 12 : (texture_size == 2048 ? 11 : 10));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextScaleX(0.8f);
        paint.setColor(Color.BLACK);
        preLoad();
    }

    int max_text_size;
    int blue = Color.argb(255, 0, 168, 255);
    int green = Color.argb(255, 0, 255, 168);

    private final Paint paint;

    @Override
    public Bitmap create() {
        int n = _books.size();
        int textW;
        int textH;
        float start_w = w;
        int maxC = (1 << max_text_size) * (1 << max_text_size);
        int total_surf = (int) (h * (n * w));
        // Shrinks tiles by 5% per pass, e.g. exponent 11 allows 3,355,443 pixels; 20 tiles of
        // 313x541 use 3,386,660, and one pass brings that to about 3,056,000.
        while (maxC * 0.8f < total_surf) {
            w *= 0.95f;
            h *= 0.95f;
            ch *= 0.95f;
            total_surf = (int) (h * (n * w));
        }
        // Keeps text sizes proportional to the shrunken tiles.
        this.scale *= w / start_w;
        // smallest power of two square that holds the covers, up to the texture limit
        textW = 0;
        while (total_surf > (1 << textW) * (1 << textW) && textW < max_text_size)
            textW++;
        float cx = 0;
        float cy = 0;
        float prevy = 0;
        // Packs tiles row by row; when a row overflows the bottom, the side doubles and packing
        // restarts from the first book (j=-1 becomes 0), stopping once the limit is reached.
        for(int j = 0; j < n; j++) {
            if(cx + w > 1 << textW) {
                cx = 0;
                cy += h;
            }
            if(cy + h > 1 << textW) {
                if(textW < max_text_size) {
                    textW++;
                    cx = 0;
                    cy = 0;
                    j = -1;
                }
                else {
                    System.out.println();
                    break;
                }
            }
            else {
                cx += w;
                prevy = cy;
            }
        }
        textH = 0;
        // Height is the smallest power of two covering the bottom of the last placed row.
        while(prevy + h > 1 << textH)
            textH++;
        int fullW = 1 << textW;
        int fullH = 1 << textH;
        int books_per_row = (int) (fullW/ w);
        int max_rows = (int) (fullH/ h);
        double fullMem = DBUtil.getAvailableMemory();
        if(fullMem < 0) System.gc();
        float fitted_w = w;
        // Halves the atlas and the tiles together while 12 bytes per pixel exceed free memory, so
        // books_per_row and max_rows still describe the layout.
        while ((fullW * fullH * 12) > fullMem) {
            fullW /= 2;
            fullH /= 2;
            w /= 2;
            h /= 2;
            ch /= 2;
        }
        this.scale *= w / fitted_w;
        Bitmap bitmap = Bitmap.createBitmap(fullW, fullH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The badge image is decoded only when at least one book is new.
        Bitmap new_mark = null;
        for (ShopView.Book m : _books) {
            if(m._mi.isNew()) {
                new_mark = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.lbl_new);
                break;
            }
        }

        try {
            for (ShopView.Book m : _books) {
                // Crops are reset so any book not drawn in this pass keeps null rectangles.
                m._crop = null;
                m._crop_img = null;
            }
            int image_loaded = 0;
            lbl:
            for(int row = 0; row < max_rows; row++) {
                for (int col = 0; col < books_per_row; col++) {
                    int imagePos = row * books_per_row + col;
                    if(imagePos >= 0 && imagePos < _books.size()){
                        image_loaded++;
                        if(image_loaded > n) break lbl;
                        ShopView.Book mi = _books.get(imagePos);
                        // A book whose image cannot be read is skipped and its crops stay null.
                        Bitmap prev = DBUtil.readMemoryFriendlyBitmap(mi.path);
                        if(prev != null) {
                            int shift_x = (int) (col * w);
                            int shift_y = (int) (row * h);
                            if(mi._mi.isNew()){
                                // New covers are inset by w/50 and w/40 to leave room for the
                                // badge in the top-left third.
                                canvas.drawBitmap(prev, new Rect(0, 0, prev.getWidth(), prev.getHeight()), new RectF(shift_x + w/50, shift_y+w/40, shift_x + w - space, shift_y + ch), paint);
                                canvas.drawBitmap(new_mark, new Rect(0, 0, new_mark.getWidth(), new_mark.getHeight()), new RectF(shift_x, shift_y, shift_x + w/3 - space, shift_y + w/3), paint);
                            }
                            else
                                canvas.drawBitmap(prev, new Rect(0, 0, prev.getWidth(), prev.getHeight()), new RectF(shift_x, shift_y, shift_x + w - space, shift_y + ch), paint);
                            paint.setTextSize(22 * scale);
                            paint.setColor(Color.BLACK);
                            paint.setFakeBoldText(true);
                            canvas.drawText(mi._mi.name, shift_x, shift_y + ch + 34*scale, paint);
                            paint.setFakeBoldText(false);
                            paint.setTextSize(18 * scale);
                            paint.setColor(Color.GRAY);
                            canvas.drawText(mi._mi.author, shift_x, shift_y + ch + 60 * scale, paint);
                            paint.setTextSize(24 * scale);
                            paint.setColor(mi._mi.purchased ? Game.r.getColor(R.color.green_700) : blue);
                            String text = mi._mi.price;
                            if(mi._mi.purchased)
                                canvas.drawText(text, shift_x + w - space - paint.measureText(text), shift_y + ch + 84 * scale, paint);
                            paint.setColor(Color.GRAY);
                            canvas.drawCircle(shift_x + w - space - 5 * scale, shift_y + ch + 20 * scale, 3 * scale, paint);
                            canvas.drawCircle(shift_x + w - space - 5 * scale, shift_y + ch + 28 * scale, 3 * scale, paint);
                            canvas.drawCircle(shift_x + w - space - 5 * scale, shift_y + ch + 36 * scale, 3 * scale, paint);
                            // Each array is x, the bottom edge y, width and a negative height;
                            // _crop spans the whole tile, _crop_img only the cover.
                            mi._crop = new int[] {shift_x, (int) (shift_y + h - space), (int) w - space, -(int) (h - space)};
                            mi._crop_img = new int[] {shift_x, (int) (shift_y + ch), (int) w - space, -(int) (ch)};
                            prev.recycle();
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Errors are logged and the partly drawn bitmap is still returned.
            DBUtil.postError(ex, "Can't load cover texture");
        }
        return bitmap;
    }
}
