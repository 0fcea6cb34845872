/*
 * Draws a user's avatar as a disc on a canvas: when a ".jpg" exists under the app's user folder,
 * it is clipped to a circle once, cached by user id and scaled into the square around the given
 * centre; otherwise a filled circle is drawn instead. Either way, a ring in the given colour and
 * stroke width is drawn over it. release recycles every cached bitmap and empties the cache, so
 * the next draw rebuilds it from the file.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevo.puzzlebook.model.PageObjectChampionElement;

import java.io.File;
import java.util.HashMap;

public class Avatar {
    private static HashMap<String, Bitmap> _avatars = new HashMap<>();

    public static void drawCircleAvatar(String u, Canvas canvas, float x, float y, float radius, float width, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(width);
        paint.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
        if(new File(DBUtil.getAppPath("user/" + u + ".jpg")).exists()){
            Bitmap orgBitmap = _avatars.get(u);
            // A recycled cache entry counts as missing, so it is rebuilt instead of being drawn.
            if(orgBitmap == null || orgBitmap.isRecycled()) {
                Bitmap mask = null;
                Bitmap bmp = BitmapFactory.decodeFile(DBUtil.getAppPath("user/" + u + ".jpg"));
                if(bmp == null) {
                    // An undecodable file returns before anything is drawn, including the ring.
                    return;
                }
                mask = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(mask);
                // The paint is still FILL here, so this is an opaque disc centred on the image
                // with radius half its width. For a 200x300 photo it spans y 50 to 250.
                maskCanvas.drawCircle(bmp.getWidth()/2,bmp.getHeight()/2,bmp.getWidth()/2.0f,paint);
                Bitmap resultBitmap = Bitmap.createBitmap(mask.getWidth(),mask.getHeight(),Bitmap.Config.ARGB_8888);
                Canvas resultCanvas = new Canvas(resultBitmap);
                Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                resultCanvas.drawBitmap(bmp, 0f, 0f, null);
                // DST_IN keeps the photo only where the mask is opaque, so the corners become
                // transparent.
                resultCanvas.drawBitmap(mask, 0f, 0f, paint1);
                paint1.setXfermode(null);
                mask.recycle();
                bmp.recycle();
                if (_avatars.containsKey(u)) {
                    _avatars.remove(u);
                }
                _avatars.put(u, resultBitmap);
                orgBitmap = resultBitmap;
            }
            // The whole clipped bitmap is stretched into the 2*radius square centred on (x, y).
            canvas.drawBitmap(orgBitmap,
                    new Rect(0,0,orgBitmap.getWidth(),orgBitmap.getHeight()),
                    new RectF(x - radius, y - radius, x + radius, y + radius), paint);
        } else {
            canvas.drawCircle(x, y, radius, paint);
        }

        // The same paint switches to STROKE, so the ring uses the width passed in.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }

    public static void release() {
        for(String u : _avatars.keySet()) {
            Bitmap orgBitmap = _avatars.get(u);
            orgBitmap.recycle();
        }
        _avatars.clear();
    }
}
