/*
 * Shows a magazine's pages side by side in one horizontal strip, zoomed and panned by touch, with
 * each page's interactive objects drawn over it. Each visible page is drawn from a full-page
 * low-resolution texture, with a higher-resolution texture of just its on-screen part on top. New
 * textures are built into _pagesToGen and move into _pages once preloaded. A background thread
 * started by resume() preloads them, and textures far from _index are dropped. draw() picks the
 * visible pages and hands each to manageTex and drawPage, while step() runs fling inertia,
 * animated moves, layout and periodic saving. Page objects are created once per element and cached
 * per page for the pages around _index; the current index is kept in shared preferences per
 * magazine id.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ActiveComponentListener;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.model.Page;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectAdvertiseElement;
import com.obnevo.puzzlebook.model.PageObjectAnswerElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

public class PageScreen extends ScreenObject {
	private AngleSurfaceView _view;
	
	public final Context Context;
	
	private final MagazineUI _parent;
	/**
	 * One object per element, created by getPageObject; cleanFarPages removes the entries of pages
	 * more than two away from _index.
	 */
	private ConcurrentHashMap<PageObjectElement, PageObject> _pageObjects = new ConcurrentHashMap<PageObjectElement, PageObject>();
	/**
	 * Dx is the left edge of page 0 on screen, so page i starts at Dx + i * (getPageWidth() +
	 * _pageMargin); Dy is the top of every page.
	 */
	public float Dx;
	public float Dy;
	/**
	 * User zoom on top of BScale, kept within 1..6 by setScale.
	 */
	public float Scale = 1f;
	/**
	 * Scale of the full-page low-resolution texture; at 1 it is _sow by _soh pixels, the page size
	 * at zoom 1.
	 */
	private float _sdscale = 1f;
	
	public float ScreenWidth;

	public float ScreenHeight;

	public float PageWidth;

	private float _pageHeight;

	/**
	 * Textures being drawn now, one entry per page.
	 */
	private PageInfo[] _pages;

	/**
	 * Textures still being built; drawPage moves each into _pages once it is preloaded, so the old
	 * one stays on screen meanwhile.
	 */
	private PageInfo[] _pagesToGen;

	/**
	 * Fits the 1450 by 2048 page into the screen; set in step.
	 */
	public float BScale;
	
	/**
	 * Set by reloadTexture and consumed by drawPage.
	 */
	private boolean _doReloadSD;
	
	private boolean _doReloadHD;
	
	public Magazine Magazine;
	
	/**
	 * Replaced in step once the screen size is known.
	 */
	private float _pageMargin = 100f * Game.inchScale;
	
	private PageScroller _pageScroller;
	
	public boolean newPage;
	
	/**
	 * Counts cleanFarPages calls; every tenth one requests a garbage collection.
	 */
	private int clean_count;

	/**
	 * Offset of the touch point from Dx and Dy, so the same page point stays under the finger
	 * while dragging.
	 */
	private float _mDiffX;

	private float _mDiffY;

	private boolean _onePointer;

	/**
	 * Finger distance and Scale when the second finger went down; the pinch scale is measured
	 * against them.
	 */
	private double _mStartDistance;

	private double _mBaseScale;

	private int _pagesCount;

	/**
	 * False during gestures and animated moves; while false no high-resolution texture is
	 * requested or preloaded.
	 */
	private boolean _doPreload = true;
	
	private Runnable _preloadAction;

	private float[] _mNormBufferX = new float[5];

	private float[] _mNormBufferY = new float[5];

	/**
	 * Page index at touch down; a swipe changes page only if the index is still the same on lift.
	 */
	private float _downIndex;

	private int _normIdx;

	/**
	 * Static, so the NPOT support check runs on the first draw only.
	 */
	public static boolean _npotCall;

	/**
	 * Scale at the start of a pinch, used to scale the pinch anchor.
	 */
	private float _sScale;

	/**
	 * Time of touch down, reset to 0 once the touch turns into a drag, pinch or manual zoom.
	 */
	private long _startTouch;

	/**
	 * Touch-down y, used to spot a swipe up from the bottom tenth of the screen.
	 */
	private float _startScreenY;

	/**
	 * True until resume(); pause() sets it again, which ends the preload loop on its next wake-up.
	 */
	private boolean _stopPreload = true;
	
	/**
	 * Each preload loop compares itself with this field and exits once another thread has replaced
	 * it.
	 */
	private volatile Thread _preloadThread;
	
	/**
	 * Current page; stored as a float but read as an int.
	 */
	public float _index = 0;

	public boolean IsScrolling;
	
	private long _inertStart;

	/**
	 * Held while initPagesCache reads page elements.
	 */
	public final Object mElementsSync = new Object();
	
	/**
	 * Builds a shown and a to-generate PageInfo per page, each shown page with its own wait
	 * animation, then restores the saved page and adds the page scroller and a new shared keyboard
	 * as children.
	 */
	public PageScreen(AngleSurfaceView view, Context context, MagazineUI parent, Magazine magazine) {
		_view = view;
		Context = context;
		_parent = parent;
		Magazine = magazine;
		_pagesCount = Magazine.pages.size();
		_pages = new PageInfo[_pagesCount];
		_pagesToGen = new PageInfo[_pagesCount];
		for(int i = 0; i < _pagesCount; i++) {
			_pages[i] = new PageInfo();
			_pages[i].Wait = new WaitAnimation(0, 0);
			_pagesToGen[i] = new PageInfo();
		}
		
		_preloadAction = new Runnable() {
			
			@Override
			public void run() {
				// Polls every 100 ms until paused or replaced, preloading textures near _index.
				while(true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(_stopPreload || Thread.currentThread() != _preloadThread)
						return;
					
					// _index may have been restored past the end; clamp it to the last page.
					if(_index >= _pages.length && _pages.length > 0) {
						_index = _pages.length - 1;
					}
					
					if(_index >= 0 && _index < _pages.length) {
						// The current page's low-resolution texture is preloaded first so it shows
						// soonest.
						int idx = (int) _index;
						
						AngleTexture sd = _pages[idx].SDTex;
						if(sd != null && !sd.isPreloading && !sd.isPreloaded) {
							sd.preLoad();
							doDraw = true;
						}
						for(int i = 0; i < _pages.length; i++) {
							PageInfo pageInfo = _pages[i];
							sd = pageInfo.SDTex;
							if(sd != null && !sd.isPreloading && !sd.isPreloaded) {
								
								// Textures more than two pages from _index are dropped here
								// instead of preloaded.
								if(Math.abs(_index - i) > 2) {
									pageInfo.SDTex = null;
								}else {
									pageInfo.SDTex.preLoad();
									doDraw = true;
								}
							}
						}
						for(int i = 0; i < _pagesToGen.length; i++) {
							PageInfo pageInfo = _pagesToGen[i];
							// High-resolution textures are preloaded only while no gesture or
							// animation runs.
							if(_doPreload) {
								AngleTexture hd = pageInfo.HDTex;
								if(hd != null && !hd.isPreloading && !hd.isPreloaded) {
									if(Math.abs(_index - i) > 2) {
										pageInfo.HDTex = null;
										// A dropped high-resolution texture skips that page's
										// low-resolution check for this round.
										continue;
									}
									pageInfo.HDTex.preLoad();
									doDraw = true;
								}
							}
							AngleTexture sd2 = pageInfo.SDTex;
							if(sd2 != null && !sd2.isPreloading && !sd2.isPreloaded) {
								
								if(Math.abs(_index - i) > 2) {
									pageInfo.SDTex = null;
								}else {
									pageInfo.SDTex.preLoad();
									doDraw = true;
								}
							}
						}
					}
				}
			}
		};
		
		loadPageIndex();
		
		_pageScroller = new PageScroller(this, (int)_index, _pagesCount);
		addObject(_pageScroller);
		Game.mKeyboard = new KeyboardView(this);
		addObject(Game.mKeyboard);
		
		doDraw = true;
	}
	
	/**
	 * Shared empty list returned for pages without cached objects, so callers can iterate without
	 * a null check.
	 */
	List<PageObject> empty_list = Collections.synchronizedList(new ArrayList<PageObject>());

	/**
	 * Objects per page index, filled by initPagesCache only for pages that have objects.
	 */
	ConcurrentHashMap<Integer, List<PageObject>> mPagesByIndex = new ConcurrentHashMap<Integer, List<PageObject>>();
	private float _maxY = 0;
	/**
	 * Static locks, shared by every PageScreen; sync serialises draw, touch handling and
	 * scaleManual.
	 */
	private static final Object mPagesSync = new Object();
	private static final Object sync = new Object();
	private List<PageObject> getPageObjects(int i) {
		return mPagesByIndex.containsKey(i) ? mPagesByIndex.get(i) : empty_list;
	}
	
	/**
	 * Keeps pages within two of _index; for the others it saves changed objects, releases them,
	 * drops them from both caches and frees their textures. Example: _index 5 of 10 pages keeps
	 * 3..7. initPagesCache then refills the objects for _index plus or minus one.
	 */
	private void cleanFarPages() {
		int p_n = (int)_index;
		int min = p_n - 2;
		if(min < 0)
			min = 0;
		int max = p_n + 2;
		if(max >= _pages.length)
			max = _pages.length - 1;
		
		for(int i = 0; i< _pages.length; i++) {
			if(i < min || i > max) {
				for(PageObject o : getPageObjects(i)) {
					// Unsaved input goes to the prefs before the object is dropped.
					if(o.hasChanged()) {
						CloudSaver.save(Magazine, o);
						_cloudSaveChanged = true;
					}
					o.release();
				}
				if(mPagesByIndex.containsKey(i))
					mPagesByIndex.remove(i);
				for(PageElement element : Magazine.pages.get(i).elements) {
					if(_pageObjects.containsKey(element))
						_pageObjects.remove(element);
				}
				releaseHDTex(_pages[i]);
				releaseSDTex(_pages[i]);
				
				_pages[i].lsw = 0;
			}
		}
		initPagesCache();
		clean_count++;
		if(clean_count >= 10) {
			System.gc();
			clean_count = 0;
		}
	}
	
	/**
	 * Builds object lists for pages _index-1 to _index+1 that have none or an emptied one. A page
	 * without objects stores nothing, so it is rechecked on every call.
	 */
	private void initPagesCache() {
		int p_n = (int)_index;
		int min = p_n - 1;
		if(min < 0)
			min = 0;
		int max = p_n + 1;
		if(max >= _pages.length)
			max = _pages.length - 1;
		
		for(int i = min; i<=max; i++) {
			if(!mPagesByIndex.containsKey(i) || mPagesByIndex.get(i).size() == 0) {
				List<PageObject> list = Collections.synchronizedList(new ArrayList<PageObject>());
				
				synchronized (mElementsSync) {
					for(PageElement element : Magazine.pages.get(i).elements) {
						if(element instanceof PageObjectElement) {
							PageObject o = getPageObject((PageObjectElement)element);
							// The object learns which screen page it sits on.
							o.setScreenPageNumber(i);
							list.add(o);
						}
					}
				}
				
				if(list.size() > 0)
					mPagesByIndex.put(i, list);
			}
		}
	}
	
	/**
	 * Local save interval used by step, 10 s; the cloud interval is five minutes, first due five
	 * minutes after construction.
	 */
	private long _saveTimePeriod = 10000;
	private long _saveTimePeriodCloud = 1000 * 60 * 5;
	private long _lastSaveTimeCloud = System.currentTimeMillis() + _saveTimePeriodCloud ;
	private long _lastSaveTime;
	
	/**
	 * Raises the upper limit for Dy; Dy is shifted by the new limit and then clamped by
	 * setPosition.
	 */
	public void setMaxY(float maxY) {
		if(this._maxY == maxY)
			return;
		
		_maxY = maxY;
		setPosition(Dx, Dy + maxY);
		doDraw = true;
	}
	
	/**
	 * Sets the strip origin; NaN becomes 0, and only Dy is clamped. A page taller than the screen
	 * keeps Dy between ScreenHeight - pageH and max(_maxY, 0). A shorter page is centred: screen
	 * 1920, page 1525 gives Dy = 197.5.
	 */
	@Override
	public void setPosition(float x, float y) {
		if(Float.isNaN(x))
			x = 0;
		if(Float.isNaN(y))
			y = 0;
		
		float pageH = _pageHeight * Scale;
		float minY = pageH > ScreenHeight ? ScreenHeight - pageH : (ScreenHeight - pageH ) / 2f;
		float maxY = _maxY > ScreenHeight - pageH ? _maxY : (ScreenHeight - pageH ) / 2f;
		if(_maxY > maxY)
			maxY = _maxY;
		
		// With the keyboard up, the lower limit moves so the page bottom can rise above it; it is
		// halved when the page fits in the space left.
		if(Game.mKeyboard != null && Game.mKeyboard.isVisible()) {
			float kH = Game.mKeyboard.getVisibleHeight();
			minY = ScreenHeight - kH - pageH;
			if(!(pageH > ScreenHeight - kH)) {
				minY /= 2;
			}
		}
		
		if(y < minY)
			y = minY;
		else if(y > maxY)
			y = maxY;
			
		// Any real move triggers ten redraw frames.
		if(Dx != x || Dy != y)
			redraw();
		
		Dx = x;
		Dy = y;
	}

	public void setScale(float scale) {
		if(Float.isNaN(scale) || scale < 1)
			scale = 1;
		else if(scale > 6)
			scale = 6;
		
		Scale = scale;
		doDraw = true;
	}
	
	/**
	 * Frees both textures of every page in both arrays and resets the recorded width.
	 */
	private void removeTex() {
		for(PageInfo p : _pages) {
			releaseHDTex(p);
			releaseSDTex(p);
			
			p.lsw = 0;
		}
		for(PageInfo p : _pagesToGen) {
			releaseHDTex(p);
			releaseSDTex(p);
			
			p.lsw = 0;
		}
		
	}

	/**
	 * Deletes the texture from the engine, releases its preload data and clears the reference.
	 */
	private void releaseHDTex(PageInfo p) {
		if(p.HDTex != null) {
			_view.getTextureEngine().deleteTexture(p.HDTex);
			p.HDTex.releasePreload();
			p.HDTex = null;
		}
	}

	private void releaseSDTex(PageInfo p) {
		if(p.SDTex != null) {
			_view.getTextureEngine().deleteTexture(p.SDTex);
			p.SDTex.releasePreload();
			p.SDTex = null;
		}
	}
	
	/**
	 * Draws page p_n at offset + margin: the low-resolution texture or a wait animation, then a
	 * clip-sized high-resolution texture when one is ready, then the page objects.
	 */
	public void drawPage(GL10 gl, float _offset, int p_n, float margin) {
		gl.glColor4f(1f, 1f, 1f, 1f);
		
		PageInfo curPage = _pages[p_n];
		PageInfo pageToGen = _pagesToGen[p_n];
		
		float offsetX = _offset + margin;
		
		float sw = getPageWidth();
		float sh = _pageHeight * Scale;
		
		// Only the first page drawn after reloadTexture regenerates its low-resolution texture,
		// since the flag is cleared here.
		if(_doReloadSD) {
			_doReloadSD = false;
			pageToGen.SDTex = new PuzzlePageTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Magazine.pages.get(p_n), _sdscale, new int[] { 0, 0, _sow, _soh }, this);
		}
		if(pageToGen.SDTex != null && pageToGen.SDTex.isPreloaded ) {
			
			releaseSDTex(curPage);
			
			curPage.SDTex = pageToGen.SDTex;
			pageToGen.SDTex = null;
			
		}
		
		if(curPage.SDTex != null && curPage.SDTex.isPreloaded) {
			if(curPage.Wait.isVisible()) {
				curPage.Wait.setVisible(false);
				doDraw = true;
			}
			G.bindTexture(curPage.SDTex, gl, GL10.GL_LINEAR);
			
			G.draw(gl, new int[] { 0, _soh, _sow, -_soh }, offsetX, Dy, sw, sh);
			// If the texture still is not created after binding, the reference is dropped so
			// manageTex creates a new one next frame.
			if(curPage.SDTex != null && !curPage.SDTex.isCreated) {
				curPage.SDTex = null;
				return;
			}
			
		}else{
			if(!curPage.Wait.isVisible()) {
				curPage.Wait.setVisible(true);
				doDraw = true;
			}
			
			float sw2 = curPage.Wait.getWidth();
			float sh2 = curPage.Wait.getHeight();
			// The wait animation is centred on the page horizontally and on the screen vertically.
			curPage.Wait.setPosition(offsetX + sw / 2f - sw2 / 2,  this.ScreenHeight / 2f- sh2 / 2);
			curPage.Wait.draw(gl);
		}
		gl.glColor4f(1f, 1f, 1f, 1f);
		// Neighbour pages whose texture is preloaded but not yet created are bound too, though not
		// drawn.
		if((p_n + 1) < _pagesCount && _pages[p_n + 1].SDTex != null && _pages[p_n + 1].SDTex.isPreloaded && !_pages[p_n + 1].SDTex.isCreated) {
			G.bindTexture(_pages[p_n + 1].SDTex, gl, GL10.GL_LINEAR);
		}
		if((p_n - 1) >= 0 && _pages[p_n - 1].SDTex != null && _pages[p_n - 1].SDTex.isPreloaded && !_pages[p_n - 1].SDTex.isCreated) {
			G.bindTexture(_pages[p_n - 1].SDTex, gl, GL10.GL_LINEAR);
		}
		// Visible part of the page in scaled page pixels. Example: offsetX -200, page width 2160,
		// screen 1080 gives clipX 200 and cw 1960, capped to 1080.
		float clipX = offsetX < 0 ? Math.abs(offsetX) : 0;
		float clipY = Dy < 0 ? Math.abs(Dy) : 0;
		float cw = getPageWidth();
		if(offsetX < 0) {
			cw += offsetX;
			if(cw > ScreenWidth)
				cw = ScreenWidth;
		} else
			cw = ScreenWidth - offsetX < cw ? ScreenWidth - offsetX  : cw;
		float ch = _pageHeight * Scale;
		
		if(Dy < 0) {
			ch += Dy;
			if(ch > ScreenHeight)
				ch = ScreenHeight;
		} else
			ch = ScreenHeight - Dy < ch ? ScreenHeight - Dy  : ch;
		// A new high-resolution texture of just the visible clip is requested when nothing is
		// moving, the clip is non-empty, and zoom, position or size changed since the last
		// request, or a reload was asked for.
		if(_doPreload && cw > 0 && ch > 0 && (pageToGen.lScale != Scale || offsetX != pageToGen.lpx || Dy != pageToGen.lpy || sw != pageToGen.lsw || sh != pageToGen.lsh || _doReloadHD)) {
			pageToGen.lScale = Scale;
			pageToGen.lpx = offsetX;
			pageToGen.lpy = Dy;
			pageToGen.lsw = sw;
			pageToGen.lsh = sh;
			
			pageToGen.lcw = cw;
			pageToGen.lch = ch;
			
			_doReloadHD = false;
			if(Game.Instance != null && Game.Instance.mGLSurfaceView != null)
				pageToGen.HDTex = new PuzzlePageTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Magazine.pages.get(p_n), Scale, new int[] { (int) clipX, (int) clipY, (int) cw, (int) ch }, this);
		}
		
		if(pageToGen.HDTex != null && pageToGen.HDTex.isPreloaded) {
			
			releaseHDTex(curPage);
			
			// curPage takes pageToGen's state, and the lpx, lpy, lcw, lch and lScale read below
			// describe the view the texture was made for.
			curPage.copy(pageToGen);
			
			pageToGen.HDTex = null;
			
		}
		
		if(curPage.HDTex != null && curPage.HDTex.isPreloaded) {
			G.bindTexture(curPage.HDTex, gl, GL10.GL_LINEAR);
			// Rescales a texture made at another zoom so it stays aligned while zooming: made at
			// lScale 2 with lpx -200, at Scale 3 its left edge is offsetX + 300 and its width lcw
			// * 1.5.
			float bx = curPage.lpx < 0 ? offsetX - curPage.lpx /curPage.lScale * Scale : offsetX;
			float by = curPage.lpy < 0 ? Dy - curPage.lpy /curPage.lScale * Scale : Dy;
			G.draw(gl, new int[]{0, (int)curPage.lch, (int)curPage.lcw, -(int)curPage.lch }, bx, by, curPage.lcw / curPage.lScale * Scale, (curPage.lch / curPage.lScale ) * Scale);
		}
		if(curPage.SDTex != null && curPage.SDTex.isPreloaded) {
			// A copy is iterated so objects can change while being drawn; objects are drawn only
			// once the page's low-resolution texture is shown.
			List<PageObject> pageObjects = new ArrayList<PageObject>(getPageObjects(p_n));
			for(PageObject o : pageObjects) {
				if(!o.disposed && offsetX < AngleSurfaceView.roWidth) {
					o.updatePageState(offsetX, Dy, BScale * Scale);
					o.draw(gl);
				}
			}
			pageObjects.clear();
		}
		super.draw(gl);
	}

	private float _startY = -1;
	/**
	 * Drag per move event, in page units, above which lifting the finger counts as a fling.
	 */
	private final float _inertSens = Game.inchScale * 3;
	private boolean _isInert;
	private boolean _doMove;
	private float _mScrollSpeedX;
	private float _mScrollSpeedY;
	private long _moveStart;
	private float _goToX;
	private float _goToY;
	private boolean _toChagePage;

	private boolean _isHorisSwipe;

	private boolean _isLeftSwipe;

	private void checkUnlockDialog() {
		// Passes _index + 1 as the page number.
		if(!Magazine._mi.isPageAvailable((int)(_index + 1))) {
			UnlockDialog.show();
		} else {
			UnlockDialog.hide();
		}
	}

	/**
	 * Picks the page showing the widest strip on screen. Example: screen and page 1080, margin 10,
	 * Dx -700 shows 380 px of page 0 and 690 px of page 1, so page 1 wins. It always cleans far
	 * pages and saves the index, and does the rest only when the index changes.
	 */
	private void setPageIndex() {
		float _lastIndex = _index;
		float ssw = getPageWidth();
		
		int p_n = 0;
		int bestPage = 0;
		boolean found = false;
		
		float cw = 0;
		for(int i = 0; i < _pagesCount; i++) {
			float screenW = ScreenWidth;
			float w2 = screenW - _pageMargin;
			float l = Dx + (ssw + _pageMargin) * i;
			
			if(Dx >= -(i + 1) * (ssw + _pageMargin) && Dx < screenW - (i ) * (w2)) {
				// visible width of this page on screen
				float sw = screenW;
				if(l > 0)
					sw = screenW - l;
				else {
					if(l + ssw - screenW < 0)
						sw = l + ssw;
				}
				
				if(cw < sw) {
					cw = sw;
					bestPage = i;
					found = true;
				}
				p_n = i;
			}
		}
		if(found)
			p_n = bestPage;
		if(p_n < 0)
			p_n = 0;
		if(p_n >= _pagesCount)
			p_n = _pagesCount - 1;
		
		_index = p_n;
		
		cleanFarPages();
		
		savePageIndex();
		
		// On a change the old page's objects lose focus, the keyboard hides, its preload data is
		// released and the scroller moves.
		if(_lastIndex != _index) {
			checkUnlockDialog();
			for(PageObject o : getPageObjects((int)_lastIndex)) {
				o.focused = false;
				o.lostFocus();
			}
			hideKeyboard();
			if(_pages[(int)_lastIndex].SDTex != null)
				_pages[(int)_lastIndex].SDTex.releasePreload();
			if(_pages[(int)_lastIndex].HDTex != null)
				_pages[(int)_lastIndex].HDTex.releasePreload();
			
			_pageScroller.setPage((int)_index, _pagesCount);
		}
	}
	
	/**
	 * The index is stored as a float string under the magazine id, default "0"; only the upper
	 * bound is clamped. cleanFarPages also builds the object cache for that page.
	 */
	private void loadPageIndex() {
		String idx = Context.getSharedPreferences(Context.getPackageName()+"_page_index", Context.MODE_PRIVATE).getString(Magazine.id, "0");
		
		_index = Float.parseFloat(idx);
		if(_index >= _pages.length)
			_index = _pages.length - 1;
		
		cleanFarPages();
	}
	
	private void savePageIndex() {
		// commit writes synchronously; this runs on every touch release.
		SharedPreferences.Editor editor = Context.getSharedPreferences(Context.getPackageName()+"_page_index", Context.MODE_PRIVATE).edit();
		editor.putString(Magazine.id, Float.toString(_index));
		editor.commit();
	}

	/**
	 * Distance from the strip origin to the current page's left edge.
	 */
	public float getOffset() {
		return _index * (getPageWidth() + _pageMargin);
	}
	
	public float getPageX() {
		float idxM = getOffset();
		float pageX = Dx + idxM;
		return pageX;
	}

	/**
	 * Low-resolution texture size, set in step from the page size and _sdscale.
	 */
	int _sow;

	int _soh;

	/**
	 * Draws nothing until step has set the page size.
	 */
	@Override
	public void draw(GL10 gl) {
		if(!_npotCall) {
			_npotCall = true;
			G.isNPOTSupported = G.isNPOTSupported(gl);
		}
		if(PageWidth == 0 || _pageHeight == 0)
			return;
		
		synchronized (sync) {
			doDraw = false;
			
			// redraw() sets ten tries, so the ten frames after it are drawn even without new
			// changes.
			if(redrawTries > 0) {
				redrawTries--;
				doDraw = true;
			}
			
			try {
				// Re-clamps Dy every frame, since the keyboard may have changed the limits.
				setPosition(Dx, Dy);
				
				float sw = getPageWidth();
				
				for(int i = 0; i < _pagesCount; i++) {
					float screenW = ScreenWidth;
								
					// Page i is visible when its right edge is past the screen's left and its left
					// edge is before the screen's right.
					if(Dx > -(i + 1) * sw - _pageMargin * i && Dx < screenW - (sw + _pageMargin) * i){
						manageTex(i);
						drawPage(gl, Dx, i, i * (_pageMargin + sw));
					}else{
						PageInfo curPage = _pages[i];
						if(curPage.Wait.isVisible()) {
							curPage.Wait.setVisible(false);
						}
					}
				}
			} catch (Exception e) {
				// An exception is logged and ends drawing for this frame only.
				Log.e(Game.TAG, e.getLocalizedMessage(), e);
			}
			super.draw(gl);
		}
	}
	
	/**
	 * Collects answer objects whose group matches without regard to case; only objects already
	 * created are found.
	 */
	public ArrayList<Answer> getAnswersByGroup(String group_id) {
		ArrayList<Answer> asnwers = new ArrayList<Answer>();
		for(Page page : Magazine.pages) {
			for(PageElement el : page.elements) {
				if(el instanceof PageObjectAnswerElement) {
					Answer ansEl = (Answer) _pageObjects.get(el);
					if(ansEl != null && group_id.equalsIgnoreCase(ansEl.mSett.group_id)) {
						asnwers.add(ansEl);
					}
				}
			}
		}
		return asnwers;
	}
	
	/**
	 * Makes sure page p_n and its neighbours have low-resolution textures and deletes both
	 * textures of far pages. Example: p_n 6 of 20 keeps 3..10 and frees 0..2 and 11..19.
	 */
	private void manageTex(int p_n) {
		if(_pages[p_n].SDTex == null) {
			_pages[p_n].SDTex = new PuzzlePageTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Magazine.pages.get(p_n), _sdscale, new int[] { 0, 0, _sow, _soh }, this);
		}
		if((p_n + 1) < _pagesCount && _pages[p_n + 1].SDTex == null) {
			_pages[p_n + 1].SDTex = new PuzzlePageTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Magazine.pages.get(p_n + 1), _sdscale, new int[] { 0, 0, _sow, _soh }, this);
		}
		if((p_n - 1) >= 0 && _pages[p_n - 1].SDTex == null) {
			_pages[p_n - 1].SDTex = new PuzzlePageTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), Magazine.pages.get(p_n - 1), _sdscale, new int[] { 0, 0, _sow, _soh }, this);
		}
		
		for(int i = p_n + 5, k = p_n - 4; i < _pagesCount || k >= 0; i++, k--) {
			if(k >= 0) {
				if(_pages[k].SDTex != null)
				{
					_view.getTextureEngine().deleteTexture(_pages[k].SDTex);
					_pages[k].SDTex = null;
				}
				if(_pages[k].HDTex != null)
				{
					_view.getTextureEngine().deleteTexture(_pages[k].HDTex);
					_pages[k].HDTex = null;
				}
			}
			if(i < _pagesCount) {
				if(_pages[i].SDTex != null)
				{
					_view.getTextureEngine().deleteTexture(_pages[i].SDTex);
					_pages[i].SDTex = null;
				}
				if(_pages[i].HDTex != null)
				{
					_view.getTextureEngine().deleteTexture(_pages[i].HDTex);
					_pages[i].HDTex = null;
				}
			}
		}
	}


	/**
	 * Finds an element on one page by id, ignoring case; null if none.
	 */
	public PageElement getElementById(String paramString, int pageIndex) {
		for(PageElement el : Magazine.pages.get(pageIndex).elements) {
			if(paramString.equalsIgnoreCase(el.id)) {
				return el;
			}
		}
		return null;
	}

	public float getPageWidth() {
		return PageWidth * Scale;
	}

	/**
	 * Ends the preload loop, pauses every object, frees all textures and saves changed objects.
	 */
	public void pause() {
		_stopPreload = true;
		for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
			entry.getValue().pause();
		}
		removeTex();
		
		saveMagazine();
	}
	
	/**
	 * Starts an animated move that step carries out; does nothing if already there.
	 */
	public void moveTo(float x, float y) {
		if (x == Dx && y == Dy)
			return;
		_goToX = x;
		_goToY = y;
		_moveStart = System.currentTimeMillis();
		_doMove = true;
		_doPreload = false;
		doDraw = true;
	}
	
	private boolean minDistOutMove;

	/**
	 * Object a pending hint or reset confirmation applies to.
	 */
	PageObject _hintObject = null;

	private boolean _cloudSaveChanged;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		synchronized (sync) {
			doDraw = true;
			
			// Children such as the scroller and keyboard get the event first.
			if(super.onTouchEvent(e))
				return true;
			
			float pageX = getPageX();
			
			List<PageObject> activepage_objects = getPageObjects((int)_index);
			
			// Objects get the current page position before hit-testing.
			for(PageObject _pObj : activepage_objects) {
				_pObj.updatePageState(pageX, Dy, BScale * Scale);
			}
			
			// Objects on a page that is not available get no touches, but the page can still be
			// moved.
			boolean isPageAvailable = Magazine._mi.isPageAvailable((int)(_index + 1));
			if(isPageAvailable) {
				// Last-added objects are tried first; the first to take the event ends handling.
				for(int i = activepage_objects.size() - 1; i >= 0; i--) {
					if(!activepage_objects.get(i).disposed && activepage_objects.get(i).onTouchEvent(e))
					{
						return true;
					}
				}
			}
			boolean hasNoFocus = true;
			for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
				if(entry.getValue().focused)
					hasNoFocus = false;
			}
			if(hasNoFocus) {
				hideKeyboard();
			}
			

			// Any touch reaching the page pauses high-resolution texture work until the gesture
			// ends.
			_doPreload = false;
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchDown(e);
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN: {
					touchPointer2Down(e);
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					// With the first finger lifted, the anchor moves to the second so the pan
					// continues without a jump.
					_mDiffX = e.getX(1) - Dx;
					_mDiffY = e.getY(1) - Dy;
					break;
				}
				case MotionEvent.ACTION_POINTER_2_UP: {
					touchDown(e);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
							
					float x = e.getX(0);
					float y = e.getY(0);
					if (e.getPointerCount() > 1) {
						_onePointer = false;
					}
					if (e.getPointerCount() == 2) {
						_doMove = false;
						
						double distance = Math.sqrt(Math.pow((x - e.getX(1)), 2) + Math.pow((y - e.getY(1)), 2));
						// Pinch zoom is the start scale times the distance ratio: 300 px to 450 px
						// from Scale 1 gives 1.5.
						setScale((float) (_mBaseScale * (distance / _mStartDistance)));
						
						float touchX = (e.getX(0) + e.getX(1)) / 2;
						float touchY = (e.getY(0) + e.getY(1)) / 2;
								
						// Keeps the page point under the pinch midpoint fixed; the margins before
						// the current page do not scale. For y: _mDiffY 500 at scale 1, Scale 2,
						// midpoint 800, Dy 300 gives Dy -200, putting the point 1000 = 500 * 2
						// below the top.
						float offsetX1 = Dx - ((_mDiffX - _pageMargin * _index) / _sScale * Scale + _pageMargin * _index - (touchX - Dx));
						float offsetY1 = Dy - (_mDiffY / _sScale * Scale - (touchY - Dy));
						setPosition(offsetX1, offsetY1);
						_startTouch = 0;
					}else if (e.getPointerCount() == 1) {
						// How far the finger has moved from where the anchor would place the page.
						float dx = -(Dx - (x - _mDiffX));
						float dy = -(Dy - (y - _mDiffY));
						
						if(_startY == -1)
							_startY = e.getY();
						// ignore small finger jitter until the touch moves far enough
						if(minDistOutMove || Math.abs(dx) > 16 || Math.abs(dy) > 16) {
							// Once past 16 px the drag follows the finger until the next touch
							// down; the first such move animates to catch up.
							boolean doInit = !minDistOutMove;
							minDistOutMove = true;
							
							IsScrolling = true;
							
							x = x - _mDiffX;
							
							// With page lock on, the current page may not leave the screen: a
							// wider page keeps its edges outside it, a narrower one stays centred.
							// Example: width 2160, screen 1080, index 2, margin 10 allows x from
							// -5420 to -4340.
							if(Settings.IS_PAGE_LOCKED) {
								float sw = PageWidth * Scale;
								float min = sw > ScreenWidth ? ScreenWidth - sw : (ScreenWidth - sw) / 2;
								float max = sw > ScreenWidth ? 0 : (ScreenWidth - sw) / 2;
								float toAdd = - _index * (sw + _pageMargin);
								min += toAdd;
								max += toAdd;
								
								if(x < min) {
									x = min;
								}else
								if(x > max) {
									x = max;
								}
								dx = -(Dx - (x));
							}
							
							if(doInit) 
								moveTo(x, y - _mDiffY);
							else { 
								_doMove = false;
								setPosition(x, y - _mDiffY);
							}
							
							// Fling speed is measured in page units so it does not depend on zoom;
							// it counts as horizontal when |dx| exceeds 0.3 |dy|.
							if(Math.abs(dx / Scale) > _inertSens || Math.abs(dy / Scale) > _inertSens) {
								_isInert = true;
								_inertStart = System.currentTimeMillis();
								
								_isLeftSwipe = dx > 0;
								_isHorisSwipe = Math.abs(dx) > Math.abs(dy) * 0.3;
								_mScrollSpeedX = dx;
								_mScrollSpeedY = dy;
								
								// A swipe that starts in the bottom tenth of the screen and moves
								// up shows the scroller; a vertical drag ending there hides it.
								if(_startScreenY > ScreenHeight * 0.9 && e.getY() < ScreenHeight * 0.9 && !_doMove && !_isHorisSwipe && _onePointer && !((ScreenObject) _pageScroller).isVisible && !Game.mKeyboard.isVisible()) {
									_pageScroller.show();
								}else
								if(e.getY() > ScreenHeight * 0.9 && !_doMove && !_isHorisSwipe && _onePointer && _pageScroller.isVisible) {
									_pageScroller.hide();
								}
							}else {
								_mScrollSpeedX = 0;
								_mScrollSpeedY = 0;
								
								_isInert = false;
							}
							_startTouch = 0;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					setPageIndex();
					IsScrolling = false;
					
					// A horizontal fling changes page only when the index did not change during
					// the touch. dx > 0 goes back, needing the page's left edge 20% into the
					// screen; otherwise forward, needing its right edge 20% inside.
					if(!Settings.IS_PAGE_LOCKED && _isInert && _isHorisSwipe && _downIndex == _index) {
						
						float ssw = getPageWidth();
						float w2 = ScreenWidth - (ssw);
						float grant = ScreenWidth * 0.2f ;
						
						if(_isLeftSwipe && _index > 0 && pageX >= grant) {
							_isInert = false;
							_mScrollSpeedX = 0;
							_mScrollSpeedY = 0;
							
							// Puts the previous page's right edge at the screen's right when it is
							// wider than the screen, or centres it. Example: screen 1080, page
							// 540, margin 10, index 3 gives -830, putting page 2 at x 270.
							float targetX = -((_index - 1) * (_pageMargin + ssw));
							float scaleWid = 0;
							if(ScreenWidth < ssw)
								scaleWid = ScreenWidth - ssw;
							targetX += scaleWid + ((w2 > 0) ? (w2 / 2) : 0);
							float targetY = Dy;
							
							_toChagePage = true;
							moveTo(targetX, targetY);
						}else if(!_isLeftSwipe && _index < _pagesCount - 1 && pageX + ssw - ScreenWidth + grant <= 0) {
							_isInert = false;
							_mScrollSpeedX = 0;
							_mScrollSpeedY = 0;
							
							// Puts the next page's left edge at the screen's left when wider, or
							// centres it.
							float targetX = -((_index + 1) * (ssw + _pageMargin));
							targetX += (w2 > 0) ? (w2 / 2) : 0;
							float targetY = Dy;
							
							_toChagePage = true;
							moveTo(targetX, targetY);
						}
						
					}else
					{
						pageToCenter(false);
					}
					
					if(!_doMove && !_isInert) {
						_doPreload = true;
					}
					// _startTouch is still a timestamp only when the touch never became a drag or
					// pinch, so this handles taps: toggle the scroller, and on an unavailable page
					// show the archive dialog when daysLeft is -1.
					if ( !_isInert && _startTouch > 500) {
						
						if(Game.mKeyboard != null && !Game.mKeyboard.isVisible()) {
							if(!_pageScroller.isVisible() && hasNoFocus && _onePointer) {
								_pageScroller.show();
							}else {
								_pageScroller.hide();
								
								if(!isPageAvailable) {
									
									int daysLeft = Magazine._mi.daysLeft((int)(_index + 1));

									if(daysLeft == -1) {
										Game.latestMagazineInfo = Magazine._mi;
										Game.Instance.showOldDialog(115, Game.r.getString(R.string.info), Game.r.getString(R.string.how_page_locked_archive));
									} else {
										Game.Instance.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Game.latestMagazineInfo = Magazine._mi;
											}
										});
									}
								}
							}
						}
					}
					
					_startY = -1;
					_startTouch = 0;
					break;
				}
			}
			
			doDraw = true;
			return true;
		}
	}

	public void close() {
		_parent.closeMag();
	}
	
	/**
	 * Saves each changed object, then the whole magazine once if anything was saved since the last
	 * time.
	 */
	public void saveMagazine() {
		for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
			PageObject o = entry.getValue();
			if(o.hasChanged()) {
				CloudSaver.save(Magazine, o);
				_cloudSaveChanged = true;
			}
		}
		if(_cloudSaveChanged) {
			_cloudSaveChanged = false;
			CloudSaver.saveMagazine(Magazine);
		}
	}
	
	@Override
	public void step(float sps) {
		// Fling runs only if the finger left within 200 ms of the last fast move; _inertStart is
		// then zeroed so it continues. Speed shrinks 6% a step: 40 px drops below 0.2 after about
		// 86 steps, faster past the page edge.
		if(!IsScrolling && (Math.abs(_mScrollSpeedX) > 0.2f || Math.abs(_mScrollSpeedY) > 0.2f) && (_inertStart == 0 || (System.currentTimeMillis() - _inertStart) < 200)) {
			_inertStart = 0;
			_doPreload = false;
			_mScrollSpeedX *= 0.94f;
			_mScrollSpeedY *= 0.94f;
			
			setPosition(Dx + _mScrollSpeedX, Dy + _mScrollSpeedY);
			float idxM = getOffset();
			float pageX = Dx + idxM;
			float sw = getPageWidth();
			if(pageX > 0) {
				_mScrollSpeedX *= 0.4f;
				_mScrollSpeedY *= 0.4f;
			}else if(pageX + sw - ScreenWidth < 0) {
				_mScrollSpeedX *= 0.4f;
				_mScrollSpeedY *= 0.4f;
			}
			
			doDraw = true;
		}else
		if(!IsScrolling && _isInert) {
			_isInert = false;
			_doPreload = true;
			pageToCenter(false);
			doDraw = true;
		}
		// Relayout on the first known or changed surface size. Example: 1080 by 1920 gives BScale
		// min(0.9375, 0.7448), so the page is 1080 by about 1525. Landscape zooms the page to
		// screen width: 1920 by 1080 gives Scale about 2.51.
		if(
				(ScreenWidth == 0 || ScreenWidth != AngleSurfaceView.roWidth || ScreenHeight != AngleSurfaceView.roHeight) 
				&& 
				AngleSurfaceView.roWidth != 0 && AngleSurfaceView.roHeight != 0) {
			
			boolean regen = false;
			if(ScreenWidth != 0)
				regen = true;
			
			ScreenWidth = AngleSurfaceView.roWidth;
			ScreenHeight = AngleSurfaceView.roHeight;
			BScale = Math.min(ScreenHeight / 2048F, ScreenWidth / 1450F);
			
			PageWidth = 1450 * BScale;
			_pageHeight = 2048 * BScale;
			
			_pageMargin = Math.max((ScreenWidth - PageWidth) / 2, 10);
						
			_sow = (int) (PageWidth * _sdscale);
			_soh = (int) (_pageHeight * _sdscale);
			
			if(ScreenHeight < ScreenWidth)
				Scale = ScreenWidth / PageWidth;
			else
				Scale = 1;
			
			// Old textures were made for the previous size; the first layout has none to free.
			if(regen)
				removeTex();
			
			_pageScroller.relayout();
			Game.mKeyboard.relayout();
			
			pageToCenter(true);
			checkUnlockDialog();
			
			doDraw = true;
		}
		int _lastIndex = (int) _index;
		if(_doMove) {
			// Each step moves Dx and Dy toward the target by the milliseconds since moveTo, capped
			// at the target, so the move speeds up; this bypasses setPosition's clamp.
			float delta = System.currentTimeMillis() - _moveStart;
			if(_goToX - Dx >= 0)
				Dx = (Dx + delta > _goToX) ? _goToX : Dx + delta;
			if(_goToX - Dx < 0)
				Dx = (Dx - delta < _goToX) ? _goToX : Dx - delta;
			if(_goToY - Dy >= 0)
				Dy = (Dy + delta > _goToY) ? _goToY : Dy + delta;
			if(_goToY - Dy < 0)
				Dy = (Dy - delta < _goToY) ? _goToY : Dy - delta;
			if(Dx == _goToX && Dy == _goToY) {
				// A finished swipe marks a new page, flushes any pending cloud save and picks the
				// new index.
				if(_toChagePage) {
					_toChagePage = false;
					newPage = true;
					
					if(_cloudSaveChanged)
						saveMagazine();
					
					setPageIndex();
				}
				_doMove = false;
				_doPreload = true;
			}
			doDraw = true;
		}
		
		// Objects of a page left in this step get one more step.
		if(_lastIndex != (int) _index) {
			for(Object o : getPageObjects(_lastIndex).toArray()) {
				((PageObject) o).step(sps);
			}
		}
		for(Object o : getPageObjects((int)(_index)).toArray()) {
			((PageObject) o).step(sps);
		}
		
		for(PageInfo pageInfo : _pages) {
			if(pageInfo.Wait.isVisible) {
				pageInfo.Wait.step(sps);
				doDraw = true;
			}
		}
		
		// Every 10 s changed objects on the current page are saved, and the cloud flag is set for
		// the next saveMagazine.
		if(_lastSaveTime < System.currentTimeMillis()) {
			for(PageObject o : getPageObjects((int)_index)) {
				if(o.hasChanged()) {
					CloudSaver.save(Magazine, o);
					_cloudSaveChanged = true;
				}
			}
			_lastSaveTime = System.currentTimeMillis() + _saveTimePeriod;
		}
		
		super.step(sps);
	}
	
	
	
	/**
	 * Starts a gesture: stops animation and fling, anchors the touch point, and notes time and
	 * start y.
	 */
	public void touchDown(MotionEvent e) {
		minDistOutMove = false;
		_doMove = false;
		_downIndex = _index;
		_mScrollSpeedX = 0;
		_mScrollSpeedY = 0;
		_mDiffX = e.getX() - Dx;
		_mDiffY = e.getY() - Dy;
		_startTouch = System.currentTimeMillis();
		_startScreenY = e.getY();
		if(e.getPointerCount() == 1)
			_onePointer = true;
	}

	/**
	 * Records the pinch's start distance and scale and anchors the midpoint.
	 */
	public void touchPointer2Down(MotionEvent e) {
		float x1 = e.getX(0);
		float x2 = e.getX(1);
		float y1 = e.getY(0);
		float y2 = e.getY(1);
		
		_mStartDistance = Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
		_mBaseScale = Scale;
		
		float touchX = (e.getX(0) + e.getX(1)) / 2;
		float touchY = (e.getY(0) + e.getY(1)) / 2;
				
		setPosition(Dx, Dy);
		
		_mDiffX = touchX - Dx;
		_mDiffY = touchY - Dy;
		
		_sScale = Scale;
	}
	/**
	 * Zooms around the screen centre: the centre's place within the page is kept as a ratio.
	 * Example: page at 0, width 1080, ratio 0.5; doubling shifts Dx by -540 plus the growth of the
	 * pages before. pageToCenter then snaps edges back at once.
	 */
	public void scaleManual(float i) {
		synchronized (sync) {
			_doMove = false;
			
			float _pageX = getPageX();
			float _pageW = getPageWidth();
			float _pageH = _pageHeight * Scale;
			setScale(i);
			
			float marginX = ScreenWidth / 2f;
	        float marginY = ScreenHeight / 2f;
			float _rdx = ((marginX - _pageX) / (_pageW));
	        float _rdy = ((marginY - Dy) / (_pageH));
	        setPosition(Dx - (_index * getPageWidth() - _index * _pageW) - (getPageWidth() - _pageW) * _rdx, Dy - (_pageHeight * Scale - _pageH) * _rdy);
	        
	        pageToCenter(true);
			
			_startTouch = 0;
		}
	}

	
	/**
	 * Brings the current page back when an edge shows inside the screen: a narrow page is centred,
	 * a wide one put flush with that edge. force jumps at once.
	 */
	private void pageToCenter(boolean force) {
		_doMove = false;
		float idxM = getOffset();
		float pageX = Dx + idxM;
		float sw = getPageWidth();
		float w2 = ScreenWidth - (sw);
		
		if(pageX > 0) {
			float targetX = -(idxM) + ((w2 > 0) ? (w2 / 2) : 0);
			float targetY = Dy;
			if(force)
				setPosition(targetX, targetY);
			else
				moveTo(targetX, targetY);
			
			moveTo(targetX, targetY);
		}else if(pageX + sw - ScreenWidth < 0) {
			float targetX = -(idxM);
			float scaleWid = 0;
			if(ScreenWidth < sw)
				scaleWid = ScreenWidth - sw;
			targetX += scaleWid + ((w2 > 0) ? (w2 / 2) : 0);
			float targetY = Dy;
			
			if(force)
				setPosition(targetX, targetY);
			else
				moveTo(targetX, targetY);
		}
	}
	
	/**
	 * Focuses one object; every other object gets lostFocus each time.
	 */
	public void focus(PageObject object) {
		for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
			PageObject o = entry.getValue();
			if(object == o) {
				o.focused = true;
			
			}
			else {
				o.focused = false;
				o.lostFocus();
			}
			
		}
	}

	/**
	 * Does nothing if the same keyboard type is already shown; showing it hides the scroller.
	 */
	public void showKeyboard(KeyboardView.KeyboardType type, PageObject pageObject) {
		if(Game.mKeyboard != null) {
			if(Game.mKeyboard.isVisible() && Game.mKeyboard.mCurrentType == type)
				return;
			
			Game.mKeyboard.show(true, type, pageObject);
			
			_pageScroller.hide();
		}
	}
	
	public void showKeyboardTooltip(String text) {
		if(Game.mKeyboard != null) {
			Game.mKeyboard.setTooltipText(text);
		}
	}
	
	public void hideKeyboard() {
		if(Game.mKeyboard != null) {
			Game.mKeyboard.hide();
		}
		// Re-clamps Dy now that the keyboard no longer limits it.
		setPosition(Dx, Dy);
	}

	/**
	 * Tears the screen down: pause saves and frees textures, then objects are released, caches
	 * cleared and the shared keyboard cleared.
	 */
	public void release() {
		Game.a.setEnabled(false);
        pause();
		for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
			entry.getValue().release();
		}
		if(Magazine.shouldArchive) {
			Magazine.archiveMagazine();
			
		}
		if(Magazine.customArrows)
			Game.cleanArrowBitmap();
		
		for(List<PageObject> pageObjects : mPagesByIndex.values()) {
			pageObjects.clear();
		}
		mPagesByIndex.clear();
		
		
		removeObject(Game.mKeyboard);
		 
		Game.mKeyboard = null;
		UnlockDialog.hide();
		
		mComponentListeners.clear();
		DBUtil.clearBitmapCache();
		
		Avatar.release();
		
		System.gc();
	}
	
	/**
	 * True once a texture built for the current page is preloaded and no reload is pending.
	 */
	public boolean textureDone() {
		boolean b = false;
		if (!_doReloadHD && _pagesToGen[(int)_index].HDTex != null && _pagesToGen[(int)_index].HDTex.isPreloaded) {
			b = true;
		}
		if (!_doReloadSD && _pagesToGen[(int)_index].SDTex != null && _pagesToGen[(int)_index].SDTex.isPreloaded) {
			b = true;
		}
		return b;
	}

	/**
	 * drawPage consumes these flags on the next frame.
	 */
	public void reloadTexture() {
		_doReloadHD = true;
		_doReloadSD = true;
		_doPreload = true;
		doDraw = true;
	}
	
	public int redrawTries;

	ArrayList<ActiveComponentListener> mComponentListeners = new ArrayList<ActiveComponentListener>();
	
	@Override
	public void redraw() {
		// Keeps ten more frames drawing.
		redrawTries = 10;
		doDraw = true;
	}

	/**
	 * Reloads objects the user has not modified, then rebuilds textures.
	 */
	public void reload() {
		for(int i = 0; i < _pages.length; i++) {
			List<PageObject> pageObjects = new ArrayList<PageObject>(getPageObjects(i));
			for(PageObject o : pageObjects) {
				if(!o.disposed && !o.hasModified())
					o.Load();
			}
			pageObjects.clear();
			
		}
		
		reloadTexture();
	
	}
	
	/**
	 * Starts a preload thread only when stopped; storing it makes any older loop exit.
	 */
	public void resume() {
		if(_stopPreload) {
			_stopPreload = false;
			_preloadThread = new Thread(_preloadAction);
			_preloadThread.start();
		}
	}

	/**
	 * A scored, non-advert element counts as solved if its object is done or the prefs show it
	 * done or scored, so unopened pages count too; true when there are none.
	 */
	public boolean checkAllPuzzlesSolved() {
		for(Page page : Magazine.pages) {
			for(PageElement el : page.elements) {
				if(el instanceof PageObjectElement) {
					PageObjectElement pel = (PageObjectElement) el;
					if(pel.isScoreCount && !(pel instanceof PageObjectAdvertiseElement)) {
						PageObject o = getPageObjectNoCreate(pel);
						if(o != null && o.isDone()
								|| "1".equals(Magazine.pref.getString(el.id + "_isDone", "0"))
								|| Magazine.pref.getInt(el.id + "_score", 0) > 0)
							continue;
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Answers sharing a group count once, answers without a group each count: three in "g1" and
	 * one ungrouped give 2.
	 */
	public int countPuzzles() {
		int count = 0;
		Hashtable<String, String> ids = new Hashtable<String, String>();
		for(Page page : Magazine.pages) {
			for(PageElement el : page.elements) {
				if(el instanceof PageObjectElement) {
					PageObjectElement pel = (PageObjectElement) el;
					if(pel.isScoreCount) {
						if(el instanceof PageObjectAnswerElement) {
							if(((PageObjectAnswerElement)el).group_id == null || !ids.containsKey(((PageObjectAnswerElement)el).group_id)) {
								if(((PageObjectAnswerElement)el).group_id != null) {
									ids.put(((PageObjectAnswerElement)el).group_id, ((PageObjectAnswerElement)el).group_id);
								}
							}else{
								continue;
							}
						}
						if(!(pel instanceof PageObjectAdvertiseElement))
							count++;
					}
				}
			}
		}
		ids.clear();
		return count;
	}
	
	public List<Checkbox> enumerateCheckboxes() {
		ArrayList<Checkbox> checkboxes = new ArrayList<Checkbox>();
		for(PageObject o : getPageObjects((int)_index)) {
			if(o instanceof Checkbox) {
				checkboxes.add((Checkbox) o);
			}
		}
		return checkboxes;
	}
	
	public List<Button> enumerateButtons() {
		ArrayList<Button> buttons = new ArrayList<Button>();
		for(PageObject o : getPageObjects((int)_index)) {
			if(o instanceof Button) {
				buttons.add((Button) o);
			}
		}
		return buttons;
	}

	/**
	 * Re-clamps Dy and tells the focused objects on the current page.
	 */
	public void keyboardSizeChanged(int i) {
		setPosition(Dx, Dy);
		for(PageObject o : getPageObjects((int)_index)) {
			if(o.focused) {
				o.keyboardSizeChanged(i);
			}
		}
	}

	/**
	 * Applies a keyboard key to every focused object; reset asks first and stores the object for
	 * resetPuzzle.
	 */
	public void keyEnter(int k, int type) {
		for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
			PageObject o = entry.getValue();
			if(o.focused) {
				_hintObject = null;
				// 7 is the hint key, 8 is the reset key
				if(type == 7) {
					useHint(o);
				}else
				if(type == 8) {
					_hintObject = o;
					Game.Instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Game.Instance.showOldDialog(107, Game.r.getString(R.string.info), Game.r.getString(R.string.reset_warning), null);
						}
					});
				}else {
					o.keyPress(null, null, k, type);
				}
				
			}
		}
		redraw();
	}

	// A hardware key goes to the focused object as an event, -1 marking it as no keyboard button.
	@Override
	public boolean keyPressed(KeyEvent k) {
		for(Map.Entry<PageObjectElement, PageObject> entry : _pageObjects.entrySet()) {
			PageObject o = entry.getValue();
			// Stops at the first focused object that handles the key.
			if(o.focused && o.keyPress(k, null, 0, -1)) {
				redraw();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Applies a hint to _hintObject; the stored count drops only if the "zhint" pref already
	 * exists, otherwise with no hints it starts a purchase.
	 */
	public void applyHint() {
		if(Game.isOnlineMode()) return;
		
		int hintsCount = Game.getHintsCount();
		if(hintsCount > 0) {
			if(_hintObject != null && _hintObject.applyHint()) {
				
				_hintObject.changed();
				
				if(Game.pref.getString("zhint", null) != null) {
					SharedPreferences.Editor editor = Game.pref.edit();
					editor.putString("zhint", DBUtil.encrypt((hintsCount - 1) + "," + ((int)(Math.random() * 100))));
					editor.commit();
					
					Game.mKeyboard.redraw();
					
					Game.incrementEvent(Game.r.getString(R.string.event_consume_hints), 1);
				}
				
			}
		}else{
			Game.bill.purchase("purchase_scanword_hints");
		}
	}
	
	public void resetPuzzle() {
		if(_hintObject != null)
			_hintObject.resetPuzzle();
	}

	/**
	 * Looks only on the current page and creates the object if needed.
	 */
	public PageObject getPageObjectById(String id) {
		PageElement el = getElementById(id, (int)_index);
		if(el != null)
			return getPageObject((PageObjectElement)el);
		return null;
	}

	public PageObject getPageObjectNoCreate(PageObjectElement element) {
		if(!_pageObjects.containsKey(element)) {
			return null;
		}
		return _pageObjects.get(element);
	}

	/**
	 * Duplicates are ignored.
	 */
	public void addActiveComponentListener(ActiveComponentListener listener) {
		if(!mComponentListeners.contains(listener))
			mComponentListeners.add(listener);
	}
	public void remopveActiveComponentListener(ActiveComponentListener listener) {
		if(mComponentListeners.contains(listener))
			mComponentListeners.remove(listener);
	}
	
	public void buttonAction(Button button) {
		for(int i = 0; i < mComponentListeners.size(); i++) {
			mComponentListeners.get(i).buttonPressed(button);
		}
	}

	public void checkboxAction(Checkbox checkbox) {
		for(int i = 0; i < mComponentListeners.size(); i++) {
			mComponentListeners.get(i).checkboxPressed(checkbox);
		}
	}

	/**
	 * Without hints it shows a buy dialog unless IsAmazonBuild; otherwise stores the object and
	 * shows its preview, with a separate message for blank text.
	 */
	public void useHint(PageObject o) {
		if(Game.isOnlineMode()) return;
		
		int hintsAvailable = Game.getHintsCount();
		if(hintsAvailable <= 0) {
			if(!Game.IsAmazonBuild) {
				Game.Instance.runOnUiThread(() -> Game.Instance.showOldDialog(106, Game.r.getString(R.string.info), Game.r.getString(R.string.help_buy), null));
			}
		}else {
			final String str = o.helpPreviewText();
			_hintObject = o;
			if(str != null) {
				Game.Instance.runOnUiThread(() -> {
					if(str.trim().length() > 0)
						Game.Instance.showOldDialog(105, Game.r.getString(R.string.info), String.format(Game.r.getString(R.string.help_preview), str), null);
					else
						Game.Instance.showOldDialog(105, Game.r.getString(R.string.info), Game.r.getString(R.string.help_preview_empty), null);
				});
			}
		}
	
	}
	
	/**
	 * Creates an object for an element once, running its score check, and returns the same
	 * instance later.
	 */
	public PageObject getPageObject(PageObjectElement element)	{
		synchronized (mPagesSync) {
			if(!_pageObjects.containsKey(element)) {
				PageObject pageObject = PageObject.Create(_view, Context, this, element);
				pageObject.scoreCheck();
				
				_pageObjects.put(element, pageObject);
				
				return pageObject;
			}
			return _pageObjects.get(element);
		}
	}
	
	/**
	 * First element on any page whose id matches, ignoring case.
	 */
	public PageElement getElementById(String paramString) {
		for(Page page : Magazine.pages) {
			for(PageElement el : page.elements) {
				if(paramString.equalsIgnoreCase(el.id)) {
					return el;
				}
			}
		}
		return null;
	}

	/**
	 * Clearing the list makes initPagesCache rebuild it, but only for pages within one of _index.
	 */
	public void rebuildPageIndex(int page_n) {
		if(mPagesByIndex.containsKey(page_n))
			mPagesByIndex.get(page_n).clear();
		
		initPagesCache();
	}

	/**
	 * Jumps to a page: more than one page away it moves at once, otherwise it animates.
	 */
	public void setPageIndex(int page_index) {
		float _lastIndex = _index;
		boolean smth = Math.abs(_lastIndex - page_index) > 1;
		_index = page_index;
		
		cleanFarPages();
		
		pageToCenter(smth);
		
		savePageIndex();
		
		checkUnlockDialog();
	}
	
	private long mPageCooldown;

}
