/*
 * Shows matchmaking queue status for challenge games on a magazine page and lets the player join
 * or leave the queue with page buttons. Status comes from the challenge server on background
 * threads started by updateInfo, which stores the decoded reply in mInfo under mSyncObject;
 * request_process keeps more than one fetch from running at once. renderTex draws from mInfo and
 * starts a fetch whenever mInfo is null, so clearing mInfo and calling updateInfo is how
 * reloadQueue, checkbox changes, button actions and the countdown in step force a refresh. The
 * checked page checkboxes are folded into the flags string sent with the info and register
 * requests.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ActiveComponentListener;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectChallengeQueueElement;
import com.obnevo.puzzlebook.model.PageObjectChampionElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ChallengeQueue extends PageObject implements ActiveComponentListener {
    public PageObjectChallengeQueueElement mSett;
    /**
     * Screen-space rectangle and page scale set by updatePageState; onTouchEvent uses drawX, drawY
     * and _scale to turn touches into widget units.
     */
    protected float drawWidth, drawHeight, drawX, drawY, _scale;
    private boolean on_area_click;
    /**
     * Scale captured at ACTION_DOWN; a release counts as a tap only if the page scale has not
     * changed since.
     */
    private float _mscale;
    private AngleVector mClickPosition = new AngleVector();
    /**
     * Multiplied by the render scale to give the cell size handed to renderCells.
     */
    private float _tileSize = 64.0f;

    private final AngleString mText;

    /**
     * Snapshot of one queue-info reply; the fields follow the order of the six comma-separated
     * values the server returns.
     */
    private class QueueInfo {
        int playerCount;
        int criteriaCount;
        int secondsLeft;
        boolean alreadyInQueue, haveMatch;
        int flags;

        QueueInfo(int play, int crit, int secLeft, boolean alreadyIn, boolean haveMatch, int flags) {
            this.playerCount = play;
            this.secondsLeft = secLeft;
            this.criteriaCount = crit;
            this.alreadyInQueue = alreadyIn;
            this.haveMatch = haveMatch;
            this.flags = flags;
        }
    }

    /**
     * Guards mInfo, and the check-and-set of request_process in updateInfo, between the render,
     * step and worker threads.
     */
    private final Object mSyncObject = new Object();
    /**
     * Null means stale or not yet fetched; renderTex and the refresh paths treat null as the
     * signal to fetch again.
     */
    QueueInfo mInfo;

    /**
     * Registering as an active component listener routes the page's button and checkbox presses to
     * buttonPressed and checkboxPressed; release removes it.
     */
    public ChallengeQueue(AngleSurfaceView _glSurfaceView, Context _context, PageScreen page, PageObjectElement obj) {
        super(page, obj, false);
        mSett = (PageObjectChallengeQueueElement) obj;
        _parent.addActiveComponentListener(this);
        mText = new AngleString(Game.mainBiggerFont, "", 0, 0, 0);
        mText.setScale(2.0f);
        mText.color(ElementColor.dark_deep_blue.fr, ElementColor.dark_deep_blue.fg, ElementColor.dark_deep_blue.fb, 1.0f);
    }

    /**
     * Scans the current magazine's pages; in each page only the first queue element is resolved,
     * and a later page's widget replaces an earlier one, so the result comes from the last page
     * holding a queue element. Returns null when no page view or magazine is open.
     */
    static private ChallengeQueue findQueue() {
        ChallengeQueue que = null;
        if (Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null && Game.mMagazineUI.mPageView.Magazine != null) {

            for (int i = 0; i < Game.mMagazineUI.mPageView.Magazine.pages.size(); ++i) {
                for (int e = 0; e < Game.mMagazineUI.mPageView.Magazine.pages.get(i).elements.size(); ++e) {
                    PageElement element = Game.mMagazineUI.mPageView.Magazine.pages.get(i).elements.get(e);
                    if (!(element instanceof PageObjectChallengeQueueElement)) continue;

                    PageObject queueWidget = Game.mMagazineUI.mPageView.getPageObject((PageObjectChallengeQueueElement) element);
                    if (queueWidget instanceof ChallengeQueue) {
                        que = (ChallengeQueue) queueWidget;
                    }
                    break;

                }
            }
        }

        return que;
    }

    /**
     * Static entry point so other screens can force a fresh queue status on the open page.
     */
    public static void reloadQueue() {
        ChallengeQueue que = findQueue();
        if (que != null) {
            synchronized (que.mSyncObject) {
                que.mInfo = null;
            }

            que.updateInfo();
        }
    }

    /**
     * Rows are 80 units apart at the given scale; labels are left-aligned at x and values
     * right-aligned at x plus the widget width. For example, at scale 0.5 rows are 40 px apart,
     * text is 32.5 px and values sit 20 px below their labels.
     */
    private void renderCells(Paint p, Canvas c, float x, float y, float sz, float scale) {
        float leftTabX = x;
        float shiftY = scale * 80.0f;
        p = ChampionatRankTable.getRoboBold();

        float scaleFactor = scale;

        p.setTextSize(65.0f * scaleFactor);
        ChampionatRankTable.getRoboLight();
        ChampionatRankTable.getBaloonPaint();
        // Reading under the lock keeps a worker thread from swapping mInfo partway through a
        // frame.
        synchronized (mSyncObject) {
            if (mInfo != null) {
                p.setTextAlign(Paint.Align.LEFT);
                p.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
                c.drawText(Game.r.getString(R.string.players_in_queue), leftTabX, y, p);

                c.drawText(Game.r.getString(R.string.players_criteria), leftTabX, y + shiftY, p);
                // The match message takes row 3, centered; otherwise a queued player sees the
                // centered in-queue notice at row 2.5 and a toss or wait line at row 3.5.
                if (mInfo.haveMatch) {
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setColor(PageObjectChampionElement.dark_green.getColor());
                    c.drawText(Game.r.getString(R.string.have_match), leftTabX + ((float) mSett.width) * scaleFactor / 2.0f, y + 3 * shiftY, p);
                } else if (mInfo.alreadyInQueue) {
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setColor(PageObjectChampionElement.light_orange.getColor());
                    c.drawText(Game.r.getString(R.string.already_in_queue), leftTabX + ((float) mSett.width) * scaleFactor / 2.0f, y + 2 * shiftY + shiftY * 0.5f, p);

                    p.setTextAlign(Paint.Align.LEFT);
                    p.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
                    if ((mInfo.flags & Challenge.GAME_QUEUE_TYPE_TOSS) == Challenge.GAME_QUEUE_TYPE_TOSS) {
                        c.drawText(Game.r.getString(R.string.toss_left), leftTabX, y + 3.5f * shiftY, p);
                    } else {
                        c.drawText(Game.r.getString(R.string.wait_opponent), leftTabX, y + 3.5f * shiftY, p);
                    }
                }

                // right-aligned values sit half a row below their labels
                y += 40.0f * scale;
                p.setTextAlign(Paint.Align.RIGHT);
                p.setColor(PageObjectChampionElement.dark_blue.getColor());
                c.drawText("" + mInfo.playerCount, leftTabX + ((float) mSett.width) * scaleFactor, y, p);

                y += shiftY;
                p.setColor(PageObjectChampionElement.dark_blue.getColor());
                c.drawText("" + mInfo.criteriaCount, leftTabX + ((float) mSett.width) * scaleFactor, y, p);

                // The countdown appears only while waiting in a toss queue, on the row after the
                // criteria count.
                if (!mInfo.haveMatch && mInfo.alreadyInQueue) {
                    y += 2.0f * shiftY;
                    p.setColor(PageObjectChampionElement.dark_green.getColor());
                    if ((mInfo.flags & Challenge.GAME_QUEUE_TYPE_TOSS) == Challenge.GAME_QUEUE_TYPE_TOSS) {
                        c.drawText(Championship.getTimeResult(mInfo.secondsLeft), leftTabX + ((float) mSett.width) * scaleFactor, y, p);
                    }
                }
            }
        }
    }

    /**
     * Returns at once if a snapshot exists or a fetch is running; the flag is set inside the lock
     * so two callers cannot both start a request.
     */
    private void  updateInfo()
    {
        synchronized (mSyncObject) {
            if(mInfo != null) return;
            if(request_process) return;

            request_process = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v(Game.TAG, "Get Challenge Queue Info");
                // A null flag string (no checkboxes, or a group with nothing checked) ends the
                // fetch without a request; getFlagsString has already shown the reason.
                String flagsString = getFlagsString();
                if(flagsString == null)
                {
                    request_process = false;
                    return;
                }
                String requestString = DBUtil.encrypt(Game.getHash() + "," + _parent.Magazine.id + "," + flagsString);

                String va = Challenge.requestUrl(new String[]{"e", "d"}, new String[]{"queueinfo", requestString});
                // After a failed connection the worker sleeps 10 seconds before clearing
                // request_process, so render-driven calls during that time do nothing and retries
                // run about once every 10 seconds.
                if (va == null || va.length() <= 0 || va.contains("<")) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    String configString = DBUtil.decrypt(va);
                    if (configString == null) {

                        Game.toastShort(Game.r.getString(R.string.cant_connect));
                        DBUtil.postError(new Throwable("Invalid server answer: " + va + ", hash: " + Game.getHash()));
                        request_process = false;
                        return;
                    }

                    // The decrypted reply holds six integers: players in queue, players matching
                    // the criteria, seconds left, in-queue (1 means yes), have-match (1 means
                    // yes), and queue flags.
                    final String[] data = configString.split(",");

                    // A short or non-numeric reply is caught here and leaves mInfo null, so the
                    // next render triggers another fetch.
                    try {
                        synchronized (mSyncObject) {
                            mInfo = new QueueInfo(
                                    Integer.parseInt(data[0]),
                                    Integer.parseInt(data[1]),
                                    Integer.parseInt(data[2]),
                                    Integer.parseInt(data[3]) == 1,
                                    Integer.parseInt(data[4]) == 1,
                                    Integer.parseInt(data[5]));
                            // Submit is shown when the player is neither queued nor matched, and
                            // leave when queued without a match; this code only makes buttons
                            // visible, while buttonPressed hides them after a successful request.
                            if (!mInfo.alreadyInQueue && !mInfo.haveMatch) {
                                for (Button butt : _parent.enumerateButtons()) {
                                    if ("submit".equals(butt.mSett.id)) {
                                        butt.mSett.visible = true;
                                        break;
                                    }
                                }
                            } else if (mInfo.alreadyInQueue && !mInfo.haveMatch) {
                                for (Button butt : _parent.enumerateButtons()) {
                                    if ("leave".equals(butt.mSett.id)) {
                                        butt.mSett.visible = true;
                                        break;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                request_process = false;
                // The redraw runs renderTex, which calls updateInfo again; that call does nothing
                // while a snapshot is held.
                _parent.reloadTexture();
            }
        }, "Challenge Get Queue Thread").start();
    }

    private void doClick(int x, int y) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                on_area_click = false;
                // Converts screen pixels to widget units; for example drawX 100, _scale 0.5 and
                // touch x 300 give x = 400.
                int x = (int) ((event.getX() - drawX) / _scale);
                int y = (int) ((event.getY() - drawY) / _scale);


                // The touch area is the band 720 to 850 units down, inset 80 units from each side.
                if (x > 80 && x < mSett.width - 80 && y > 720 && y < 850) {
                    on_area_click = true;
                    _mscale = _scale;
                    mClickPosition.mX = event.getX();
                    mClickPosition.mY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events are consumed only when the press began inside the touch area.
                return on_area_click;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only with an unchanged page scale and less than 20 px
                // of travel from the press point.
                if (_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    x = (int) ((event.getX() - drawX) / _scale);
                    y = (int) ((event.getY() - drawY) / _scale);
                    if (x > 80 && x < mSett.width - 80 && y > 720 && y < 850) {
                        _parent.focus(this);
                        doClick(x, y);
                    } else {
                        // A tap outside the touch area drops focus.
                        focused = false;
                    }
                }

                on_area_click = false;
                break;
        }
        return false;
    }

    @Override
    public void renderTex(Paint p, Canvas c, float x, float y, float w, float h, float mbw, float mbh, float scale) {

        // The incoming scale is replaced by the width ratio capped by h; for example w 540 and a
        // widget width of 1080 give 0.5 when h is at least 0.5.
        scale = Math.min(h, w / mSett.width);

        float sz = _tileSize * scale;
        renderCells(p, c, x, y, sz, scale);

        // Called on every render; the guards in updateInfo make most calls return at once.
        updateInfo();
    }

    @Override
    public void buttonPressed(Button b) {

        // Registration runs off the UI thread; replies "-2" to "-5" show their specific message
        // and return early, any other decrypted reply counts as success.
        if ("submit".equals(b.mSett.id)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.v(Game.TAG, "Register in queue");
                    String flagsString = getFlagsString();
                    if (flagsString == null) {
                        return;
                    }

                    String requestString = DBUtil.encrypt(Game.getHash() + "," + _parent.Magazine.id + "," + flagsString);

                    String va = Challenge.requestUrl(new String[]{"e", "d"}, new String[]{"queueregister", requestString});
                    if (va != null && va.length() > 0 && !va.contains("<")) {
                        String str = DBUtil.decrypt(va);
                        if (str == null) {

                            Game.toastShort(Game.r.getString(R.string.cant_connect));
                            DBUtil.postError(new Throwable("Invalid server answer: " + va + ", hash: " + Game.getHash()));
                            return;
                        }
                        if ("-2".equals(str)) {
                            Game.toastShort(Game.r.getString(R.string.no_user_found));
                            return;
                        } else if ("-3".equals(str)) {
                            Game.toastShortColor(Game.r.getString(R.string.already_in_queue), ElementColor.dark_blue.getColor());
                            return;
                        } else if ("-4".equals(str)) {
                            Game.toastShortColor(Game.r.getString(R.string.no_coins), ElementColor.light_red.getColor());
                            return;
                        } else if ("-5".equals(str)) {
                            Game.toastShortColor(Game.r.getString(R.string.game_limit_reach), ElementColor.light_red.getColor());
                            return;
                        } else {
                            // On success the submit button is hidden, the snapshot cleared and
                            // refetched, and the coin balance reloaded.
                            b.mSett.visible = false;
                            final String[] data = str.split(",");

                            try {
                                synchronized (mSyncObject) {
                                    mInfo = null;
                                }

                                updateInfo();
                                Game.getCoins(Game.pref, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached after a success or when no usable reply came back; the early returns
                    // above skip the ad and redraw.
                    Game.a.showAdSingleFull();
                    Game.a.delayFullscreen();
                    _parent.reloadTexture();
                }
            }, "Challenge Queue Register Thread").start();
        } else if ("leave".equals(b.mSett.id)) {
            // A player who already has a match is not removed from the queue; the status is
            // refreshed instead.
            if (mInfo != null && mInfo.haveMatch) {
                updateInfo();
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.v(Game.TAG, "Leave from queue");
                    // Leaving needs only the player hash and magazine id, with no checkbox flags.
                    String requestString = DBUtil.encrypt(Game.getHash() + "," + _parent.Magazine.id);

                    String va = Challenge.requestUrl(new String[]{"e", "d"}, new String[]{"leavequeue", requestString});
                    if (va != null && va.length() > 0 && !va.contains("<")) {
                        String str = DBUtil.decrypt(va);
                        if (str == null) {

                            Game.toastShort(Game.r.getString(R.string.cant_connect));
                            DBUtil.postError(new Throwable("Invalid server answer: " + va + ", hash: " + Game.getHash()));
                            return;
                        }
                        if ("-2".equals(str)) {
                            Game.toastShort(Game.r.getString(R.string.no_user_found));
                            return;
                        } else if ("-3".equals(str)) {
                            Game.toastShortColor(Game.r.getString(R.string.have_match), ElementColor.dark_blue.getColor());
                            return;
                        } else {
                            b.mSett.visible = false;

                            try {
                                synchronized (mSyncObject) {
                                    mInfo = null;
                                }
                                updateInfo();

                                Game.getCoins(Game.pref, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    _parent.reloadTexture();
                }
            }, "Challenge Queue Leave Thread").start();
        }

    }

    /**
     * Each checkbox's second parameter names its group ("gametype", "paytype" or "queuetype") and
     * its first parameter is the bit it adds; checked bits are OR-ed per group. For example game
     * checkboxes 0x01 and 0x80, pay 0x01 and queue 0x02 give "129,1,2". Returns null with a prompt
     * when there are no checkboxes or a group has nothing checked.
     */
    public String getFlagsString() {
        List<Checkbox> checkboxList = _parent.enumerateCheckboxes();

        if (checkboxList.size() == 0) return null;

        int gameFlags = 0;
        int payFlags = 0;
        int queType = 0;
        for (Checkbox checkbox : checkboxList) {
            if ("gametype".equals(checkbox.getParameter2()) && checkbox.isChecked()) {
                gameFlags |= checkbox.getParameter1Int();
            } else if ("paytype".equals(checkbox.getParameter2()) && checkbox.isChecked()) {
                payFlags |= checkbox.getParameter1Int();
            } else if ("queuetype".equals(checkbox.getParameter2()) && checkbox.isChecked()) {
                queType |= checkbox.getParameter1Int();
            }
        }

        if(gameFlags == 0)
        {
            Game.toastShortColor(Game.r.getString(R.string.select_one_game), ElementColor.dark_yellow.getColor());
            return null;
        }
        if(payFlags == 0)
        {
            Game.toastShortColor(Game.r.getString(R.string.select_one_paytype), ElementColor.dark_yellow.getColor());
            return null;
        }
        if(queType == 0)
        {
            Game.toastShortColor(Game.r.getString(R.string.select_one_queuetype), ElementColor.dark_yellow.getColor());
            return null;
        }

        return gameFlags + "," + payFlags + "," + queType;
    }

    /**
     * Changing a checkbox changes the queue criteria, so the old snapshot is dropped and fetched
     * again.
     */
    @Override
    public void checkboxPressed(Checkbox c) {
        synchronized (mSyncObject) {
            mInfo = null;
        }
        updateInfo();
    }

    private long last_check_time;

    /**
     * Once a second the countdown drops by one; the texture is redrawn only at multiples of ten,
     * and reaching zero clears the snapshot and fetches a new one. For example 25 seconds left
     * redraws at 20 and 10 and refetches at 0, so the shown time moves in steps of ten.
     */
    @Override
    public void step(float dt) {
        if (System.currentTimeMillis() - last_check_time >= 1000) {
            last_check_time = System.currentTimeMillis();
            QueueInfo info = mInfo;
            if (info != null && info.secondsLeft > 0) {
                info.secondsLeft -= 1;
                if (info.secondsLeft > 0 && info.secondsLeft % 10 == 0)
                    _parent.reloadTexture();
                else if (info.secondsLeft <= 0) {
                    synchronized (mSyncObject) {
                        mInfo = null;
                    }
                    updateInfo();
                }
            }
        }

        super.step(dt);
    }

    @Override
    public void updatePageState(float offsetX, float offsetY, float scale) {
        // Widget position and size in screen pixels, from the page offset plus the element's page
        // coordinates times the page scale.
        drawX = offsetX + Settings_2.x * scale;
        drawY = offsetY + Settings_2.y * scale;
        drawWidth = mSett.width * scale;
        drawHeight = mSett.height * scale;
        _scale = scale;
    }

    private DuelSession mNextGame;
    private volatile boolean request_process;

    @Override
    public void draw(GL10 gl) {
        // While isDone() is false the widget is drawn with the game texture under a red tint at
        // 0.3 alpha.
        if (isDone()) {
            super.draw(gl);
        } else {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            gl.glColor4f(1.0F, 0.0F, 0.0F, 0.3f);
            super.draw(gl);
        }
    }

    @Override
    public void release() {
        // Unregisters from the page so the released widget stops receiving button and checkbox
        // events.
        _parent.remopveActiveComponentListener(this);
        super.release();
    }
}
