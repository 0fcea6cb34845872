/*
 * Supplies app settings as a JSON object, filled from Firebase Remote Config or from a list of
 * HTTP mirrors, and cached on disk as config.json holding Base64 text. The constructor loads the
 * cached file so values exist before init finishes. init configures Firebase, sets defaults, then
 * fetches; success rewrites the cache from Firebase values, while failure downloads from the
 * mirrors and falls back to the cached file. Each typed getter reads the JSON first and asks
 * Firebase when the key is missing, has the wrong type, or no JSON was loaded.
 */
package com.obnevo.puzzlebook.util;

import android.text.TextUtils;

import com.crosswordshop2.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.obnevo.puzzlebook.CrossBonus;
import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RemoteConfig {
    private final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Null until a cache load, mirror download or Firebase save succeeds; the getters' catch
     * blocks also cover that null, so they fall back to Firebase.
     */
    JSONObject json;

    /**
     * Any failure here is only logged, leaving json null until init replaces it.
     */
    public RemoteConfig() {
        try {
            String compressedJson = readCustomFile("config.json");
            if(compressedJson != null)
                json = new JSONObject(DBUtil.decompressZip(Base64.decode(compressedJson)));
        }catch (Exception e) {
            Log.v(Game.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Skips the first 4 bytes, gunzips the rest and decodes it with enc, trimming whitespace;
     * input of 4 bytes or fewer returns null. For a 30-byte input the gzip stream reads bytes 4
     * through 29.
     */
    public static String decompressZip(byte[] bytes, String enc) throws Exception {
        if(bytes.length > 4){
            InputStream in = new ByteArrayInputStream(bytes, 4, bytes.length - 4);
            GZIPInputStream gzipInputStream = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read = 0;
            while(read != -1) {
                byte[] buf = new byte[2048];
                read = gzipInputStream.read(buf);
                if(read != -1)
                    out.write(buf, 0, read);
            }
            gzipInputStream.close();
            out.close();
            String decompressedJSON = out.toString(enc).trim();
            return decompressedJSON;
        }
        return null;
    }

    /**
     * Requests URL[url_index] with names and params, parallel arrays, added as query parameters. A
     * non-success status, an unknown host, a socket error or a timeout moves on to the next URL by
     * recursion. Returns the body text, or null once the index passes the end, when the body looks
     * like HTML, or on any other exception. With six URLs where the first two time out, the body
     * comes from the call with url_index 2.
     */
    public static String postMultiUrl(String[] names, String[] params, String[] URL, int url_index) {
        if (url_index >= URL.length) {
            return null;
        }
        // names and params need at least one entry, since index 0 is read here.
        Log.v(Game.TAG, "p: " + names[0] + ":" + params[0]);
        HttpUrl.Builder httpBuilder = HttpUrl.parse(URL[url_index]).newBuilder();
        String strResult = "";

        for (int i = 0; i < names.length; i++) {
            httpBuilder = httpBuilder.addQueryParameter(names[i], params[i]);
            // A parameter named pass, in any letter case, is still sent but left out of the logged
            // summary.
            if(!"pass".equalsIgnoreCase(names[i]))
                strResult += names[i] + "=" + params[i] + ", ";
            else
                continue;
        }
        String urlPattern = httpBuilder.build().toString();

        Request.Builder builder = new Request.Builder();
        builder.url(urlPattern);
        Request request = builder.build();

        Log.q(strResult);
        try {
            // A new client per attempt, with a 10-second connect timeout and automatic retry
            // turned off, so each failed attempt goes straight to the next URL.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

            Call call = client.newCall(request);
            Response res = call.execute();
            // A non-success status such as 404 or 500 tries the next URL instead of returning.
            if (!res.isSuccessful()) {
                return postMultiUrl(names, params, URL, url_index + 1);
            }

            String response = res.body().string();
            Log.q(urlPattern + ",  " + strResult);

            // A body containing any of these markup fragments counts as an error page and returns
            // null without trying the remaining URLs.
            if(response.toLowerCase().contains("html>") || response.toLowerCase().contains("<body>") || response.toLowerCase().contains("</div>") || response.toLowerCase().contains("script>")){
                Log.v(Game.TAG, "p: err content " + response.toLowerCase());
                return null;
            }
            // Logs only the length and at most the first 5 characters of the body.
            Log.v(Game.TAG, "p: done " + response.length() + ", " + response.substring(0, Math.min(response.length(), 5)));
            return response;
        } catch (UnknownHostException e) {
            Log.v(Game.TAG, "p: err UnknownHostException " + e.getLocalizedMessage());
            return postMultiUrl(names, params, URL, url_index + 1);
        } catch (Exception e) {
            Log.v(Game.TAG, "p: err SocketException/SocketTimeoutException " + e.getLocalizedMessage() + ", " + urlPattern);

            // Only socket errors and timeouts go on to the next URL; any other exception ends the
            // chain with null.
            if(e instanceof SocketException || e instanceof SocketTimeoutException)
                return postMultiUrl(names, params, URL, url_index + 1);
            Log.w(Game.TAG, "postLocation exception: " + urlPattern, e);
            Log.v(Game.TAG, "p: err Exception " + e.getLocalizedMessage());
        }
        Log.v(Game.TAG, "p: null");
        return null;
    }

    /**
     * Blocks on network I/O on the calling thread. The mirror text is Base64-decoded, passed to
     * decompressZip and parsed; if all succeed, json is replaced, the raw text is cached and
     * done(true) is reported. Any exception on that path falls back to the cached file, and
     * done(false) is reported only when that file is empty, missing or fails to parse.
     */
    private void readConfigFromServer(OnInitDone onInitDone) {
        String compressedJson = null;

        try {
            String[] names = new String[]{"action"};
            String[] params = new String[]{"config2"};
            // Tried in this order, starting with CrossBonus.mBonusURL; a later entry is used only
            // when the previous one fails in a way postMultiUrl retries.
            String[] URL = new String[]{
                    CrossBonus.mBonusURL,
                    "http://mirror1.example/shop/config2.json.64?",
                    "http://mirror2.example/bonus.aspx?",
                    "http://mirror3.example/bonus.aspx?",
                    "http://203.0.113.10:3311/config2.json.64?",
                    "http://mirror4.example/bonus.aspx?"
            };
            String post_response = postMultiUrl(names, params, URL, 0);
            String jsonText = decompressZip(Base64.decode(post_response), StandardCharsets.UTF_8.name());

            json = new JSONObject(jsonText);

            // The cache receives the text exactly as downloaded, still encoded, and only after it
            // has parsed.
            writeToFile(post_response, "config.json", StandardCharsets.UTF_8.name(), false);

            onInitDone.done(true);
            return;
        }catch (Exception e) {
            try {
                compressedJson = readCustomFile("config.json");
                if(!TextUtils.isEmpty(compressedJson)) {
                    json = new JSONObject(DBUtil.decompressZip(Base64.decode(compressedJson)));
                    onInitDone.done(true);
                    return;
                }
            }catch (Exception e2) {
                // Logs at most the first 99 characters of the cached text; null or text of 100
                // characters or fewer is logged whole.
                Log.e(Game.TAG, e2.getLocalizedMessage() + ", " + (compressedJson == null || compressedJson.length() <= 100 ? compressedJson : compressedJson.substring(0, 99)), e2);
            }
        }

        onInitDone.done(false);
    }

    /**
     * Reads the named file from the app folder as UTF-8 text. Returns null when the file is
     * missing, holds only whitespace, or reading fails before the text is assembled.
     */
    public static String readCustomFile(String file_name) {
        String jsonText = null;

        try {
            long s = System.currentTimeMillis();
            String file_path = DBUtil.appFolder(Game.Instance).getAbsolutePath() + File.separator + file_name;
            if(!new File(file_path).exists() )
                return null;

            try (InputStream inputStream = new FileInputStream(file_path)) {
                StringBuilder sb = new StringBuilder();
                byte[] buf = new byte[32768];
                int read = 0;
                // read returns -1 at end of file, which ends the loop; each chunk of up to 32768
                // bytes is decoded on its own.
                while((read = inputStream.read(buf)) >= 0)
                    sb.append(new String(buf, 0, read, StandardCharsets.UTF_8.name()));

                Log.d(Game.TAG, (System.currentTimeMillis() - s) + " read");
                jsonText = sb.toString();
                if(jsonText.trim().length() == 0)
                    return null;
            }
        }catch (Exception e) {
            Log.v(Game.TAG, e.getLocalizedMessage());
        }

        return jsonText;
    }

    /**
     * Copies every non-null Firebase value as a string into a new JSON object, replacing json,
     * then caches it pretty-printed with 4-space indent, compressed by DBUtil and Base64-encoded.
     * Since all values become strings, the getters depend on org.json conversion, such as "true"
     * for getBoolean or "12" for getInt.
     */
    private void saveJsonData() {
        try {
            HashMap<String, FirebaseRemoteConfigValue> map = (HashMap<String, FirebaseRemoteConfigValue>) mFirebaseRemoteConfig.getAll();
            HashMap<String, String> jsonMap = new HashMap<>();
            for (String key : map.keySet()) {
                if(map.get(key) != null)
                    jsonMap.put(key, map.get(key).asString());
            }

            json = new JSONObject(jsonMap);
            String jsonText = json.toString(4);

            byte[] compressed = DBUtil.compressZip(jsonText);
            String compressed64 = Base64.encode(compressed);

            writeToFile(compressed64, "config.json", StandardCharsets.UTF_8.name(), false);
        } catch (Exception e) {
            Log.e(Game.TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Creates the app folder and file when absent, then overwrites, or with append set appends,
     * data encoded as given. IOExceptions, including an unknown encoding name, are logged and not
     * rethrown.
     */
    public static void writeToFile(String data, String file_name, String encoding, boolean append) {
        try {
            File path = DBUtil.appFolder(Game.Instance);
            if(!path.exists()) path.mkdirs();
            File externalFilesDir = path;
            File file = new File(externalFilesDir, file_name);
            if(!file.exists())
                file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file, append);
            fos.write(data.getBytes(encoding));

            fos.flush();
            fos.close();
        }
        catch (IOException e) {
            Log.e(Game.TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Each typed getter follows this pattern: the cached JSON wins, and a missing key, a value
     * org.json cannot convert, or a null json falls back to Firebase's value for the key.
     */
    public boolean getBoolean(String key) {
        try {
            final boolean ret = json.getBoolean(key);
            return ret;
        }catch (Exception e) {
            final boolean ret = mFirebaseRemoteConfig.getBoolean(key);
            return ret;
        }
    }

    public double getDouble(String key) {
        try {
            final double ret = json.getDouble(key);
            return ret;
        }catch (Exception e) {
            final double ret = mFirebaseRemoteConfig.getDouble(key);
            return ret;
        }
    }

    public int getInt(String key) {
        try {
            final int ret = json.getInt(key);
            return ret;
        }catch (Exception e) {
            // The long is cast to int, keeping only the low 32 bits, so 4294967297 becomes 1.
            final int ret = (int)mFirebaseRemoteConfig.getLong(key);
            return ret;
        }
    }

    public long getLong(String key) {
        try {
            final long ret = json.getLong(key);
            return ret;
        }catch (Exception e) {
            final long ret = mFirebaseRemoteConfig.getLong(key);
            return ret;
        }
    }

    public String getString(String key) {
        try {
            final String ret = json.getString(key);
            return ret;
        }catch (Exception e) {
            final String ret = mFirebaseRemoteConfig.getString(key);
            return ret;
        }
    }

    /**
     * Debug builds set the minimum fetch interval to 0 seconds, others to 3600. Settings, defaults
     * and fetch run as chained async steps; done comes either from the fetch callback or from
     * readConfigFromServer.
     */
    public void init(OnInitDone onInitDone) {
        try {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(Game.isDebug ? 00 : 60*60)
                    .build();

            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // Runs whether or not applying defaults succeeded; only the fetch result
                    // chooses between Firebase and the mirrors.
                    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(task1 -> {
                        mFirebaseRemoteConfig.fetchAndActivate()
                                .addOnCompleteListener(task2 -> {
                                    if (task2.isSuccessful()) {
                                        saveJsonData();
                                        onInitDone.done(task2.isSuccessful());
                                    } else {
                                        // The mirror download blocks, so here it runs on its own
                                        // thread.
                                        Thread thread = new Thread(() -> readConfigFromServer(onInitDone), "Read Config Internal Thread");
                                        thread.start();
                                    }
                                });
                    });
                }else {
                    // When the settings step fails, or init itself throws, the mirror download
                    // runs on the current thread.
                    readConfigFromServer(onInitDone);
                }
            });
        }catch (Exception e) {
            readConfigFromServer(onInitDone);
        }
    }

    /**
     * The default is returned only when both the JSON lookup and the Firebase call throw.
     */
    public int getInt(String key, int default_val) {
        try {
            final int ret = json.getInt(key);
            return ret;
        }catch (Exception e) {
            try {
                final int ret = (int)mFirebaseRemoteConfig.getLong(key);
                return ret;
            }catch (Exception e2) {
                return default_val;
            }
        }
    }

    /**
     * Falls back to default_val only when the lookup yields null; an empty string is returned as
     * is.
     */
    public String getString(String key, String default_val) {
        final String result = getString(key);
        return result  == null ? default_val : result;
    }

    /**
     * Receives true once config came from Firebase, a mirror or the cache, and false otherwise.
     */
    public interface OnInitDone {
        void done(boolean result);
    }
}
