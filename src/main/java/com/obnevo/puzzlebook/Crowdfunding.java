/*
 * Shows a page element with crowdfunding progress for one magazine, read from Firestore. The
 * constructor starts an asynchronous lookup of the magazine document. Once it loads, a listener on
 * the purchases collection re-runs a query of the current month's purchases each time that
 * collection changes. Each query result updates the collected total and the load state, then asks
 * the parent page to reload its texture. The texture is drawn by renderTex, which shows loading
 * text, an error line, or the title, progress bar, stages and status lines.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.obnevo.puzzlebook.model.ActiveComponentListener;
import com.obnevo.puzzlebook.model.PageObjectChampionElement;
import com.obnevo.puzzlebook.model.PageObjectCrowdfundingElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself as the page's active-component listener, so presses on the page's buttons and
 * checkboxes arrive in buttonPressed and checkboxPressed.
 */
public class Crowdfunding extends PageObject implements ActiveComponentListener {

    /**
     * initDBState always holds one of these constants. As an int field it starts at 0, which is
     * INIT_IN_PROGRESS, so the loading text shows until a query callback changes it.
     */
    private static final int INIT_IN_PROGRESS = 0;
    private static final int INIT_SUCCESS = 1;
    private static final int INIT_ERROR = 3;
    private TextObject textObject;
    public PageObjectCrowdfundingElement mSett;

    // Element position on the page in scaled pixels
    protected float _dx;
    protected float _dy;

    // Element dimension on the page in scaled pixels
    protected float _dw;
    protected float _dh;
    private float width;
    private float height;
    protected float _scale;
    protected int[] _cursor = new int[] {688, 23, 16, -16};
    /**
     * Sum of the fixed amounts per purchase sku for this month. Each successful purchases query
     * sets it back to 0 and rebuilds it.
     */
    private int money_collected;
    /**
     * Starts from remote config in the constructor and is replaced by the magazine's price once
     * its document loads. renderCells divides by it to get whole issues and the fraction of the
     * current one.
     */
    private int money_required;
    private long last_check_time;
    private ListenerRegistration registration;
    /**
     * Written by release and read in the Firestore success callback. Being volatile makes the
     * write visible to whichever thread runs that callback.
     */
    private volatile boolean released;
    private static final String CROWD_MONEY_REQUIRED_PER_MAGAZINE = "crowd_required_per_magazine";
    private int initDBState;
    DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Once set to true by updateCollectedValues it is never cleared for the life of this object.
     */
    private boolean user_already_funded;
    /**
     * Stays null until the magazine query succeeds. The success branch of renderCells and
     * buttonPressed both read it.
     */
    private CrowdMagazine _dbmag;

    public Crowdfunding(AngleSurfaceView surface, Context context, PageScreen parent, PageObjectElement element) {
        super(parent, element, false);
        this.mSett = (PageObjectCrowdfundingElement) element;
        width = mSett.width;
        height = mSett.height;
        money_required = (int)Game.mRemoteConfig.getLong(CROWD_MONEY_REQUIRED_PER_MAGAZINE);
        // Only starts the asynchronous lookup. The constructor returns with initDBState still
        // INIT_IN_PROGRESS.
        initDB();

        _parent.addActiveComponentListener(this);
    }



    /**
     * Takes the first magazines document whose id equals mSett.magazine_id, builds a CrowdMagazine
     * from it, uses its price as the target and then subscribes to the crowd collection. An empty
     * result or a failure sets INIT_ERROR and reloads the texture. If Game.fire_db is null,
     * nothing runs and the loading text stays.
     */
    private void initDB() {
        FirebaseFirestore db = Game.fire_db;
        if (db != null) {
            db.collection("magazines").whereEqualTo("id", mSett.magazine_id).get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        if (queryDocumentSnapshots.getDocuments().size() > 0) {
                            DocumentSnapshot doc = queryDocumentSnapshots.getDocuments().get(0);
                            // The getLong results are unboxed and narrowed to int. Any extra
                            // documents that match the id are ignored.
                            _dbmag = new CrowdMagazine((int) ((long) doc.getLong("id")), doc.getString("name"),
                                    (int) ((long) doc.getLong("current_number")), (int)((long)doc.getLong("price")),
                                    (ArrayList<HashMap<String, Object>>) doc.get("stages"));
                            money_required = _dbmag.price;
                            // The only check for a release that came earlier. If release already
                            // ran, the listener is not attached, because release would no longer
                            // be able to remove it.
                            if (released) return;
                            // Firestore calls a snapshot listener once when it is attached and
                            // again on every change to the crowd collection. Each call, for any
                            // purchase of any magazine, re-runs the full monthly query, and the
                            // first call is what moves the state to INIT_SUCCESS.
                            registration = Game.fire_db.collection("crowd").addSnapshotListener((documentSnapshots, e) -> {
                                if (e != null) {
                                    Log.e(Game.TAG, e.getLocalizedMessage(), e);
                                } else {
                                    updateCollectedValues();
                                }
                            });
                        } else {
                            initDBState = INIT_ERROR;
                            _parent.reloadTexture();
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(Game.TAG, e.getLocalizedMessage(), e);
                        initDBState = INIT_ERROR;
                        _parent.reloadTexture();
                    });
        }

    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float x, float y, float w, float h, float offsetX, float offsetY, float scale) {
        // The incoming scale is replaced so the element's own width fits into w, capped at h. For
        // example, width 1000, w 500 and h 0.8 give min(0.8, 0.5) = 0.5.
        scale = Math.min(h, w / width);
        renderCells(paint, canvas, x, y, 64 * scale, scale);
    }

    Rect bounds = new Rect();
    protected int[] mTextureIV = new int[4];
    // render crowdfunding state: loading, error, or magazine name with progress bar and stages
    private void renderCells(Paint paint, Canvas canvas, float x, float y, float unit, float scale) {
        float offsetX = x;
        float offsetY = y;
        float progress;

        // These paints come from ChampionatRankTable, so their size, alignment and colour carry
        // over from earlier draws. Each branch below therefore sets what it needs before drawing.
        Paint textPaintBold = ChampionatRankTable.getRoboBold();
        Paint textPaintLight = ChampionatRankTable.getRoboLight();
        Paint linePaint = ChampionatRankTable.getBaloonPaint();

        if (initDBState == INIT_ERROR) {
            float textSize = 80 * scale;
            textPaintBold.setTextSize(textSize);
            textPaintBold.setTextAlign(Paint.Align.CENTER);

            textPaintBold.setColor(Game.Instance.getResources().getColor(R.color.red_400));

            // Centred on the scaled width, with the baseline one text size below y so the glyphs
            // sit inside the top of the area.
            canvas.drawText(Game.r.getString(R.string.inet_err),
                    offsetX + (scale *  width) / 2,
                    offsetY + textSize,
                    textPaintBold);


        } else if (initDBState == INIT_IN_PROGRESS) {
            float textSize = 80 * scale;
            textPaintBold.setTextSize(textSize);
            textPaintBold.setTextAlign(Paint.Align.CENTER);

            textPaintBold.setColor(Game.Instance.getResources().getColor(R.color.black));
            canvas.drawText(Game.r.getString(R.string.loading),
                    offsetX + (scale *  width) / 2,
                    offsetY + textSize,
                    textPaintBold);

        } else if (initDBState == INIT_SUCCESS) {
            float margin = 10f * scale;
            // Whole issues funded, and the fraction of the current one. With money_required 1000
            // and money_collected 2350, mAmount is 2 and progress is 350 / 1000 = 0.35. An exact
            // multiple such as 2000 gives progress 0.
            int mAmount = money_collected / money_required;
            progress = money_collected % money_required;
            if (progress > 0) progress = (progress / money_required);
            else progress = 0;

            // draw magazine name
            textPaintBold.setColor(Color.BLACK);
            textPaintBold.setTextAlign(Paint.Align.LEFT);

            float titleSize = 80 * scale;
            textPaintBold.setTextSize(titleSize);
            // The baseline is at y itself, so the title's glyphs rise above the top of the area.
            canvas.drawText(_dbmag.getName(mAmount),
                    offsetX,
                    offsetY,
                    textPaintBold);


            // The height of "0" at title size puts the bar's top edge just under the title
            // baseline plus the margin.
            textPaintBold.getTextBounds("0", 0, 1, bounds);
            float top_of_rectangle = offsetY + bounds.height() + margin;
            // draw progress bar
            float rectH = 120 * scale;

            linePaint.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
            float my_corner_rad = 20 * scale;
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            linePaint.setStrokeWidth(8 * scale);
            // Full-width track. It uses FILL_AND_STROKE with an 8 * scale stroke, so it spreads
            // slightly beyond the fill bar drawn over it.
            canvas.drawRoundRect(new RectF(offsetX,
                                           top_of_rectangle,
                                           offsetX + (scale * width),
                                           top_of_rectangle + rectH),
                    my_corner_rad, my_corner_rad, linePaint);

            linePaint.setColor(Game.Instance.getResources().getColor(R.color.cyan_700));
            linePaint.setStyle(Paint.Style.FILL);
            // The fill width is the scaled width times progress, so progress 0 draws a zero-width
            // rectangle.
            canvas.drawRoundRect(new RectF(offsetX,
                            top_of_rectangle,
                            offsetX + (scale * width * progress),
                            top_of_rectangle + rectH),
                    my_corner_rad, my_corner_rad, linePaint);


            textPaintBold.setColor(Game.Instance.getResources().getColor(R.color.white));
            textPaintBold.setTextSize(60 * scale);
            textPaintBold.setTextAlign(Paint.Align.CENTER);
            // The "#.##" format drops trailing zeros and keeps at most two decimals: 0.35 shows as
            // "35" and 1/3 as "33.33".
            canvas.drawText(Game.r.getString(R.string.crowd_collected) + ": " + df.format(progress * 100f) + "%",
                    offsetX + (scale * width / 2),
                    top_of_rectangle + titleSize,
                    textPaintBold);

            float lineH = 65 * scale;
            // Baseline of the first stage line: one line height below the bar plus the margin.
            float draw = top_of_rectangle + (rectH + margin + lineH);

            float textSize = 50 * scale;
            textPaintLight.setTextSize(textSize);
            textPaintLight.setTextAlign(Paint.Align.LEFT);
            textPaintBold.setTextSize(textSize);
            textPaintBold.setTextAlign(Paint.Align.LEFT);
            textPaintBold.setColor(Color.BLACK);

            textPaintLight.setColor(Game.Instance.getResources().getColor(R.color.blue_grey_600));
            // A stage is drawn bold black once progress within the current issue reaches its
            // percent, and light grey before that. With progress 0.35, a 30% stage is bold and a
            // 50% stage is light.
            for (HashMap<String, Object> stage: _dbmag.stages) {
                // Each stage map must carry a numeric "percent", which Firestore returns as a
                // Long, and a "text" string.
                int item_progress = (int)((long) stage.get("percent"));
                String stageTxt = "(" + item_progress + "%)  " + (String) stage.get("text");
                if (progress >= (item_progress / 100f)) {
                    canvas.drawText(stageTxt,
                            offsetX,
                            draw,
                            textPaintBold);
                } else {
                    canvas.drawText(stageTxt,
                            offsetX,
                            draw,
                            textPaintLight);
                }
                draw += lineH;
            }

            // Appears only after at least one full multiple of money_required. String.format puts
            // mAmount into the resource pattern.
            if (mAmount > 0) {
                // at least one issue is fully funded
                textPaintBold.setTextSize(titleSize);
                textPaintBold.setTextAlign(Paint.Align.LEFT);
                textPaintBold.setColor(Color.BLACK);
                draw += titleSize;

                canvas.drawText(String.format(Game.r.getString(R.string.preparing_for_publish), mAmount),
                        offsetX,
                        draw,
                        textPaintBold);
            }

            if (user_already_funded) {
                textPaintBold.setTextSize(60 * scale);
                textPaintBold.setTextAlign(Paint.Align.LEFT);
                textPaintBold.setColor(Game.r.getColor(R.color.green_800));

                // Placed one title height below the last drawn line. That line is the stage list
                // when mAmount is 0, or the funded-issues line otherwise.
                canvas.drawText(Game.r.getString(R.string.you_are_crowdfunder_already),
                        offsetX,
                        draw + titleSize,
                        textPaintBold);
            }
        }

    }

    private int mCursor;
    private boolean on_area_click;

    @Override
    public void step(float time) {
        super.step(time);
    }

    // click action on action button
    @Override
    public void buttonPressed(Button button) {
        // Only these three button ids start a purchase, each passing its matching sku and the
        // loaded magazine id. Any other id is ignored.
        if ("crowd50".equals(button.mSett.id)) {
            Game.bill.purchaseCrowdMagazine("crowd_50", _dbmag.magazineId);
        } else if ("crowd100".equals(button.mSett.id)) {
            Game.bill.purchaseCrowdMagazine("crowd_100", _dbmag.magazineId);
        } else if ("crowd500".equals(button.mSett.id)) {
            Game.bill.purchaseCrowdMagazine("crowd_500", _dbmag.magazineId);
        }
    }

    @Override
    public void checkboxPressed(Checkbox checkbox) {
        // A checkbox press is only passed on to the parent page.
        _parent.enumerateCheckboxes();
    }

    @Override
    public void updatePageState(float x, float y, float scale) {
        // Stores the element's on-screen rectangle: the page origin plus the element's offset,
        // with the offset and the size both multiplied by the page scale.
        _dx = x + Settings_2.x * scale;
        _dy = y + Settings_2.y * scale;
        _dw = width * scale;
        _dh = height * scale;
        _scale = scale;
    }

    @Override
    public void draw(GL10 gl) {
        if (isDone()) {
            super.draw(gl);
            return;
        }
        super.draw(gl);
    }


    @Override
    public void release() {
        // Removes the snapshot listener if one was attached. The released flag keeps a late
        // magazine callback from attaching a new one.
        super.release();
        released = true;
        if (registration != null) {
            registration.remove();
        }
    }

    /**
     * Holds the fields read from the magazine document. Each entry in stages is a map from the
     * document, expected to hold "percent" and "text".
     */
    class CrowdMagazine {
        int magazineId;
        String name;
        int currentNumber;
        int price;
        ArrayList<HashMap<String, Object>> stages;

        public CrowdMagazine(int magazineId, String name, int currentNumber, int price,
                             ArrayList<HashMap<String, Object>> stages) {
            this.magazineId = magazineId;
            this.name = name;
            this.currentNumber = currentNumber;
            this.price = price;
            this.stages = stages;
        }

        /**
         * The increment argument is ignored, and the stored name is returned as it is.
         */
        public String getName(int increment) {
            return this.name;
        }
    }

    /**
     * Builds the current calendar month's bounds in local time, queries the crowd documents for
     * this magazine within them, and rebuilds the collected total. On debug machines it also logs
     * contributor totals. Success sets INIT_SUCCESS and failure sets INIT_ERROR; both then reload
     * the parent's texture.
     */
    private void updateCollectedValues() {
        // sum this month's crowdfunding purchases for the magazine
        Calendar calendar = Calendar.getInstance();
        // from becomes the first day of the month at 00:00:00.000.
        calendar.set(Calendar.DAY_OF_MONTH,  1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date from = calendar.getTime();
        // getActualMaximum gives this month's real last day, from 28 to 31.
        calendar.set(Calendar.DAY_OF_MONTH,  calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // include the whole last day of the month
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds stay 0 from the earlier set, so till is 23:59:59.000 on the last day. Both
        // bounds are exclusive.
        Date till = calendar.getTime();

        // Filters on date range and magazine_id, and orders by date then sku.
        Game.fire_db.collection("crowd").whereGreaterThan("date", from)
                .whereLessThan("date", till).whereEqualTo("magazine_id", this._dbmag.magazineId)
                .orderBy("date").orderBy("sku")
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // Reset before summing, so repeated snapshot callbacks do not add the same
                    // purchases twice.
                    money_collected = 0;
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        HashMap<String, Integer> allNames = new HashMap();
                        for (DocumentSnapshot doc: queryDocumentSnapshots.getDocuments()) {

                            String orderId = doc.get("order_id").toString();
                            // Only order ids beginning with "GPA" count. A skipped document also
                            // takes no part in the name totals or the signed-in email check.
                            if (TextUtils.isEmpty(orderId) || !orderId.startsWith("GPA")) continue;
                            if ("crowd_50".equals(doc.get("sku"))) {
                                // Each sku adds a fixed amount, for example crowd_100 adds 70. An
                                // unlisted sku adds nothing but is still checked for the user's
                                // email.
                                money_collected += 35;
                            } else if ("crowd_100".equals(doc.get("sku"))) {
                                money_collected += 70;
                            } else if ("crowd_500".equals(doc.get("sku"))) {
                                money_collected += 350;
                            } else if ("crowd_1000".equals(doc.get("sku"))) {
                                money_collected += 700;
                            } else if ("crowd_5000".equals(doc.get("sku"))) {
                                money_collected += 3500;
                            }

                            if (DBUtil.isDebugMachine()) {
                                // The number after the underscore in the sku: "crowd_100" gives
                                // 100, the nominal figure rather than the 70 added to
                                // money_collected.
                                int given_money = Integer.parseInt(doc.getString("sku").split("_")[1]);
                                String name = doc.getString("user");
                                String email = doc.getString("email");
                                // When only an email is stored, a name is requested from the
                                // server. If the reply is empty, the part before "@" is used
                                // instead.
                                if (name == null && email != null) {
                                    name = DBUtil.serverRequest(new String[]{"e", "email"},
                                            new String[]{"resolvename", email}, Game.Instance);
                                    if (TextUtils.isEmpty(name)) {
                                        name = email.split("@")[0];
                                    }
                                }
                                if (!TextUtils.isEmpty(name)) {
                                    // Sums the nominal amounts per name across all of the month's
                                    // counted documents.
                                    if (!allNames.containsKey(name)) {
                                        allNames.put(name, given_money);
                                    } else {
                                        allNames.put(name, allNames.get(name) + given_money);
                                    }
                                }
                            }

                            try {
                                // Compares the signed-in account's email with the document's,
                                // ignoring case. Any exception, such as a missing email, is logged
                                // and the loop moves on.
                                if (!user_already_funded && Game.Instance.getSignInAccount() != null && Game.Instance.getSignInAccount().getEmail().equalsIgnoreCase(doc.getString("email"))) {
                                    user_already_funded = true;
                                }
                            } catch (Exception e) {
                                Log.e(Game.TAG, e.getLocalizedMessage(), e);
                            }
                        }

                        if (DBUtil.isDebugMachine()) {
                            // Subtracting left from right sorts the entries by total, largest
                            // first.
                            Comparator<Map.Entry<String, Integer>> comparator = new Comparator<Map.Entry<String, Integer>>() {
                                @Override
                                public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                                    int diff = rhs.getValue() - lhs.getValue();
                                    return diff;
                                }
                            };

                            Set<Map.Entry<String, Integer>> entries = allNames.entrySet();
                            List<Map.Entry<String, Integer>> list = new ArrayList<>(entries);
                            Collections.sort(list, comparator);

                            // LinkedHashMap keeps the sorted order when the entries are iterated
                            // below.
                            LinkedHashMap<String, Integer> sorted = new LinkedHashMap<>(list.size());

                            for (Map.Entry<String, Integer> entry : list) {
                                sorted.put(entry.getKey(), entry.getValue());
                            }
                            String out = "";
                            for (Map.Entry<String, Integer> entry : sorted.entrySet()) {
                                int integer = entry.getValue();
                                String key = entry.getKey();
                                // The thresholds are strict: 600 gets the first prefix, 150 the
                                // second and 100 the third. 50 or less is written with no prefix.
                                if (integer > 500) {
                                    out += "\\cff7b1fa2" + key + "\\c\\n";
                                } else if (integer > 100) {
                                    out += "\\cff0d47a1" + key + "\\c\\n";
                                } else if (integer > 50) {
                                    out += "\\cff00796b" + key + "\\c\\n";
                                } else {
                                    out += key + "\\n";
                                }
                            }
                            Log.q(out);
                        }



                    }
                    // Reached even when the query returns no documents, in which case the bar
                    // shows 0%.
                    initDBState = INIT_SUCCESS;
                    _parent.reloadTexture();
                })
                .addOnFailureListener(e -> {
                    Log.e(Game.TAG, e.getLocalizedMessage(), e);
                    initDBState = INIT_ERROR;
                    _parent.reloadTexture();
                });


    }
}
