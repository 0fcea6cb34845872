/*
 * Renders a shop book card into an async texture bitmap. The constructor fixes the card size,
 * scale and text paint, then calls preLoad. create makes sure the cover file is present,
 * downloading it if it is missing, empty or unreadable and polling download_in_progress until the
 * download finishes. It then draws a nine-patch frame, the cover, a solved-puzzle progress bar,
 * the title, author, price and a settings icon. download tries a custom link, Firebase Storage or
 * the server with a fallback URL, retrying up to five times.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.crosswordshop2.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.MagazineInfo;

import java.io.File;

public class BookTexture extends AngleTexture {
	
	/**
	 * Set to null when create finishes or fails, so a second create call has no book to draw.
	 */
	ShopView.Book _book;
	private float texWidth, texHeight;
	private float contentHeight;
	private float bookWidth, bookHeight;
	private Paint paint;
	float scale;
	
	public BookTexture(AngleTextureEngine ate, ShopView.Book book, float width, float height, float scale) {
		super(ate);
		isAsync = true;
		_book = book;
		this.scale = scale;
		bookWidth = width;
		bookHeight = height;
		// The texture size is the card size truncated to whole pixels. contentHeight is the cover
		// area above the text: 84% of the height, so 588 for a height of 700.
		texWidth = (int)width;
		texHeight = (int)height;
		contentHeight = height*0.84f;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStyle(Paint.Style.FILL);
		// Text is squeezed horizontally to 80%.
		paint.setTextScaleX(0.8f);
		paint.setColor(Color.BLACK);
		preLoad();
	}
	
	/**
	 * Returns a grey mutable ARGB_8888 copy, made by drawing the copy onto itself through a
	 * zero-saturation filter; the input bitmap is left unchanged.
	 */
	private Bitmap convertColorIntoBlackAndWhiteImage(Bitmap orginalBitmap) 
    {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
                colorMatrix);


        Bitmap blackAndWhiteBitmap = orginalBitmap.copy(
                Bitmap.Config.ARGB_8888, true);


        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);

        Canvas canvas = new Canvas(blackAndWhiteBitmap);
        canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

        return blackAndWhiteBitmap;
    }

    /**
     * Starts with a budget of five attempts.
     */
    private void download() {
        download(5);
    }

    private final static int space = 0;
    static int blue = Color.argb(255,0,168,255);
    static int green = Color.argb(255,0,255,168);
	/**
	 * Icon bitmaps shared by every BookTexture; each is loaded on first need and reloaded if it
	 * has been recycled.
	 */
	static Bitmap bmpSetting = null;
    static Bitmap bmpArch = null;
    static Bitmap bmpNew = null;
    private static StorageReference mStorageRef;

    @Override
	public Bitmap create() {
        // Label images load only when this book is old or new. A load failure is logged and the
        // card is still drawn.
        try {
            if(bmpSetting == null || bmpSetting.isRecycled())
                bmpSetting = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.icn_settings);
            if((bmpArch == null || bmpArch.isRecycled()) && _book._mi.isOld()) {
                bmpArch = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.lbl_archive);
            }
            if((bmpNew == null || bmpNew.isRecycled()) && _book._mi.isNew())
                bmpNew = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.lbl_new);
        } catch (Exception e) {
            Log.e(Game.TAG, e.getLocalizedMessage(), e);
        }
        Bitmap bmpRet = null;
        try {
            // The crop arrays are cleared first, so a failed render leaves them null instead of
            // stale.
            _book._crop = null;
            _book._crop_img = null;
            Bitmap content = null;
            if (_book.path != null) {
                File f = new File(_book.path);
                // This thread polls every 50 ms until the download clears the flag.
                if (!f.exists() || f.length() == 0) {
                    download();
                    while (download_in_progress) {
                        Thread.sleep(50);
                    }
                }
                // is_no_inet is an out parameter. If decoding returns null with it set to 1, the
                // file is deleted and fetched again before a second decode.
                int[] is_no_inet = new int[1];
                content = DBUtil.readMemoryFriendlyBitmap(_book.path, false, (int) bookWidth, (int) contentHeight, is_no_inet);
                if (content == null && is_no_inet[0] == 1) {
                    if (f.exists())
                        f.delete();
                    download();
                    while (download_in_progress) {
                        Thread.sleep(50);
                    }
                    content = DBUtil.readMemoryFriendlyBitmap(_book.path, false, (int) bookWidth, (int) contentHeight, is_no_inet);
                }
            }
            else if (_book.resource_id > 0) {
                content = DBUtil.initResourceBitmap(_book.resource_id);
            }

            Bitmap bmpRet0 = Bitmap.createBitmap(G.cpl2((int) texWidth), G.cpl2((int) texHeight), Bitmap.Config.ARGB_8888);

            // bmpRet is set before any drawing, so an exception later returns a partly drawn
            // bitmap.
            bmpRet = bmpRet0;

            Canvas canvas = new Canvas(bmpRet0);
            // koef scales the layout to a 515-unit reference width: for bookWidth 257.5, koef is
            // 0.5, loff is 5 and offset is 7.5.
            float koef = bookWidth / 515;

            final float loff = 10f * koef;

            final NinePatchDrawable drawableBase =
                    (NinePatchDrawable) ResourcesCompat.getDrawable(Game.r, R.drawable.book_npatch, Game.Instance.getTheme());
            drawableBase.setTargetDensity(1);
            drawableBase.setBounds(new Rect(0, 0, (int) texWidth, (int) texHeight));
            drawableBase.draw(canvas);

            paint.setColor(Color.WHITE);
            final float offset = 15 * koef;
            // Old books get an extra inset of texWidth/50 on the left and texWidth/40 on top. New
            // and other books share one placement, 2*offset in from the top-left and ending
            // 3*offset from the right and 4*offset above contentHeight. The old branch does not
            // check isRecycled.
            if (_book._mi.isOld()) {
                if (content != null)
                    canvas.drawBitmap(content, G.rect(0, 0, content.getWidth(), content.getHeight()),
                            G.rectf((0) + texWidth / 50f + offset * 2, 0 + texWidth / 40f + offset * 2, bookWidth - offset * 3, 0 + contentHeight - offset * 4), paint);
            }
            else if (_book._mi.isNew()) {
                if (content != null && !content.isRecycled())
                    canvas.drawBitmap(content, G.rect(0, 0, content.getWidth(), content.getHeight()),
                            G.rectf((0) + offset * 2, 0 + offset * 2, bookWidth - offset * 3, 0 + contentHeight - offset * 4), paint);
            } else {
                if (content != null && !content.isRecycled())
                    canvas.drawBitmap(content, G.rect(0, 0, content.getWidth(), content.getHeight()),
                            G.rectf((0) + offset * 2, 0 + offset * 2, bookWidth - offset * 3, 0 + contentHeight - offset * 4), paint);
            }
            // The paint is still white: a rounded border of stroke loff and corner radius offset
            // is drawn over the cover edge.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(loff);
            canvas.drawRoundRect(G.rectf(0 + offset * 2, 0 + offset * 2, bookWidth - offset * 3, contentHeight - offset * 3), offset, offset, paint);

            // Progress comes from a private preferences file named after the magazine id. The bar
            // is drawn only when both counts are positive.
            SharedPreferences pref = Game.Instance.getSharedPreferences("" + _book._mi.id, Context.MODE_PRIVATE);
            int puzzles = pref.getInt("puzzles", 0);
            int puzzles_solved = pref.getInt("puzzle_solved", 0);
            if(puzzles_solved > 0 && puzzles > 0) {
                float percent = (float) puzzles_solved / (float) puzzles;

                // progress bar: background, filled part, border
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ElementColor.COLOR_BLACK.getAlphaReplaced(180));

                // A band 25*koef tall, starting 4.5*offset above contentHeight and spanning from
                // 2.2*offset to bookWidth - 3.2*offset.
                canvas.drawRoundRect(G.rectf(0 + offset * 2.2f, 0+contentHeight-offset*4.5f, bookWidth - offset * 3.2f, 0 + contentHeight + 25*koef-offset*4.5f), koef*8, koef*8, paint);
                paint.setColor(ElementColor.light_gray_green.getColor());
                // The filled bar covers percent of the bar's width from its left edge. For example, 3
                // of 12 solved gives 0.25.
                canvas.drawRoundRect(G.rectf(0 + offset * 2.2f, 0+contentHeight-offset*4.5f, 0 + offset * 2.2f + (bookWidth - offset * 3.2f - offset * 2.2f)*percent, 0 + contentHeight + 25*koef-offset*4.5f), koef*8, koef*8, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(koef*5);
                paint.setColor(ElementColor.COLOR_WHITE.getAlphaReplaced(200));
                canvas.drawRoundRect(G.rectf(0 + offset * 2.2f, 0+contentHeight-offset*4.5f, bookWidth - offset * 3.2f, 0 + contentHeight + 25*koef-offset*4.5f), koef*8, koef*8, paint);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(24 * scale);
            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(true);
            // A title wider than bookWidth - 6*offset is shortened with an end ellipsis. The
            // TextPaint copy measures with the same size and bold setting.
            if (paint.measureText(_book._mi.name) > bookWidth - offset * 6) {
                TextPaint textPaint = new TextPaint(paint);
                CharSequence title = TextUtils.ellipsize(_book._mi.name, textPaint, bookWidth - offset * 6, TextUtils.TruncateAt.END);
                canvas.drawText(title.toString(), 0 + offset * 2, contentHeight + 34 * scale - offset, paint);
            } else {
                canvas.drawText(_book._mi.name, 0 + offset * 2, contentHeight + 34 * scale - offset, paint);
            }

            paint.setFakeBoldText(false);
            paint.setTextSize(22 * scale);
            paint.setColor(Color.GRAY);
            canvas.drawText(_book._mi.author, 0 + offset * 2, contentHeight + 65 * scale - offset, paint);

            paint.setTextSize(24 * scale);
            paint.setColor(_book._mi.purchased ? Game.r.getColor(R.color.green_700) : blue);
            paint.setStrokeWidth(0);

            MagazineInfo mi = _book._mi;
            String pr = mi.price;

            // Only purchased books show the price, right-aligned with a margin of 5% of its width
            // plus 3*offset.
            if (mi.purchased) {
                canvas.drawText(pr, (0) + texWidth - paint.measureText(pr) * 1.05f - offset * 3, contentHeight + 5 * scale - offset, paint);
            }
            paint.setColor(Color.GRAY);

            // Only book ids above 1999 get the settings icon: a 32*scale square inset from the
            // right edge by the border and 2*offset.
            if (bmpSetting != null && !bmpSetting.isRecycled() && _book.id > 1999) {
                canvas.drawBitmap(bmpSetting, G.rect(0, 0, bmpSetting.getWidth(), bmpSetting.getHeight()), G.rectf(0 + texWidth - offset * 0 - space - scale * 33 - offset * 2 - loff, 0 + contentHeight + 32 * scale - offset, 0 + texWidth - offset * 0 - space - scale * 33 - offset * 2 - loff + scale * 32, 0 + contentHeight + 32 * scale - offset + scale * 32), paint);
            }

            // Each array holds 0, a y at the bottom edge, the width and that height negated. The
            // first covers the whole texture; the second covers only the cover area.
            _book._crop = new int[]{0, (int) (0 + texHeight), (int) texWidth, -(int) (texHeight)};
            _book._crop_img = new int[]{0, (int) (0 + contentHeight), (int) texWidth, -(int) (contentHeight + 0)};

            ShopLoginTexture.saveBitmap(bmpRet0, "book");

            // content was only an intermediate layer, so it is recycled once drawn.
            _book = null;
            if (content != null)
                content.recycle();
        } catch(Exception e) {
            _book = null;
            DBUtil.postError(e, "Can't load book texture");
        }
            return bmpRet;
    }

    /**
     * Written by download and its Firebase listeners and read by create's wait loops; volatile
     * makes each write visible to the polling thread.
     */
    private volatile boolean download_in_progress = false;
    /**
     * Each failed attempt sleeps 400 ms and recurses with cycles - 1. At 0 it clears the flag and
     * gives up, so the default of 5 allows five attempts.
     */
    private void download(final int cycles) {
        download_in_progress = true;

        final String cover_path = _book._mi.id + "/" + _book._mi.cover;
        try {
            if (cycles > 0) {
                if(_book._mi.custom_cover_link != null) {
                    // The custom link is fetched synchronously, and its result decides whether to
                    // retry.
                    if(!DBUtil.downloadMagazineSource(_book._mi.custom_cover_link + "/" + _book._mi.cover, cover_path, Game.Instance)) {
                        Thread.sleep(400);//wait 400 milliseconds after a failure
                        download(cycles - 1);
                    } else {
                        download_in_progress = false;
                    }
                    return;
                } else if (Game.LOAD_COVERS_FROM_GOOGLE) {
                    if (mStorageRef == null) {
                        mStorageRef = FirebaseStorage.getInstance().getReference();
                    }
                    // The local target sits under ".data/" and the language folder at cover_path,
                    // while the remote object is "covers/<id>.jpg".
                    final File file = new File(DBUtil.appFolder(Game.Instance) + File.separator + ".data/" + Game.lang + "/" + cover_path);
                    mStorageRef.child("covers" + File.separator + _book._mi.id + ".jpg").getFile(file)
                            .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                    Log.v(Game.TAG, "Load image " + cover_path + "  from google  = " + taskSnapshot.getTotalByteCount());
                                    download_in_progress = false;
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    Log.d(Game.TAG, cover_path + "  Load image from google failed: " + exception.getLocalizedMessage());
                                    if (!DBUtil.downloadMagazineSource(DBUtil.getDownloadUrl(Game.Instance) + "e=cvr&c=" + cover_path, cover_path, Game.Instance)) {
                                        try {
                                            Thread.sleep(400);//wait 400 milliseconds after a failure
                                        } catch (InterruptedException interruedException) {

                                        }
                                        download(cycles - 1);
                                    } else {
                                        download_in_progress = false;
                                    }
                                }
                            });

                    return;

                } else {
                    try {
                        // The server URL comes first, then the emergency URL under "full/"; only
                        // when both fail is a cycle spent.
                        if (!DBUtil.downloadMagazineSource(DBUtil.getDownloadUrl(Game.Instance) + "e=cvr&c=" + cover_path, cover_path, Game.Instance)) {
                            if (!DBUtil.downloadMagazineSource(DBUtil.mMagazineEmergencyURL + "full/" + cover_path, cover_path, Game.Instance)) {
                                Thread.sleep(400);
                                download(cycles - 1);
                            } else {
                                download_in_progress = false;
                            }
                        } else {
                            download_in_progress = false;
                        }
                    } catch(Exception e) {
                        Log.e(Game.TAG, e.getMessage(), e);
                    }

                }
            } else {
                download_in_progress = false;
            }
        } catch (Exception e) {
            Log.e(Game.TAG, e.getMessage(), e);
            download_in_progress = false;

        }
    }
}
