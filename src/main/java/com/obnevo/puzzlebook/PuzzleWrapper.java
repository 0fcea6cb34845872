/*
 * A magazine page object that loads a duel puzzle package in the background and shows that duel's
 * game time above its area. loadPuzzle downloads the package and stores each non-XML entry in
 * Championship.mPuzzleMemoryMap, where readStreamFile later looks it up. For a duel in state 0 it
 * asks the server to start the game. It then inserts the XML-described object into the page that
 * holds the Settings_2 element. The static helpers find the first wrapper element across all
 * pages, so other code can set, stop or load a duel without holding a reference. updatePageState
 * stores the screen rectangle that draw uses, and step refreshes the label text about once per
 * second.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Xml;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.Page;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectPuzzleWrapperElement;
import com.obnevo.puzzlebook.service.DownloadService;

import java.io.StringReader;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;

public class PuzzleWrapper extends PageObject{
    /**
     * Guards loadPuzzle against re-entry; only the worker thread's finally block clears it.
     */
    boolean loadingScreen = false;
    protected float _dx, _dy, _dw, _dh, _scale;
    String info = null;
    /**
     * Id of the dynamic element inserted most recently. It is static, so every wrapper shares it.
     * While such an element is still on any page, loadPuzzle stops before downloading.
     */
    private static String src_id;
    String xml = "";
    AngleString mText = new AngleString(Game.mainBiggerFont, "", 0,0 , 0);
    private DuelSession mNextGame;
    private long last_check_time;
    /**
     * Holds the duel whose download or start request failed; it is cleared once a package arrived
     * and no start request failed.
     */
    public static DuelSession retry_game;

    public PuzzleWrapper(AngleSurfaceView view, Context context, PageScreen pageView, PageObjectElement pee) {
        super(pageView, pee, false);
        mText.color(ElementColor.dark_deep_blue.fr, ElementColor.dark_deep_blue.fg, ElementColor.dark_deep_blue.fb, 1);
    }

    /**
     * Walks pages in order and elements in order, and returns the page object for the first
     * PageObjectPuzzleWrapperElement. It returns null when any link of the UI chain is null or no
     * such element exists.
     */
    private static PuzzleWrapper findWrapper() {
        if (Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null && Game.mMagazineUI.mPageView.Magazine != null) {
            for (int p = 0; p < Game.mMagazineUI.mPageView.Magazine.pages.size(); p++) {
                for (int i = 0; i < Game.mMagazineUI.mPageView.Magazine.pages.get(p).elements.size(); i++) {
                    PageElement pge = Game.mMagazineUI.mPageView.Magazine.pages.get(p).elements.get(i);
                    if (pge instanceof PageObjectPuzzleWrapperElement) {
                        return (PuzzleWrapper) Game.mMagazineUI.mPageView.getPageObject((PageObjectPuzzleWrapperElement) pge);
                    }
                }
            }
        }
        return null;
    }

    public static void loadGameScreen(DuelSession duel) {
        PuzzleWrapper puzzleWrapper = findWrapper();
        if (puzzleWrapper != null) {
            puzzleWrapper.loadPuzzle(duel);
        }
    }

    /**
     * Resolves a "prefix:key" path as built in loadPuzzle. For example, "dynamic:12_abc_img.png"
     * looks up key "12_abc_img.png". Only the text between the first and second colon is used, and
     * a path with no colon makes parts[1] throw.
     */
    public static String readStreamFile(String path) {
        String[] parts =  path.split(":");
        String key = parts[1];
        return Championship.mPuzzleMemoryMap.get(key);
    }

    /**
     * State 2 is what draw and step treat as no active game, so this hides the time label.
     */
    public static void stopGame() {
        PuzzleWrapper puzzleWrapper = findWrapper();
        if (puzzleWrapper != null && puzzleWrapper.mNextGame != null) {
            puzzleWrapper.mNextGame.myState = 2;
            puzzleWrapper.mNextGame.enemyState = 2;
        }
    }

    public static void updateNextGame(DuelSession duel) {
        PuzzleWrapper puzzleWrapper = findWrapper();
        if (puzzleWrapper != null) {
            puzzleWrapper.mNextGame = duel;
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (isDone()) {
            super.draw(gl);
            return;
        }
        // The label is drawn only while a duel is set and not in state 2. It sits at the stored
        // left edge, raised by 15 scaled units and at double scale.
        if (mNextGame != null && mNextGame.myState != 2) {
            mText.setScale(_scale * 2.0f);
            mText.mPosition.set(_dx, _dy - _scale*15);
            mText.draw(gl);
        }
        super.draw(gl);
    }

    public void loadPuzzle(final DuelSession next) {
        if (loadingScreen) return;
        // The loading text is set before the thread starts; the thread blanks it immediately.
        mText.set(Game.r.getString(R.string.loading));
        loadingScreen = true;
        new Thread(() -> {
            int xml_pos = 0, rank_pos = 0;
            try {
                mNextGame = next;
                mText.set("");
                boolean found = false, found_rank = false;
                // Records the page and index of the Settings_2 element (the last match wins). It
                // also checks whether the previously inserted dynamic element is still present.
                for (int p = 0; p < _parent.Magazine.pages.size(); p++) {
                    for (int i = 0; i < _parent.Magazine.pages.get(p).elements.size(); i++) {
                        PageElement pe = _parent.Magazine.pages.get(p).elements.get(i);
                        if (pe != null && Settings_2.id.equals(pe.id)) {
                            xml_pos = p;
                            rank_pos = i;
                            found_rank = true;
                        }
                        if (src_id != null && pe != null && src_id.equals(pe.id)) {
                            found = true;
                        }
                    }
                }
                // Nothing is downloaded or inserted; finally still clears loadingScreen.
                if (found) {
                    return;
                }
                Log.v(Game.TAG, "Loading puzzle: " +  _parent.Magazine.id + ", " + next.toString());
                String hash = Game.getHash();
                // The request token encrypts "hash,magazineId,score" and is sent as the d
                // parameter.
                hash = DBUtil.encrypt(hash + "," +  _parent.Magazine.id+ "," +next.getScore());
                String host = DBUtil.getDownloadUrl(Game.Instance).replace("puzzleshop", "pchamp");
                String url = host+"e="+"gpuzchmp"+"&d="+hash;
                byte []bin = DownloadService.downloadBinFile(url, Game.Instance);
                String src = "";
                if (bin != null && bin.length > 0) {
                    HashMap<String, String> map = DownloadService.openBinMemoryStream(Game.Instance, bin);
                    if (map != null && map.size() > 0) {
                        // An entry whose name ends in "xml" becomes the document to parse; if
                        // there are several, the last one iterated wins. Every other entry is
                        // stored under "magazineId_settingsId_name".
                        for (String key : map.keySet()) {
                            if (key.endsWith("xml")) {
                                xml = map.get(key);
                            } else {
                                String tmp = _parent.Magazine.id+"_"+ Settings_2.id +"_"+key;
                                Championship.mPuzzleMemoryMap.put(tmp, map.get(key));
                                // Exactly one dot selects the entry as the element source.
                                // "board.png" splits into 2 parts and is chosen, while "a.b.png"
                                // (3) and "data" (1) are not; among several matches the last one
                                // iterated wins.
                                if (key.split("\\.").length == 2) {
                                    src =  "dynamic:"+tmp;
                                }
                                Log.v(Game.TAG, "Loading success: pkey=" + tmp);
                            }
                        }
                    }

                    // Only a duel in state 0 sends the start request. A numeric reply is the start
                    // time for startTimer, after which the duel moves to state 1.
                    if (_parent.Magazine != null && mNextGame != null && mNextGame.myState == 0) {
                        String[] params = {"startgame", DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id+","+
                            mNextGame.getScore()+","+(Game.lang_ru ? "ru":"en"))};
                        String s = Championship.requestUrl(new String[]{"e", "d"}, params);
                        // A null, empty or markup-containing reply stores the duel for retry,
                        // shows the retry dialog on the UI thread and inserts nothing. A reply
                        // that is not a number makes parseLong throw into the outer catch.
                        if (s == null || s.length() <= 0 || s.contains("<")) {
                            Log.v(Game.TAG, "Start game failed: "+s);
                            retry_game = next;
                            Game.Instance.runOnUiThread(() ->
                                    Game.Instance.showOldDialog(118, Game.r.getString(R.string.info), Game.r.getString(R.string.retry_download)));
                            return;
                        }
                        Log.v(Game.TAG,"Start game success");
                        long time = Long.parseLong(s);
                        mNextGame.startTimer(time);
                        mNextGame.myState = 1;
                        loadGameScreen(mNextGame);
                    }
                    // Also reached when the duel was not in state 0, so no start request was
                    // needed.
                    retry_game = null;

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(xml));

                    int event = parser.next();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        if (event == XmlPullParser.START_TAG) {
                            // Each object tag becomes an element, but only if the Settings_2
                            // element was found. It is placed just below the Settings_2 area, left
                            // out of score counting and given a "dynamic_" id. That id is
                            // remembered in src_id for the duplicate check and mapped to the duel
                            // in mRankGameToScreenMap.
                            if (parser.getName().equals("object") && found_rank) {
                                PageObjectElement pe = DBUtil.readObject(parser);
                                pe.y = Settings_2.y+Settings_2.height;
                                pe.isScoreCount = false;
                                pe.id = "dynamic_" + Settings_2.id +"_"+pe.id;
                                src_id = pe.id;
                                pe.src = src;
                                if (Championship.mRankGameToScreenMap.containsKey(pe.id))
                                    Championship.mRankGameToScreenMap.remove(pe.id);
                                Championship.mRankGameToScreenMap.put(pe.id, next);
                                // Inserting at rank_pos puts the new element just before the
                                // Settings_2 element on the same page.
                                Page page = _parent.Magazine.pages.get(xml_pos);
                                synchronized (_parent.mElementsSync) {
                                    page.elements.add(rank_pos, pe);
                                }
                                Thread.sleep(100);
                                // The page index is rebuilt and the texture reloaded so the
                                // inserted element is picked up.
                                _parent.rebuildPageIndex(xml_pos);
                                _parent.reloadTexture();
                            }
                        }
                        event = parser.next();
                    }
                } else {
                    // An empty or missing download takes the same retry path as a failed start
                    // request.
                    Log.v(Game.TAG,"Loading failed");
                    retry_game = next;
                    Game.Instance.runOnUiThread(() ->
                            Game.Instance.showOldDialog(118, Game.r.getString(R.string.info), Game.r.getString(R.string.retry_download)));
                }
            } catch (Exception e) {
                // Any exception is reported, including download, parse, number and interruption
                // errors. The finally block then always re-enables loading.
                DBUtil.postError(e);
            } finally {
                loadingScreen = false;
            }
        }).start();
    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float sx, float sy, float sw, float sh, float center_x, float center_y, float scale) {
        float as = Math.min(sh, sw/Settings_2.width);

        // The first call starts a thread that sets info to an empty string, so once it has run,
        // later calls start none.
        if (info == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    info = "";
                }
            }).start();
        }
    }

    @Override
    public void step(float sec) {
        super.step(sec);
        // At most once per second, and only while a duel is active, this asks the parent to redraw
        // and sets the label to "time: " plus the duel's time text. last_check_time advances only
        // on those ticks.
        if (System.currentTimeMillis() - last_check_time > 1000) {
            if (mNextGame != null && mNextGame.myState != 2) {
                _parent.redraw();
                last_check_time = System.currentTimeMillis();
                if (mNextGame != null && mNextGame.myState != 2) {
                    mText.set(Game.r.getString(R.string.time)+": "+mNextGame.currentTimeText());
                } else {
                    mText.set(Game.r.getString(R.string.no_games));
                }

            }
        }
    }

    @Override
    public void updatePageState(float dx, float dy, float scale) {
        // Converts the Settings_2 rectangle from page units to screen units. For example, dx=100,
        // Settings_2.x=20 and scale=2 give _dx=140.
        _dx = dx + Settings_2.x *scale;
        _dy = dy + Settings_2.y *scale;
        _dw = Settings_2.width *scale;
        _dh = Settings_2.height *scale;
        _scale=scale;
    }
}
