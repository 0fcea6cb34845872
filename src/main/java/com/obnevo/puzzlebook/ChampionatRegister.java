/*
 * Shows a championship registration panel on a magazine page and lets the player pay coins to
 * join. renderTex paints the panel into the page texture through renderCells and, while no
 * ChampionInfo is loaded, fetches it on a background thread and adjusts other page elements from
 * it. draw overlays a blinking register button and a growing cover box with OpenGL. onTouchEvent
 * turns a tap on the button into doClick, and step advances the blink and cover animations before
 * handing off to doRegister on a worker thread. The field _reg_step links these stages: 3 means no
 * button, 0 an active button, 1 the cover box growing and 2 a registration in flight.
 */
package com.obnevo.puzzlebook;

import static com.obnevo.puzzlebook.Settings.CHAMP_COINS_PRICE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectChampionElement;
import com.obnevo.puzzlebook.model.PageObjectChampionRegisterElement;
import com.obnevo.puzzlebook.model.PageObjectChampionStatsElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

/**
 * Page object whose layout is given in design units, multiplied by the current page scale whenever
 * it is drawn or hit-tested.
 */
public class ChampionatRegister extends PageObject
{
    /**
     * Settings element cast from the constructor argument; its width, height and visible flag are
     * read here.
     */
    public PageObjectChampionRegisterElement mSett;
    private AngleVector mClickPosition = new AngleVector();
    /**
     * Panel width in design units, copied from mSett.width at construction.
     */
    private float _w;

    /**
     * Tile index of the last tap as computed by doClick, with the one before kept in _prevCursor.
     */
    private int mCursor;
    private int _prevCursor=0;
    /**
     * Width of one tile in design units, used to turn a tap's x into mCursor.
     */
    private float _tileSize=64;
    /**
     * Height of the dark header band drawn across the top of the panel.
     */
    private float _head_height = 150;
    private float _button_height=128;
    /**
     * Texture region passed to G.draw for both the button highlight and the cover box, each tinted
     * by glColor4f before it is drawn.
     */
    protected  int[] _cursor=new int[]{688,23,16,-16};
    protected  int[] mTextureIV=new int[4];
    /**
     * Championship data parsed from the server; null until the champinfo request succeeds, and set
     * back to null after a successful registration so that it is fetched again.
     */
    private ChampionInfo mInfo;
    /**
     * Time of the last texture reload that step forced while the info was not yet painted.
     */
    private long last_check_time;
    /**
     * Set once renderCells paints with mInfo present, which stops step from forcing further
     * reloads.
     */
    private boolean draw_info_done;
    /**
     * True while a champinfo request is running, so renderTex does not start a second thread.
     */
    private boolean request_process;
    /**
     * Panel position and size in pixels, computed by updatePageState.
     */
    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;
    protected float _scale;
    private float _h;
    /**
     * Page scale captured on ACTION_DOWN; a tap is rejected if the scale changed before ACTION_UP,
     * for example during a pinch zoom.
     */
    private float _mscale;
    /**
     * True between a press inside the button area and its release; it brightens the button and
     * makes move events be consumed.
     */
    private boolean on_area_click;
    /**
     * Button overlay alpha, swinging between 0 and about 0.2 by _blink_speed each step.
     */
    private float _alpha_blink;
    private float _blink_speed=0.002f;
    /**
     * Cover box growth from 0 (hidden) to 1 (full size), advanced by step while _reg_step is 1.
     */
    private float _cover_box=0;
    /**
     * Waiting animation shown over the panel while a registration request runs; updatePageState
     * sets its bounds.
     */
    private ChampRegisterAnimation mRegAnim = new ChampRegisterAnimation();
    /**
     * Registration state: 3 no button, 0 button active, 1 cover growing, 2 request in flight. It
     * starts at 3, so no button shows until info arrives.
     */
    private int _reg_step=3;

    public ChampionatRegister(AngleSurfaceView view,
                            Context c, PageScreen paren,
                            PageObjectElement Settings)
    {
        super(paren, Settings, false);
        mSett = (PageObjectChampionRegisterElement) Settings;

        _w=mSett.width;
        this._h = mSett.height;
        // The animation is started hidden, so later stages only need to toggle its visibility.
        mRegAnim.setVisible(false);
        mRegAnim.start();
    }

    /**
     * Handles a confirmed tap on the register button. Without enough coins it only shows a toast
     * and _reg_step stays 0; otherwise it moves to step 1 so that step begins growing the cover
     * box. Coins are not taken here but later, in doRegister.
     */
    private void doClick(int x, int y)
    {
        _prevCursor = mCursor;
        // Tap x in design units divided by the tile size, e.g. x 200 with 64-unit tiles gives tile
        // 3; negative results clamp to 0.
        mCursor = (int)((float)(x) / _tileSize);
        mCursor = (mCursor < 0)?0:mCursor;
        if(Game.getCoins(Game.pref) < CHAMP_COINS_PRICE)
        {
            Game.Instance.runOnUiThread(() -> Toast.makeText(Game.Instance, Game.r.getString(R.string.no_coins), Toast.LENGTH_SHORT).show());
        }
        else
        {
            this._reg_step = 1;
        }
    }

    /**
     * Runs the registration on a new thread, away from rendering. A player ID is required first;
     * then coins are consumed up front, and each non-success server reply refunds them. It is
     * called only from step, once the cover box has finished growing and _reg_step is already 2.
     */
    private void doRegister()
    {
        new Thread(() -> {
            // The player ID is loaded lazily from the current player; if it is still missing, the
            // method returns right after the toast.
            if(Game.mCurrentPlayerID.length() <= 0)
            {
                Game.mCurrentPlayerID=Game.Instance.mCurrentPlayer.getPlayerId();
                if((Game.mCurrentPlayerID == null) || (Game.mCurrentPlayerID.length() == 0))
                {
                    Game.toastLong(Game.r.getString(R.string.cant_connect_no_googleid));
                    return;
                }
            }

            // consumeCoins is evaluated only when registration is still open, so no coins are
            // taken for a championship whose start has passed.
            if(mInfo.isRegistrationOpen()
                    && Game.consumeCoins(CHAMP_COINS_PRICE, Game.pref, 4, ""))
            {

                // The first lambda is the executor, giving each completion callback a fresh thread
                // so the request below stays off the main thread. A failed token fetch still
                // registers, sending an empty token.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(r -> new Thread(r).start(), task -> {
                    String token = task.isSuccessful() ? task.getResult() : null;
                    String addInfo = token != null ? token : "";
                    String request = "champregister";
                    // Payload is the player hash, the magazine id and the token, comma separated
                    // with a trailing comma, encrypted before it goes into the "d" parameter.
                    String data = DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id+","+addInfo+",");
                    String url = Championship.requestUrl(new String[]{"e", "d"}, new String[]{request, data});
                    // Reply "-1" means no user matched the hash: coins are refunded, while the
                    // cover box and animation are left as they are.
                    if("-1".equals(url))
                    {
                        Game.toastShort(Game.r.getString(R.string.no_user_found));
                        Game.addCoin(Game.pref, CHAMP_COINS_PRICE, false,
                                11,
                                "champ_reg "+url);
                    }
                    else if("-3".equals(url))
                    {
                        // Reply "-3" refunds and also hides the animation, clears the cover box
                        // and repaints the page texture.
                        Game.addCoin(Game.pref, CHAMP_COINS_PRICE, false,
                                11,
                                "champ_reg "+url);
                        mRegAnim.setVisible(false);
                        _cover_box=0;
                        _parent.reloadTexture();
                    }
                    else if((url == null)||(url.length() <= 0)||(url.contains("<")))
                    {
                        Game.addCoin(Game.pref, CHAMP_COINS_PRICE, false,
                                11,
                                "champ_reg "+url);
                    }
                    else
                    {
                        // Any other reply is read as an integer and passed negated to updateCoins.
                        Game.updateCoins(-Integer.parseInt(url), Game.pref);
                        // Clearing mInfo makes the next renderTex fetch fresh info; since the
                        // player is then reported registered, _reg_step is set to 3 and the button
                        // stays hidden.
                        mInfo = null;
                        mRegAnim.setVisible(false);
                        _cover_box=0;
                        ChampionatRankTable.reload();
                        Game.toastShort(Game.r.getString(R.string.successfully_registered));
                        _parent.reloadTexture();
                    }

                });
            }
            else
            {
                // Registration closed or coins could not be consumed: reset the cover and
                // animation, then return to step 0 if registration is still open so the button can
                // be tried again, otherwise to 3.
                Game.toastShort(Game.r.getString(R.string.cant_connect));
                mRegAnim.setVisible(false);
                _cover_box=0;
                _reg_step = mInfo.isRegistrationOpen()?0:3;
            }

        }).start();
    }

    /**
     * Sends the device messaging token together with the player hash as a "ctempreg" request,
     * reading the task result directly.
     */
    private static void sendDeviceToken( Task task)
    {
        String token = (String)task.getResult();
        Log.v(Game.TAG, "Request device token: "+token);
        String addInfo = token != null ? token : "";
        String request = "ctempreg";
        String data = DBUtil.encrypt(Game.getHash()+","+addInfo);
        String url = Championship.requestUrl(new String[]{"e", "d"}, new String[]{request, data});
    }

    /**
     * Icons shared by all instances, loaded lazily in renderCells and recycled in release;
     * renderCells reloads any that is null or recycled.
     */
    private static Bitmap bmpUsersIcon;
    private static Bitmap bmpCalendarIcon;
    private static Bitmap bmpCoins;

    /**
     * Paints the panel onto the page canvas at (x, y), multiplying each design-unit coordinate by
     * scale. The paints from ChampionatRankTable are shared and reconfigured on each call, so
     * color, size and alignment are set before every use. Below the header it draws either a
     * loading line or info blocks stacked downward along bh1y.
     */
    private void renderCells(Paint p, Canvas canvas, float x, float y, float height, float scale)
    {
        int width = mSett.width;
        float size;

        Paint roboBold = ChampionatRankTable.getRoboBold();
        Paint roboLight = ChampionatRankTable.getRoboLight();
        Paint fillPaint = ChampionatRankTable.getBaloonPaint();

        fillPaint.setColor(PageObjectChampionElement.light_light_blue.getColor());
        float middleX = x + _w*scale/2;

        // Whole panel background first, then the header band over its top _head_height units.
        canvas.drawRect(new RectF(x, y, x+ _w*scale, y+ _h*scale), fillPaint);
        fillPaint.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
        canvas.drawRect(new RectF(x, y, x+ _w*scale, y+ _head_height *scale), fillPaint);
        size=60;
        roboBold.setTextSize(size*scale);
        roboBold.setColor(Color.WHITE);
        roboLight.setTextSize(size*scale);
        roboLight.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
        roboBold.setTextAlign(Paint.Align.CENTER);
        roboLight.setTextAlign(Paint.Align.CENTER);

        if(mInfo != null)
        {
            float baloonMargin;
            float baloonSize;
            float baloonMargin2;
            // Marks that info has been painted, so step stops forcing reloads.
            draw_info_done=true;
            if((bmpUsersIcon == null)||bmpUsersIcon.isRecycled())
                bmpUsersIcon= DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.person);
            if((bmpCalendarIcon == null)||bmpCalendarIcon.isRecycled())
                bmpCalendarIcon=DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.calendar);
            if((bmpCoins == null)||bmpCoins.isRecycled())
                bmpCoins=DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.icn_coin_big);
            // bh1y is the running baseline, starting 90 units below the top for the title.
            float bh1y = y+90*scale;
            baloonMargin=80;
            baloonSize=80;
            baloonMargin2=120;

            roboBold.setTextSize(64*scale);
            roboBold.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mInfo.getTitle(), middleX, bh1y, roboBold);

            fillPaint.setColor(PageObjectChampionElement.dark_green.getColor());
            // Members badge: a 128-unit rounded square, 80 units from the left and 120 below the
            // title baseline.
            RectF a1b= new RectF(x +baloonMargin *scale, bh1y +baloonMargin2 *scale, x +(baloonMargin +128)*scale, bh1y +(baloonMargin2 +128)*scale);
            canvas.drawRoundRect(a1b, 16f*scale, 16f*scale, fillPaint);
            if((bmpUsersIcon != null)&&(!bmpUsersIcon.isRecycled()))
                canvas.drawBitmap(bmpUsersIcon,
                        new Rect(0, 0, bmpUsersIcon.getWidth(), bmpUsersIcon.getHeight()),
                        a1b, p);

            size=50;
            roboLight.setTextSize(size*scale);
            roboLight.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(Game.r.getString(R.string.members), x + (baloonMargin+160)*scale, bh1y +(baloonMargin2 +40)*scale, roboLight);


            roboBold.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
            roboBold.setTextAlign(Paint.Align.LEFT);
            roboBold.setTextSize(baloonSize*scale);

            canvas.drawText("" + this.mInfo.getMemberCount(),
                    x + (baloonMargin+160)*scale, bh1y +(baloonMargin2 +122)*scale, roboBold);

            // Moves 350 units past the members block to the calendar badge, 440 units from the
            // top.
            bh1y +=(baloonMargin2 +230)*scale;
            fillPaint.setColor(PageObjectChampionElement.dark_orange.getColor());
            canvas.drawRoundRect(new RectF(x + baloonMargin*scale, bh1y, x + (baloonMargin+128)*scale, bh1y +128*scale), 16*scale, 16*scale, fillPaint);
            if((bmpCalendarIcon != null)&&(!bmpCalendarIcon.isRecycled()))
                canvas.drawBitmap(bmpCalendarIcon,
                        new Rect(0,0, bmpCalendarIcon.getWidth(), bmpCalendarIcon.getHeight()),
                        new RectF(x + baloonMargin*scale, bh1y, x + (baloonMargin+128)*scale, bh1y +128*scale), p);


            // The calendar line has three states: finished, not yet started (showing the start
            // day), or begun.
            if(mInfo.isFinished())
            {
                canvas.drawText(Game.r.getString(R.string.champ_finished),
                        x + (baloonMargin+160)*scale, bh1y +100*scale, roboBold);
            }
            else if(!mInfo.hasStarted())
            {
                canvas.drawText(Game.r.getString(R.string.register_to),
                        x + (baloonMargin+160)*scale, bh1y +40*scale, roboLight);
                canvas.drawText(mInfo.getStartDateText(),
                        x + (baloonMargin+160)*scale, bh1y +122*scale, roboBold);
            }
            else
            {
                canvas.drawText(Game.r.getString(R.string.register_to),
                        x + (baloonMargin+160)*scale, bh1y +40*scale, roboLight);
                canvas.drawText(Game.r.getString(R.string.champ_began),
                        x + (baloonMargin+160)*scale, bh1y +122*scale, roboBold);
            }

            // The register button appears only for an unregistered player while registration is
            // open. 440 + 280 puts its top at 720 units, the area that draw highlights and
            // onTouchEvent hit-tests, 128 units high and _w-160 wide.
            if(!mInfo.registered && mInfo.isRegistrationOpen())
            {
                bh1y +=280*scale;
                fillPaint.setColor(PageObjectChampionElement.light_magenta.getColor());
                canvas.drawRect(new RectF(x + baloonMargin*scale, bh1y, x + baloonMargin*scale + (_w-160)*scale, bh1y +128*scale), fillPaint);
                fillPaint.setColor(PageObjectChampionElement.dark_magenta.getColor());
                canvas.drawRect(new RectF(x + baloonMargin*scale, bh1y, x + (baloonMargin+128)*scale, bh1y +128*scale), fillPaint);

                roboBold.setTextSize(60*scale);
                // The label is white when the player can afford the price, otherwise dark magenta.
                if(Game.getCoins(Game.pref)>= CHAMP_COINS_PRICE)
                    roboBold.setColor(Color.WHITE);
                else
                    roboBold.setColor(PageObjectChampionElement.dark_magenta.getColor());
                canvas.drawText(Game.r.getString(R.string.register), x + (baloonMargin+160)*scale, bh1y +88*scale, roboBold);
                // Coin icon inset 20 scaled units on each side of the 128-unit square.
                float  ikma=20*scale;
                if(bmpCoins != null)
                    canvas.drawBitmap(bmpCoins,
                        new Rect(0,0, bmpCoins.getWidth(), bmpCoins.getHeight()),
                        new RectF(x + baloonMargin*scale+ikma, bh1y +ikma, x + (baloonMargin+128)*scale-ikma, bh1y +128*scale-ikma), p);
                bh1y +=165*scale;
                roboLight.setTextSize(40*scale);
                roboLight.setColor(PageObjectChampionElement.dark_deep_blue.getColor());

                canvas.drawText(Game.r.getString(R.string.you_no_registered), x + baloonMargin*scale, bh1y, roboLight);
            }
            else
            {
                // In place of the button, the prize pool is shown.
                bh1y +=230*scale;
                fillPaint.setColor(PageObjectChampionElement.dark_blue.getColor());
                canvas.drawRoundRect(new RectF(x +baloonMargin*scale, bh1y, x + (baloonMargin+128)*scale, bh1y + 128*scale), 16*scale, 16*scale, fillPaint);
                if((bmpCoins != null)&&(!bmpCoins.isRecycled()))
                    canvas.drawBitmap(bmpCoins, new Rect(0, 0, bmpCoins.getWidth(), bmpCoins.getHeight()), new RectF(x + baloonMargin*scale +15*scale, bh1y +15*scale, x + (baloonMargin+128)*scale-15*scale, bh1y +128*scale-15*scale), p);

                roboLight.setTextSize(50*scale);
                roboLight.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(Game.r.getString(R.string.prize_amount), x + baloonMargin*scale+160*scale, bh1y +40*scale, roboLight);
                roboBold.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
                roboBold.setTextAlign(Paint.Align.LEFT);
                roboBold.setTextSize(80*scale);
                // Prize is member count times 10 times 0.8, truncated: 25 members give 200, 7 give
                // 56.
                canvas.drawText(""+(int)(mInfo.getMemberCount()*10*0.8f),
                        x + baloonMargin*scale+160*scale, bh1y +122*scale, roboBold);

                bh1y +=200*scale;
                roboLight.setTextSize(40*scale);
                roboLight.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
                canvas.drawText((mInfo.registered)?Game.r.getString(R.string.you_registered):Game.r.getString(R.string.you_no_registered),
                    x + baloonMargin*scale, bh1y, roboLight);
            }

        }
        else
        {
            // Without info, only a centered loading line is drawn inside the header.
            roboLight.setTextSize(64*scale);
            roboLight.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(Game.r.getString(R.string.loading), x + _w*scale/2, y + 90*scale, roboLight);
        }

    }

    /**
     * Draws overlays only; once isDone, the parent draw alone runs. The overlays use
     * Game.mGameTexture with linear filtering, and each sets its own color first.
     */
    @Override
    public void draw(GL10 gl)
    {
        float dx; float dy;
        if (isDone())
        {
            super.draw(gl);
            return;
        }

        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 0, 0, 0.3f);
        // Top-left of the register button in pixels: 80 units in and 720 down, the same place as
        // the canvas button.
        float x = _dx +80*_scale;
        float y = _dy +720*_scale;

        if(_reg_step==0)
        {
            // A pressed button gets a fixed half-transparent white tint; otherwise it pulses with
            // _alpha_blink.
            if(on_area_click) gl.glColor4f(1, 1, 1, 0.5f);
            else
                gl.glColor4f(1, 1, 1, _alpha_blink);
            G.draw(gl, _cursor, x , y, (_w-160)*_scale, 128*_scale);
            // A redraw is requested every frame while the button is active, keeping the blink
            // moving.
            _parent.redraw();
        }
        // The cover box grows from the point (_w/2, 540) units to a full _w by 680 box spanning
        // 200 to 880. At _cover_box 0.5 it is _w/2 wide, its top at 370 and 340 high.
        if(_cover_box > 0)
        {
            gl.glColor4f(PageObjectChampionElement.light_light_blue.fr, PageObjectChampionElement.light_light_blue.fg, PageObjectChampionElement.light_light_blue.fb, 1);
            dx=_w/2*_scale;
            dy=200*_scale;
            G.draw(gl, _cursor,
                    _dx +dx-dx*_cover_box,
                    _dy +340*_scale-340*_scale*_cover_box+dy,
                    dx*_cover_box*2,
                    680*_scale*_cover_box);
        }
        // Drawn after the cover box so the waiting animation stays on top of it.
        mRegAnim.draw(gl);

        super.draw(gl);

    }

    /**
     * A tap counts only when it starts and ends inside the button area during step 0, with
     * unchanged scale and less than 20 pixels of movement. It returns true for a valid press and
     * the moves that follow, so the gesture stays here; otherwise false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch(ev.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                on_area_click=false;
                // Pixels to design units, relative to the panel's top-left corner.
                int ax=  (int)((ev.getX()-_dx)/_scale);
                int ay = (int)((ev.getY()-_dy)/_scale);
                // Hit area is 80 < ax < _w-80 and 720 < ay < 850, around the 128-unit button drawn
                // at 720.
                if((ax > 80)&&(ax < _w-80)&&(ay > 720)&&(ay < 850))
                {
                    if(_reg_step == 0 )
                    {
                        on_area_click= true;
                        _mscale=_scale;
                        mClickPosition.mX=ev.getX();
                        mClickPosition.mY=ev.getY();
                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // ax and ay reuse the variables declared under ACTION_DOWN, since all cases of a
                // switch share one scope.
                if((_reg_step == 0)&&(_mscale == _scale)&&(mClickPosition.distance(ev.getX(), ev.getY()) < (float)20))
                {
                    ax=  (int)((ev.getX()-_dx)/_scale);
                    ay = (int)((ev.getY()-_dy)/_scale);
                    if((ax > 80)&&(ax < _w-80)&&(ay > 720)&&(ay < 850))
                    {
                        // Taking focus first lets this object own the tap before doClick changes
                        // the state.
                        this._parent.focus(this);
                        doClick(ax, ay);
                    }
                    else
                        this.focused =false;
                }
                on_area_click= false;
                break;
            case MotionEvent.ACTION_MOVE:
                return on_area_click;
        }

        return false;
    }

    /**
     * Recycles the shared static icons; because they are static, other instances reload them on
     * their next render.
     */
    @Override
    public void release()
    {
        if(bmpCalendarIcon != null)
            bmpCalendarIcon.recycle();
        bmpCalendarIcon=null;
        if(bmpUsersIcon != null)
            bmpUsersIcon.recycle();
        bmpUsersIcon=null;
        if(bmpCoins != null)
            bmpCoins.recycle();
        bmpCoins=null;


        super.release();
    }

    @Override
    public void renderTex(Paint p, Canvas canvas,
                          float x, float y, float w, float h,
                          float tx, float ty, float tw)
    {
        // Scale is the smaller of h and w/_w; e.g. w 540 for a panel 1080 wide with h 1 gives 0.5.
        // Painting comes first, then a fetch starts only when no info is present and no request is
        // running.
        float scale= Math.min(h, w/ _w);
        final float height = _tileSize *scale;
        renderCells(p, canvas, x, y, height, scale);
        if(mInfo == null && !request_process)
        {
            request_process = true;
            Thread thread = new Thread(() -> {
                Log.v(Game.TAG, "Get Champ Info");
                String request = "champinfo";
                String data = DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id);
                String url = Championship.requestUrl(new String[]{"e", "d"}, new String[]{request, data});
                // Only a nonempty reply without '<' is decrypted; otherwise request_process is
                // cleared at the end and the next renderTex tries again.
                if((url != null)&&(url.length() > 0)&&(!url.contains("<")))
                {
                    data = DBUtil.decrypt(url);
                    if(data != null)
                    {
                        // Decrypted fields: title, start date, end date, member count, and "1"
                        // when registered.
                        String[] fields = data.split(",");
                        try {
                            mInfo=new ChampionInfo(fields[0],
                                    dfPars.parse(fields[1]), dfPars.parse(fields[2]),
                                    Integer.parseInt(fields[3]), "1".equals(fields[4]));
                            // The button becomes active only for an unregistered player while
                            // registration is open; a date parse failure leaves mInfo null and the
                            // step unchanged.
                            _reg_step = (mInfo.registered || !mInfo.isRegistrationOpen())?3:0;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Once info is handled, each element whose id starts with "cover" is
                        // hidden on all pages.
                        if((Game.mMagazineUI != null)&&(Game.mMagazineUI.mPageView != null)&&(Game.mMagazineUI.mPageView.Magazine != null))
                        {
                            for(int j = 0; j < Game.mMagazineUI.mPageView.Magazine.pages.size(); j++)
                            {
                                for(int k = 0; k < Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.size(); k++)
                                {
                                    PageElement t1 = Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.get(k);
                                    if(t1 != null)
                                    {
                                        if((t1.id!=null)&&(t1.id.startsWith("cover")))
                                        {
                                            t1.visible = false;
                                        }
                                    }
                                }
                            }
                            // When the championship is running or over, "text" elements are
                            // hidden, and the first stats element found is shown while this
                            // register element is hidden. The return repaints and leaves
                            // request_process set, so no further fetch starts.
                            if(mInfo != null && (mInfo.isRunning() || mInfo.isFinished()))
                            {
                                for(int j = 0; j < Game.mMagazineUI.mPageView.Magazine.pages.size(); j++)
                                {
                                    for(int k = 0; k < Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.size(); k++)
                                    {
                                        PageElement t1 = Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.get(k);
                                        if(t1 != null)
                                        {
                                            if((t1.id!=null)&&(t1.id.startsWith("text")))
                                            {
                                                t1.visible = false;
                                            }
                                        }
                                        if(t1 instanceof PageObjectChampionStatsElement)
                                        {
                                            ChampionatStatistic champStat = (ChampionatStatistic)Game.mMagazineUI.mPageView.getPageObject((PageObjectChampionStatsElement)t1);
                                            t1.visible = true;
                                            mSett.visible=false;
                                            _parent.reloadTexture();
                                            return;
                                        }
                                    }
                                }
                            }
                            _parent.reloadTexture();
                        }

                    }
                    else
                    {
                        // A reply that fails to decrypt is reported with the raw reply and player
                        // hash; request_process stays set, so there is no retry.
                        Game.toastShort(Game.r.getString(R.string.cant_connect));
                        DBUtil.postError(new Throwable("Invalid server answer: "+ url +", hash: "+ Game.getHash()));
                        return;
                    }
                }
                request_process=false;
            }, "Champ Register Thread");
            thread.start();
        }

    }

    /**
     * Parses the reply dates: two-digit day, two-digit month and four-digit year, with no
     * separators.
     */
    DateFormat dfPars = new SimpleDateFormat("ddMMyyyy");

    /**
     * Per-frame update of the blink, the cover growth, deferred texture reloads and the animation.
     */
    @Override
    public void step(float timeSlice)
    {
        _alpha_blink +=_blink_speed;
        // Alpha moves by 0.002 per step and reverses at the ends, so one swing from 0 to 0.2 takes
        // about 100 steps.
        if(_alpha_blink >= 0.2 || _alpha_blink <= 0)
        {
            _blink_speed =- _blink_speed;
        }
        // The cover grows 0.05 per step, about 20 steps. Once the sum passes 1 it is clamped, the
        // state moves to 2, the animation shows and doRegister starts, which happens once because
        // the state has left 1.
        if(_reg_step==1)
        {
            if(_cover_box < 1)
            {
                _cover_box+=0.05f;
                if(_cover_box > 1)
                {
                    _cover_box=1;
                    _reg_step=2;
                    mRegAnim.setVisible(true);
                    doRegister();
                }
            }
        }
        // Info may arrive after the texture was painted with the loading line, so the texture is
        // reloaded at most once a second until renderCells has painted the info.
        if(!draw_info_done && mInfo != null && System.currentTimeMillis() - last_check_time > 1000)
        {
            _parent.reloadTexture();
            last_check_time = System.currentTimeMillis();
        }
        mRegAnim.step(timeSlice);
        super.step(timeSlice);
    }


    @Override
    public void updatePageState(float dx, float dy, float scale)
    {
        // Settings_2 gives the element's position in design units, added to the page offset after
        // scaling.
        _dx = dx+ Settings_2.x*scale;
        _dy = dy+ Settings_2.y*scale;
        _dw = _w *scale;
        _dh = _h *scale;
        _scale=scale;

        // The animation gets a square of 200 design units centered on the panel; at scale 0.5 that
        // is 100 pixels.
        scale *=200;
        mRegAnim.setBounds(_dx+_dw/2-scale/2, _dy+_dh/2-scale/2, scale, scale);
    }

    /**
     * Championship data whose time checks compare against the device clock on each call.
     * Registration is open strictly before the start, running strictly between start and end,
     * finished strictly after the end; at the exact start instant it is neither open nor started.
     */
    private class ChampionInfo
    {
        Date startDate;
        Date endDate;
        int   memberCount;
        String title;
        boolean  registered;

        ChampionInfo(String title, Date start, Date end, int mcount, boolean reg)
        {
            this.startDate=start;
            this.endDate=end;
            this.title = title;
            this.memberCount=mcount;
            this.registered=reg;
        }

        public boolean isRegistrationOpen()
        {
            return (Calendar.getInstance().getTime().before(startDate));
        }

        /**
         * Start day as day number and full month name in the default locale, lowercased.
         */
        DateFormat dayMonthFormat = new SimpleDateFormat("d MMMM");
        public String getStartDateText()
        {
            return dayMonthFormat.format(startDate).toLowerCase();
        }

        public boolean isRunning()
        {
            Calendar c = Calendar.getInstance();
            return (c.getTime().before(endDate) && c.getTime().after(startDate));
        }

        public boolean isFinished()
        {
            Calendar c = Calendar.getInstance();
            return (endDate.before(c.getTime()));
        }

        public boolean hasStarted()
        {
            Calendar c = Calendar.getInstance();
            return (this.startDate.before(c.getTime()));
        }

        public String getTitle()
        {
            return this.title;
        }

        public int getMemberCount()
        {
            return this.memberCount;
        }
    }
}
