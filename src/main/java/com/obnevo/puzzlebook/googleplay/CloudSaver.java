/*
 * Copies SharedPreferences to and from Google Play Games snapshots, one snapshot per magazine id
 * plus one named "main" for the app-wide preferences. A preferences file is dumped as text
 * ("id<id>" followed by "type<~>key<~>value<key>" per entry), compressed with DBUtil and uploaded
 * by saveMagazine. loadMagazine opens the same snapshot on a worker thread, and
 * loadDataFromSnapshot writes the entries back only when the snapshot's "ver" counter is ahead of
 * the local one. Page saves bump that counter, so local edits win over older cloud data. Static
 * state is shared across threads: loadInProgress covers a running load, and concurent_saves counts
 * uploads still waiting for their callbacks, which drives GameHelper._service_busy. createReport
 * reuses the same dumps to build a zipped diagnostic log.
 */
package com.obnevo.puzzlebook.googleplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;
import com.obnevo.puzzlebook.PageObject;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.model.MagazineInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudSaver {

    public static final int STATE_KEY = 1;
    public static final int MAX_KEY_BYTES = 256 * 1000;
    public static boolean LOAD_COMPLETE = false;
    static CloudSaver Instance;
    static byte [][] lparts = new byte[4][];
    /**
     * Raised on the caller's thread before each upload thread starts, and lowered in the snapshot
     * success or failure callbacks.
     */
    private static int concurent_saves = 0;
    private static ConcurrentHashMap<String, Snapshot> mSnapshotPool = new ConcurrentHashMap<>();
    /**
     * Set by loadMagazine and cleared on each path that ends a load, including the offline branch.
     */
    private static boolean loadInProgress = false;

    /**
     * Each construction replaces the static Instance, so the last object created is the one
     * stored.
     */
    public CloudSaver(){
        Instance = this;
    }
    /**
     * Builds one text report from a logcat dump, the main and per-magazine preference dumps and
     * two file logs. It zips the report into the app's log folder under a name made from the
     * current time, then passes the zip path to DBUtil.sendLogData.
     */
    public static void createReport() {
        String log = "";
        try {
            // "-d" makes logcat print its current buffer and exit, so the read loop below reaches
            // end of stream.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line;
            StringBuilder chunk = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                chunk.append(line).append("\r\n");
            }
            bufferedReader.close();
            process.destroy();
            log += chunk.toString() + "\r\n";
        } catch(Exception e){
            // A logcat failure is only logged and the report goes on without it; if logging itself
            // throws, the error is posted and no report is built.
            try {
                Log.e(Game.TAG, e.getLocalizedMessage(), e);
            } catch (Exception err) {
                DBUtil.postError(err);
                return;
            }
        }
        try {
            log += getAllKeysInOneMain() + "\r\n\r\n";
            for (MagazineInfo mg : Game.mMagazineUI._allMagazines) {
                // Each magazine dump is followed by a "<pref>" marker that separates it from the
                // next one.
                log += getAllKeysInOne(mg.id + "") + "<pref>";
            }
            // Adds line breaks after the markers for readability; the markers themselves stay in
            // the text.
            log = log.replace("<id>", "<id>\r\n\r\n").replace("<key>", "<key>\r\n");

            //attaching log of file logger
            DateFormat df = new SimpleDateFormat("ddMMyyyy_HH_mm");
            // Flushes first so the files read next include the newest buffered entries.
            Log.flush();
            String log1 = DBUtil.readStringFile(DBUtil.appFolder(Game.Instance).getAbsolutePath() + File.separator + "log/data.log_01.64");
            String log2 = DBUtil.readStringFile(DBUtil.appFolder(Game.Instance).getAbsolutePath() + File.separator + "log/data.log_02.64");

            if(!TextUtils.isEmpty(log1)){
                log += "\r\nFileLog 1\r\n" + log1;
            }
            if(!TextUtils.isEmpty(log2)){
                log += "\r\nFileLog 2\r\n" + log2;
            }

            // The folder must exist before zip creates its output file inside it.
            File dir = new File(DBUtil.appFolder(Game.Instance) + File.separator + "log"+File.separator);
            if(!dir.exists()){
                dir.mkdirs();
            }

            String path = DBUtil.appFolder(Game.Instance) + File.separator + "log"+File.separator + df.format(new GregorianCalendar().getTime()) + ".log";
            // The entry inside the archive has the same time-based name as the archive, with a
            // .log extension.
            zip(log, df.format(new GregorianCalendar().getTime())+".log", path);
            DBUtil.sendLogData(path);
        } catch(Exception e){
            DBUtil.postError(e);
        }
    }

    /**
     * Dumps the preferences file named by id in the snapshot format. For example, an Integer 3
     * under "ver" adds "0<~>ver<~>3<key>" after the "id<id>" header. Each value is written with
     * toString, and getType records its type code.
     */
    private static String getAllKeysInOne(String id){
        SharedPreferences prefs = Game.Instance.getSharedPreferences(id, Context.MODE_PRIVATE);
        Iterator iter = prefs.getAll().entrySet().iterator();
        String result = id + "<id>";
        while(iter.hasNext()){
            Map.Entry entry = (Map.Entry)iter.next();
            String _key = (String) entry.getKey();
            if(_key.contains("\0")){
                // Turns NUL into a backtick and then removes every backtick, so backticks already
                // in the key are dropped as well.
                _key= _key.replace('\0', '`').replace("`", "");
            }
            result += getType(entry.getValue()) + "<~>" + _key + "<~>" + entry.getValue().toString() + "<key>";
        }
        return result;
    }


    /**
     * Produces the same format for Game.pref with the header "main". Keys containing "_score",
     * "_isDone" or "_save", or ending in "_s", are left out of the main snapshot.
     */
    private static String getAllKeysInOneMain(){
        SharedPreferences prefs = Game.pref;
        Iterator iter = prefs.getAll().entrySet().iterator();
        String result = "main<id>";
        while(iter.hasNext()){
            Map.Entry entry = (Map.Entry)iter.next();
            String _key = (String) entry.getKey();
            if(_key.contains("\0")){
                _key= _key.replace('\0', '`').replace("`", "");
            }
            if(_key.contains("_score") ||
                    _key.contains("_isDone") ||
                    _key.contains("_save") ||
                    _key.endsWith("_s")){
                continue;
            }
            result += getType(entry.getValue()) + "<~>" + _key + "<~>" + entry.getValue().toString() + "<key>";
        }
        return result;
    }

    /**
     * The compressed dump is the exact byte payload that saveMagazine writes and that
     * loadDataFromSnapshot decompresses.
     */
    private static byte[] getMagazineData(Magazine mg) throws Exception{
        String result = "";
        result += getAllKeysInOne(mg.id+"");
        return DBUtil.compressZip(result);
    }

    private static byte[] getMainData() throws Exception{
        String result = "";
        result += getAllKeysInOneMain();
        return DBUtil.compressZip(result);
    }

    /**
     * Maps a value to the type code that the switch in loadDataFromSnapshot reads back. Any type
     * not listed, such as a string set, is coded "1" and so comes back as its toString text.
     */
    private static String getType(Object obj){
        if(obj instanceof Integer){
            return "0";
        } else if(obj instanceof String){
            return "1";
        } else if (obj instanceof Float){
            return "2";
        } else if (obj instanceof Double){
            return "3";
        } else if (obj instanceof Long){
            return "4";
        } else if (obj instanceof Boolean){
            return "5";
        }
        return "1";
    }

    public static boolean isSnapshotLoadInProgress(){
        return loadInProgress;
    }

    /**
     * Merges a snapshot into pref on a worker thread, using "main" when mi is null. If a load is
     * already running, the method first sleeps 100 times 20 ms, about 2 seconds, without
     * re-reading the flag, and then continues either way. When not signed in, it only binds
     * mi.pref to the local preferences file.
     */
    public static void loadMagazine(final Magazine mi, final SharedPreferences pref){
        if(loadInProgress){
            int a = 100;
            while (a > 0) {
                try {
                    Thread.sleep(20);
                    a--;
                } catch(InterruptedException ignoree){

                }
            }
        }
        loadInProgress = true;
        final String TAG = Game.TAG;

        if(Game.Instance != null && Game.Instance.isSignedIn()) {
            new Thread(() -> {
                //preprocess values
                if (mi != null && pref != null) {
                    try {
                        Iterator iter = pref.getAll().entrySet().iterator();
                        SharedPreferences.Editor edit = pref.edit();

                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String _key = (String) entry.getKey();
                            Object _value = entry.getValue();
                            if (_key.contains("\0")) {
                                String fixed = _key.replace('\0', '`').replace("`", "");
                                edit.remove(_key);
                                if (_value instanceof Integer) {
                                    edit.putInt(fixed, (int) _value);
                                } else if (_value instanceof String) {
                                    edit.putString(fixed, (String) _value);
                                } else if (_value instanceof Float) {
                                    edit.putFloat(fixed, (Float) _value);
                                } else if (_value instanceof Boolean) {
                                    edit.putBoolean(fixed, (Boolean) _value);
                                } else if (_value instanceof Long) {
                                    edit.putLong(fixed, (Long) _value);
                                }
                            }
                        }
                        // A synchronous commit on this worker thread means the cleaned keys are in
                        // place before the snapshot is merged into the same preferences.
                        edit.commit();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                try {
                    SnapshotsClient snapshotsClient = Games.getSnapshotsClient(Game.Instance, Game.Instance.googleAccount);
                    String id = (mi != null ? mi.id : "main");
                    // A magazine with an empty id falls back to the id of its _mi object.
                    if ((id == null || id.length() == 0) && mi._mi != null) {
                        id = "" + mi._mi.id;
                    }
                    final String snapshotId = id;
                    // The true argument creates the snapshot when none exists yet.
                    snapshotsClient.open(snapshotId, true, 4)
                            .addOnFailureListener(exception -> {
                                Log.e(TAG, "Error while opening Snapshot. "+ (mi != null?mi.id:"null") + ", " + (mi != null && mi._mi != null?mi._mi.id:"null"), exception);
                                // An API_NOT_CONNECTED status signs the player out.
                                if(exception instanceof ApiException){
                                    if(((ApiException) exception).getStatusCode() == CommonStatusCodes.API_NOT_CONNECTED){
                                        Game.Instance.signOut(true);
                                    }
                                }
                                loadInProgress = false;
                            })
                            .continueWith(task -> {
                                Snapshot snp = null;
                                Snapshot sp_conf = null;
                                // On a conflict, both versions go to loadDataFromSnapshot, which
                                // picks between them by their "ver" entries. Both are released in
                                // the finally block.
                                if (task.getResult().isConflict()) {
                                    // Get the unmerged/conflicting snapshot contents
                                    sp_conf = task.getResult().getConflict().getConflictingSnapshot();
                                    // here is the initial "base" data contents
                                    snp = task.getResult().getConflict().getSnapshot();
                                } else {
                                    snp = task.getResult().getData();
                                }
                                try {
                                    // The page view is reloaded only for a magazine and only when
                                    // snapshot values were actually written.
                                    if(loadDataFromSnapshot(snapshotId, mi, pref, snp, sp_conf)) {
                                        if (mi != null && Game.mMagazineUI.mPageView != null) {
                                            Game.mMagazineUI.mPageView.reload();
                                        }
                                    }
                                    loadInProgress = false;
                                    return snp.getSnapshotContents().readFully();
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while reading Snapshot.", e);
                                    loadInProgress = false;
                                } finally {
                                    // Discarding releases the snapshot without committing, so a
                                    // load never changes the cloud copy.
                                    snapshotsClient.discardAndClose(snp);
                                    if (sp_conf != null) {
                                        snapshotsClient.discardAndClose(sp_conf);
                                    }
                                }
                                return null;
                            }).addOnCompleteListener(task -> Log.v(TAG, "Load snapshot done: "+ snapshotId));
                } catch(Exception err){
                    Log.e(TAG, err.getMessage(), err);
                    loadInProgress = false;
                }
            }).start();
        } else {
            if(mi != null && mi.id != null){
                // Offline, the magazine reads its local preferences file named by its id, and
                // nothing is merged.
                mi.pref = Game.Instance.getSharedPreferences(mi.id, Context.MODE_PRIVATE);
            }
            loadInProgress = false;
        }
    }

    /**
     * Returns null for "at_key" unless Game.ALPHA_RELEASE is set; every other key keeps its value.
     */
    private static String postProcessValue(String key, String value) {
        try {
            if ("at_key".equals(key) && !Game.ALPHA_RELEASE) {
                return null;
            }
        } catch (Exception e) {
            Log.e(Game.TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * Collects one page's entries from mi.pref whose keys start with "<page id>_", with that
     * prefix removed. With page id 1, the key "1_grid" becomes "grid", while "12_grid" is not
     * matched because its prefix is "12_".
     */
    public static HashMap<String,String> load(Magazine mi, PageObject page){
        HashMap<String,String> result = new HashMap<>();
        Map<String,?> keys = mi.pref.getAll();
        String[] _keys = keys.keySet().toArray(new String[0]);
        String id =  page.Settings_2.id + "_";
        for(String key : _keys){
            if(key.startsWith(id)){
                result.put(key.substring(id.length(), key.length()), keys.get(key).toString());
            }
        }
        return result;
    }

    /**
     * Writes data as a single zip entry named fName into the file zipFileName. The text is encoded
     * with the platform default charset. Closing the stream in finally finishes the archive and
     * also closes the file when a write fails.
     */
    public static void zip(String data, String fName, String zipFileName) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFileName)));
        try {
            ZipEntry entry = new ZipEntry(fName);
            out.putNextEntry(entry);
            byte[] byte_data = data.getBytes();
            out.write(byte_data);
        }
        finally {
            out.close();
        }
    }

    /**
     * Stores a page's save pairs in the magazine's local preferences under "<page id>_<name>", and
     * removes the key when the value is null. Nothing happens when GetSaveData returns null.
     * Uploading is left to saveMagazine.
     */
    public static void save(Magazine mg, PageObject po){
        ArrayList<String[]> data = po.GetSaveData();
        if(data != null){
            SharedPreferences.Editor edit = mg.pref.edit();
            Iterator<String[]> it = data.iterator();
            String[] item;
            while(it.hasNext()){
                item = it.next();
                String key = po.Settings_2.id + "_" + item[0];
                String value = item[1];
                if(value == null){
                    edit.remove(key);
                } else {
                    edit.putString(key, value);
                }
            }
            // Each page save raises "ver" by one and sets "tme" to the current time in seconds.
            // After a save takes local ver 5 to 6, a cloud copy still at ver 5 is skipped on the
            // next load.
            edit.putInt("ver", mg.pref.getInt("ver", 0) + 1);
            edit.putLong("tme", System.currentTimeMillis()/1000);
            edit.commit();
            po.setChanged(false);
        }
    }

    public static void saveMagazine(final Magazine mi) {
        // Without force, an upload of the main preferences is skipped unless
        // Game.prefferenceChanged is set.
        saveMagazine(mi, false);
    }

    /**
     * Decompresses the snapshot, takes the text after the first "<id>", splits it on "<key>" and
     * writes the entries into _pref if they are newer. Returns true when values were written or
     * when the snapshot was empty. For an empty main snapshot, it also schedules a forced upload
     * on the UI thread so that a cloud copy is created.
     */
    private static boolean loadDataFromSnapshot(String snapshotId, Magazine cur, SharedPreferences _pref, Snapshot snp, Snapshot sp_conf) throws Exception {
        long tme = System.currentTimeMillis();
        long tme_decompress = System.currentTimeMillis();
        byte[] data = snp.getSnapshotContents().readFully();

        if (data == null || data.length == 0) {
            //no saved data!
            Log.d(Game.TAG, "No saved snapshot: " + snapshotId);
            if(cur == null){
                //Save main
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveMagazine(null, true);
                    }
                });
            }
            loadInProgress = false;
            return true;
        }
        String result = DBUtil.decompressZip(data);

        String result_conf = null;
        int ver_conf = 0;
        // Only the conflicting copy's "ver" is read here; its other entries are parsed later, and
        // only if that copy wins.
        if (sp_conf != null) {
            result_conf = DBUtil.decompressZip(sp_conf.getSnapshotContents().readFully());
            String[] lines = result_conf.split("<id>")[1].split("<key>");
            if (lines.length > 0) {
                for (String data_item : lines) {
                    String[] items = data_item.split("<~>", 3);
                    int type = Integer.parseInt(items[0]);
                    String key = items[1];
                    String val = items[2];
                    if ("ver".equalsIgnoreCase(key)) {
                        ver_conf = Integer.parseInt(val);
                        break;
                    }
                }
            }
        }

        Log.d(Game.TAG, "Decompress save took: "+ (System.currentTimeMillis() - tme_decompress) );
        boolean applyChanges = true;
        String[] lines = result.split("<id>")[1].split("<key>");

        if (lines.length > 0) {
            SharedPreferences.Editor ed = _pref.edit();
            // A missing "ver", locally or in the snapshot, counts as 0.
            int ver = _pref.getInt("ver", 0);
            int version = 0;
            for (String data_item: lines) {
                // The limit of 3 keeps any "<~>" inside a value as part of that value.
                String[] items = data_item.split("<~>", 3);
                String key = items[1];
                String val = items[2];
                if ("ver".equalsIgnoreCase(key)) {
                    version = Integer.parseInt(val);
                    break;
                }
            }
            // With no conflict, or one not newer than the snapshot, the snapshot is applied only if
            // it is newer: local ver 5 with snapshot 4 is skipped, and snapshot 6 is applied. With a
            // conflict newer than the snapshot, the conflict's lines are applied if local ver is
            // lower: conflict 8, snapshot 6, local 7 applies the conflict.
            if ((ver_conf <= version && ver >= version) || (ver_conf > version && ver >= ver_conf)){
                applyChanges = false;
            } else {
                if (ver_conf > version) {
                    // When the conflicting copy is newer, its lines replace the snapshot's lines.
                    lines = result_conf.split("<id>")[1].split("<key>");
                }
                applyChanges = true;
            }

            if (applyChanges) {
                for (String data_item : lines) {
                    String[] items = data_item.split("<~>", 3);
                    int type = Integer.parseInt(items[0]);
                    String key = items[1];
                    String val = items[2];

                    if (key.contains("\0")) {
                        key = key.replace('\0', '`').replace("`", "");
                    }
                    boolean applyValue;
                    if (key.endsWith("isDone") && "0".equals(val)) {
                        // never reset a puzzle that is already done locally
                        String oldVal = _pref.getString(key, null);
                        applyValue = !"1".equals(oldVal);
                    } else {
                        // For the main snapshot, keys containing "synch_version_" keep their local
                        // values and are never taken from the cloud.
                        applyValue = (cur != null || !key.contains("synch_version_"))
                                && (cur != null || !key.contains("chmp_synch_version_"));
                    }

                    if (applyValue) {
                        try {
                            // Type code 3 (Double) is stored as a float, because SharedPreferences
                            // has no double setter. An unknown code writes nothing, and a value
                            // that fails to parse skips only that entry.
                            switch (type) {

                                case 0: {
                                    ed.putInt(key, Integer.parseInt(val));
                                }
                                break;
                                case 1: {
                                    ed.putString(key, val);
                                }
                                break;
                                case 2: {
                                    ed.putFloat(key, Float.parseFloat(val));
                                }
                                break;
                                case 3: {
                                    ed.putFloat(key, (float) Double.parseDouble(val));
                                }
                                break;
                                case 4: {
                                    ed.putLong(key, Long.parseLong(val));
                                }
                                break;
                                case 5: {
                                    ed.putBoolean(key, Boolean.parseBoolean(val));
                                }
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // When nothing was applied, the editor is empty and this commit changes nothing.
            ed.commit();
        }

        Log.d(Game.TAG, "Cloud load took: "+ (System.currentTimeMillis() - tme));
        return applyChanges;
    }

    /**
     * Uploads one magazine's preferences, or the main preferences when cur is null, and only when
     * signed in with an account. The dump and the upload run on a new thread. The snapshot is
     * committed with its id as the description.
     */
    public static void saveMagazine(final Magazine cur, final boolean force) {
        if(cur == null && !Game.prefferenceChanged && !force){
            return;
        }
        if(Game.Instance != null && Game.Instance.isSignedIn() && Game.Instance.googleAccount != null) {
            if(cur == null){
                SharedPreferences.Editor edit = Game.pref.edit();
                // The main "ver" is raised before the dump so the uploaded copy carries it. Local
                // 3 becomes 4, the upload holds 4, and a later load sees equal versions and skips.
                edit.putInt("ver", Game.pref.getInt("ver", 0) + 1);
                edit.putLong("tme", System.currentTimeMillis()/1000);
                edit.commit();
                Game.prefferenceChanged = false;
            }
            concurent_saves += 1;
            new Thread(() -> {
                try {
                    String id = (cur != null ? cur.id : "main");
                    // The dump is taken when the thread runs, so it includes any commits made
                    // between the call and that moment.
                    byte[] val = (cur != null ? getMagazineData(cur) : getMainData());

                    Game game = Game.Instance;
                    // Game.Instance and its account are read again, since they may have changed by
                    // the time the thread runs.
                    if(game != null && game.googleAccount != null){
                        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(game, game.googleAccount);

                        final byte[] bytes = val;
                        final String snapshotId = id;

                        snapshotsClient.open(id, true, 4)
                                .addOnSuccessListener((SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) -> {
                                    // On a conflict getData() is null, so this save writes
                                    // nothing and only ends its count.
                                    Snapshot snapshot = dataOrConflict.getData();
                                    if(snapshot != null){
                                        try {
                                            snapshot.getSnapshotContents().writeBytes(bytes);
                                            SnapshotMetadataChange snmc = new SnapshotMetadataChange.Builder().setDescription(snapshotId).build();
                                            snapshotsClient.commitAndClose(snapshot, snmc);
                                            Log.v(Game.TAG, "Save game progress done.");
                                            concurent_saves--;
                                            GameHelper._service_busy = concurent_saves > 0;
                                        } catch (Exception e) {
                                            Log.e(Game.TAG, e.getLocalizedMessage(), e);
                                            concurent_saves--;
                                        }
                                    } else {
                                        concurent_saves--;
                                        GameHelper._service_busy = concurent_saves > 0;
                                    }
                                }).addOnFailureListener((Exception e) -> {
                                    Log.w(Game.TAG, "Save cloud failed: ", e);
                                    concurent_saves--;
                                    GameHelper._service_busy = concurent_saves > 0;
                                });
                    } else {
                        Log.d(Game.TAG, "Instance or google account is null "+Game.Instance);
                    }
                } catch (Exception e){
                    Log.e(Game.TAG, e.getMessage(), e);
                }
            }).start();
        }
    }

    public static void save(ArrayList<PageObject> data){
    }
}
