/*
 * Runs an advertising element on a magazine page. The constructor turns the element's
 * "key:value;key:value" strings into operator-keyed phone numbers and SMS texts, keyed by the code
 * from AuthUtil.getOpsos(). A tap inside rect, which updatePageState keeps in screen coordinates,
 * opens the URL, sends an SMS or dials, in that priority. Each lookup falls back to the ALL_OPS
 * key. step() sends a view event when the page is left after more than 3 seconds on it, and
 * renderTex draws the element's image into the page texture.
 */
package com.obnevo.puzzlebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.angle.AngleVector;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectAdvertiseElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.concurrent.ConcurrentHashMap;

public class AdvertiseObject extends PageObject {
	
	public AdvertiseObject(PageScreen screen, PageObjectElement parent) {
		super(screen, parent, false);
		mSett = (PageObjectAdvertiseElement)parent;
		mSett.isScoreCount = false;
		try {
			// Without telephony, mCode stays null and the maps stay empty, so a tap can only open
			// a URL.
			if(!AuthUtil.hasTelephony()){
				return;
			}
			if(mSett._sms_number!=null && mSett._sms_number.trim().length()>0){
				mCode = AuthUtil.getOpsos();
				// Example: "A:111;B:-" stores only A→111, because "-" marks no number. A segment
				// without ":" throws, which is caught and posted below, and entries already stored
				// are kept.
				String[] ch = mSett._sms_number.split(";");
				for(String s:ch){
					String[] nn = s.split(":");
					if(!"-".equals(nn[1])){
						mMNumbers.put(nn[0], nn[1]);
					}
				}
			} else {
				if(mSett._tel_number!=null && mSett._tel_number.trim().length()>0){
					mCode = AuthUtil.getOpsos();
					String[] ch = mSett._tel_number.split(";");
					for(String s:ch){
						String[] nn = s.split(":");
						if(!"-".equals(nn[1])){
							mMNumbers.put(nn[0], nn[1]);
						}
					}
				}
				// SMS codes are only needed for SMS advertising
				return;
			}
		} catch (Exception err){
			DBUtil.postError(err);
			return;
		}
		// "%hash%" and "%mail%" in each text are replaced with Game.getHash() and
		// Game.getAccountName(). A null _sms_code or a malformed entry ends parsing silently,
		// keeping the entries already stored.
		try{
			String code = mSett._sms_code;
			String[] ch = code.split(";");
			for(String s:ch){
				String[] nn = s.split(":");
				mCodes.put(nn[0], nn[1].replace("%hash%", Game.getHash()).replace("%mail%", Game.getAccountName()));
			}
		} catch (Exception err){};
	}
	/**
	 * Fallback key used when no entry matches the operator code.
	 */
	private static final String ALL_OPS = "250XX";
	PageObjectAdvertiseElement mSett;
	RectF rect = new RectF();
	private AngleVector mClickPosition = new AngleVector();
	private ConcurrentHashMap<String, String> mMNumbers = new ConcurrentHashMap<String, String>();
	private ConcurrentHashMap<String, String> mCodes = new ConcurrentHashMap<String, String>();
	private String mCode;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no action configured, the event is left for other handlers.
		if(mSett._url==null && mSett._sms_number == null && mSett._tel_number==null){
			return false;
		}
		if(rect.contains(ev.getX(),ev.getY())) {
			// A tap is an UP within 40 px of the DOWN recorded below, both inside rect. The event
			// is consumed even when no number matches.
			if (ev.getAction() == MotionEvent.ACTION_UP && mClickPosition.distance(ev.getX(), ev.getY()) < 40) {
				if (mSett._url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mSett._url));
					Game.Instance.startActivity(intent);
					Game.sendTrackEvent("Advertise", "Ссылка: " + _parent.Magazine._mi.name + (mSett.id != null ? " , " + mSett.id : ""), 0, "Реклама");
				}else if (mCode != null && mSett._sms_number != null) {
					String number = mMNumbers.get(mCode);
					if (number == null)
						number = mMNumbers.get(ALL_OPS);
					String code = mCodes.get(mCode);
					if (code == null)
						code = mCodes.get(ALL_OPS);
					// An SMS with no matching text is sent with an empty body.
					if(code==null) code = "";
					if(number!=null) {
						AuthUtil.sendSMS(number, code);
					}
					Game.sendTrackEvent("Advertise", "SMS: " + _parent.Magazine._mi.name + (mSett.id != null ? " , " + mSett.id : ""), 0, "Реклама");
				} else if (mCode != null && mSett._tel_number != null) {
					String number = mMNumbers.get(mCode);
					if (number == null)
						number = mMNumbers.get(ALL_OPS);
					if(number!=null){
						AuthUtil.dialPhone(number);
					}
					Game.sendTrackEvent("Advertise", "Телефон: " + _parent.Magazine._mi.name + (mSett.id != null ? " , " + mSett.id : ""), 0, "Реклама");
				}
				return true;
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mClickPosition.mX = ev.getX();
				mClickPosition.mY = ev.getY();
			}
		}
		return false;
	}

    private boolean mPageVisble = false;
	private long mPageViewCooldown;
    @Override
	public void step(float timePassed) {
        // The page counts as shown while the parent's index equals mScreenPageNumber. Example:
        // leaving after 2 s sends nothing, while leaving after 4 s sends one event.
        if(!mPageVisble && _parent._index == mScreenPageNumber){
            mPageVisble = true;
            mPageViewCooldown = System.currentTimeMillis();
        } else if(mPageVisble && _parent._index != mScreenPageNumber){
            try {
				mPageVisble = false;
				if(System.currentTimeMillis()-mPageViewCooldown>3000) {
					Game.sendTrackAdEvent("Advertise", _parent.Magazine._mi.name, mSett.id, 1);
				}
            }catch (Exception err) {
                DBUtil.postError(err);
            }
        }
		super.step(timePassed);
	}

	@Override
	public void renderTex(Paint paint, Canvas canvas, float x, float y, float width, float height, float scale, float offsetX, float offsetY) {
		if(Settings_2.src!=null && Settings_2.src.trim().length()>0) {
			try {
				// The bitmap is read from DataPath/<magazine id>/<src> on each call and recycled
				// after drawing; read or draw errors are ignored.
				Bitmap bmp = DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath + _parent.Magazine.id + "/" + Settings_2.src);
				if(bmp!=null) {
					canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(x, y, x + width, y + height), paint);
					bmp.recycle();
				}
			} catch (Exception err){}
		}
		super.renderTex(paint, canvas, x, y, width, height, scale, offsetX, offsetY);
	}

	@Override
	public void updatePageState(float left, float top, float scale) {
		// Maps element coordinates to screen coordinates. Example: left 100, x 20 and scale 2 give
		// rect.left 140; a width of 50 gives rect.right 240.
		PageElement element = Settings_2;
		rect.left = left + element.x * scale;
		rect.top = top + element.y * scale;
		rect.right = rect.left + element.width * scale;
		rect.bottom = rect.top + element.height * scale;
	}

}
