/*
 * Hands out ARGB_8888 bitmaps tracked in a 999-slot pool, with each slot stamped with its creation
 * time, and frees them through release. Slot bookkeeping runs under one lock, but allocation
 * happens outside it. If an allocation hits OutOfMemoryError, it requests garbage collection on
 * the UI thread, waits three seconds and retries once.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

public class BitmapManager {
    private static final int _len = 999;

    private static final Object _sync = new Object();
    private static final DatedBitmap _pool[] = new DatedBitmap[_len];

    public static ArrayList<String> mBitmaps = new ArrayList<>();

    public static Bitmap get(final int width, final int height) {
        DatedBitmap entry;
	    synchronized(_sync) {
            int c = 0;
            for (DatedBitmap b : _pool) {
                if (b != null)
                    c++;
            }
            // pool is full or memory is low: recycle the oldest bitmap
            if(c > _len - 1 || DBUtil.getAvailableMemory() < width * height * 12) {
                int ind = -1;
                Date date = null;
                for (int i = 0; i < _len; i++) {
                    // The strictly earliest date wins, so on a tie the lower index is evicted.
                    if (_pool[i] != null && (date == null || _pool[i].date.before(date))) {
                        date = _pool[i].date;
                        ind = i;
                    }
                }
                // This happens only when the pool is empty yet memory is still reported low; the
                // caller gets null.
                if (ind == -1) {
                    Log.d("pool", "not rec");
                    return null;
                }
                Bitmap b = _pool[ind].bitmap;
                _pool[ind].bitmap = null;
                _pool[ind] = null;
                if(b != null)
                    b.recycle();
                Log.d("pool", "rec");
            }

            int num = -1;

            for (int i = 0; i < _len; i++) {
                if(_pool[i] == null) {
                    num = i;
                    break;
                }
            }
            if (num == -1) {
                Log.d("pool", "null");
                return null;
            }
            // The slot is reserved and dated under the lock before the slow allocation, so
            // concurrent callers cannot claim it.
            entry = new DatedBitmap();
            _pool[num] = entry;
            entry.date = new Date();
        }

        try {
            entry.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (final OutOfMemoryError e) {
            Game.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.gc();
                }
            });
            // If the retry fails or the sleep is interrupted, entry.bitmap stays null and null is
            // returned, while the slot stays taken until it is evicted.
            try {
                Thread.sleep(3000);
                entry.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError|InterruptedException err) {
            }
        }

        return entry.bitmap;
    }
    public static Bitmap flush(Bitmap b) {
        return b;
    }

	/**
	 * Clears every slot holding this exact instance; a bitmap found in no slot is recycled
	 * directly.
	 */
	public static void release(Bitmap b) {
		boolean rej = false;
		synchronized(_sync) {
		for (int i = 0; i < _pool.length; i++) {
			if(_pool[i] != null && _pool[i].bitmap == b) {
				_pool[i].bitmap.recycle();
				_pool[i].bitmap = null;
				_pool[i] = null;
				rej = true;
			}
		}
		}
		if(!rej)
			b.recycle();
	}
}
