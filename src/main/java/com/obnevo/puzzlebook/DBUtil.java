/*
 * Static helpers for the puzzle app. They choose storage folders, read magazine catalogs and
 * magazine XML into model objects, parse puzzle grid files, decode bitmaps sized to fit memory,
 * call the shop server over HTTP, and encrypt or decrypt the strings exchanged with it. Catalog
 * loading walks DataPath and turns each magazine folder into a MagazineInfo, kept in the shared
 * mMagazines map and sorted into the caller's lists. loadMagazine then parses one magazine's pages
 * through readPageElement and the per-tag readers, each of which starts on its start tag and
 * leaves the parser on the matching end tag. Score submission encrypts a comma-joined record,
 * sends it, and then either stores the decrypted reply or queues the request in preferences. The
 * bitmap readers and clearBitmapCache share mBitmapCache under the mSync lock, and
 * serverRequestTimout runs one call at a time through request_process.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.angle.AngleResourceTexture;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.obnevo.puzzlebook.model.BattleshipsElement;
import com.obnevo.puzzlebook.model.BridgesElement;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.ElementMargin;
import com.obnevo.puzzlebook.model.FilipinoElement;
import com.obnevo.puzzlebook.model.FillAPixElement;
import com.obnevo.puzzlebook.model.FillElement;
import com.obnevo.puzzlebook.model.HexwordElement;
import com.obnevo.puzzlebook.model.HitoriElement;
import com.obnevo.puzzlebook.model.ImageElement;
import com.obnevo.puzzlebook.model.KakuroElement;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.model.MagazineInfo;
import com.obnevo.puzzlebook.model.NoFourElement;
import com.obnevo.puzzlebook.model.NonogramElement;
import com.obnevo.puzzlebook.model.Page;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectAdvertiseElement;
import com.obnevo.puzzlebook.model.PageObjectAnswerElement;
import com.obnevo.puzzlebook.model.PageObjectButtonElement;
import com.obnevo.puzzlebook.model.PageObjectChallengeQueueElement;
import com.obnevo.puzzlebook.model.PageObjectChampionGamesElement;
import com.obnevo.puzzlebook.model.PageObjectChampionRankElement;
import com.obnevo.puzzlebook.model.PageObjectChampionRegisterElement;
import com.obnevo.puzzlebook.model.PageObjectChampionStatsElement;
import com.obnevo.puzzlebook.model.PageObjectCheckboxElement;
import com.obnevo.puzzlebook.model.PageObjectCrosswordElement;
import com.obnevo.puzzlebook.model.PageObjectCrowdfundingElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectFillwordElement;
import com.obnevo.puzzlebook.model.PageObjectPoolsElement;
import com.obnevo.puzzlebook.model.PageObjectPuzzleWrapperElement;
import com.obnevo.puzzlebook.model.PageObjectSubType;
import com.obnevo.puzzlebook.model.PageObjectType;
import com.obnevo.puzzlebook.model.PuzzlewordElement;
import com.obnevo.puzzlebook.model.SpotDifferencesElement;
import com.obnevo.puzzlebook.model.SudokuBlocksElement;
import com.obnevo.puzzlebook.model.SudokuElement;
import com.obnevo.puzzlebook.model.TextAlign;
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.UnequalElement;
import com.obnevo.puzzlebook.service.ResponseReceiver;
import com.obnevo.puzzlebook.util.Base64;
import com.obnevo.puzzlebook.util.DialogHelper;
import com.obnevo.puzzlebook.util.Hyphenator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Apart from mContext and isPackageExisted, every member is static. Constructing an instance
 * registers the shop-update receiver while the static receiver field is still unset.
 */
public class DBUtil {
	public static final int REQUEST_DOWNLOAD = 0x01;
	public static final int REQUEST_URL = 0x02;
	public static final int REQUEST_GIFT = 0x03;
	public static final int REQUEST_BONUS = 0x04;
	/**
	 * Base address for shop requests used when getDownloadUrl has no context or the
	 * "current_url_2" preference is unset. It ends with the query separator, so callers append
	 * "name=value" pairs directly.
	 */
	public static String mDownloadURL = "http://www.shop.example/puzzleshop.aspx?";
	public static String mDownloadBackupURL_1 = "http://www.backup.example/puzzleshop.aspx?";
	public static String mMagazineEmergencyURL= "http://203.0.113.10:3311/pshop/";
	/**
	 * serverRequestTimout checks this at entry and while polling. While it is true at entry, calls
	 * return an empty string. Setting it during a wait makes the waiting caller return early. The
	 * method clears it only after starting its worker thread.
	 */
	public static boolean interrupt_request = false;
	/**
	 * Busy flag that lets serverRequestTimout run one request at a time. The caller claims it
	 * under the DBUtil.class lock, and the worker thread clears it when its HTTP call ends, not
	 * when the caller stops waiting.
	 */
	public static boolean request_process = false;
	/**
	 * Result slots indexed by request_id, so ids must be 0 to 9. Each slot is set to null before
	 * its request and filled by the worker only on an HTTP success.
	 */
	public static String[] request_result = new String[10];
	
	/**
	 * Root folder of downloaded magazines. loadMagazine appends the magazine id directly to this
	 * string, so the value is expected to end with a separator; loadCatalog returns false while it
	 * is null.
	 */
	public static String DataPath=null;
	public static Hyphenator Hyphen=new Hyphenator();
	
	/**
	 * Time in milliseconds of the last report that postError logged; reports arriving within 20
	 * seconds of it are dropped.
	 */
	private static long timeFilter=0; 
	/**
	 * Score submission held by postScoreResult while the player is not signed in.
	 * resendScoreResult and resendNotSigned use it and then clear both fields.
	 */
	public static Magazine toResendMag=null;
	public static PageObject toResendPo=null;
	/**
	 * Parses the magazine "date" attribute as day.month.two-digit-year, so "05.03.17" becomes 5
	 * March 2017. This one instance is shared by every call to loadMagazineInfo.
	 */
	public static DateFormat dateFormat=new SimpleDateFormat("dd.MM.yy");
	/**
	 * Matches a hexword task line: five dash-separated integers, then a run of letters in the
	 * range А to я or Ё/ё, then the clue text after the next dash. Example:
	 * "0-1-2-3-4-АБВГДЕ-clue".
	 */
	private static Pattern _hexwordPattern=Pattern.compile("(\\d+)-(\\d+)-(\\d+)-(\\d+)-(\\d+)-([А-яЁё]+)-(.+)",Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
	
	/**
	 * Lock for mBitmapCache. The memory-friendly readers and clearBitmapCache hold it for their
	 * whole run, including the three-second retry wait after an OutOfMemoryError.
	 */
	final static Object mSync = new Object();
	/**
	 * Running total of response body lengths in characters (String.length), added by both HTTP
	 * request paths.
	 */
	public static long totalDownloaded = 0;
	/**
	 * Shared OkHttp client. Each request derives a builder from it only to set the per-call read
	 * timeout, and derived clients share its connection pool and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	/**
	 * Keeps a strong reference to each pending avatar-load listener until its own onImageLoaded
	 * removes it. Access is guarded by synchronising on the list itself.
	 */
	private static final ArrayList<ImageManager.OnImageLoadedListener> mImageManagerListeners = new ArrayList<ImageManager.OnImageLoadedListener>();
	 
	public static String mLastErrInfo = "";
	public static DBUtil Instance;
	/**
	 * Static, so only the first construction registers a receiver; later instances find it set and
	 * register nothing.
	 */
	public static ResponseReceiver mDownloadStateReceiver;
	
	/**
	 * Ciphers keyed by key string. encryptBytes looks one up here before building its own, and
	 * decrypt stores the cipher it initialised in htDecryptKeys.
	 */
	static HashMap<String, Cipher> htEncryptKeys = new HashMap<String, Cipher>();
	static HashMap<String, Cipher> htDecryptKeys = new HashMap<String, Cipher>();
	/**
	 * Every MagazineInfo created by loadMagazineInfo, keyed by the magazine id as a decimal
	 * string. Entries are reused and updated in place when a magazine is loaded again.
	 */
	public static ConcurrentHashMap<String, MagazineInfo> mMagazines = new ConcurrentHashMap<String, MagazineInfo>(); 
	
	private Context mContext;
	
	/**
	 * Keeps the context and registers the static ResponseReceiver for
	 * "com.obnevo.puzzlebook.UPDATE_SHOP" local broadcasts when none exists yet.
	 */
	public DBUtil(Context context){
		mContext = context;
		if(mDownloadStateReceiver == null){
		    IntentFilter statusIntentFilter = new IntentFilter("com.obnevo.puzzlebook.UPDATE_SHOP");
	
		    mDownloadStateReceiver = new ResponseReceiver();
		    // Registers the receiver for shop update broadcasts
		    LocalBroadcastManager.getInstance(mContext).registerReceiver(
		    		mDownloadStateReceiver, statusIntentFilter);
	
		}
	}

	/**
	 * Picks the app's external files folder. A secondary volume (index 1 onward) is preferred when
	 * Settings.EXTERNAL_STORAGE is on and that volume is present; otherwise the first usable entry
	 * is used. Entries are null for unavailable volumes, and paths containing "dev/null" are
	 * skipped. Example: with two volumes and the setting on, folders[1] is returned; with the
	 * setting off, folders[0]. If nothing qualifies, it falls back to getExternalFilesDir(null),
	 * which can itself be null.
	 */
	public static File appFolder(Context context){
		File[] folders = ContextCompat.getExternalFilesDirs(context, null);
		// The secondary search runs only when folders[1] is not null, so a missing second volume
		// goes straight to the primary scan even if a third volume exists.
		if(Settings.EXTERNAL_STORAGE && folders.length > 1 && folders[1] != null){
			for(int i = 1; i < folders.length; i++){
				if(folders[i] != null && !folders[i].getAbsolutePath().contains("dev/null")){
					return folders[i];
				}
			}
		}
		// Primary scan from index 0, used when the setting is off or no secondary entry qualified.
		for(int i = 0; i < folders.length; i++){
			if(folders[i] != null && !folders[i].getAbsolutePath().contains("dev/null")){

				return folders[i];
			}
		}
		return context.getExternalFilesDir(null);
	}
	
	
	/**
	 * Uses the same volume choice as appFolder, applied to the external cache folders, with
	 * getExternalCacheDir as the last fallback.
	 */
	public static File cacheFolder(Context context){
		File[] folders = ContextCompat.getExternalCacheDirs(context);
		if(Settings.EXTERNAL_STORAGE && folders.length > 1 && folders[1] != null){
			for(int i = 1; i < folders.length; i++){
				if(folders[i] != null && !folders[i].getAbsolutePath().contains("dev/null")){
					return folders[i];
				}
			}
		}
		for(int i = 0; i < folders.length; i++){
			if(folders[i] != null && !folders[i].getAbsolutePath().contains("dev/null")){
				return folders[i];
			}
		}
		return context.getExternalCacheDir();
	}
	

	/**
	 * Recycles every bitmap in mBitmapCache and empties the map, all under mSync. Bitmaps already
	 * handed to callers are recycled too, so a caller must not draw a bitmap it obtained before
	 * this ran. The readers later find such entries gone and decode again. An exception while
	 * recycling skips the clear and is only logged.
	 */
	public static void clearBitmapCache(){
		synchronized (mSync) {
			try{
				for(Bitmap bmp : mBitmapCache.values()){
					bmp.recycle();
				}
				mBitmapCache.clear();
			}
			catch (Exception ex) {
				Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
			}
		}
		
	}
	
	/**
	 * Encodes str as UTF-8, gzips it and prepends four little-endian bytes holding str.length(),
	 * which is the char count, not the UTF-8 byte count. Example: "abc" gives the prefix 03 00 00
	 * 00 followed by the gzip stream. decompressZip skips those four bytes without reading them.
	 */
	public static byte[] compressZip(String str) throws IOException {
		byte[] bts = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
		// This is only the initial capacity; the buffer grows as gzip writes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
		
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes(StandardCharsets.UTF_8.name()));
        // Closing the gzip stream writes its trailer, so the bytes must be read out only after
        // this call.
        gzip.close();
        out.close();
        
        // 4-byte little-endian length prefix followed by the gzip data
        byte[] res = new byte[4 + out.toByteArray().length];
        System.arraycopy(bts, 0, res, 0, 4);
        System.arraycopy(out.toByteArray(), 0, res, 4, out.toByteArray().length);
        return res;
	}

	/**
	 * Reverses compressZip: it ignores the four-byte prefix, inflates the rest as gzip in 2 KB
	 * chunks, decodes UTF-8 and trims whitespace. Input of four bytes or fewer returns null, and
	 * corrupt gzip data throws to the caller.
	 */
	public static String decompressZip(byte[] str_b) throws Exception {
		String outStr = null;
		if(str_b.length > 4){
			// Offset 4 skips the length prefix; the gzip stream finds its own end.
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(str_b, 4, str_b.length-4));
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    int res = 0;

		    while (res != -1){
		    	// A new 2048-byte buffer is allocated on each pass, and only the first res bytes
		    	// are copied out.
		    	byte buf[] = new byte[0x800];
		    	res = gis.read(buf);
		        if(res != -1){
		        	out.write(buf, 0, res);
		        }
		    }

		    gis.close();
		    out.close();
	
		    // Decoded as UTF-8 to match compressZip; the trim also drops any leading or trailing
		    // whitespace of the decoded text.
		    outStr = new String(out.toByteArray(), "UTF-8");
		    outStr = outStr.trim();
		}
	    return outStr;
	}
	
	/**
	 * Decrypts with Game.s_NoAvailableScans as the key; decrypt(String, String) describes the
	 * cases that give null.
	 */
	public static String decrypt(String strToDecrypt){
		return decrypt(strToDecrypt, Game.s_NoAvailableScans);
	}
	
	/**
	 * Deletes children depth-first before the folder itself, because File.delete fails on a
	 * non-empty directory. listFiles returns null on an I/O error, and then only the final delete
	 * is tried. Every exception is swallowed, so callers check exists() afterwards, as loadCatalog
	 * does.
	 */
	public static void deleteRecursive(File folder){
		try{
			if (folder.isDirectory()){
				File[] files = folder.listFiles();
				if(files != null){
					for (File child : files){
						deleteRecursive(child);
					}
				}
			}
			
			folder.delete();
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Runs on its own thread. It encrypts "hash,magazineId,objectId,timeMillis,rawScore" and sends
	 * it when toServer is true. A "-1" reply is only logged. A missing or undecryptable reply
	 * queues the request in preference "sc_req" and shows an info dialog. A valid reply,
	 * "time|score|rawScore", stores the score and may lead to the paywall dialog, leaderboard
	 * submit, toast and achievements. With toServer false the reply stays null, so the request is
	 * always queued. Without a player hash it returns at once.
	 */
	public static void doSendScoreResult(final Magazine mag, final PageObject po, final boolean toServer){
		new Thread(() -> {
			SharedPreferences pref = Game.pref;

			// Game.getHash() identifies the player; without it nothing is sent or queued.
			String hash = Game.getHash();
			if(hash == null){
				return;
			}
			// A magazine with a null id is neither sent nor queued.
			if(mag.id != null){
				String responce = null;
				String request;
				// Example payload for object "p7" of magazine 12: "H,12,p7,T,350" before
				// encryption, where H is the hash, T the current milliseconds and 350 the raw
				// leaderboard score.
				if(po != null){
					request = encrypt(hash + "," + mag.id + "," + po.Settings_2.id + "," +  System.currentTimeMillis() + "," + Game.mLeaderBoardRawScore);
				}
				else{
					// Whole-magazine results put "_" in the object field.
					request = encrypt(hash + "," + mag.id + "," + "_," +  System.currentTimeMillis() + "," + Game.mLeaderBoardRawScore);
				}
				if(toServer){
					responce = serverRequest(new String[]{"e", "d"}, new String[]{"scr2", request}, Game.Instance);
				}

				// decrypt(null) returns null, so a request that was never sent falls into the
				// queueing branch below.
				String responce_dec = decrypt(responce);
				// "-1" is compared with the raw reply, and such requests are not queued.
				if("-1".equals(responce)){
					Log.d(Game.TAG, "Server can`t process request." + request);
				}
				else if(responce_dec == null){
					// No valid answer: keep the request to resend it later
					String tmp = decrypt(request);
					if(tmp != null){
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("sc_req", pref.getString("sc_req", "") + request + "\uFFFF");
						edit.commit();

						if(Game.Instance != null){
							// The message depends on the caller: a single object gets
							// cant_send_result, a whole magazine gets magazine_done.
							if(po != null){
								Game.Instance.runOnUiThread(() -> {
									Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.cant_send_result), null);
								});
							}
							else{
								Game.Instance.runOnUiThread(() -> {
									Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.magazine_done));
								});
							}
						}
					}
					else{
						Log.d(Game.TAG, "Invalid Request encryption");
					}
				}
				else{
					// Reply fields are split on "|". Example: "1|80|420" gives time 1, score 80
					// and raw score 420. A reply with fewer than three fields or with non-numbers
					// throws on this thread.
					String[] arr = responce_dec.split("\\|");
					long time = Long.parseLong(arr[0]);
					int score = Integer.parseInt(arr[1]);
					int raw_score = Integer.parseInt(arr[2]);

					// Scores go into the magazine's own preferences, under "<objectId>_score" for
					// one object or "_score" for the whole magazine.
					SharedPreferences.Editor edit = mag.pref.edit();
					if(po != null){
						edit.putInt(po.Settings_2.id + "_score", score);
					}
					else{
						edit.putInt("_score", score);
					}
					edit.commit();
					
					Game.sendTrackEvent("success", "doSendScoreResult success", 1, "Success");
					
					// paywall_show_chance is a percent compared with a uniform draw from 0 to 100,
					// so 30 shows the ticket dialog about three times in ten. The dialog can
					// appear only when HAS_SUBSCRIBE_80 is false and the magazine is not
					// purchased.
					if(!Game.HAS_SUBSCRIBE_80
							&& Game.mRemoteConfig.getLong("paywall_show_chance") > Math.random()*100
							&& (mag._mi == null || !mag._mi.purchased)
							){
						DialogHelper.showBillingBuyTicketDialog(Game.Instance, Game.bill);
					}
					
					Game.Instance.LaunchReviewFlow();
					
					if(po == null){
						Game.Instance.runOnUiThread(() -> {
							Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), String.format(Game.r.getString(R.string.magazine_done_score), "" + score));
						});
					}
					
					// A time of 1 skips the leaderboard submit, toast, medals, texture reload and
					// invite handling; any other value runs them.
					if(time != 1){
						Game.Instance.submitScore(raw_score);
						
						Game.Instance.runOnUiThread(() -> {
							String toast_text = Game.r.getString(R.string.received_score) + ": " + score;
							Toast toast = Toast.makeText(Game.Instance, toast_text, Toast.LENGTH_SHORT);
							toast.show();
						});
						// A score of exactly 100 adds one to the "num_f" counter. Achievements
						// unlock only when the counter equals 1, 5 or 10 after the increment, so
						// each fires once as the counter passes it.
						if(score == 100){
							int count = Game.getIntCrypt("num_f", 0);
							count++;
							if(count == 1)
								Game.unlockAchivement(Game.r.getString(R.string.achievement_gold_medal));
							if(count == 5)
								Game.unlockAchivement(Game.r.getString(R.string.achievement_5_gold_medals));
							if(count == 10)
								Game.unlockAchivement(Game.r.getString(R.string.achievement_10_gold_medals));
							
							Game.setIntCrypt("num_f", count);
						}
						// Reloads the page so it shows the new score; this is skipped when no page
						// view is open.
						if(Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null){
							Game.mMagazineUI.mPageView.reloadTexture();
						}
						Game.Instance.handleInvites();
					}
				}
			}
		}, "Do Send Score Thread").start();
	}

	/**
	 * Starts a thread that fetches the server's magazine.xml for id and saves it locally as
	 * <id>/magazine.info, the file loadCatalog prefers on its next run.
	 */
	private static void downloadInfoFile(final String id){
		new Thread(() -> {
			String fin = id + "/magazine.info";
			// Request form: the base address followed by "e=cvr&c=<id>/magazine.xml", with the
			// path appended unencoded.
			String remote = getDownloadUrl(Game.Instance) + "e=cvr&c=" + id + "/magazine.xml";
			downloadMagazineSource(remote, fin, Game.Instance);
		}, "Download Info File Thread").start();
	}

	/**
	 * Downloads remote into appFolder/.data/<lang>/<fin> and returns true once the body is copied.
	 * Returns false when offline, for a null or empty remote, and on any exception, such as a
	 * missing parent folder, a malformed URL or an HTTP error status. It blocks with a 30-second
	 * connect timeout and no read timeout; the callers in this class run it on background threads.
	 */
	public static boolean downloadMagazineSource(String remote, String fin, Context context){
		try{
			// Connectivity is checked through Game.Instance, not through the context argument.
			if(!isOnline(Game.Instance) || remote == null || remote.length() == 0)
				return false;
			URL url = new URL(remote);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(30000);
	
			try {
			urlConnection.connect();
			// Parent folders are not created here; they must already exist.
			String loc = appFolder(context) + File.separator + ".data/" + Game.lang + "/" + fin;
	        // The output stream opens before the response stream, so any existing file at loc is
	        // truncated first, and a later error leaves it empty or partial.
	        try (FileOutputStream fileOutputStream = new FileOutputStream(loc);
	                InputStream inputStream = urlConnection.getInputStream()) {
	
	        byte[] buffer = new byte[8192];
	        int bufferLength = 0;
	
	        // With a non-empty buffer, read returns -1 only at end of stream and never 0, so the
	        // loop ends there.
	        while ((bufferLength = inputStream.read(buffer)) > 0) {
	            fileOutputStream.write(buffer, 0, bufferLength);
	        }
	
	        fileOutputStream.close();
			return true;
	        }
			}
			finally {
				urlConnection.disconnect();
			}
		}
		catch (Exception ex) {
			Log.e(Game.TAG, remote + ", " + fin + ", " + ex.getMessage(), ex);
			return false;
		}
		
	}
	
	/**
	 * Saves a player's avatar as appFolder/user/<playerId>.jpg. Returns true when the file already
	 * exists or a load was scheduled, and false when offline or imageUri is null. The load runs
	 * later through the Play services ImageManager on the UI thread, so true does not mean the
	 * file has been written yet.
	 */
	public static boolean downloadPlayerIcon(Uri imageUri, Context context, final String player_id) {
		if (isOnline(context)) {
			if(imageUri != null){
				// The save below uses the same path, so an existing file prevents any new load.
				String loc = DBUtil.appFolder(context) + File.separator + "user" + File.separator + player_id + ".jpg";
				File file_name = new File(loc);
				if(file_name.exists()){
					return true;
				}
				// ImageManager.create and loadImage are called on the UI thread through
				// runOnUiThread.
				Game.Instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageManager.OnImageLoadedListener mImageLoadedListener = new ImageManager.OnImageLoadedListener() {
							@Override
							public void onImageLoaded(final Uri uri, final Drawable drawable, boolean isRequestedDrawable) {
								Bitmap bitmap = null;
								if (drawable != null) {
									// The loaded drawable is cast to BitmapDrawable; a null
									// drawable skips saving.
									bitmap = ((BitmapDrawable) drawable).getBitmap();
								}
								if (Game.Instance != null && bitmap != null) {
									String loc = DBUtil.appFolder(Game.Instance) + File.separator + "user";
									// Saved as JPEG at quality 80. Then the login pane texture is
									// refreshed if this is the current player, and Championship is
									// told the avatar is available.
									DBUtil.saveBitmapToFile(new File(loc), player_id + ".jpg", 
											bitmap, Bitmap.CompressFormat.JPEG, 80);
									if(player_id.equals(Game.mCurrentPlayerID))
										Game.mMagazineUI.mShopView.mButtonsPane.loginPane.updateUserTexture(true);
									Championship.avatarLoaded(player_id);
								}
								// Removing the listener here drops the reference held in
								// mImageManagerListeners, whether or not an image arrived.
								synchronized(mImageManagerListeners) {
									mImageManagerListeners.remove(this);
								}
							}
						};
						ImageManager imageManager = ImageManager.create(Game.Instance);
						imageManager.loadImage(mImageLoadedListener, imageUri);
						synchronized(mImageManagerListeners) {
							mImageManagerListeners.add(mImageLoadedListener);
						}
					}
				});
				return true;
			}
		}
		return false;
	}
	
	public static void downloadResourceFile(final String uri){
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBUtil.downloadMagazineSource(getDownloadUrl(Game.Instance) + "e=cvr&c=" + uri, uri, Game.Instance);
			}
		}, "Get Resource Thread").start();
	}
	
	/**
	 * Encrypts with Game.s_NoAvailableScans as the key and returns Base64 text, or null on
	 * failure.
	 */
	public static String encrypt(String strToEncrypt)
	{
		return encrypt(strToEncrypt, Game.s_NoAvailableScans);
	}
	
	/**
	 * Uses the same cipher setup as encrypt but returns raw cipher bytes instead of Base64, or
	 * null if anything fails. It takes the cipher stored under the key in htEncryptKeys when there
	 * is one and otherwise builds a new one, which it does not store.
	 */
	public static byte[] encryptBytes(String input){
		byte[] res = null;
		try
		{
			final String key = Game.s_NoAvailableScans;
			Cipher encryptCipher = htEncryptKeys.get(key);
			if(encryptCipher == null){
				encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		        // The key bytes come from the key string in windows-1251. AES accepts only 16, 24
		        // or 32 bytes, so any other length makes init throw and the method return null.
		        final SecretKeySpec newKey = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS7Padding");
		        encryptCipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(Game.IV));
			}

	        // input.getBytes() uses the platform default charset, not windows-1251.
	        res = encryptCipher.doFinal(input.getBytes());
		}
		catch(Exception ex){
			Log.e(Game.TAG, ex.toString());
		}
		return res;
	}
	
	/**
	 * Sends the request e=a with g=50 and the language, and returns the trimmed reply. When there
	 * is no reply or it is empty, it returns the built-in "0,19". Blocks for up to the 5-second
	 * read timeout.
	 */
	public static String getAdTypeString(){
		String res = serverRequest(new String[]{"e", "v", "g", "l"}, new String[]{"a", Game.mVersion + "", "50", Game.lang}, Game.Instance);
		try{
			if(res != null && res.length() > 0){
				return res.trim();
			}
		}
		catch (Exception ex) {					
		}
		return "0,19";
	}
	
	/**
	 * Joins sub_path to appFolder; returns null when Game.Instance is not set.
	 */
	public static String getAppPath(String sub_path){
		String res = null;
		if(Game.Instance != null){
			res = appFolder(Game.Instance) + File.separator + sub_path;
		}
		return res;
	}
	
	/**
	 * Estimates free memory in bytes as the maximum Java heap, minus the used Java heap, minus the
	 * allocated native heap. Example: 512 MB max, 200 MB used and 100 MB native give 212 MB. The
	 * result can be negative, and the bitmap readers then downsample up to their iteration cap.
	 */
	public static double getAvailableMemory()
	{
		double maxMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		double nativeMemory = (Debug.getNativeHeapAllocatedSize());
		double availableMemory = (Runtime.getRuntime().maxMemory()) - maxMemory - nativeMemory;
		if(Game.isDebug){
			// Logged in megabytes of 10^6 bytes.
			Log.v(Game.TAG, "Available Memory: " + availableMemory/(double)(1000*1000));
		}
		return availableMemory;
	}
	
	/**
	 * Reads an encrypted string preference and parses it as a long. Returns def when pref is null
	 * or the key is absent. A stored value that does not decrypt passes null to Long.parseLong,
	 * which throws NumberFormatException to the caller.
	 */
	public static long getCodedLong(SharedPreferences pref, String key, long def){
		long res = def;
		if(pref != null && pref.contains(key)){
			String coded = pref.getString(key, null);
			coded = decrypt(coded);
			res = Long.parseLong(coded);
		}
		return res;
	}

	/**
	 * Picks one of three day-word resources from the count's last digit. A count ending in 1 gives
	 * day1, one ending in 2, 3 or 4 gives day2, and anything else gives day3. Endings 11 to 14,
	 * checked modulo 100, fall through to day3. Examples: 21 gives day1, 111 gives day3, 23 gives
	 * day2, 12 gives day3 and 5 gives day3.
	 */
	public static String getDayString(int count){
		String res = "";
		String scount = count + "";
		// The suffix test works on the decimal string, so a negative count such as -1 also matches
		// by its last digit.
		if(count % 100 != 11 && scount.endsWith("1")){
			res = Game.r.getString(R.string.day1);
		}
		else if(count % 100 != 12 && scount.endsWith("2")){
			res = Game.r.getString(R.string.day2);
		}
		else if(count % 100 != 13 && scount.endsWith("3")){
			res = Game.r.getString(R.string.day2);
		}
		else if(count % 100 != 14 && scount.endsWith("4")){
			res = Game.r.getString(R.string.day2);
		}
		else{
			res = Game.r.getString(R.string.day3);
		}
		return res;
	}

	/**
	 * Returns the server base address stored in default preferences under "current_url_2", or
	 * mDownloadURL when that is unset or context is null.
	 */
	public static String getDownloadUrl(Context context){
		String tmp = mDownloadURL;
		if(context != null){
			tmp = PreferenceManager.getDefaultSharedPreferences(context).getString("current_url_2", mDownloadURL);
		}
		return tmp;
	}

	/**
	 * Hashes authId with MD5 after first feeding the constant prefix "complete", then returns the
	 * Base64 form of the 16-byte digest. digest(input) adds authId to the data already given
	 * through update. Any failure, including a null authId, gives an empty string.
	 */
	public static String getHash(String authId){
		String hash = authId;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update("complete".getBytes());
			byte[] byteData = md.digest(authId.getBytes());
			hash = Base64.encode(byteData);
		}
		catch (Exception ex) {	
			hash = "";
		}
		return hash;
	}
	
	/**
	 * Sends the request e=i with field d holding the encrypted "hash,purchaseCount,random"; the
	 * random part makes each payload differ. Returns the trimmed body, or an empty string on
	 * failure.
	 */
	public static String getInfoString(){
		String res = "";
		String E = encrypt(Game.getHash() + "," + Game.bill.numPurchases() + "," + Math.random());
		String request = "i";
		res = httpServerRequest(new String[]{"e", "v", "l", "d"}, new String[]{request, Game.mVersion + "", Game.lang, E}, Game.Instance);
		
		try{
			if(res != null && res.length() > 0){
				return res.trim();
			}
		}
		catch (Exception ex) {					
		}
		return "";
	}

	/**
	 * Looks up by the decimal string of id, the same key form loadMagazineInfo uses.
	 */
	public static MagazineInfo getMagazineInfo(int id){
		return mMagazines.get("" + id);
	}
	

	/**
	 * Formats a millisecond duration as HH:MM:SS, adding a leading DD: field only when at least
	 * one full day is present. Example: 90061000 ms is 1 day, 1 h, 1 min and 1 s, giving
	 * "01:01:01:01"; 3723000 ms gives "01:02:03". Negative input produces negative fields.
	 */
	public static String getTimeString(long period){
		int days = (int)(period / (1000 * 60 * 60 * 24));
		// Hours are taken modulo 24 so whole days are excluded; minutes and seconds come from the
		// remainder of the next larger unit.
		int hours = (int)((period / (1000 * 60 * 60)) % 24);
		int minutes = (int)((period % (1000 * 60 * 60)) / (1000 * 60));
		int sec = (int)((period % (1000 * 60)) / (1000));

		String result = "";
		if(days > 0){
			// Every field is padded to at least two digits and widens beyond 99 rather than
			// wrapping.
			result = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, sec);
		}
		else{
			result = String.format("%02d:%02d:%02d", hours, minutes, sec);
		}
		return result;
	}

	/**
	 * Synchronous request to the configured shop base address with a 5-second read timeout; the
	 * four-argument overload builds the URL.
	 */
	public static String httpServerRequest(String[] args, String[] args_val, Context context){
		return httpServerRequest(args, args_val, getDownloadUrl(context), 5000);
	}

	/**
	 * Decodes a raw resource at full size with AngleResourceTexture.sBitmapOptions. Setting
	 * inPreferredConfig to ARGB_8888 changes that shared options object for every later user. The
	 * stream is closed even if decoding throws, and a decode failure returns null.
	 */
	public static Bitmap initResourceBitmap(int id){
		Bitmap res = null;
		BitmapFactory.Options options = AngleResourceTexture.sBitmapOptions;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream is = AngleSurfaceView.mContext.getResources().openRawResource(id);
	    try {
	    	res = BitmapFactory.decodeStream(is, null, options);
	    } finally {
	        try {
				is.close();
			} catch (IOException e) {
			}
	    }
	    return res;
	}
	
	/**
	 * True when the device's ANDROID_ID equals one of three constant ids, or Build.HARDWARE equals
	 * the listed name. Needs Game.Instance for the content resolver. The first id comparison is
	 * case-sensitive; the others ignore case.
	 */
	public static boolean isDebugMachine(){
		boolean res=false;

		String android_id = android.provider.Settings.Secure.getString(Game.Instance.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID); 
		if("653f82195bcae06a".equals(android_id)
				|| "dc7de26b5a11dacc".equalsIgnoreCase(android_id)
				|| "3e9ae7c87aab696b".equalsIgnoreCase(android_id)
				|| "vbox86".equalsIgnoreCase(Build.HARDWARE)
				){
			res=true;
		}
		return res;
	}
	
	/**
	 * True only when a context is available (falling back to Game.Instance), a ConnectivityManager
	 * exists and the active network reports connected. It does not test whether the server can be
	 * reached.
	 */
	public static boolean isOnline(Context context) {
		if(context == null)
			context = Game.Instance;
		boolean res = false;
		if(context != null){
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(cm != null){
	        	NetworkInfo netInfo = cm.getActiveNetworkInfo();
		        if (netInfo != null && netInfo.isConnected()) {
		        	res = true;
		        }
	        }
		}
        return res;
	}
	
	/**
	 * Queries PackageManager for the package; NameNotFoundException means it is not installed.
	 * GET_ACTIVITIES only widens what is fetched and does not change the answer.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	/**
	 * Reports whether the Wi-Fi network entry is connected, whichever network is currently active.
	 */
	public static boolean isWiFiOnline(Context context){
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.isConnected()) {
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Checks the Kakuro files in DataPath/0/. Each is read together with its .answer file, and
	 * both are deleted when any given digit differs from the answer. Mismatching cells are logged
	 * with their column and row.
	 */
	static void kakuroChecker(){
		File folder = new File(DBUtil.DataPath + "/0/");
		// Files ending in .answer are skipped as inputs; readKakuro opens the matching answer file
		// itself.
		for(File fin : folder.listFiles()){
			if(fin.getName().endsWith(".answer"))
				continue;
			Log.v(Game.TAG, "" + fin.getName());
            KakuroItem[][] items = readKakuro("", "", "0/" + fin.getName());
            boolean wrong = false;
            for(int j = 0; j < items[0].length; j++){
            	for(int i = 0; i < items.length; i++){
            		// Only cells whose c is positive are compared.
            		if(items[i][j].c > 0 && items[i][j].c != items[i][j].answer){
                        wrong = true;
                        Log.v(Game.TAG, i + "," + j + ":   " + items[i][j].answer + " != " + items[i][j].c);
                    }
            	}
            	
            }
            if(wrong){
				Log.v(Game.TAG, "Wrong file: " + fin.getAbsolutePath());
				// The answer file is deleted first, then the puzzle.
				new File(fin.getAbsoluteFile() + ".answer").delete();
            	fin.delete();
            }
		}
		System.out.println();
	}

	/**
	 * Scans every folder in DataPath and fills the caller's lists. all gets each loaded magazine,
	 * done gets finished ones, and championships gets unfinished championship or challenge ones.
	 * available, byYear and other get the rest by the rules below, and vendors gains a Vendor and
	 * BookSet for each vendor and set id. A category of 0 accepts all. Returns false when DataPath
	 * or Game.Instance is null or the folder cannot be listed, and true otherwise.
	 */
	public static boolean loadCatalog(List<MagazineInfo> other, List<MagazineInfo> done,
									  List<MagazineInfo> available, CopyOnWriteArrayList<ArrayList<MagazineInfo>> byYear,
									  ArrayList<MagazineInfo> championships, List<MagazineInfo> all,
									  int page_type, int magazine_offset,	int category, TreeMap<Integer, Vendor> vendors){
		boolean res = false;
		if(DataPath == null || Game.Instance == null){
			return res;
		}
		File folder = new File(DataPath);
		if(!folder.exists()){
			// The folder is created when missing, so a first run returns true with empty lists.
			folder.mkdirs();
		}
		File[] files = folder.listFiles();
		if(files == null)
			return res;
		int not_loaded = 0;
		boolean has_champ = false;
		for(File fin : files){
			if(fin.isDirectory()){
				// Folder names are magazine ids. A non-numeric name parses to 0 and skips this
				// early deleted-flag check, leaving only the later check on the parsed id.
				int id = tryParseInt(fin.getName(), 0);
				if(id > 0 && Game.pref.getInt(id + "_deleted", 0) == 1){
					not_loaded++;
					continue;
				}
				String fn=fin.getAbsolutePath() + "/magazine.info";
				File file_name = new File(fn);
				File xml_name = new File(fin.getAbsolutePath() + "/magazine.xml");
				// magazine.info is preferred. should_load is true when it exists, and
				// was_downloaded records whether magazine.xml is also present. With only
				// magazine.xml, the XML is parsed directly and should_load is false.
				if(file_name.exists() || xml_name.exists()){
					MagazineInfo mi = null;
					if(file_name.exists()){
						mi = loadMagazineInfo(fin.getAbsolutePath() + "/magazine.info", "" + fin.getName(), true, xml_name.exists());
						
					}
					else{
						mi = loadMagazineInfo(fin.getAbsolutePath() + "/magazine.xml", "" + fin.getName(), false, true);

					}
					if(mi != null){
						// The deleted flag is checked again using the id read from the file, which
						// can differ from the folder name.
						if(Game.pref.getInt(mi.id + "_deleted", 0) != 1){
							String dt = Game.pref.getString(mi.id + "_details", null);
							int has_details = 0;
							if(dt != null && dt.length() > 0){
								String dec = DBUtil.decrypt(dt);
								// The "<id>_details" preference decrypts to comma-separated
								// fields, and the third one, when present, sets has_details;
								// "a,b,1" gives 1. A non-numeric third field throws
								// NumberFormatException out of loadCatalog.
								String[] details = dec != null ? dec.split(",") : new String[0];
								if(details.length >= 3){
									has_details = Integer.parseInt(details[2]);
								}
							}
							// The per-magazine preferences, named by the id, hold the "isDone"
							// flag read below.
							SharedPreferences mag_pref = Game.Instance.getSharedPreferences("" + mi.id, Context.MODE_PRIVATE);
							// has_champ is set for any loaded championship or challenge magazine,
							// regardless of category or finished state.
							if(mi.isChampionat() || mi.isChallenge()){
								has_champ = true;
							}
							// all receives every loaded, non-deleted magazine regardless of
							// category, and it is not sorted.
							all.add(mi);
							Vendor vnd = null;
							// Vendors and their sets are registered from every loaded magazine,
							// finished or not, in any category.
							if(!vendors.containsKey(mi.vendor_id)){
								vnd = new Vendor(mi.vendor_id, mi.vendor);
								vendors.put(mi.vendor_id, vnd);
							}
							else{
								vnd = vendors.get(mi.vendor_id);
							}
							if(vnd != null && !vnd.sets.containsKey(mi.set_id)){
								BookSet book = new BookSet(mi.set_id, mi.set, mi.vendor_id);
								vnd.sets.put(mi.set_id, book);
							}
							// Finished magazines go only to done; unfinished ones can reach
							// available and one of championships, byYear or other.
							if("1".equals(mag_pref.getString("isDone", "0"))){
								if(category == 0 || mi.hasCategory(category)){
									done.add(mi);
								}
							}
							else{
								if(category == 0 || mi.hasCategory(category)){
									// An unfinished magazine is available when it was parsed
									// directly from XML, when has_details is 1, or when
									// magazine.xml exists. Example: an info file alone with
									// details "a,b,0" keeps it out of available, yet it still goes
									// to a display list below.
									if(!mi.should_load || has_details == 1 || mi.was_downloaded){
										available.add(mi);
									}

									// With Settings.CHAMP_BUTTONS on, championship and challenge
									// magazines also appear in other.
									if(mi.isChampionat() || mi.isChallenge()){
										championships.add(mi);
										if(Settings.CHAMP_BUTTONS) {
											other.add(mi);
										}
									}
									else{
										// When Game.isRu() is true, magazines are grouped by year:
										// 2014 or earlier goes to byYear[0], 2015 to [1], and so
										// on up to 2023 in [9]. Later years go to other, so byYear
										// must hold at least ten lists. Date.getYear counts from
										// 1900, hence the + 1900.
										if(Game.isRu()){
											if(mi.date.getYear() + 1900 <= 2014){
												byYear.get(0).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2015){
												byYear.get(1).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2016){
												byYear.get(2).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2017){
												byYear.get(3).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2018){
												byYear.get(4).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2019){
												byYear.get(5).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2020){
												byYear.get(6).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2021){
												byYear.get(7).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2022){
												byYear.get(8).add(mi);
											}
											else if(mi.date.getYear() + 1900 == 2023){
												byYear.get(9).add(mi);
											}
											else{
												other.add(mi);
											}
										}
										else{
											other.add(mi);
										}
									}
								}
							}
						}
					}
					else{
						// A null here comes from a parse failure, for which loadMagazineInfo has
						// already started a download of the same magazine.info; this starts a
						// second download.
						downloadInfoFile(fin.getName());
					}
				}
				else{
					// Folder without magazine description: report and remove it
					File[] children = fin.listFiles();
					// Child names are joined into the error text so the report shows what the
					// folder held.
					String names = ",";
					for(File child : children){
						names += child.getName() + ", ";
					}
					postError(new Throwable("Error in loading magazine, empty folder Folder id: " + fin.getName() + ", " + names),
							"Folder id: " + fin.getName() + ", " + names);
					// deleteOnExit covers a folder that the recursive delete could not remove
					// immediately.
					deleteRecursive(fin);
					if(fin.exists()){
						fin.deleteOnExit();
					}
				}
			}
		}
		Log.v(Game.TAG, "Deleted magazines: " + not_loaded);
		res = true;

		// Every comparator here puts newer dates first and breaks ties by ascending id; ids 5 and
		// 3 with the same date come out as 3 then 5.
		for(int i =0; i < byYear.size(); i++){
			Collections.sort(byYear.get(i), new Comparator<MagazineInfo>() {
				@Override
				public int compare(MagazineInfo m1, MagazineInfo m2) {
					if(m1 != null && m2 != null){
						if(m1.date.equals(m2.date)){
							return m1.id - m2.id;
						}
						else{
							return m1.date.after(m2.date) ? -1 : 1;
						}
					}
					return 0;
				}
			});
		}
		// Championships are sorted directly with Collections.sort, unlike the three lists below.
		Collections.sort(championships, new Comparator<MagazineInfo>() {
			@Override
			public int compare(MagazineInfo m1, MagazineInfo m2) {
				if(m1.date.equals(m2.date)){
					return m1.id - m2.id;
				}
				else{
					return m1.date.after(m2.date) ? -1 : 1;
				}
			}
		});
		// These go through sortCopyOnWriteArrayList, which sorts a copy and writes it back.
		sortCopyOnWriteArrayList(other);
		sortCopyOnWriteArrayList(done);
		sortCopyOnWriteArrayList(available);
		
		int num = available.size();
		// When no championship or challenge magazine is on disk, the stored championship sync
		// version for the current language is removed.
		if(!has_champ){
			SharedPreferences pref = Game.pref;
			if(pref != null){
				SharedPreferences.Editor ed = pref.edit();
				ed.remove("chmp_synch_version_" + Game.lang);
				ed.commit();
			}
		}
		return res;
	}
	
	/**
	 * Parses DataPath/<id>/magazine.xml into a Magazine. The root "magazine" element gives the id,
	 * each "page" child becomes a Page through readPageElement, and other children are skipped. It
	 * then binds the magazine's own preferences, records the first open time "dstart" once, and
	 * notes whether a custom arrows.png exists. A missing file returns an empty Magazine with no
	 * id and no preferences. Parse errors are reported through postError, and the partly filled
	 * Magazine is returned.
	 */
	public static Magazine loadMagazine(int id){
		Magazine res = new Magazine();
		try{
			File fin=new File(DataPath + id + "/magazine.xml");
			if(!fin.exists()){
				return res;
			}
			// The reader closes when parsing ends or fails; the preference steps below run after
			// that.
			try (FileReader in = new FileReader(fin)) {
			XmlPullParser pul = Xml.newPullParser();
			pul.setInput(in);
			pul.nextTag();
			pul.require(XmlPullParser.START_TAG, null, "magazine");
			res.id = pul.getAttributeValue(null, "id");
			// The loop ends at the root's END_TAG. Nested elements are consumed whole by
			// readPageElement or skip, so the next END_TAG seen here belongs to the root.
			while(pul.next() != XmlPullParser.END_TAG) {
		        if(pul.getEventType() != XmlPullParser.START_TAG) {
		            continue;
		        }
		        String name = pul.getName();
		        if(name.equals("page")){
		        	// Pages keep document order, and their image and text paths are resolved
		        	// against the magazine id.
		        	res.pages.add(readPageElement(res.id, pul));
		        }
		        else{
		            skip(pul);
		        }
		    }
			}
			if(res.id != null){
				res.pref = Game.Instance.getSharedPreferences(res.id, Context.MODE_PRIVATE);
			}
			// When the root lacks an id, pref stays null and this line throws into the catch
			// below.
			if(!res.pref.contains("dstart")){
				SharedPreferences.Editor ed = res.pref.edit();
				// Stored in seconds since the epoch, and only once, so reopening keeps the first
				// value.
				ed.putLong("dstart", System.currentTimeMillis()/1000);
				ed.commit();
			}
			// customArrows only records whether arrows.png exists in the magazine folder.
			res.customArrows = new File(DataPath + res.id + "/arrows.png").exists();
		} catch (Exception ex) {
			postError(ex, "Can't load magazine xml, " + id + ", ");
		}
		return res;
	}
	
	/**
	 * Fills the MagazineInfo for mag_id from an XML file whose root "magazine" carries the
	 * attributes, creating and registering the entry in mMagazines first. Stored preferences
	 * override title, author, price and last update, and "<id>_details" decides whether it is
	 * purchased. Returns null when fn does not exist, leaving the new entry registered. Also
	 * returns null when parsing fails, after starting a background download of the server
	 * magazine.xml into <id>/magazine.info. id, vendor_id, set_id and date are required; a missing
	 * one throws into that catch.
	 */
	public static MagazineInfo loadMagazineInfo(String fn, String mag_id, boolean should_load, boolean was_downloaded){
		MagazineInfo res = null;
		if(mMagazines.containsKey(mag_id)){
			res = mMagazines.get(mag_id);
		}
		else{
			res = new MagazineInfo();
			mMagazines.put(mag_id, res);
		}
		try{
			File fin=new File(fn);
			if (!fin.exists()) {
				return null;
			}
			SharedPreferences pref = Game.pref;
			// should_load and was_downloaded come from the caller's view of which files exist.
			res.should_load = should_load;
			res.was_downloaded = was_downloaded;
			res.last_file_modified = fin.lastModified();
			try (FileReader in = new FileReader(fin)) {
			XmlPullParser pul = Xml.newPullParser();
			pul.setInput(in);
			pul.nextTag();
			pul.require(XmlPullParser.START_TAG, null, "magazine");
			res.id = Integer.parseInt(pul.getAttributeValue(null, "id"));
			// Preference keys are "<id>_title", "<id>_author", "<id>_price", "<id>_last_update"
			// and "<id>_details", so the XML id must be parsed before any of them.
			res.name = pref.getString(res.id + "_title", pul.getAttributeValue(null, "name"));
			res.author = pref.getString(res.id + "_author",  pul.getAttributeValue(null, "author"));
			
			res.cover = pul.getAttributeValue(null, "cover");
			// A price of "0" defaults to the localized free label, and any other value defaults to
			// "..." until a stored price replaces it. "999" sets paymentOnly.
			String default_price = "0".equalsIgnoreCase(pul.getAttributeValue(null, "price")) ? "" + Game.r.getString(R.string.free) : "...";
			res.price = pref.getString(res.id + "_price", default_price);
			res.paymentOnly = "999".equalsIgnoreCase(pul.getAttributeValue(null, "price"));
			res.vendor_id = Integer.parseInt(pul.getAttributeValue(null, "vendor_id"));
			res.vendor = pul.getAttributeValue(null, "vendor");
			res.set_id = Integer.parseInt(pul.getAttributeValue(null, "set_id"));
			res.set = pul.getAttributeValue(null, "set");
			// refresh_hours is optional; without it refresh_interval_hours keeps its current
			// value.
			if(pul.getAttributeValue(null, "refresh_hours") != null){
				res.refresh_interval_hours = Integer.parseInt(pul.getAttributeValue(null, "refresh_hours"));
			}
			// Only the value 1 marks crowdfunding.
			res.crowdfunding = "1".equalsIgnoreCase(pul.getAttributeValue(null, "crowd"));
			String categories = pul.getAttributeValue(null, "category");
			if (categories != null && categories.length() > 0){
				// Comma-separated integer ids, so "3,7" gives {3, 7}. An empty or missing
				// attribute leaves categories unchanged.
				String[] tmp = categories.split(",");
				res.categories = new int[tmp.length];
				for (int i = 0; i < tmp.length; i++) {
					res.categories[i] = Integer.parseInt(tmp[i]);
				}
			}
			String min_v = pul.getAttributeValue(null, "minversion");
			// A missing or empty minversion means 0.
			res.min_version = min_v != null && min_v.length() > 0 ? Integer.parseInt(min_v) : 0;
			
			res.date = dateFormat.parse(pul.getAttributeValue(null, "date"));
			}
			if(res.date == null){
				res.date = new GregorianCalendar().getTime();
			}
			// Defaults to the magazine date in milliseconds when no update time is stored.
			res.last_update = pref.getLong(res.id + "_last_update", res.date.getTime());
			
			String responce = pref.getString(res.id + "_details", null);
			String id_details = responce;
			if(responce != null && responce.length() > 0){
				String tmp = DBUtil.decrypt(responce);
				if(tmp != null){
					// The purchase state is the first decrypted field; when decryption fails, the
					// raw preference string is compared instead. Example: decrypted "2,a,b" marks
					// the magazine purchased, and its price shows the bought label.
					id_details = tmp.split(",")[0];
				}
			}
			res.purchased = "2".equals(id_details);
			if(res.purchased){
				res.price = Game.r.getString(R.string.bought);
			}
		}
		catch(Exception ex){
			// Downloads the server copy over the local info file so the next catalog load can
			// parse it; it runs on a new thread because the download blocks.
			new Thread(new Runnable() {
				@Override
				public void run() {
					downloadMagazineSource(getDownloadUrl(Game.Instance) + "e=cvr&c=" + mag_id + "/magazine.xml", 
							mag_id + "/magazine.info", Game.Instance);
				}
			}, "Load Magazine Exception Thread").start(); 
			
			return null;
		}
		return res;
	}
	
	/**
	 * Appends spaces up to the next multiple of 16 characters, always at least one: length 5 gets
	 * 11 spaces and length 16 gets 16. It counts chars, not encoded bytes.
	 */
	private static String padString(String source){
		int paddingChars = 16 - source.length() % 16;
		for(int i=0;i<paddingChars;i++){
			source += " ";
		}
		return source;
	}
	
	/**
	 * Reports r without an extra message, under the same 20-second limit.
	 */
	public static void postError(Throwable r) {
		postError(r, null);
	}
	
	/**
	 * Routes a finished result. Without sign-in it holds mag and po for resending, sets
	 * afterSignAction to 3 and shows dialog 103. In championship or challenge mode it hands the
	 * result to those classes. Otherwise it sends directly through doSendScoreResult. Needs
	 * Game.Instance.
	 */
	public static void postScoreResult(Magazine mag, PageObject po){
		if(!Game.Instance.isSignedIn()){
			toResendMag = mag;
			toResendPo = po;
			Game.Instance.afterSignAction = 3;
			Game.Instance.runOnUiThread(() -> {
				Game.Instance.showOldDialog(103, Game.r.getString(R.string.info), Game.r.getString(R.string.not_signed), null);
			});
		}
		else{
			if(Game.isChampionatMode()){
				Championship.taskDone(mag, po);
			}
			else if(Game.isChallengeMode()){
				Challenge.taskDone(mag, po);
			}
			else{
				doSendScoreResult(mag, po, true);
			}
		}
	}
	
	/**
	 * Registers mi under the decimal form of code, replacing any entry loadMagazineInfo created
	 * for that id.
	 */
	public static void putMagazineInfo(int code, MagazineInfo mi){
		mMagazines.put("" + code, mi);
	}
	
	/**
	 * Reads the geometry and flags shared by all page elements. x, y, width and height are
	 * required integers, and a missing one throws NumberFormatException. id, platform, visible and
	 * lang are set only when present. Only attributes are read; the parser does not move.
	 */
	private static void readElementArrts(PageElement element, XmlPullParser parser) throws IOException, XmlPullParserException{
		element.x = Integer.parseInt(parser.getAttributeValue(null, "x"));
        element.y = Integer.parseInt(parser.getAttributeValue(null, "y"));
        element.width = Integer.parseInt(parser.getAttributeValue(null, "width"));
        element.height = Integer.parseInt(parser.getAttributeValue(null, "height"));
        if(parser.getAttributeValue(null, "id") != null){
        	element.id = parser.getAttributeValue(null, "id");
        }
        if(parser.getAttributeValue(null, "platform") != null){
        	element.platform = Integer.parseInt(parser.getAttributeValue(null, "platform"));
        }
        if(parser.getAttributeValue(null, "visible") != null){
        	// Boolean.parseBoolean yields true only for "true" in any case, so "1" gives false.
        	element.visible = Boolean.parseBoolean(parser.getAttributeValue(null, "visible"));
        }
        if(parser.getAttributeValue(null, "lang") != null){
        	element.language = parser.getAttributeValue(null, "lang");
        }
	}
	
	/**
	 * Reads an empty fill element: color is required, radius is optional, and geometry follows.
	 * nextTag must land on </fill>, so a fill element with text or children throws.
	 */
	private static FillElement readFill(XmlPullParser parser) throws IOException, XmlPullParserException{
		FillElement element = new FillElement();
		parser.require(XmlPullParser.START_TAG, null, "fill");
        element.color = new ElementColor(parser.getAttributeValue(null, "color"));
        if(parser.getAttributeValue(null, "radius") != null){
        	element.radius = Float.parseFloat(parser.getAttributeValue(null, "radius"));
        }
        readElementArrts(element, parser);
        // nextTag skips only whitespace, so </fill> must come next.
        parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "fill");
		return element;
	}
	
	/**
	 * Reads a hexword grid file from DataPath/<SDCard_Data>/<path>. After an ignored first line
	 * come the grid width x and height y, then lines that are either task lines matching
	 * _hexwordPattern or grid rows of exactly x characters. Each task marks its cell as a Task and
	 * gives letters to up to six neighbouring cells, which become Value cells. Grid rows then mark
	 * cells as isFixed. Returns null on I/O errors; a malformed number throws
	 * NumberFormatException to the caller.
	 */
	public static HexwordItem[][] readHexword(String SDCard_Data, String path){
		try(FileInputStream fin=new FileInputStream(DataPath + SDCard_Data + "/" + path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin))){
			String line;
			ArrayList<String[]> strings = new ArrayList<String[]>();
			ArrayList<char[]> lines = new ArrayList<char[]>();
			
			reader.readLine();
			// Sizes are one integer per line, width first, then height.
			int x = Integer.parseInt(reader.readLine());
			int y = Integer.parseInt(reader.readLine());
			
			while ((line = reader.readLine()) != null) {
				Matcher m = _hexwordPattern.matcher(line);
        		if(m.matches()){
        			strings.add(new String[]{m.group(1),
                			m.group(2),
                			m.group(3),
                			m.group(4),
                			m.group(5),
                			m.group(6),
                			m.group(7)});
        		}
        		else{
        			char chars[] = line.toCharArray();
        			// Rows of any other length, blank lines included, are dropped, so the row
        			// index used below counts only exact-width rows.
        			if(line.length() == x){
        				lines.add(chars);
        			}
        		}
			}
			
			// Indexed [column][row], so res[i][j] is column i, row j.
			HexwordItem res[][] = new HexwordItem[x][y];
			for(int i = 0; i < x; i++){
				for(int j = 0; j < y; j++){
					res[i][j] = new HexwordItem();
					res[i][j].x = i;
					res[i][j].y = j;
				}
			}
			
			// Task fields in order: startX, startY, arrow direction 0 to 5, task column, task row,
			// answer letters and clue text. startX and startY are copied unchanged.
			for(String[] info : strings){
				int starX = Integer.parseInt(info[0]);
				int startY = Integer.parseInt(info[1]);
				int arrow = Integer.parseInt(info[2]);
				int taskX = Integer.parseInt(info[3]);
				int taskY = Integer.parseInt(info[4]);
				String chars = info[5];
				String task = info[6];
				
				
				// A later task line for the same cell overwrites the earlier one.
				HexwordItem current = res[taskX][taskY];
				current.type = HexwordItemType.Task;
				current.task = task;
				current.arrow = arrow;
				current.starX = starX;
				current.startY = startY;
				// childs lists the neighbours in letter order, starting from the arrow direction.
				current.childs = new ArrayList<HexwordItem>();
				
				// Walk the six neighbours of the task cell, starting from the arrow direction
				for(int i = 0; i < 6; i++){
					
					// Letter i goes to direction (arrow + i) mod 6. With arrow 4, letter 0 goes to
					// direction 4, letter 1 to 5, letter 2 to 0 and letter 3 to 1. Offsets: 0 is
					// (x-1, y), 1 is (x-1, y-1), 2 is (x, y-1), 3 is (x+1, y), 4 is (x, y+1), 5 is
					// (x-1, y+1). A neighbour outside the grid is skipped and its letter unused,
					// so a task can have fewer than six children.
					int dir = arrow + i;
					if(dir > 5) dir -= 6;
					
					if(dir == 0 && taskX - 1 >= 0){
						HexwordItem cur_need = res[taskX - 1][taskY];
						// Letters are stored in upper case. The letter string needs a character at
						// every index i whose direction lands inside the grid, or charAt throws.
						cur_need.taskChar = Character.toUpperCase(chars.charAt(i));
						cur_need.type = HexwordItemType.Value;
						current.childs.add(cur_need);
						// The neighbour in the arrow direction, reached at i = 0, becomes the
						// first cell of the answer.
						if(arrow == dir){
							current.first = cur_need; 
						}
					}
					else if(dir == 1 && taskX - 1 >= 0 && taskY - 1 >= 0){
						HexwordItem cur_need = res[taskX - 1][taskY - 1];
						cur_need.taskChar = Character.toUpperCase(chars.charAt(i));
						cur_need.type = HexwordItemType.Value;
						current.childs.add(cur_need);
						if(arrow == dir){
							current.first = cur_need; 
						}
					}
					else if(dir == 2 && taskY - 1 >= 0){
						HexwordItem cur_need = res[taskX][taskY - 1];
						cur_need.taskChar = Character.toUpperCase(chars.charAt(i));
						cur_need.type = HexwordItemType.Value;
						current.childs.add(cur_need);
						if(arrow == dir){
							current.first = cur_need; 
						}
					}
					else if(dir == 3 && taskX + 1 < x){
						HexwordItem cur_need = res[taskX + 1][taskY];
						cur_need.taskChar = Character.toUpperCase(chars.charAt(i));
						cur_need.type = HexwordItemType.Value;
						current.childs.add(cur_need);
						if(arrow == dir){
							current.first = cur_need; 
						}
					}
					else if(dir == 4 && taskY + 1 < y){
						HexwordItem cur_need = res[taskX][taskY + 1];
						cur_need.taskChar = Character.toUpperCase(chars.charAt(i));
						cur_need.type = HexwordItemType.Value;
						current.childs.add(cur_need);
						if(arrow == dir){
							current.first = cur_need; 
						}
					}
					else if(dir == 5 && taskX - 1 >= 0 && taskY + 1 < y){
						HexwordItem cur_need = res[taskX - 1][taskY + 1];
						cur_need.taskChar = Character.toUpperCase(chars.charAt(i));
						cur_need.type = HexwordItemType.Value;
						current.childs.add(cur_need);
						if(arrow == dir){
							current.first = cur_need; 
						}
					}
				}
			}
			
			for(int i = 0; i < x; i++){
				for(int j = 0; j < y; j++){
					// At least y exact-width rows are needed. Any character other than '.' marks
					// the cell isFixed and sets it to its task letter, whatever that character is.
					if(lines.get(j)[i] != '.'){
						res[i][j].c = res[i][j].taskChar;
						res[i][j].isFixed = true;
					}
				}
			}
			
			return res;
		}
		catch(IOException ex){
			postError(ex);
		}
		return null;
	}
	
	/**
	 * Reads an empty img element. src is resolved against DataPath and the magazine folder, so
	 * "p1.png" in magazine 12 gives DataPath + "12/p1.png".
	 */
	private static ImageElement readImg(String SDCard_Data, XmlPullParser parser) throws IOException, XmlPullParserException{
		ImageElement element = new ImageElement();
		parser.require(XmlPullParser.START_TAG, null, "img");
		element.src = DataPath + SDCard_Data + "/" + parser.getAttributeValue(null, "src");
        readElementArrts(element, parser);
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "img");
		return element;
	}
	
	/**
	 * Builds a Kakuro grid indexed [column][row] from space-separated tokens. A path starting with
	 * "dynamic:" is read through PuzzleWrapper.readStreamFile; any other path is read from
	 * DataPath/<SDCard_Data>/<path>. "." is an empty cell, a number is a given digit, and a token
	 * with a backslash is a clue cell. When <path>.answer exists, its comma-separated rows set
	 * each cell's answer. Returns null for an empty file or on I/O errors.
	 */
	static KakuroItem[][] readKakuro(String SDCard_Data, String dest, String path){
		try{
			InputStream fin;
			if(path.startsWith("dynamic:")){
				String content = PuzzleWrapper.readStreamFile(path);
				fin = new ByteArrayInputStream(content.getBytes(Charset.defaultCharset()));
			}
			else{
				fin = new FileInputStream(DataPath + SDCard_Data + "/" + path);
			}
			// Both sources are read in the platform default charset; the dynamic content was
			// turned into bytes with that same charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
			String line;
			ArrayList<String[]> lines = new ArrayList<String[]>();
			while ((line = reader.readLine()) != null) {
				lines.add(line.split(" "));
			}
			reader.close();
			int line_cnt = lines.size();
			if(line_cnt == 0){
				return null;
			}
			// The grid width comes from the first line. A longer later line throws
			// ArrayIndexOutOfBoundsException, and a shorter one leaves its missing cells null.
			KakuroItem res[][] = new KakuroItem[lines.get(0).length][line_cnt];
      		for(int i = 0; i < line_cnt; i++){
      			String[] line_arr = lines.get(i);
      			for(int j = 0; j < line_arr.length; j++){
      				KakuroItem cur = res[j][i] = new KakuroItem();
      				cur.y = i;
      				cur.x = j;
      				// Any token containing a backslash is a clue cell, including a bare backslash.
      				cur.isTask = line_arr[j].contains("\\");
      				if(!cur.isTask && !line_arr[j].equals(".")){
      					// A given digit such as "5" sets c and ic to '5' and stores it at index 4
      					// of chars, so digit n goes to index n - 1.
      					cur.c = line_arr[j].charAt(0);
						cur.ic = line_arr[j].charAt(0);
						cur.chars[Integer.parseInt(line_arr[j]) - 1] = cur.c;
      				}
      				if(cur.isTask && !line_arr[j].equals("\\")){
      					// Clue text is the column sum, a backslash, then the row sum. "16\7" gives
      					// colSum 16 and rowSum 7, and "\7" gives only rowSum 7. "16\" gives only
      					// colSum 16, because split drops the trailing empty part.
      					String[] tasks = line_arr[j].split("\\\\");
      					if(tasks.length >= 1){
      						if(!tasks[0].equals("")){
      							cur.colSum = Integer.parseInt(tasks[0]);
      						}
      						if(tasks.length > 1 && !tasks[1].equals("")){
      							cur.rowSum = Integer.parseInt(tasks[1]);
      						}
      					}
      				}
      			}
      		}
      		// The answer file is looked up on disk even for dynamic paths.
      		if(new File(DataPath + SDCard_Data + "/" + path + ".answer").exists()){
      			fin = new FileInputStream(DataPath + SDCard_Data + "/" + path + ".answer");
      			reader = new BufferedReader(new InputStreamReader(fin));
			
      			lines.clear();
      			while ((line = reader.readLine()) != null) {
      				lines.add(line.split(","));
      			}
      			reader.close();
      			
      			// The outer loop runs over grid rows and the inner over columns, so the answer
      			// file needs at least as many rows and fields as the grid.
      			for(int i = 0; i < res[0].length; i++){
      				for(int j = 0; j < res.length; j++){
      					// Only the first character of each answer field is kept.
      					res[j][i].answer = (lines.get(i))[j].charAt(0);
      				}
      			}
      		}
      		return res;
		}
		catch(IOException ex){
			postError(ex);
		}
		return null;
	}

	/**
	 * Reads without caching and without a target size.
	 */
	public static Bitmap readMemoryFriendlyBitmap(String path){
		return readMemoryFriendlyBitmap(path, false, 0, 0);
	}
	
	/**
	 * Decodes the resource res_id with a power-of-two sample size chosen from available memory,
	 * and keeps the result in mBitmapCache under the id as a string. A cached bitmap that is still
	 * alive is returned at once; a recycled one is removed and decoded again. Everything runs
	 * under mSync. Any exception is logged, and whatever was decoded so far is returned, usually
	 * null.
	 */
	public static Bitmap readMemoryFriendlyBitmapFromAssets(int res_id){
		synchronized(mSync){
			Bitmap mBitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();    
				options.inJustDecodeBounds = true;
				// inPurgeable and inInputShareable are deprecated and ignored on recent Android
				// versions.
				options.inPurgeable = true;
				options.inInputShareable = true;
				if(mBitmapCache.containsKey(res_id + "")){
					Bitmap bmp = mBitmapCache.get(res_id + "");
					if(bmp != null && !bmp.isRecycled()){
						return bmp;
					}
					else{
						mBitmapCache.remove(res_id + "");
					}
				}
				// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
				// returns null.
				mBitmap = BitmapFactory.decodeResource(Game.Instance.getResources(), res_id, options);
				int factor = 1;
				// The estimate allows 12 bytes per pixel, so a 1000 x 800 image needs 9,600,000.
				// Each pass quarters the estimate and doubles the sample size, up to 100 passes.
				// With 3,000,000 bytes free, one pass gives 2,400,000 and factor 2.
				int mem_img = options.outWidth * options.outHeight * 3 * 4;
				int count = 100;
				double mem = getAvailableMemory();
				// Halve the image dimensions until it fits into available memory
				while(mem < mem_img){
					if(count <= 0)
						break;
					count--;
					mem_img /= 4;
					factor *= 2;
				}
				options.inSampleSize = factor;
				// Turns off density scaling, so only inSampleSize shrinks the image.
				options.inScaled = false;
				options.inJustDecodeBounds = false;
				mBitmap = BitmapFactory.decodeResource(Game.Instance.getResources(), res_id, options);
				if(mBitmap != null && !mBitmapCache.containsKey(res_id + "")){
					mBitmapCache.put(res_id + "", mBitmap);
				}
				} catch (Exception ex) {
					Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
				}
			return mBitmap;
		}
	}
	
	/**
	 * Builds a page object from an empty "object" element. The required type attribute chooses the
	 * element class and which optional styling attributes are read. Then constant tables map type
	 * to PageObjectType and subtype to PageObjectSubType. Absent attributes keep the class
	 * defaults. get_score, src and geometry are read last, and the parser must then reach
	 * </object>. A missing type throws NullPointerException, and a malformed number throws
	 * NumberFormatException up to loadMagazine.
	 */
	public static PageObjectElement readObject(XmlPullParser parser) throws IOException, XmlPullParserException{
		PageObjectElement element;
		parser.require(XmlPullParser.START_TAG, null, "object");
		String type = parser.getAttributeValue(null, "type");
		String subtype = parser.getAttributeValue(null, "subtype");
		// Crossword-like types share one attribute set. Class choice uses case-sensitive equals,
		// while the type table below ignores case, so "Sudoku" gets the Sudoku type on a plain
		// PageObjectElement.
		if(type.equals("scanword") || type.equals("keywordscanword") || type.equals("scancross") || type.equals("crossword") || type.equals("frenchcross") || type.equals("fitword") || 
       			type.equals("fillword") || type.equals("wordsearch") || type.equals("american") || type.equals("antiscanword") || type.equals("dual") || type.equals("keyword") || type.equals("letremove")){
			PageObjectCrosswordElement cross;
			// fillword, wordsearch and letremove use the fillword subclass, which adds the
			// selection and help colours read further down.
			if(type.equals("fillword") || type.equals("wordsearch") || type.equals("letremove")){
				cross = new PageObjectFillwordElement();
			}
			else{
				cross = new PageObjectCrosswordElement();
			}
	    	if(parser.getAttributeValue(null, "cell_color") != null)
	    		cross.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
	    	if(parser.getAttributeValue(null, "cell_border_color") != null)
	    		cross.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
	    	if(parser.getAttributeValue(null, "border_color") != null)
	    		cross.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
	    	if(parser.getAttributeValue(null, "header_color") != null){
	    		cross.header_color = new ElementColor(parser.getAttributeValue(null, "header_color"));
	    	}
	    	if(parser.getAttributeValue(null, "header_text_color") != null)
	    		cross.header_text_color = new ElementColor(parser.getAttributeValue(null, "header_text_color"));
	    	if(parser.getAttributeValue(null, "select_color") != null)
	    		cross.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
	    	if(parser.getAttributeValue(null, "text_color") != null)
	    		cross.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
	    	if(parser.getAttributeValue(null, "fixed_color") != null)
	    		cross.fixed_color = new ElementColor(parser.getAttributeValue(null, "fixed_color"));
	    	if(parser.getAttributeValue(null, "hole_color") != null)
	    		cross.hole_color = new ElementColor(parser.getAttributeValue(null, "hole_color"));
	    	if(parser.getAttributeValue(null, "divider_color") != null)
	    		cross.divider_color = new ElementColor(parser.getAttributeValue(null, "divider_color"));
	    	if(parser.getAttributeValue(null, "spec_header_color") != null)
	    		cross.spec_header_color = new ElementColor(parser.getAttributeValue(null, "spec_header_color"));
	    	if(parser.getAttributeValue(null, "spec_text_color") != null)
	    		cross.spec_text_color = new ElementColor(parser.getAttributeValue(null, "spec_text_color"));
	    	if(parser.getAttributeValue(null, "spec_cell_color") != null)
	    		cross.spec_cell_color = new ElementColor(parser.getAttributeValue(null, "spec_cell_color"));
	    	if(parser.getAttributeValue(null, "spec_digit_color") != null)
	    		cross.spec_digit_color = new ElementColor(parser.getAttributeValue(null, "spec_digit_color"));
	    	if(parser.getAttributeValue(null, "spec_digit_background_color") != null)
	    		cross.spec_digit_background_color = new ElementColor(parser.getAttributeValue(null, "spec_digit_background_color"));
	    	// Float attributes here accept a comma as the decimal mark, so "1,5" reads as 1.5.
	    	// Attributes parsed without that replace, such as key_scale and text_scale, need a
	    	// dot.
	    	if(parser.getAttributeValue(null, "keyword_stroke_size") != null)
	    		cross.keyword_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "keyword_stroke_size").replace(",", "."));
	    	if(parser.getAttributeValue(null, "grid_stroke_size") != null)
	    		cross.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
	    	if(parser.getAttributeValue(null, "border_stroke_size") != null)
	    		cross.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));
	    	if(parser.getAttributeValue(null, "fill_holes_type") != null)
	    		cross.fill_holes_type = Integer.parseInt(parser.getAttributeValue(null, "fill_holes_type"));
	    	if(parser.getAttributeValue(null, "border_type") != null)
	    		cross.border_type = Integer.parseInt(parser.getAttributeValue(null, "border_type"));
	    	if(parser.getAttributeValue(null, "header_image") != null)
	    		cross.header_image = parser.getAttributeValue(null, "header_image");
	    	if(parser.getAttributeValue(null, "estonian_dividers") != null)
	    		cross.estonian_dividers = Boolean.parseBoolean(parser.getAttributeValue(null, "estonian_dividers"));
	    	// Only the value 1 turns one clue per row on; any other integer turns it off.
	    	if(parser.getAttributeValue(null, "one_clue_per_row") != null)
	    		cross.one_clue_per_row = Integer.parseInt(parser.getAttributeValue(null, "one_clue_per_row")) == 1;
	    	
	    	
	    	if(parser.getAttributeValue(null, "quest_x") != null)
	    		cross.quest.x = Integer.parseInt(parser.getAttributeValue(null, "quest_x"));
	    	if(parser.getAttributeValue(null, "quest_y") != null)
	    		cross.quest.y = Integer.parseInt(parser.getAttributeValue(null, "quest_y"));
	    	if(parser.getAttributeValue(null, "quest_width") != null)
	    		cross.quest.width = Integer.parseInt(parser.getAttributeValue(null, "quest_width"));
	    	if(parser.getAttributeValue(null, "quest_height") != null)
	    		cross.quest.height = Integer.parseInt(parser.getAttributeValue(null, "quest_height"));
	    	if(parser.getAttributeValue(null, "quest_cols_count") != null)
	    		cross.quest.cols_count = Integer.parseInt(parser.getAttributeValue(null, "quest_cols_count"));
	    	if(parser.getAttributeValue(null, "quest_cols_margin") != null)
	    		cross.quest.cols_margin = Integer.parseInt(parser.getAttributeValue(null, "quest_cols_margin"));
	    	if(parser.getAttributeValue(null, "quest_hor_header") != null)
	    		cross.quest_hor_header = parser.getAttributeValue(null, "quest_hor_header");
	    	if(parser.getAttributeValue(null, "quest_ver_header") != null)
	    		cross.quest_ver_header = parser.getAttributeValue(null, "quest_ver_header");
	    	if(parser.getAttributeValue(null, "quest_wordlength_header") != null)
	    		cross.quest_wordlength_header = parser.getAttributeValue(null, "quest_wordlength_header");
	    	if(parser.getAttributeValue(null, "quest_font") != null)
	    		cross.quest.font = parser.getAttributeValue(null, "quest_font");
	    	if(parser.getAttributeValue(null, "quest_size") != null)
	    		cross.quest.size = Float.parseFloat(parser.getAttributeValue(null, "quest_size").replace(",", "."));
	    	if(parser.getAttributeValue(null, "quest_color") != null)
	    		cross.quest.color = new ElementColor(parser.getAttributeValue(null, "quest_color"));
	    	if(parser.getAttributeValue(null, "quest_color_complete") != null)
	    		cross.quest_color_complete = new ElementColor(parser.getAttributeValue(null, "quest_color_complete"));
	    	// Any value other than "justify" gives left alignment when the attribute is present.
	    	if(parser.getAttributeValue(null, "quest_align") != null)
	    		cross.quest.align = parser.getAttributeValue(null, "quest_align").equals("justify") ? TextAlign.justify : TextAlign.left;	
	    	// The replace turns "2,0" into "2.0", which Integer.parseInt rejects, so the value
	    	// must be a plain integer.
	    	if(parser.getAttributeValue(null, "quest_text_type") != null)
	    		cross.quest_text_type = Integer.parseInt(parser.getAttributeValue(null, "quest_text_type").replace(",", "."));
	    	if(parser.getAttributeValue(null, "char_delim") != null)
	    		cross.char_delim = parser.getAttributeValue(null, "char_delim");
	    	if(parser.getAttributeValue(null, "delimiter_color") != null)
	    		cross.delimiter_color = new ElementColor(parser.getAttributeValue(null, "delimiter_color"));	
	    	if(parser.getAttributeValue(null, "text_line_space") != null)
	    		cross.text_line_space = Float.parseFloat(parser.getAttributeValue(null, "text_line_space").replace(",", "."));	
	    	if(parser.getAttributeValue(null, "hide_vertical_numbers") != null)
	    		cross.hide_vertical_numbers = Boolean.parseBoolean(parser.getAttributeValue(null, "hide_vertical_numbers"));
	    	if(parser.getAttributeValue(null, "hide_horizontal_numbers") != null)
	    		cross.hide_horizontal_numbers = Boolean.parseBoolean(parser.getAttributeValue(null, "hide_horizontal_numbers"));
	    	if(parser.getAttributeValue(null, "no_arrows") != null)
	    		cross.no_arrows = Boolean.parseBoolean(parser.getAttributeValue(null, "no_arrows"));
	    	
	    	// cross was created as PageObjectFillwordElement for exactly these three types, so the
	    	// cast holds.
	    	if(type.equals("fillword") || type.equals("wordsearch") || type.equals("letremove")){
	    		PageObjectFillwordElement fillword = (PageObjectFillwordElement)cross;
				if(parser.getAttributeValue(null, "valid_text_color") != null)
		    		fillword.valid_text_color = new ElementColor(parser.getAttributeValue(null, "valid_text_color"));
		    	if(parser.getAttributeValue(null, "invalid_text_color") != null)
		    		fillword.invalid_text_color = new ElementColor(parser.getAttributeValue(null, "invalid_text_color"));
		    	if(parser.getAttributeValue(null, "select_line_color") != null)
		    		fillword.select_line_color = new ElementColor(parser.getAttributeValue(null, "select_line_color"));
		    	if(parser.getAttributeValue(null, "help_text_color") != null)
		    		fillword.help_text_color = new ElementColor(parser.getAttributeValue(null, "help_text_color"));
		    	if(parser.getAttributeValue(null, "select_stroke_size") != null)
		    		fillword.select_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "select_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "render_type") != null)
		    		fillword.render_type = Integer.parseInt(parser.getAttributeValue(null, "render_type").replace(",", "."));
	    	}
		    	
	    	if(parser.getAttributeValue(null, "key_x") != null)
	    		cross.key_x = Integer.parseInt(parser.getAttributeValue(null, "key_x"));
	    	if(parser.getAttributeValue(null, "key_y") != null)
	    		cross.key_y = Integer.parseInt(parser.getAttributeValue(null, "key_y"));
	    	if(parser.getAttributeValue(null, "key_cols") != null)
	    		cross.key_cols = Integer.parseInt(parser.getAttributeValue(null, "key_cols"));
	    	if(parser.getAttributeValue(null, "key_margin_bottom") != null)
	    		cross.key_margin_bottom = Integer.parseInt(parser.getAttributeValue(null, "key_margin_bottom"));
	    	if(parser.getAttributeValue(null, "key_margin_right") != null)
	    		cross.key_margin_right = Float.parseFloat(parser.getAttributeValue(null, "key_margin_right"));
	    	if(parser.getAttributeValue(null, "key_scale") != null)
	    		cross.key_scale = Float.parseFloat(parser.getAttributeValue(null, "key_scale"));
	    	if(parser.getAttributeValue(null, "key_landscape") != null)
	    		cross.key_landscape = Boolean.parseBoolean(parser.getAttributeValue(null, "key_landscape"));
	    	if(parser.getAttributeValue(null, "key_auto_scale") != null)
	    		cross.key_auto_scale = Boolean.parseBoolean(parser.getAttributeValue(null, "key_auto_scale"));
			if(parser.getAttributeValue(null, "text_scale") != null)
				cross.text_scale = Float.parseFloat(parser.getAttributeValue(null, "text_scale"));
			if(parser.getAttributeValue(null, "scan_autoscale") != null)
				cross.scan_autoscale = Float.parseFloat(parser.getAttributeValue(null, "scan_autoscale"));

			if(parser.getAttributeValue(null, "no_hints") != null)
				cross.no_hints = Boolean.parseBoolean(parser.getAttributeValue(null, "no_hints"));

			element = cross;
	    }
		else if (type.equals("advertise")){
			// The attribute literally named "_place_format", underscore included, is read further
			// down.
			PageObjectAdvertiseElement adv = new PageObjectAdvertiseElement();
    		if(parser.getAttributeValue(null, "url") != null){
    			adv._url = parser.getAttributeValue(null, "url");
    		}
    		if(parser.getAttributeValue(null, "sms_text") != null){
    			adv._sms_code = parser.getAttributeValue(null, "sms_text");
    		}
    		if(parser.getAttributeValue(null, "sms_number") != null){
    			adv._sms_number = parser.getAttributeValue(null, "sms_number");
    		}
    		if(parser.getAttributeValue(null, "tel_number") != null){
    			adv._tel_number = parser.getAttributeValue(null, "tel_number");
    		}
    		if(parser.getAttributeValue(null, "placeholder") != null){
    			adv._placeholder = Boolean.parseBoolean(parser.getAttributeValue(null, "placeholder"));
    		}
    		if(parser.getAttributeValue(null, "_place_format") != null){
    			adv._place_format = Integer.parseInt(parser.getAttributeValue(null, "_place_format"));
    		}
    		element = adv;
		}
		else if(type.equals("checkbox")){
			PageObjectCheckboxElement check = new PageObjectCheckboxElement();
			// Checkboxes and buttons start out not counting toward the score; a get_score
			// attribute read at the end can still change that.
			check.isScoreCount = false;
	    	if(parser.getAttributeValue(null, "cell_color") != null)
	    		check.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
	    	if(parser.getAttributeValue(null, "cell_border_color") != null)
	    		check.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
	    	if(parser.getAttributeValue(null, "select_color") != null)
	    		check.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
	    	if(parser.getAttributeValue(null, "text_color") != null)
	    		check.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
	    	if(parser.getAttributeValue(null, "grid_stroke_size") != null)
	    		check.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
	    	if(parser.getAttributeValue(null, "param1") != null)
	    		check._param1 = parser.getAttributeValue(null, "param1");
	    	if(parser.getAttributeValue(null, "param2") != null)
	    		check._param2 = parser.getAttributeValue(null, "param2");
	    	if(parser.getAttributeValue(null, "text") != null)
	    		check.text = parser.getAttributeValue(null, "text");
	    	// Checked only when the attribute is "1" or "true", case-sensitive.
	    	if(parser.getAttributeValue(null, "checked") != null)
	    		check.isChecked = "1".equals(parser.getAttributeValue(null, "checked")) || "true".equals(parser.getAttributeValue(null, "checked"));
			element = check;
		}
		else if(type.equals("button")){
			PageObjectButtonElement button = new PageObjectButtonElement();
			button.isScoreCount = false;
	    	if(parser.getAttributeValue(null, "press_color") != null)
	    		button.press_color = new ElementColor(parser.getAttributeValue(null, "press_color"));
	    	if(parser.getAttributeValue(null, "background_color") != null)
	    		button.background_color = new ElementColor(parser.getAttributeValue(null, "background_color"));
	    	if(parser.getAttributeValue(null, "text_color") != null)
	    		button.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
	    	
	    	if(parser.getAttributeValue(null, "text") != null)
	    		button.text = parser.getAttributeValue(null, "text");

	    	if(parser.getAttributeValue(null, "icon") != null)
	    		button.icon = parser.getAttributeValue(null, "icon");

	    	if(parser.getAttributeValue(null, "round") != null)
	    		button.round = Float.parseFloat(parser.getAttributeValue(null, "round").replace(",", "."));

	    	if(parser.getAttributeValue(null, "border_percent") != null)
	    		button.border_percent = Float.parseFloat(parser.getAttributeValue(null, "border_percent").replace(",", "."));

	    	element = button;
		}
		else if(type.equals("answer") || type.equals("smsanswer")){
			PageObjectAnswerElement answer = new PageObjectAnswerElement();
			// Both answer types share one class; by default only "answer" counts toward the score.
			answer.isScoreCount = type.equals("answer");
			if(parser.getAttributeValue(null, "cell_color") != null){
				answer.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
			}
			if(parser.getAttributeValue(null, "cell_border_color") != null){
				answer.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
			}
			if(parser.getAttributeValue(null, "border_color") != null){
				answer.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
			}
			if(parser.getAttributeValue(null, "select_color") != null){
				answer.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
			}
			if(parser.getAttributeValue(null, "text_color") != null){
				answer.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
			}
			if(parser.getAttributeValue(null, "fixed_color") != null){
				answer.fixed_color = new ElementColor(parser.getAttributeValue(null, "fixed_color"));
			}
	    	if(parser.getAttributeValue(null, "grid_stroke_size") != null)
	    		answer.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
	    	if(parser.getAttributeValue(null, "border_stroke_size") != null)
	    		answer.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));
	    	
			// Comma-separated list kept as strings, so "a,b" gives two entries.
			if(parser.getAttributeValue(null, "keyword_chars") != null){
				answer.keyword_chars = parser.getAttributeValue(null, "keyword_chars").split(",");
			}
			if(parser.getAttributeValue(null, "answer") != null){
				answer._answer = parser.getAttributeValue(null, "answer");
			}
			if(parser.getAttributeValue(null, "action") != null){
				answer.action = parser.getAttributeValue(null, "action");
			}
			if(parser.getAttributeValue(null, "has_hints") != null){
				answer.has_hints = "1".equalsIgnoreCase(parser.getAttributeValue(null, "has_hints"));
			}
			if(parser.getAttributeValue(null, "group") != null){
				answer.group_id = parser.getAttributeValue(null, "group");
			}
			// Only "number", in any case, selects the number format; any other value selects text.
			if(parser.getAttributeValue(null, "format") != null){
				answer._format = "number".equalsIgnoreCase(parser.getAttributeValue(null, "format")) ? PageObjectAnswerElement.AnswerFormat.number : PageObjectAnswerElement.AnswerFormat.text;
			}
			element = answer;
		}
		else{
	    	// The types below use case-sensitive matching, and anything unmatched falls back to a
	    	// plain PageObjectElement.
	    	if(type.equals("crowdfunding")){
	    		PageObjectCrowdfundingElement elem = new PageObjectCrowdfundingElement();
	    		element = elem;
	    		if(parser.getAttributeValue(null, "magazine_id") != null){
	    			// The replace leaves "12" unchanged, while "12,5" becomes "12.5" and fails to
	    			// parse as an integer.
	    			elem.magazine_id = Integer.parseInt(parser.getAttributeValue(null, "magazine_id").replace(",", "."));
	    		}
	    	}
	    	else if(type.equals("pool")){
	    		PageObjectPoolsElement elem = new PageObjectPoolsElement();
	    		element = elem;
	    		// Malformed JSON is logged, data keeps its default, and loading continues.
	    		try{
		    		if(parser.getAttributeValue(null, "data") != null){
		    			elem.data = new JSONObject(parser.getAttributeValue(null, "data"));
		    		}
	    		}
	    		catch (JSONException ex) {
	    			Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
				}
	    	}
	    	else if(type.equals("ranktable")){
				PageObjectChampionRankElement table = new PageObjectChampionRankElement();
		    	element = table;
		    	if(parser.getAttributeValue(null, "border_color") != null)
		    		table.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
		    	if(parser.getAttributeValue(null, "text_color") != null)
		    		table.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
		    	if(parser.getAttributeValue(null, "owner_color") != null)
		    		table.owner_color = new ElementColor(parser.getAttributeValue(null, "owner_color"));
			}
			else if(type.equals("champregister")){
				PageObjectChampionRegisterElement table = new PageObjectChampionRegisterElement();
		    	element = table;
			}
			else if(type.equals("champstats")){
				PageObjectChampionStatsElement table = new PageObjectChampionStatsElement();
		    	element = table;
			}
			else if(type.equals("champgames")){
				PageObjectChampionGamesElement table = new PageObjectChampionGamesElement();
		    	element = table;
			}
			else if(type.equals("puzzlewrapper")){
				PageObjectPuzzleWrapperElement table = new PageObjectPuzzleWrapperElement();
		    	element = table;
			}
			else if(type.equals("challengequeue")){
				PageObjectChallengeQueueElement table = new PageObjectChallengeQueueElement();
		    	element = table;
			}
			else if(type.equals("challengegames")){
				// challengegames reuses the championship games class; the type table gives it
				// ChallengeGames.
				PageObjectChampionGamesElement table = new PageObjectChampionGamesElement();
		    	element = table;
			}

			else if(type.equals("sudoku") || type.equals("sudokuchain")){
				// sudokuchain uses the same class as sudoku; they differ only in PageObjectType.
				SudokuElement sudoku = new SudokuElement();
		    	if(parser.getAttributeValue(null, "cell_color") != null)
		    		sudoku.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
		    	if(parser.getAttributeValue(null, "cell_border_color") != null)
		    		sudoku.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
		    	if(parser.getAttributeValue(null, "border_color") != null)
		    		sudoku.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
		    	if(parser.getAttributeValue(null, "text_color") != null)
		    		sudoku.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
		    	if(parser.getAttributeValue(null, "select_color") != null)
		    		sudoku.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
		    	if(parser.getAttributeValue(null, "highlight_color") != null)
		    		sudoku.highlight_color = new ElementColor(parser.getAttributeValue(null, "highlight_color"));
		    	if(parser.getAttributeValue(null, "highlight_many_numbers_color") != null)
		    		sudoku.highlight_many_numbers_color = new ElementColor(parser.getAttributeValue(null, "highlight_many_numbers_color"));
		    	if(parser.getAttributeValue(null, "fixed_color") != null)
		    		sudoku.fixed_color = new ElementColor(parser.getAttributeValue(null, "fixed_color"));
		    	
		    	if(parser.getAttributeValue(null, "sub_task_color") != null)
		    		sudoku.sub_task_color = new ElementColor(parser.getAttributeValue(null, "sub_task_color"));
		    	if(parser.getAttributeValue(null, "sub_task_line_color") != null)
		    		sudoku.sub_task_line_color = new ElementColor(parser.getAttributeValue(null, "sub_task_line_color"));
		    	if(parser.getAttributeValue(null, "sub_task_lines_stroke_size") != null)
		    		sudoku.sub_task_lines_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "sub_task_lines_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "sub_task_lines_dashed") != null)
		    		sudoku.sub_task_lines_dashed = Boolean.parseBoolean(parser.getAttributeValue(null, "sub_task_lines_dashed"));
		    	
		    	if(parser.getAttributeValue(null, "grid_stroke_size") != null)
		    		sudoku.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "border_stroke_size") != null)
		    		sudoku.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "septa_stroke_size") != null)
		    		sudoku.septa_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "septa_stroke_size").replace(",", "."));
				if(parser.getAttributeValue(null, "septa_stroke_color") != null){
					sudoku.septa_stroke_color = new ElementColor(parser.getAttributeValue(null, "septa_stroke_color"));			
				}
				if(parser.getAttributeValue(null, "mosaic_colors") != null){
					// Semicolon-separated colours, one ElementColor each, in order.
					String[] cols = parser.getAttributeValue(null, "mosaic_colors").split(";");
					sudoku.mosaic_colors = new ElementColor[cols.length];
					for(int i = 0; i < sudoku.mosaic_colors.length; i++){
						sudoku.mosaic_colors[i] = new ElementColor(cols[i]);	
					}
				}
				element = sudoku;
	    	}
			else if(type.equals("kakuro")){
				KakuroElement kakuro = new KakuroElement();
		    	if(parser.getAttributeValue(null, "cell_color") != null)
		    		kakuro.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
		    	if(parser.getAttributeValue(null, "header_cell_color") != null)
		    		kakuro.header_cell_color = new ElementColor(parser.getAttributeValue(null, "header_cell_color"));
		    	if(parser.getAttributeValue(null, "cell_border_color") != null)
		    		kakuro.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
		    	if(parser.getAttributeValue(null, "border_color") != null)
		    		kakuro.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
		    	if(parser.getAttributeValue(null, "header_border_color") != null)
		    		kakuro.header_border_color = new ElementColor(parser.getAttributeValue(null, "header_border_color"));
		    	if(parser.getAttributeValue(null, "header_text_color") != null)
		    		kakuro.header_text_color = new ElementColor(parser.getAttributeValue(null, "header_text_color"));
		    	if(parser.getAttributeValue(null, "text_color") != null)
		    		kakuro.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
		    	if(parser.getAttributeValue(null, "select_color") != null)
		    		kakuro.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
		    	if(parser.getAttributeValue(null, "highlight_color") != null)
		    		kakuro.highlight_color = new ElementColor(parser.getAttributeValue(null, "highlight_color"));
		    	if(parser.getAttributeValue(null, "fixed_color") != null)
		    		kakuro.fixed_color = new ElementColor(parser.getAttributeValue(null, "fixed_color"));
		    	if(parser.getAttributeValue(null, "grid_stroke_size") != null)
		    		kakuro.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "border_stroke_size") != null)
		    		kakuro.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));
				element = kakuro;
			}
			else if(type.equals("nonogram") || type.equals("nanogram")){
				// Both spellings select this class, and both map to PageObjectType.Nonogram.
				NonogramElement nonogram = new NonogramElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
		    		nonogram.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
		    	if(parser.getAttributeValue(null, "cell_border_color") != null)
		    		nonogram.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
		    	if(parser.getAttributeValue(null, "cell_border_width") != null)
		    		nonogram.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "header_cell_color") != null)
		    		nonogram.header_cell_color = new ElementColor(parser.getAttributeValue(null, "header_cell_color"));
		    	if(parser.getAttributeValue(null, "header_border_color") != null)
		    		nonogram.header_border_color = new ElementColor(parser.getAttributeValue(null, "header_border_color"));
		    	if(parser.getAttributeValue(null, "header_border_width") != null)
		    		nonogram.header_border_width = Float.parseFloat(parser.getAttributeValue(null, "header_border_width").replace(",", "."));
		    	
		    	if(parser.getAttributeValue(null, "outer_border_color") != null)
		    		nonogram.outer_border_color = new ElementColor(parser.getAttributeValue(null, "outer_border_color"));
		    	if(parser.getAttributeValue(null, "outer_border_width") != null)
		    		nonogram.outer_border_width = Float.parseFloat(parser.getAttributeValue(null, "outer_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "inner_border_color") != null)
		    		nonogram.inner_border_color = new ElementColor(parser.getAttributeValue(null, "inner_border_color"));
		    	if(parser.getAttributeValue(null, "inner_border_width") != null)
		    		nonogram.inner_border_width = Float.parseFloat(parser.getAttributeValue(null, "inner_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "delimiter_border_color") != null)
		    		nonogram.delimiter_border_color = new ElementColor(parser.getAttributeValue(null, "delimiter_border_color"));
		    	if(parser.getAttributeValue(null, "delimiter_border_width") != null)
		    		nonogram.delimiter_border_width = Float.parseFloat(parser.getAttributeValue(null, "delimiter_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "text_color") != null)
		    		nonogram.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
		    	if(parser.getAttributeValue(null, "header_text_color") != null)
		    		nonogram.header_text_color = new ElementColor(parser.getAttributeValue(null, "header_text_color"));
		    	if(parser.getAttributeValue(null, "select_color") != null)
		    		nonogram.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				
		    	if(parser.getAttributeValue(null, "mark_color") != null)
		    		nonogram.mark_color = new ElementColor(parser.getAttributeValue(null, "mark_color"));
		    	if(parser.getAttributeValue(null, "select_num_text_color") != null)
		    		nonogram.select_num_text_color = new ElementColor(parser.getAttributeValue(null, "select_num_text_color"));
		    	if(parser.getAttributeValue(null, "select_num_color") != null)
		    		nonogram.select_num_color = new ElementColor(parser.getAttributeValue(null, "select_num_color"));
		    	
				element = nonogram;
			}
			else if(type.equals("puzzleword")){
				PuzzlewordElement puzzleword = new PuzzlewordElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
					puzzleword.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					puzzleword.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				if(parser.getAttributeValue(null, "text_color") != null)
					puzzleword.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				if(parser.getAttributeValue(null, "hole_color") != null)
					puzzleword.hole_color = new ElementColor(parser.getAttributeValue(null, "hole_color"));
				if(parser.getAttributeValue(null, "hole_color") != null)
					puzzleword.hole_color = new ElementColor(parser.getAttributeValue(null, "hole_color"));
				if(parser.getAttributeValue(null, "outer_border_color") != null)
					puzzleword.outer_border_color = new ElementColor(parser.getAttributeValue(null, "outer_border_color"));
				if(parser.getAttributeValue(null, "delimiter_border_color") != null)
					puzzleword.delimiter_border_color = new ElementColor(parser.getAttributeValue(null, "delimiter_border_color"));
				if(parser.getAttributeValue(null, "cell_border_width") != null)
					puzzleword.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "outer_border_width") != null)
					puzzleword.outer_border_width = Float.parseFloat(parser.getAttributeValue(null, "outer_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "delimiter_border_width") != null)
					puzzleword.delimiter_border_width = Float.parseFloat(parser.getAttributeValue(null, "delimiter_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "task_x") != null)
					puzzleword.task_x = Float.parseFloat(parser.getAttributeValue(null, "task_x").replace(",", "."));
				if(parser.getAttributeValue(null, "task_y") != null)
					puzzleword.task_y = Float.parseFloat(parser.getAttributeValue(null, "task_y").replace(",", "."));
				if(parser.getAttributeValue(null, "task_margin") != null)
					puzzleword.task_margin = Float.parseFloat(parser.getAttributeValue(null, "task_margin").replace(",", "."));
				if(parser.getAttributeValue(null, "task_coords") != null){
					// Semicolon-separated "x,y" pairs, so "1,2;3,4" gives Points (1,2) and (3,4);
					// each pair needs both numbers.
					String[] str_coords = parser.getAttributeValue(null, "task_coords").split(";");
					puzzleword.task_coords = new Point[str_coords.length];
					for(int i = 0; i < puzzleword.task_coords.length; i++){
			    		String[] vals = str_coords[i].split(",");
			    		puzzleword.task_coords[i] = new Point(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]));
			    	}
				}
				
				element = puzzleword;
			}
			else if(type.equals("hexword")){
				HexwordElement hexword = new HexwordElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
					hexword.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				if(parser.getAttributeValue(null, "border_color") != null)
					hexword.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
				if(parser.getAttributeValue(null, "text_color") != null)
					hexword.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				if(parser.getAttributeValue(null, "header_color") != null)
					hexword.header_color = new ElementColor(parser.getAttributeValue(null, "header_color"));
				if(parser.getAttributeValue(null, "header_border_color") != null)
					hexword.header_border_color = new ElementColor(parser.getAttributeValue(null, "header_border_color"));
				if(parser.getAttributeValue(null, "header_border_width") != null)
					hexword.header_border_width = Float.parseFloat(parser.getAttributeValue(null, "header_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "select_color") != null)
					hexword.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				if(parser.getAttributeValue(null, "border_width") != null)
					hexword.border_width = Float.parseFloat(parser.getAttributeValue(null, "border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "fixed_color") != null)
					hexword.fixed_color = new ElementColor(parser.getAttributeValue(null, "fixed_color"));
				if(parser.getAttributeValue(null, "header_text_color") != null)
					hexword.header_text_color = new ElementColor(parser.getAttributeValue(null, "header_text_color"));
				if(parser.getAttributeValue(null, "arrow_color") != null)
					hexword.arrow_color = new ElementColor(parser.getAttributeValue(null, "arrow_color"));
				
				element = hexword;
			}
			else if(type.equals("spotdifferences")){
				SpotDifferencesElement diff = new SpotDifferencesElement();
				if(parser.getAttributeValue(null, "ellipse_color") != null)
					diff.ellipse_color = new ElementColor(parser.getAttributeValue(null, "ellipse_color"));
				if(parser.getAttributeValue(null, "ellipse2_color") != null)
					diff.ellipse2_color = new ElementColor(parser.getAttributeValue(null, "ellipse2_color"));
				if(parser.getAttributeValue(null, "ellipse2_draw") != null)
					diff.ellipse2_draw = Boolean.parseBoolean(parser.getAttributeValue(null, "ellipse2_draw"));
				if(parser.getAttributeValue(null, "border_color") != null)
					diff.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
				if(parser.getAttributeValue(null, "text_color") != null)
					diff.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				if(parser.getAttributeValue(null, "select_color") != null)
					diff.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				if(parser.getAttributeValue(null, "border_width") != null)
					diff.border_width = Float.parseFloat(parser.getAttributeValue(null, "border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "x2") != null)
					diff.x2 = Integer.parseInt(parser.getAttributeValue(null, "x2"));
				if(parser.getAttributeValue(null, "y2") != null)
					diff.y2 = Integer.parseInt(parser.getAttributeValue(null, "y2"));
				if(parser.getAttributeValue(null, "width2") != null)
					diff.width2 = Integer.parseInt(parser.getAttributeValue(null, "width2"));
				if(parser.getAttributeValue(null, "height2") != null)
					diff.height2 = Integer.parseInt(parser.getAttributeValue(null, "height2"));
				if(parser.getAttributeValue(null, "cursor_size") != null)
					diff.cursor_size = Integer.parseInt(parser.getAttributeValue(null, "cursor_size"));
				
				element = diff;
			}
			else if(type.equals("sudokublocks")){
				SudokuBlocksElement sudokublocks = new SudokuBlocksElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
					sudokublocks.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					sudokublocks.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				if(parser.getAttributeValue(null, "border_color") != null)
					sudokublocks.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
				if(parser.getAttributeValue(null, "text_color") != null)
					sudokublocks.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
		    	
		    	if(parser.getAttributeValue(null, "shape_answer_line_color") != null)
		    		sudokublocks.shape_answer_line_color = new ElementColor(parser.getAttributeValue(null, "shape_answer_line_color"));
		    	if(parser.getAttributeValue(null, "shape_task_line_color") != null)
		    		sudokublocks.shape_task_line_color = new ElementColor(parser.getAttributeValue(null, "shape_task_line_color"));
				if(parser.getAttributeValue(null, "shape_task_color") != null)
					sudokublocks.shape_task_color = new ElementColor(parser.getAttributeValue(null, "shape_task_color"));
				if(parser.getAttributeValue(null, "blink_color") != null)
					sudokublocks.blink_color = new ElementColor(parser.getAttributeValue(null, "blink_color"));
		    	if(parser.getAttributeValue(null, "shape_answer_stroke_size") != null)
		    		sudokublocks.shape_answer_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "shape_answer_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "shape_task_stroke_size") != null)
		    		sudokublocks.shape_task_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "shape_task_stroke_size").replace(",", "."));
		    	
		    	if(parser.getAttributeValue(null, "grid_stroke_size") != null)
		    		sudokublocks.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "border_stroke_size") != null)
		    		sudokublocks.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));
		    	if(parser.getAttributeValue(null, "task_x") != null)
		    		sudokublocks.task_x = Float.parseFloat(parser.getAttributeValue(null, "task_x").replace(",", "."));
		    	if(parser.getAttributeValue(null, "task_y") != null)
		    		sudokublocks.task_y = Float.parseFloat(parser.getAttributeValue(null, "task_y").replace(",", "."));
				element = sudokublocks;
			}
			else if(type.equals("filipino")){
				FilipinoElement filipino = new FilipinoElement();
		    	if(parser.getAttributeValue(null, "cell_color") != null)
		    		filipino.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
		    	if(parser.getAttributeValue(null, "cell_border_color") != null)
		    		filipino.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
		    	if(parser.getAttributeValue(null, "cell_border_width") != null)
		    		filipino.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "header_cell_color") != null)
		    		filipino.header_cell_color = new ElementColor(parser.getAttributeValue(null, "header_cell_color"));
		    	if(parser.getAttributeValue(null, "header_border_color") != null)
		    		filipino.header_border_color = new ElementColor(parser.getAttributeValue(null, "header_border_color"));
		    	if(parser.getAttributeValue(null, "header_border_width") != null)
		    		filipino.header_border_width = Float.parseFloat(parser.getAttributeValue(null, "header_border_width").replace(",", "."));
		    	
		    	if(parser.getAttributeValue(null, "outer_border_color") != null)
		    		filipino.outer_border_color = new ElementColor(parser.getAttributeValue(null, "outer_border_color"));
		    	if(parser.getAttributeValue(null, "outer_border_width") != null)
		    		filipino.outer_border_width = Float.parseFloat(parser.getAttributeValue(null, "outer_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "inner_border_color") != null)
		    		filipino.inner_border_color = new ElementColor(parser.getAttributeValue(null, "inner_border_color"));
		    	if(parser.getAttributeValue(null, "inner_border_width") != null)
		    		filipino.inner_border_width = Float.parseFloat(parser.getAttributeValue(null, "inner_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "delimiter_border_color") != null)
		    		filipino.delimiter_border_color = new ElementColor(parser.getAttributeValue(null, "delimiter_border_color"));
		    	if(parser.getAttributeValue(null, "delimiter_border_width") != null)
		    		filipino.delimiter_border_width = Float.parseFloat(parser.getAttributeValue(null, "delimiter_border_width").replace(",", "."));
		    	if(parser.getAttributeValue(null, "text_color") != null)
		    		filipino.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
		    	if(parser.getAttributeValue(null, "header_text_color") != null)
		    		filipino.header_text_color = new ElementColor(parser.getAttributeValue(null, "header_text_color"));
		    	if(parser.getAttributeValue(null, "select_color") != null)
		    		filipino.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				
		    	if(parser.getAttributeValue(null, "mark_color") != null)
		    		filipino.mark_color = new ElementColor(parser.getAttributeValue(null, "mark_color"));
		    	if(parser.getAttributeValue(null, "mark_line_color") != null)
		    		filipino.mark_line_color = new ElementColor(parser.getAttributeValue(null, "mark_line_color"));
		    	if(parser.getAttributeValue(null, "select_num_color") != null)
		    		filipino.select_num_color = new ElementColor(parser.getAttributeValue(null, "select_num_color"));
		    	if(parser.getAttributeValue(null, "select_num_text_color") != null)
		    		filipino.select_num_text_color = new ElementColor(parser.getAttributeValue(null, "select_num_text_color"));
		    	if(parser.getAttributeValue(null, "path_num_color") != null)
		    		filipino.path_num_color = new ElementColor(parser.getAttributeValue(null, "path_num_color"));
		    	if(parser.getAttributeValue(null, "select_num_size") != null)
		    		filipino.select_num_size = Float.parseFloat(parser.getAttributeValue(null, "select_num_size").replace(",", "."));
		    	
				element = filipino;
			}
			else if(type.equals("battleships")){
				BattleshipsElement battleships = new BattleshipsElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
					battleships.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					battleships.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				if(parser.getAttributeValue(null, "cell_border_width") != null)
					battleships.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "header_cell_color") != null)
					battleships.header_cell_color = new ElementColor(parser.getAttributeValue(null, "header_cell_color"));
				if(parser.getAttributeValue(null, "header_border_color") != null)
					battleships.header_border_color = new ElementColor(parser.getAttributeValue(null, "header_border_color"));
				if(parser.getAttributeValue(null, "header_border_width") != null)
					battleships.header_border_width = Float.parseFloat(parser.getAttributeValue(null, "header_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "outer_border_color") != null)
					battleships.outer_border_color = new ElementColor(parser.getAttributeValue(null, "outer_border_color"));
				if(parser.getAttributeValue(null, "outer_border_width") != null)
					battleships.outer_border_width = Float.parseFloat(parser.getAttributeValue(null, "outer_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "task_ship_scale") != null)
					battleships.task_ship_scale = Float.parseFloat(parser.getAttributeValue(null, "task_ship_scale").replace(",", "."));	
				if(parser.getAttributeValue(null, "text_color") != null)
					battleships.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				if(parser.getAttributeValue(null, "header_text_color") != null)
					battleships.header_text_color = new ElementColor(parser.getAttributeValue(null, "header_text_color"));
				if(parser.getAttributeValue(null, "ship_color") != null)
					battleships.ship_color = new ElementColor(parser.getAttributeValue(null, "ship_color"));
				if(parser.getAttributeValue(null, "ship_marked_color") != null)
					battleships.ship_marked_color = new ElementColor(parser.getAttributeValue(null, "ship_marked_color"));
				if(parser.getAttributeValue(null, "task_ship_color") != null)
					battleships.task_ship_color = new ElementColor(parser.getAttributeValue(null, "task_ship_color"));
				if(parser.getAttributeValue(null, "error_color") != null)
					battleships.error_color = new ElementColor(parser.getAttributeValue(null, "error_color"));
				if(parser.getAttributeValue(null, "ship_tex") != null)
					battleships.ship_tex = parser.getAttributeValue(null, "ship_tex");
				if(parser.getAttributeValue(null, "ships_x") != null)
					battleships.ships_x = Float.parseFloat(parser.getAttributeValue(null, "ships_x").replace(",", "."));
				if(parser.getAttributeValue(null, "ships_y") != null)
					battleships.ships_y = Float.parseFloat(parser.getAttributeValue(null, "ships_y").replace(",", "."));
				if(parser.getAttributeValue(null, "ships_w") != null)
					battleships.ships_w = Float.parseFloat(parser.getAttributeValue(null, "ships_w").replace(",", "."));
				if(parser.getAttributeValue(null, "ships_h") != null)
					battleships.ships_h = Float.parseFloat(parser.getAttributeValue(null, "ships_h").replace(",", "."));
				if(parser.getAttributeValue(null, "task_ship_inline") != null)
					battleships.task_ship_inline = Boolean.parseBoolean(parser.getAttributeValue(null, "task_ship_inline"));
				element = battleships;
			}
			else if(type.equals("unequal")){
				UnequalElement unequal = new UnequalElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
					unequal.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					unequal.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				if(parser.getAttributeValue(null, "border_color") != null)
					unequal.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
				if(parser.getAttributeValue(null, "text_color") != null)
					unequal.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				if(parser.getAttributeValue(null, "select_color") != null)
					unequal.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				if(parser.getAttributeValue(null, "highlight_color") != null)
					unequal.highlight_color = new ElementColor(parser.getAttributeValue(null, "highlight_color"));
				if(parser.getAttributeValue(null, "highlight_many_numbers_color") != null)
					unequal.highlight_many_numbers_color = new ElementColor(parser.getAttributeValue(null, "highlight_many_numbers_color"));
				if(parser.getAttributeValue(null, "fixed_color") != null)
					unequal.fixed_color = new ElementColor(parser.getAttributeValue(null, "fixed_color"));
				if(parser.getAttributeValue(null, "sub_task_color") != null)
					unequal.sub_task_color = new ElementColor(parser.getAttributeValue(null, "sub_task_color"));
				if(parser.getAttributeValue(null, "sub_task_line_color") != null)
					unequal.sub_task_line_color = new ElementColor(parser.getAttributeValue(null, "sub_task_line_color"));
				if(parser.getAttributeValue(null, "sub_task_lines_stroke_size") != null)
					unequal.sub_task_lines_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "sub_task_lines_stroke_size").replace(",", "."));
				if(parser.getAttributeValue(null, "sub_task_lines_dashed") != null)
					unequal.sub_task_lines_dashed = Boolean.parseBoolean(parser.getAttributeValue(null, "sub_task_lines_dashed"));
				if(parser.getAttributeValue(null, "grid_stroke_size") != null)
					unequal.grid_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "grid_stroke_size").replace(",", "."));
				if(parser.getAttributeValue(null, "border_stroke_size") != null)
					unequal.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));
				
				element = unequal;
			}
			else if(type.equals("nofour")){
				NoFourElement nofour = new NoFourElement();
				if(parser.getAttributeValue(null, "cell_color") != null)
					nofour.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					nofour.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				if(parser.getAttributeValue(null, "cell_border_width") != null)
					nofour.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));
				if(parser.getAttributeValue(null, "border_color") != null)
					nofour.border_color = new ElementColor(parser.getAttributeValue(null, "border_color"));
				if(parser.getAttributeValue(null, "border_stroke_size") != null)
					nofour.border_stroke_size = Float.parseFloat(parser.getAttributeValue(null, "border_stroke_size").replace(",", "."));	
				if(parser.getAttributeValue(null, "mark_color") != null)
					nofour.mark_color = new ElementColor(parser.getAttributeValue(null, "mark_color"));
				if(parser.getAttributeValue(null, "task_mark_color") != null)
					nofour.task_mark_color = new ElementColor(parser.getAttributeValue(null, "task_mark_color"));
				if(parser.getAttributeValue(null, "error_color") != null)
					nofour.error_color = new ElementColor(parser.getAttributeValue(null, "error_color"));

				if(parser.getAttributeValue(null, "tex") != null)
					nofour.tex = parser.getAttributeValue(null, "tex");	
				element = nofour;
			}
			else if(type.equals("bridges")){
				BridgesElement bridges = new BridgesElement();
				if(parser.getAttributeValue(null, "text_color") != null)
					bridges.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				
				if(parser.getAttributeValue(null, "island_color") != null)
					bridges.island_color = new ElementColor(parser.getAttributeValue(null, "island_color"));
				
				if(parser.getAttributeValue(null, "island_color_eq") != null)
					bridges.island_color_eq = new ElementColor(parser.getAttributeValue(null, "island_color_eq"));
				
				if(parser.getAttributeValue(null, "island_color_more") != null)
					bridges.island_color_more = new ElementColor(parser.getAttributeValue(null, "island_color_more"));
				
				if(parser.getAttributeValue(null, "island_border_width") != null)
					bridges.island_border_width = Float.parseFloat(parser.getAttributeValue(null, "island_border_width").replace(",", "."));
				
				if(parser.getAttributeValue(null, "island_border_color") != null)
					bridges.island_border_color = new ElementColor(parser.getAttributeValue(null, "island_border_color"));
				
				if(parser.getAttributeValue(null, "bridge_width") != null)
					bridges.bridge_width = Float.parseFloat(parser.getAttributeValue(null, "bridge_width").replace(",", "."));
				
				if(parser.getAttributeValue(null, "bridge_color") != null)
					bridges.bridge_color = new ElementColor(parser.getAttributeValue(null, "bridge_color"));
				
				if(parser.getAttributeValue(null, "select_color") != null)
					bridges.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				element = bridges;
			}
			else if(type.equals("hitori")){
				HitoriElement hitori = new HitoriElement();
				if(parser.getAttributeValue(null, "text_color") != null)
					hitori.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					hitori.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				
				if(parser.getAttributeValue(null, "cell_color") != null)
					hitori.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				
				if(parser.getAttributeValue(null, "outer_border_color") != null)
					hitori.outer_border_color = new ElementColor(parser.getAttributeValue(null, "outer_border_color"));
				
				if(parser.getAttributeValue(null, "cell_border_width") != null)
					hitori.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));

				if(parser.getAttributeValue(null, "outer_border_width") != null)
					hitori.outer_border_width = Float.parseFloat(parser.getAttributeValue(null, "outer_border_width").replace(",", "."));

				if(parser.getAttributeValue(null, "select_color") != null)
					hitori.select_color = new ElementColor(parser.getAttributeValue(null, "select_color"));
				element = hitori;
			}
			else if(type.equals("fillapix")){
				FillAPixElement fillapix = new FillAPixElement();
				if(parser.getAttributeValue(null, "text_color") != null)
					fillapix.text_color = new ElementColor(parser.getAttributeValue(null, "text_color"));
				
				if(parser.getAttributeValue(null, "cell_border_color") != null)
					fillapix.cell_border_color = new ElementColor(parser.getAttributeValue(null, "cell_border_color"));
				
				if(parser.getAttributeValue(null, "cell_color") != null)
					fillapix.cell_color = new ElementColor(parser.getAttributeValue(null, "cell_color"));
				
				if(parser.getAttributeValue(null, "outer_border_color") != null)
					fillapix.outer_border_color = new ElementColor(parser.getAttributeValue(null, "outer_border_color"));
				
				if(parser.getAttributeValue(null, "cell_border_width") != null)
					fillapix.cell_border_width = Float.parseFloat(parser.getAttributeValue(null, "cell_border_width").replace(",", "."));

				if(parser.getAttributeValue(null, "outer_border_width") != null)
					fillapix.outer_border_width = Float.parseFloat(parser.getAttributeValue(null, "outer_border_width").replace(",", "."));

				if(parser.getAttributeValue(null, "mark_color") != null)
					fillapix.mark_color = new ElementColor(parser.getAttributeValue(null, "mark_color"));
				element = fillapix;
			}
			
			else{
				element = new PageObjectElement();
			}
		}
		// Each line overwrites type only when its name matches, and the names are distinct, so at
		// most one mapping applies; an unlisted type leaves it null.
		element.string_type = type;
		element.type = "scanword".equalsIgnoreCase( type ) ? PageObjectType.Scanword : null;
		element.type = "keywordscanword".equalsIgnoreCase( type ) ? PageObjectType.KeywordScanword : element.type;
		element.type = "scancross".equalsIgnoreCase( type ) ? PageObjectType.Scancross : element.type;
		element.type = "crossword".equalsIgnoreCase( type ) ? PageObjectType.Crossword : element.type;
		element.type = "frenchcross".equalsIgnoreCase( type ) ? PageObjectType.FrenchCrossword : element.type;
		element.type = "fitword".equalsIgnoreCase( type ) ? PageObjectType.Fitword : element.type;
		element.type = "fillword".equalsIgnoreCase( type ) ? PageObjectType.Fillword : element.type;
		element.type = "letremove".equalsIgnoreCase( type ) ? PageObjectType.Letremove : element.type;
		element.type = "wordsearch".equalsIgnoreCase( type ) ? PageObjectType.Wordsearch : element.type;
		element.type = "advertise".equalsIgnoreCase( type ) ? PageObjectType.Advertise : element.type;
		element.type = "american".equalsIgnoreCase( type ) ? PageObjectType.AmericanScanword : element.type;
		element.type = "antiscanword".equalsIgnoreCase( type ) ? PageObjectType.AntiScanword : element.type;
		element.type = "sudoku".equalsIgnoreCase( type ) ? PageObjectType.Sudoku : element.type;
		element.type = "answer".equalsIgnoreCase( type ) ? PageObjectType.Answer : element.type;
		element.type = "smsanswer".equalsIgnoreCase( type ) ? PageObjectType.SmsAnswer : element.type;
		element.type = "checkbox".equalsIgnoreCase( type ) ? PageObjectType.Checkbox : element.type;
		element.type = "button".equalsIgnoreCase( type ) ? PageObjectType.Button : element.type;
		element.type = "ranktable".equalsIgnoreCase( type ) ? PageObjectType.RankTable : element.type;
		element.type = "champregister".equalsIgnoreCase( type ) ? PageObjectType.ChampRegister : element.type;
		element.type = "champstats".equalsIgnoreCase( type ) ? PageObjectType.ChampStatistic : element.type;
		element.type = "champgames".equalsIgnoreCase( type ) ? PageObjectType.ChampGames : element.type;
		element.type = "puzzlewrapper".equalsIgnoreCase( type ) ? PageObjectType.PuzzleWrapper : element.type;
		element.type = "challengequeue".equalsIgnoreCase( type ) ? PageObjectType.ChallengeQueue : element.type;
		element.type = "challengegames".equalsIgnoreCase( type ) ? PageObjectType.ChallengeGames : element.type;
		element.type = "keyword".equalsIgnoreCase(type) ? PageObjectType.Keyword : element.type;
		element.type = "dual".equalsIgnoreCase(type) ? PageObjectType.Dual : element.type;
		element.type = "kakuro".equalsIgnoreCase(type) ? PageObjectType.Kakuro : element.type;
		element.type = "nanogram".equalsIgnoreCase(type) ? PageObjectType.Nonogram : element.type;
		element.type = "nonogram".equalsIgnoreCase(type) ? PageObjectType.Nonogram : element.type;
		element.type = "puzzleword".equalsIgnoreCase(type) ? PageObjectType.Puzzleword : element.type;
		element.type = "hexword".equalsIgnoreCase(type) ? PageObjectType.Hexword : element.type;
		element.type = "spotdifferences".equalsIgnoreCase(type) ? PageObjectType.SpotDifferences : element.type;
		element.type = "sudokuchain".equalsIgnoreCase(type) ? PageObjectType.SudokuChain : element.type;
		element.type = "sudokublocks".equalsIgnoreCase(type) ? PageObjectType.SudokuBlocks : element.type;
		element.type = "filipino".equalsIgnoreCase(type) ? PageObjectType.Filipino : element.type;
		element.type = "battleships".equalsIgnoreCase(type) ? PageObjectType.Battleships : element.type;
		element.type = "unequal".equalsIgnoreCase(type) ? PageObjectType.Unequal : element.type;
		element.type = "nofour".equalsIgnoreCase(type) ? PageObjectType.NoFour : element.type;
		element.type = "bridges".equalsIgnoreCase(type) ? PageObjectType.Bridges : element.type;
		element.type = "hitori".equalsIgnoreCase(type) ? PageObjectType.Hitori : element.type;
		element.type = "fillapix".equalsIgnoreCase(type) ? PageObjectType.FillAPix : element.type;
		element.type = "crowdfunding".equalsIgnoreCase(type) ? PageObjectType.Crowdfunding : element.type;
		element.type = "pool".equalsIgnoreCase(type) ? PageObjectType.Pool : element.type;
		
		// Subtypes map the same way; a missing or unknown subtype leaves sub_type null.
		element.sub_type = "anti_base".equalsIgnoreCase(subtype) ? PageObjectSubType.antiScanwordBase : null;
		element.sub_type = "sapper".equalsIgnoreCase(subtype) ? PageObjectSubType.sapper : element.sub_type;
		element.sub_type = "anti_classic".equalsIgnoreCase(subtype) ? PageObjectSubType.antiScanwordClassicGrid : element.sub_type;
		element.sub_type = "colored".equalsIgnoreCase(subtype) ? PageObjectSubType.colored : element.sub_type;
    	
    	// Applied after the class defaults, so get_score="1" turns scoring on and any other value
    	// turns it off, for every type.
    	if(parser.getAttributeValue(null, "get_score") != null){
			element.isScoreCount = "1".equals(parser.getAttributeValue(null, "get_score"));
    	}
    	
    	// src is kept as written, not resolved against DataPath as in readImg.
    	element.src = parser.getAttributeValue(null, "src");
        readElementArrts(element, parser);
		// The element must be empty; text or children before </object> make require throw.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "object");
		return element;
	}
	
	/**
	 * Collects a page's elements in document order from text, img, fill and object children,
	 * skipping unknown children with their whole subtree. Only elements whose platform is 0 or 1
	 * are kept. Each reader stops on its own end tag, so parser.next() moves to the next sibling
	 * until the page's END_TAG ends the loop.
	 */
	private static Page readPageElement(String SDCard_Data, XmlPullParser parser) throws XmlPullParserException, IOException{
		Page res = new Page();
		PageElement el = null;
		parser.require(XmlPullParser.START_TAG, null, "page");
		while(parser.next() != XmlPullParser.END_TAG) {
	        if(parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if(name.equals("text")){
	        	el = readTextElem(SDCard_Data, parser);
	        }
	        else if(name.equals("img")){
	        	el = readImg(SDCard_Data, parser);
	        }
	        else if(name.equals("fill")){
	        	el = readFill(parser);
	        }
	        else if(name.equals("object")){
	        	el = readObject(parser);
	        }
	        else{
	        	el = null;
	            skip(parser);
	        }
	        
	        // Filtering happens after parsing, so an element that is dropped must still be well
	        // formed.
	        if(el != null && (el.platform == 0 || el.platform == 1)){
	        	res.elements.add(el);
	        }
	    } 
		return res;
	}

	/**
	 * Reads a whole file as UTF-8 and returns it. Returns null when the file is missing,
	 * unreadable or only whitespace. Text that is not blank is returned untrimmed.
	 */
	public static String readStringFile(String path){
		String result = null;
		try{
	        File file = new File(path);
	        if(!file.exists())
	        	return null;
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        byte[] str = new byte[8192];
	        try (FileInputStream inputs = new FileInputStream(file)) {
	        while (true) {
	            int read = inputs.read(str);
	            if (read < 0) {
	                break;
	            }
	            bytes.write(str, 0, read);
	        }
	        }
	        result = new String(bytes.toByteArray(), StandardCharsets.UTF_8.name());
	        if(result.trim().length() == 0){
	        	result = null;
	        }
		}
		catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Returns the element's text and leaves the parser on the end tag. For an empty element,
	 * next() already returns END_TAG, so "" is returned with the parser in the same place. A child
	 * element after the text makes the require in readTextElem throw.
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
	    }
		return result;
	}
	
	/**
	 * Reads a text element and its styling. size and color are required, and size accepts a comma
	 * decimal. align and style map to enums and typeface codes (bold 1, italic 2, bold_italic 3).
	 * A typeface attribute loads a font from assets, and the hr_* attributes describe a separator
	 * image resolved against the magazine folder. Unrecognised align or style values keep the
	 * defaults. Geometry is read last, before the text body.
	 */
	private static TextElement readTextElem(String SDCard_Data, XmlPullParser parser) throws IOException, XmlPullParserException{
		TextElement element = new TextElement();
		parser.require(XmlPullParser.START_TAG, null, "text");
		element.font = parser.getAttributeValue(null, "font");
		element.size = Float.parseFloat(parser.getAttributeValue(null, "size").replace(",", "."));
		element.color = new ElementColor(parser.getAttributeValue(null, "color"));
		element.font = parser.getAttributeValue(null, "font");	
		if("center".equalsIgnoreCase(parser.getAttributeValue(null, "align"))){
			element.align = TextAlign.center;
		}
		else if("right".equalsIgnoreCase(parser.getAttributeValue(null, "align"))){
			element.align = TextAlign.right;
		}
		else if("justify".equalsIgnoreCase(parser.getAttributeValue(null, "align"))){
			element.align = TextAlign.justify;
		}
		if("bold".equalsIgnoreCase(parser.getAttributeValue(null, "style"))){
			element.typeface = 1;
		}
		else if("italic".equalsIgnoreCase(parser.getAttributeValue(null, "style"))){
			element.typeface = 2;
		}
		else if("bold_italic".equalsIgnoreCase(parser.getAttributeValue(null, "style"))){
			element.typeface = 3;
		}
		
		if(parser.getAttributeValue(null, "typeface") != null){
			// Typeface.createFromAsset throws when the asset is missing, which aborts the whole
			// magazine load through loadMagazine's catch.
			element.mTypefaceAsset = Typeface.createFromAsset(Game.Instance.getAssets(), parser.getAttributeValue(null, "typeface"));
		}
		
		if(parser.getAttributeValue(null, "cols_count") != null)
			element.cols_count = Integer.parseInt(parser.getAttributeValue(null, "cols_count")); 
    	if(parser.getAttributeValue(null, "cols_margin") != null)
    		element.cols_margin = Integer.parseInt(parser.getAttributeValue(null, "cols_margin"));
    	
    	// A blank hr_img is ignored instead of producing a path to the folder itself.
    	if(parser.getAttributeValue(null, "hr_img") != null && parser.getAttributeValue(null, "hr_img").trim().length() > 0)
    		element.hr_img = DataPath + SDCard_Data + "/" + parser.getAttributeValue(null, "hr_img");
    	if(parser.getAttributeValue(null, "hr_margin") != null)
    		element.hr_margin = new ElementMargin(parser.getAttributeValue(null, "hr_margin"));
    	if(parser.getAttributeValue(null, "hr_width") != null)
    		element.hr_width = Integer.parseInt(parser.getAttributeValue(null, "hr_width"));
    	if(parser.getAttributeValue(null, "hr_height") != null)
    		element.hr_height = Integer.parseInt(parser.getAttributeValue(null, "hr_height"));
    	
        readElementArrts(element, parser);
        
        element.text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "text");
		return element;
	}
	
	/**
	 * Passes the held result to doSendScoreResult with toServer false, which only queues it in
	 * "sc_req" and does not contact the server. Runs only when both held values are set and the
	 * player is signed in. Both are cleared in every case, so a second call does nothing.
	 */
	public static void resendNotSigned(){
		if(toResendMag != null && toResendPo != null && Game.Instance.isSignedIn()){
			doSendScoreResult(toResendMag, toResendPo, false);
		}
		toResendMag = null;
		toResendPo = null;
	}
	
	/**
	 * Retries the held result through postScoreResult, so it goes through the championship and
	 * challenge routing and is sent to the server. Runs only when both held values are set and the
	 * player is signed in, and clears them afterwards in every case.
	 */
	public static void resendScoreResult(){
		if(toResendMag != null && toResendPo != null && Game.Instance.isSignedIn()){
			postScoreResult(toResendMag, toResendPo);
		}
		toResendMag = null;
		toResendPo = null;
	}

	
	/**
	 * Writes bm to dir/fileName in the given format and quality, creating dir as needed and
	 * overwriting any existing file. Returns true once the stream is closed, and false on I/O
	 * errors.
	 */
	public static boolean saveBitmapToFile(File dir, String fileName, Bitmap bm,
	        Bitmap.CompressFormat format, int quality) {

	    if(!dir.exists()){
			dir.mkdirs();
		}
	    File imageFile = new File(dir, fileName);

	    FileOutputStream fos = null;
	    try {
	        fos = new FileOutputStream(imageFile);
	        bm.compress(format, quality, fos);
	        fos.close();

	        return true;
	    }
	    catch (IOException e) {
	    	Log.e(Game.TAG, e.getMessage());
	    	if (fos != null) {
	            try {
	                fos.close();
	            } catch (IOException e1) {
	                e1.printStackTrace();
	            }
	        }
	    }

	    return false;
	}

	/**
	 * Opens a chooser for a mail intent with attachments. The subject names the signed-in player.
	 * The body carries the app version, SDK level, device model, vendor and product plus
	 * Log.toStringData(). The file at logs_link is attached through the app's FileProvider when it
	 * exists.
	 */
	public static void sendLogData(String logs_link){
		String playerName = "";
		try{
			Player cur = Game.Instance.mCurrentPlayer;
			if(cur != null){
				playerName = cur.getDisplayName();
			}
		}
		catch(Exception ex){
			
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File f = new File(logs_link);
		if(f.exists()){
			// FileProvider gives a content URI that receiving apps can read; its authority string
			// must match the provider declared in the manifest.
			uris.add(FileProvider.getUriForFile(Game.Instance, "com.crosswordshop2.fileprovider", f));
		}
		// A newly built VmPolicy has no checks, so this replaces any earlier VM policy with an
		// empty one.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// Sending mail
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@shop.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Все Кроссворды и Сканворды: от " + playerName);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, Game.mVersionName + "(" + Game.mVersion + ") , SDK: " + Build.VERSION.SDK_INT + ", Model: " + Build.MODEL 
				+ ", Vendor: " + Build.MANUFACTURER + ", " + Build.PRODUCT + "\n"
				+ Log.toStringData()); 
		// EXTRA_STREAM gets the list, which is empty when no log file exists.
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		Game.Instance.startActivity(Intent.createChooser(emailIntent, "Все Кроссворды и Сканворды: от " + playerName));
	}
	
	/**
	 * Same call as the three-argument httpServerRequest: synchronous, default base address,
	 * 5-second read timeout, null on failure.
	 */
	public static String serverRequest(String[] args, String[] args_val, Context context){
		return httpServerRequest(args, args_val, getDownloadUrl(context), 5000);
	}
	
	/**
	 * Runs one HTTP request on a worker thread and waits at most timeout milliseconds. Returns the
	 * body; null when it timed out or failed; or "" when offline or when interrupt_request is
	 * already set. Calls run one at a time through request_process, and a new call waits in 500 ms
	 * steps until the flag is free. The worker writes into request_result[request_id], so
	 * request_id must be 0 to 9. A null base_url means getDownloadUrl(context).
	 */
	public static String serverRequestTimout(final String[] args, final String[] args_val, final int timeout, 
			final Context context, final String base_url, final int request_id){

		try{
			if(isOnline(context) && !interrupt_request){
				while(true){
					// Testing and setting the flag inside one synchronized block lets exactly one
					// caller claim it; the others sleep and retry.
					synchronized(DBUtil.class){
						if(!request_process){
							request_process = true;
							break;
						}
					}
					Thread.sleep(500);
				}
				String tmp = null;
				// Clearing the slot first keeps an earlier call's reply from being taken as this
				// call's.
				request_result[request_id] = null;
				request_process = true;
				Thread th = new Thread(() -> {
					String get_values = "";
					Request request = null;
					try{
						long start_time = SystemClock.elapsedRealtimeNanos();
						String URL = base_url == null ? getDownloadUrl(context) : base_url;
						HttpUrl.Builder urlBuilder = HttpUrl.parse(URL).newBuilder();
						List<String> arg_list = Arrays.asList(args);
						for(int i = 0; i < args.length; i++){
							// Values are added as already encoded, so callers must percent-encode
							// them; get_values only feeds the log lines.
							urlBuilder.addEncodedQueryParameter(args[i], args_val[i]);
							get_values += args[i] + "=" + args_val[i] + "&";
						}
	
						// v is set to Game.mVersion and l to Game.lang when the caller did not
						// supply them.
						if(!arg_list.contains("v")){
							urlBuilder.addEncodedQueryParameter("v", Game.mVersion + "");
						}
						if(!arg_list.contains("l")){
							urlBuilder.addEncodedQueryParameter("l", Game.lang);
						}
	
						String url = URL + get_values;
						if(Debug.isDebuggerConnected()){
							Log.i(Game.TAG, "request url " + url);
						}
						
						request = new Request.Builder()
						.url(urlBuilder.build())
						.build();
						int current_timeout = timeout;
						// The read timeout equals the wait limit, so a slow reply can arrive after
						// the caller stopped waiting. It still lands in the slot, and the flag is
						// released only then, which holds back the next call.
						Response response = client.newBuilder().readTimeout(current_timeout, TimeUnit.MILLISECONDS).build().newCall(request).execute();
						if(response.isSuccessful()){
							String responce = response.body().string();
							totalDownloaded += responce.length();
							request_result[request_id] = responce;
							if(Debug.isDebuggerConnected()){
								Log.d(Game.TAG, "Responce success: " + response.message() + ", time: " + ((float)(SystemClock.elapsedRealtimeNanos() - start_time)/(float)(1000*1000)) + ", responce: " + responce);
							}
						}
						else{
							Log.w(Game.TAG, "Call url failed: " + response.message() + ", " + URL + get_values,
									new Throwable(URL + get_values + "|" + response.message()));
							response.close();
						}
						
					}
					catch (Exception ex) {
						Log.e(Game.TAG, ex.getLocalizedMessage() + ", " 
								+ (request != null ? request.url() : "null") + ", " + get_values, ex);
					}
					synchronized(DBUtil.class){
						request_process = false;
					}
				}, "Server Request Thread");
				th.start();
				// Cleared after the worker starts; only setting it during the polling loop below
				// ends the wait early.
				interrupt_request = false;
				// Wait for the result in 50 ms steps up to the timeout
				for(int i = 0; i < timeout/50; i++){
					// With timeout 5000 there are 100 polls of 50 ms. A timeout below 50 gives no
					// polls, so the call returns whatever is in the slot at once, normally null.
					if(interrupt_request || request_result[request_id] != null){
						break;
					}
					Thread.sleep(50);
				}
				tmp = request_result[request_id];
				// request_process is released by the worker thread when it finishes
				return tmp;
			}
			else{
				return "";
			}
		}
		catch(Exception ex){
			Log.e(Game.TAG, ex.getMessage(), ex);
			return null;
		}
	}
	
	/**
	 * Opens the store's details page for package_name through a market URI and saves the package
	 * in preference "lpack". Without an app that handles that scheme, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void showMarketPackage(String package_name){
		Intent intent = new Intent("android.intent.action.VIEW");
    	intent.setData(Uri.parse("market://details?id=" + package_name));
    	Game.Instance.startActivity(intent);
    	SharedPreferences.Editor edit = Game.pref.edit();
		edit.putString("lpack", package_name);
		edit.commit();
	}
	
	/**
	 * Consumes the current element and its whole subtree, leaving the parser on that element's
	 * END_TAG. Depth counts open tags: for <a><b/></a> started at <a>, <b> raises it to 2, </b>
	 * lowers it to 1 and </a> to 0. It must start on a START_TAG, or it throws
	 * IllegalStateException.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
	
	/**
	 * Sorts list newest first, with ties by ascending id, by sorting an ArrayList copy and writing
	 * each position back with set. This works for a CopyOnWriteArrayList, whose iterators reject
	 * set. A null entry compares as equal to anything.
	 */
	private static void sortCopyOnWriteArrayList(List<MagazineInfo> list){
		ArrayList<MagazineInfo> tmp_list = new ArrayList<MagazineInfo>(list);
		Collections.sort(tmp_list, new Comparator<MagazineInfo>() {
			@Override
			public int compare(MagazineInfo m1, MagazineInfo m2) {
				if(m1 != null && m2 != null){
					if(m1.date.equals(m2.date)){
						return m1.id - m2.id;
					}
					else{
						return m1.date.after(m2.date) ? -1 : 1;
					}
				}
				return 0;
			}
		});
		for(int i = 0; i < tmp_list.size(); i++){
			list.set(i, tmp_list.get(i));
		}
	}
	
	/**
	 * Checks the files in DataPath/0/ by running FormatReader.readSudokuChain on each into one
	 * shared scratch SudokuElement, and deletes any file whose read throws.
	 */
	static void sudokuChainChecker() {
		Log.v(Game.TAG, "Check chains");
        File folder = new File(DBUtil.DataPath + "/0/");
        SudokuElement del = new SudokuElement();
        for(File fin : folder.listFiles()){
            Log.v(Game.TAG, "" + fin.getName());
            try{
	            FormatReader.readSudokuChain("0", fin.getName(), del);
            }
            catch(Exception ex){
            	System.out.println();
            	Log.e(Game.TAG, "Wrong file: " + fin.getAbsolutePath());
            	fin.delete();
            }
        }
        System.out.println();
	}
	
	/**
	 * Parses a decimal int or returns def. "42" gives 42; "4x", "", values outside the int range
	 * and null all give def, since Integer.parseInt throws NumberFormatException for each of them.
	 */
	public static int tryParseInt(String value, int def) {
	    try {
	        return Integer.parseInt(value);
	    } catch (NumberFormatException e) {
	        return def;
	    }
	}


	/**
	 * Maps letters by language. When Game.lang_ru is set, Ё becomes Е and Й becomes И. When
	 * lang_es or lang_pt is set, the listed accented capitals become plain vowels. Only upper-case
	 * letters change, so "ЁЖИК" gives "ЕЖИК" while lower-case text passes through unchanged. The
	 * first language flag that is set wins.
	 */
	public static String wordNormalize(String word){
		String res = word;
		if(Game.lang_ru){
			res = word.replace("Ё", "Е").replace("Й", "И");
		}
		else if(Game.lang_es){
			res = word.replace("Á", "A")
					.replace("É", "E")	
					.replace("Í", "I")
					.replace("Ó", "O")
					.replace("Ö", "O")
					.replace("Ü", "U")
					.replace("Ú", "U");
		}
    	else if(Game.lang_pt){
				res = word.replace("Á", "A")
						.replace("É", "E")
						.replace("Í", "I")
						.replace("Ó", "O")
						.replace("Ö", "O")
						.replace("Ü", "U")
						.replace("Ú", "U");
    	}
		return res;
	}

	/**
	 * Writes line to appFolder/log/<fn>, appending or overwriting according to append, and creates
	 * the folder and file as needed. Text is encoded as windows-1251, where characters it cannot
	 * represent become '?'. Returns false on any I/O error. Needs Game.Instance.
	 */
	public static boolean writeToAppfolderFileLog(String line, String fn, boolean append){
		boolean res = false;
		try {
			File path=new File(appFolder(Game.Instance).getAbsolutePath() + File.separator +"log");
			if(!path.exists()){
				path.mkdirs();
			}
			File file=new File(path, fn);

			if(!file.exists()){
				file.createNewFile();
			}
			
		    FileOutputStream outputStream = new FileOutputStream(file, append);
		    outputStream.write(line.getBytes("windows-1251"));
		    outputStream.flush();
		    outputStream.close();
		    res = true;
		} 
		catch (IOException e) {
		}
		return res;
	}

	/**
	 * Scans all installed applications for an exact package-name match. Unlike isPackageInstalled,
	 * it is an instance method and lists every application instead of querying one package.
	 */
	public boolean isPackageExisted(String targetPackage, Context context){
		PackageManager pm = context.getPackageManager();
    	List<ApplicationInfo> list = pm.getInstalledApplications(0);
    	for(ApplicationInfo pkg: list){
	          if(pkg.packageName.equals(targetPackage)){
	        	  return true;
	          }
	    }
		return false;
	}

	/**
	 * Base64-decodes the input, decrypts it with AES in CBC mode with PKCS7 padding, using the
	 * key's windows-1251 bytes and the constant IV Game.IV, then trims the text. Returns null for
	 * null input and for any failure, such as bad Base64, a key of the wrong length or padding
	 * that does not verify; callers use that null as a validity test. A new cipher is built on
	 * every call and stored in htDecryptKeys under the key.
	 */
	public static String decrypt(String strToDecrypt, String key) {
		if(strToDecrypt == null){
			return null;
		}
		String res = null;
	    try
	    {
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	        final SecretKeySpec newKey = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS7Padding");
	        cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(Game.IV));
	        htDecryptKeys.put(key, cipher);
	        byte[] encryptedData = Base64.decode(strToDecrypt);

	        // The plaintext is decoded with the platform default charset, matching the
	        // default-charset getBytes in encrypt. The trim also strips any trailing spaces the
	        // plaintext had.
	        res =  new String(cipher.doFinal(encryptedData)).trim();
	        
	    }
	    catch(Exception ex)
	    {
	    	Log.w(Game.TAG, ex.toString(), ex);
	    	res = null;
	    }

	    return res;
	}

	/**
	 * Encrypts with the same AES/CBC/PKCS7 setup as decrypt and returns Base64 text, or null on
	 * any failure. Because the key and IV are constant, the same input always gives the same
	 * output.
	 */
	public static String encrypt(String strToEncrypt, String key)
	{
	    try
	    {
	    	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	        final SecretKeySpec newKey = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS7Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(Game.IV));
	        byte[] encryptedData = cipher.doFinal(strToEncrypt.getBytes());
	        String encryptedString = Base64.encode(encryptedData);
	        return encryptedString;
	    }
	    catch(Exception ex)
	    {
	    	Log.e(Game.TAG, ex.toString());
	        return null;
	    }
	}

	/**
	 * Blocking GET to link with the given query pairs, adding v and l when missing, and a read
	 * timeout of timeout milliseconds. Returns the body on a 2xx status and null on any other
	 * status or exception. Example: args {"e","d"} with values {"scr2", X} give the query
	 * e=scr2&d=X&v=<version>&l=<lang>. Android forbids network calls on the main thread, so
	 * callers must use a background thread.
	 */
	public static String httpServerRequest(String[] args, String[] args_val, String link, int timeout){
		String responce = "";
		Request request = null;
		try{
			long start_time = SystemClock.elapsedRealtimeNanos();
			HttpUrl.Builder urlBuilder = HttpUrl.parse(link).newBuilder();
			List<String> arg_list = Arrays.asList(args);
			String get_values = "";
			for(int i = 0; i < args.length; i++){
				// Values are added as already encoded; get_values only feeds the log lines.
				urlBuilder.addEncodedQueryParameter(args[i], args_val[i]);
				get_values += args[i] + "=" + args_val[i] + "&";
			}

			if(!arg_list.contains("v")){
				urlBuilder.addEncodedQueryParameter("v", Game.mVersion + "");
			}
			if(!arg_list.contains("l")){
				urlBuilder.addEncodedQueryParameter("l", Game.lang);
			}

			String url = link + get_values;
			if(Debug.isDebuggerConnected()){
				Log.i(Game.TAG, "request url " + url);
			}
			
			request = new Request.Builder()
			.url(urlBuilder.build())
			.build();
		    Response response;
			int current_timeout = timeout;
			// Each call derives a client only to set the read timeout; connect and write timeouts
			// stay at the shared client's settings.
			response = client.newBuilder().readTimeout(current_timeout, TimeUnit.MILLISECONDS).build().newCall(request).execute();
			if(response.isSuccessful()){
				responce = response.body().string();
				totalDownloaded += responce.length();
				if(Debug.isDebuggerConnected()){
					Log.d(Game.TAG, "Response success: " + response.message() + ", time: " + ((float)(SystemClock.elapsedRealtimeNanos() - start_time)/(float)(1000*1000)) + ", response: " + responce);
				}
				return responce;
			}
			else{
				Log.w(Game.TAG, "Call url failed: " + response.message() + ", " + link + get_values,
						new Throwable(link + get_values + "," + response.message()));
				response.close();
			}
		} 
		catch(Exception ex){
			// The log line appends the first argument value to show which call failed.
			Log.w(Game.TAG, ex.getMessage() + (args_val != null && args_val.length > 0 ? args_val[0] : ""), ex);
		}
		return null;
	}

	/**
	 * Logs a report through Log.e. It holds the current magazine id and 1-based page when a page
	 * view is open, the thread name, the language, locale language and country, the message, and r
	 * with only the app's own stack frames. Package prefixes are stripped, so a frame in
	 * com.obnevo.puzzlebook.DBUtil shows as ".DBUtil...". Does nothing when Game.Instance is null.
	 */
	public static void postError(Throwable r, String message){
		// Report at most once per 20 seconds
		if(Game.Instance != null && System.currentTimeMillis() - timeFilter >= 20000){
			timeFilter = System.currentTimeMillis();
			String str = (Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null && Game.mMagazineUI.mPageView.Magazine != null ? "Mag: " + Game.mMagazineUI.mPageView.Magazine.id + ", Page: " + (int)(Game.mMagazineUI.mPageView._index + 1) + ", " : "") + " {" + Thread.currentThread().getName() + "}, \r\n";
			str += " " + Game.getLang(Game.Instance) + ", " + Game.Instance.getResources().getConfiguration().locale.getLanguage() + ", " + Game.getCountry(Game.Instance) + ", " + "\r\n";
			if(message != null){
				str += message + ", " + "\r\n";
			}
			
			if(r != null){
				str += "       " + r.toString() + "\r\n";
				for(StackTraceElement element : r.getStackTrace()){
					String tmp = element.toString() + "\r\n";
					// Only frames whose text contains com.obnevo or com.angle are kept.
					if(tmp.contains("com.obnevo") || tmp.contains("com.angle")){
						str += tmp.replace("com.obnevo.puzzlebook","").replace("com.angle","");
					}
				}
				Log.e(Game.TAG, str, r);
			}
			else{
				Log.e(Game.TAG, str);
			}
		}
	}
	
	/**
	 * Reads path with optional caching and no target size.
	 */
	public static Bitmap readMemoryFriendlyBitmap(String path, boolean cache){
		return readMemoryFriendlyBitmap(path, cache, 0, 0);
	}
	
	/**
	 * Decoded bitmaps keyed by file path or, for resources, by the resource id as a string.
	 * Guarded by mSync and emptied by clearBitmapCache.
	 */
	static HashMap<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Passes no status array, so decode failures are not reported to the caller.
	 */
	public static Bitmap readMemoryFriendlyBitmap(String path, boolean cache, int width, int height){
		return readMemoryFriendlyBitmap(path, cache, width, height, null);
		
	}
	/**
	 * Decodes path with a power-of-two inSampleSize, chosen first to fit available memory and
	 * then, when width and height are positive, to stay near that target size. With cache set, it
	 * returns a live cached bitmap and stores newly decoded ones. status[0] becomes 1 when
	 * decoding returns null and 2 when memory runs out twice; it is not touched on success, so
	 * callers preset it. Runs entirely under mSync.
	 */
	public static Bitmap readMemoryFriendlyBitmap(String path, boolean cache, int width, int height, int[] status){
		synchronized(mSync){
			if(cache && mBitmapCache.containsKey(path)){
				Bitmap bmp = mBitmapCache.get(path);
				if(bmp != null && !bmp.isRecycled()){
					return bmp;
				}
				else{
					mBitmapCache.remove(path);
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();    
			options.inJustDecodeBounds = true;
			options.inTargetDensity = 0;
			
			Bitmap mBitmap = BitmapFactory.decodeFile(path, options);
			int factor = 1;
			// The estimate allows 12 bytes per pixel, with at most 10 halvings, so the factor is
			// at most 1024. A 4000 x 3000 image needs 144,000,000; with 40,000,000 free, one pass
			// gives 36,000,000 and factor 2. Above about 178 million pixels the int product wraps,
			// and the estimate no longer reflects the image size.
			int mem_img = options.outWidth * options.outHeight * 3 * 4;
			int count = 10;
			double mem = getAvailableMemory();
			// Halve the image dimensions until it fits into available memory
			while(mem < mem_img){
				if(count <= 0)
					break;
				count--;
				mem_img /= 4;
				factor *= 2;
			}
			
			// Size pass: the factor doubles while both sides exceed twice the target. Example:
			// after memory factor 2, a 4000 x 3000 image is 2000 x 1500. For a 400 x 300 target it
			// goes to factor 4 (1000 x 750), then 8 (500 x 375), and stops because 500 is not over
			// 800.
			if(width > 0 && height > 0 ){
				int tmp_width = options.outWidth / factor;
				int tmp_height = options.outHeight / factor;
				int count_1 = 10;
				while(tmp_width > width * 2 && tmp_height > height * 2){
					if(count_1 <= 0)
						break;
					count_1--;
					factor *= 2;
					tmp_width = options.outWidth / factor;
					tmp_height = options.outHeight / factor;
				}
			}
			
			// BitmapFactory rounds inSampleSize down to a power of two, and the doubling above
			// keeps the value exact.
			options.inSampleSize = factor;
			options.inJustDecodeBounds = false;
			try{
				mBitmap = BitmapFactory.decodeFile(path, options);
				if(mBitmap == null && status != null){
					status[0] = 1;//file or decode error
				}
			}
			catch (OutOfMemoryError er) {
				// After an OutOfMemoryError it requests garbage collection, waits three seconds
				// while still holding mSync, and decodes once more with the same options. A second
				// failure sets status 2 and shows the no-memory dialog on the UI thread.
				System.gc();

				try {
					Thread.sleep(3000);
					mBitmap = BitmapFactory.decodeFile(path, options);
				} catch (InterruptedException e) {
					er.printStackTrace();
				}
				catch(OutOfMemoryError ex){
					if(status != null){
						status[0] = 2;//out of memory
					}
					Game.Instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.have_no_memory), null);
						}
					});
				}
				catch(Exception ex){
					System.out.println();
				}
			}
			catch(Exception ex){
			}
			
			// Only the first successful decode for a path is stored. Failures are never stored, so
			// the next call tries again.
			if(cache && mBitmap != null && !mBitmapCache.containsKey(path)){
				mBitmapCache.put(path, mBitmap);
			}
			return mBitmap;
		}
		
	}

}
