/*
 * Shows a vote poll stored in the Firestore "pools" collection and draws its results as horizontal
 * bars. initDB finds the document whose "id" field equals mSett.id, reads one count per option key
 * listed in mSett.data into mResult, sorts it and records the highest count. When the
 * "submit_pool" button is pressed, buttonPressed reads the document again, adds one to each
 * checked option, saves a per-poll flag in preferences and writes with merge, then calls initDB
 * again. updateVisibility uses that flag to hide the checkboxes and button and show the results.
 * initDBState is shared between the async callbacks and renderCells, which draws results, a
 * loading text or an error text depending on it.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.obnevo.puzzlebook.model.ActiveComponentListener;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectPoolsElement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;

public class Pools extends PageObject implements ActiveComponentListener {
    /**
     * The same settings object passed to the base class, cast to the poll type so id and data are
     * reachable.
     */
    public PageObjectPoolsElement mSett;
    
    protected float _scale;

    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;
    /**
     * Poll size in page units, copied from the settings; width is the full bar length before
     * scaling.
     */
    private float height, width;
    /**
     * Highest count among the options, used as the denominator of every bar's length.
     */
    private int max_value;

    protected int[] _cursor = {688, 23, 16, -16};

    public Pools(final AngleSurfaceView view, Context parent, final PageScreen parent_screen, PageObjectElement sett) {
        super(parent_screen, sett, false);
        mSett = (PageObjectPoolsElement) sett;

        width = mSett.width;
        height = mSett.height;

        // Without a database no query runs and initDBState keeps its default 0, so renderCells
        // keeps showing the loading text.
        if(Game.fire_db != null)
            initDB();
        // Registers for button and checkbox callbacks, which is how buttonPressed is reached.
        _parent.addActiveComponentListener(this);
    }

    DecimalFormat df = new DecimalFormat("#.##");

    protected int[] mTextureIV = new int[4];
    
    /**
     * The default 0 equals INIT_IN_PROGRESS, so a new instance counts as loading until a callback
     * sets another state.
     */
    private int initDBState;
    private static final int INIT_IN_PROGRESS = 0;
    private static final int INIT_SUCCESS = 1;
    private static final int INIT_ERROR = 3;
    private ListenerRegistration registration;
    /**
     * First document matching the poll id; renderCells draws bars only while this is non-null.
     */
    DocumentSnapshot myDoc = null;

    private void initDB() {
        // Matches on the document's "id" field, not on the Firestore document id.
        Game.fire_db.collection("pools").whereEqualTo("id", mSett.id).get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        // If several documents match, only the first is read.
                        myDoc = queryDocumentSnapshots.getDocuments().get(0);
                        // Reset before the scan so a reload after voting recomputes the maximum
                        // from the current counts.
                        max_value = 0;
                        try {
                            mResult.clear();
                            // Option keys come from the settings, not from the document; a key
                            // missing from the document counts as 0.
                            for (int i = 0; i < mSett.data.names().length(); ++i) {
                                String key = mSett.data.names().get(i).toString();
                                int value = 0;
                                if (myDoc.contains(key)) {
                                    value = myDoc.getLong(key).intValue();
                                    if (value > max_value)
                                        max_value = value;
                                }
                                // The label is the settings value for the key, and the score is
                                // the stored count.
                                mResult.add(new PoolEntry(key, mSett.data.get(key).toString(), value));
                            }
                            // Sorts by count, highest first; for counts 3, 7, 5 the order becomes
                            // 7, 5, 3.
                            Collections.sort(mResult, (obj1, obj2) -> obj2.score - obj1.score);
                            // Also reloads the page texture, which redraws the bars from the new
                            // mResult.
                            updateVisibility();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        initDBState = INIT_SUCCESS;
                    } else {
                        initDBState = INIT_ERROR;
                        // Reloading the texture makes renderCells draw the error text.
                        _parent.reloadTexture();
                    }
                }).addOnFailureListener(e -> {
                    Log.e(Game.TAG, e.getLocalizedMessage(), e);
                    initDBState = INIT_ERROR;
                    _parent.reloadTexture();
                });
    }

    @Override
    public void buttonPressed(Button button) {
        // Only the submit button reacts, and only when a database exists.
        if ("submit_pool".equals(button.mSett.id) && Game.fire_db != null) {
            Game.fire_db.collection("pools").whereEqualTo("id", mSett.id).get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        if (queryDocumentSnapshots.getDocuments().size() > 0) {
                            myDoc = queryDocumentSnapshots.getDocuments().get(0);
                            // The Firestore document id, needed to address the write below.
                            String id = myDoc.getId();
                            // Starting from the document's full data keeps fields outside
                            // mSett.data, which set(map, merge) writes back unchanged.
                            Map<String, Object> map = myDoc.getData();
                            try {
                                // A key counts as checked when any checkbox whose id equals the
                                // key is checked.
                                List<Checkbox> checkboxes = _parent.enumerateCheckboxes();
                                for (int i = 0; i < mSett.data.names().length(); ++i) {
                                    String key = mSett.data.names().get(i).toString();
                                    boolean checked = false;
                                    for (Checkbox checkbox : checkboxes) {
                                        if (key.equals(checkbox.mSett.id)) {
                                            if (checkbox.isChecked()) {
                                                checked = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (myDoc.contains(key)) {
                                        // Added to the stored count when written, so votes sent
                                        // at the same time all count.
                                        map.put(key, FieldValue.increment(checked ? 1 : 0));
                                    } else {
                                        // A key not yet stored is written as a plain 0 or 1, which
                                        // creates the field.
                                        map.put(key, checked ? 1 : 0);
                                    }
                                }
                                // This flag is what updateVisibility reads; commit writes it
                                // before the database write starts.
                                SharedPreferences.Editor editor = Game.pref.edit();
                                editor.putBoolean("spool_done_" + mSett.id, true);
                                editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Game.fire_db.collection("pools").document(id).set(map, SetOptions.merge())
                                    .addOnCompleteListener(task -> {
                                        Log.v(Game.TAG, "Store pools success");
                                        if (Game.fire_db != null) {
                                            initDB();
                                        }
                                    }).addOnFailureListener(e -> {
                                        Log.e(Game.TAG, e.getLocalizedMessage(), e);
                                        DBUtil.postError(e);
                                        // The flag is already saved, so this still switches the
                                        // page to the results view.
                                        updateVisibility();
                                    });
                        }
                    }).addOnFailureListener(e -> {
                        Log.e(Game.TAG, e.getLocalizedMessage(), e);
                        initDBState = INIT_ERROR;
                        _parent.reloadTexture();
                    });
        }
    }

    private void renderCells(Paint paint, Canvas canvas, float originX, float originY, float cellSize, float scale) {
        int count = mSett.width;
        float y = originY;

        Paint paintBold = ChampionatRankTable.getRoboBold();
        Paint paintLight = ChampionatRankTable.getRoboLight();
        Paint paintBaloon = ChampionatRankTable.getBaloonPaint();
        // Row height and gap between rows; with scale 0.5 each row is 40 px tall and y moves down
        // 45 px per entry.
        float h = 80f * scale, off = 10 * scale;
        if(initDBState == INIT_SUCCESS && myDoc != null) {
            try {
                // Bar colours come from a resource array and are used in order.
                int[] array = Game.Instance.getResources().getIntArray(R.array.mdcolor_random_light);
                paintBold.setTextSize(50f * scale);
                paintBold.setTextAlign(Paint.Align.LEFT);
                paintBold.setColor(Game.Instance.getResources().getColor(R.color.black));
                int i = 0;
                for(PoolEntry e : mResult) {
                    String label = e.label;
                    paintBaloon.setColor(array[i]);
                    paintBaloon.setStyle(Paint.Style.FILL);
                    float baloon_no_rounds = 20 * scale;
                    // Bar length is relative to the top count; score 5 with max_value 10 gives
                    // half the full width.
                    float ratio = (float)e.score / (float) max_value;
                    RectF rectf = new RectF(originX, y, originX + width*scale*ratio, y + h);
                    canvas.drawRoundRect(rectf, baloon_no_rounds, baloon_no_rounds, paintBaloon);
                    canvas.drawText(label + " - " + e.score, originX + 50f * scale, y + 55f * scale, paintBold);
                    y += h + off;
                    // Moves to the next colour and wraps back to the first after the last one.
                    i = ++i >= array.length ? 0 : i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(initDBState == INIT_IN_PROGRESS) {
            paintBold.setTextSize(h);
            paintBold.setTextAlign(Paint.Align.CENTER);
            paintBold.setColor(Game.Instance.getResources().getColor(R.color.black));
            canvas.drawText(Game.r.getString(R.string.loading), originX + width*scale/2f, y + h, paintBold);
        } else if(initDBState == INIT_ERROR) {
            paintBold.setTextSize(h);
            paintBold.setTextAlign(Paint.Align.CENTER);
            paintBold.setColor(Game.Instance.getResources().getColor(R.color.red_400));
            canvas.drawText(Game.r.getString(R.string.inet_err), originX + width*scale/2f, y + h, paintBold);
        }

    }

    /**
     * One poll option: its key, its display label and its current count.
     */
    class PoolEntry {
        int score;
        String label;
        String key;

        public PoolEntry(String key, String label, int score) {
            this.score = score;
            this.label = label;
            this.key = key;
        }
    }
    /**
     * Filled by initDB and read by renderCells; it stays sorted by count, highest first.
     */
    ArrayList<PoolEntry> mResult = new ArrayList<>();

    private void updateVisibility() {
        // True once this device has submitted this poll.
        boolean bv = Game.pref.getBoolean("spool_done_" + mSett.id, false);
        for( Checkbox e : _parent.enumerateCheckboxes() ) {
            // Checkboxes are tied to the poll through _param2; they stay visible only until the
            // poll is submitted.
            if (mSett.id.equalsIgnoreCase(e.mSett._param2)) {
                e.mSett.visible = !bv;
            }
        }
        for( Button e : _parent.enumerateButtons() ) {
            if ("submit_pool".equalsIgnoreCase(e.mSett.id)) {
                e.mSett.visible = !bv;
            }
        }
        // The results themselves are shown only after submitting.
        mSett.visible = bv;
        _parent.reloadTexture();
    }
    @Override
    public void checkboxPressed(Checkbox checkbox) {

    }

    @Override
    public void draw(GL10 gl) {
        if (isDone()||!mSett.visible) {
            super.draw(gl);
        } else
            super.draw(gl);
    }

    @Override
    public void release() {
        super.release();
        if (registration != null)
            registration.remove();

    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float x, float y, float w, float h, float screenScale, float xOffset, float yOffset) {
        // Fits the poll width into w; with w 600 px and width 300 the scale is 2, unless h is
        // smaller.
        float scale = Math.min(h, w / width);
        renderCells(paint, canvas, x, y, 64*scale, scale);
    }

    @Override
    public void step(float time) {
        super.step(time);
    }

    @Override
    public void updatePageState(float xPageOffset, float yPageOffset, float screenScale) {
        // Offsets are the page offset plus the Settings_2 position, scaled to the screen.
        _dx = xPageOffset + Settings_2.x * screenScale;
        _dy = yPageOffset + Settings_2.y * screenScale;
        _dw = width * screenScale;
        _dh = height * screenScale;
        _scale = screenScale;
    }

}
