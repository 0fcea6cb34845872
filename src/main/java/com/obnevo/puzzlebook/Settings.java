/*
 * Holds app preferences as static fields with built-in defaults, which stay in effect until
 * initSettingsListener copies stored values over them from the package's private "_preferences"
 * file. Booleans are stored as booleans, while the numeric options are stored as strings and
 * parsed. The two setters change a field and write the same key back with a synchronous commit.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings holder. Values are loaded from the shared preferences by initSettingsListener; some of them may
 * change later through the setters.
 */
public class Settings {
	/**
	 * For every field read in initSettingsListener, the default passed to the read equals the
	 * initial value here, so a missing key leaves the field as it is.
	 */
	public static boolean USE_SOUND = true;
	public static boolean JUMP_NEXT_WORD = true;
	public static boolean SCAN_VIBRO_ON_CORRECT = true;
	public static boolean PLAY_SOUND_ON_CORRECT = true;
	public static boolean NO_FOUR_HIGHLIGHT = true;
	public static boolean SHOW_RANK_TOAST = true;
	public static boolean VOLUME_ZOOM = false;

	public static float KEYBOARD_SIZE = 1f;

	/**
	 * Set true only at the end of initSettingsListener and never reset in this class.
	 */
	public static boolean inited = false;
	public static boolean JAPAN_KEYBOARD = true;
	public static boolean JAPAN_AUTO_HELP = true;
	public static boolean JAPAN_DOCK_TASK = true;
	public static boolean LIGHT_IN_NOTIFY = true;
	public static float MAIN_FONT_SIZE = 1;
	public static boolean IS_PAGE_LOCKED=false;
	public static boolean EXTERNAL_STORAGE = false;
	public static boolean DRAW_PAGE_LOCKER = false;
	public static int CROSS_FONT = 1;
	public static boolean WI_FI_ONLY = false;
	public static boolean KEYBOARD_VISIBLE_BUTTONS = true;
	public static boolean KEEP_SCREEN_ON = false;
	public static boolean ALWAYS_SMALL_DIGIT = false;
	public static boolean SOCIAL_BUTTONS = false;
	public static boolean CHAMP_BUTTONS = false;
	public static boolean AD_BUTTONS   = true;
	public static boolean VIDEO_AD     = true;
	public static int BACKGROUND_CHECK = 1;
	public static int CHAMP_COINS_PRICE = 10;
	public static boolean OLD_PLAYER = false;
	public static int KEYWORDS_EXT_HINT = 0;
	public static int FORCE_LANGUAGE = 0;
	public static int AD_WARN_TIME = 1000;

	public static boolean SHOW_BANNERS = false;
	public static int SHOW_BANNERS_NUM_STARTS = 20;
	
	/**
	 * Reads the stored options in turn and overwrites the matching fields; nothing here listens
	 * for later changes, so the fields reflect storage only as of the last call.
	 */
	public static void initSettingsListener(Context context) {
		SharedPreferences mSharedPreferences
        = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

	    
		USE_SOUND = mSharedPreferences.getBoolean("USE_SOUND", true);
		SCAN_VIBRO_ON_CORRECT = mSharedPreferences.getBoolean("SCAN_VIBRO_ON_CORRECT", true);
		PLAY_SOUND_ON_CORRECT = mSharedPreferences.getBoolean("PLAY_SOUND_ON_CORRECT", true);
		JUMP_NEXT_WORD = mSharedPreferences.getBoolean("JUMP_NEXT_WORD", true);
		// Stored as a string and parsed, e.g. "1" gives 1.0f.
		KEYBOARD_SIZE = Float.parseFloat(mSharedPreferences.getString("KEYBOARD_SIZE", "1"));
		SHOW_RANK_TOAST = mSharedPreferences.getBoolean("SHOW_RANK_TOAST", true);
		NO_FOUR_HIGHLIGHT = mSharedPreferences.getBoolean("NO_FOUR_HIGHLIGHT", true);
		MAIN_FONT_SIZE = Float.parseFloat(mSharedPreferences.getString("MAIN_FONT_SIZE", "1"));
		// Not read from storage: after each load the page is unlocked, even if setLockPage saved
		// true under IS_PAGE_LOCKED.
		IS_PAGE_LOCKED=false;
		KEEP_SCREEN_ON = mSharedPreferences.getBoolean("KEEP_SCREEN_ON", false);
		JAPAN_AUTO_HELP = mSharedPreferences.getBoolean("JAPAN_AUTO_HELP", true);
		JAPAN_KEYBOARD = mSharedPreferences.getBoolean("JAPAN_KEYBOARD", true);
		JAPAN_DOCK_TASK = mSharedPreferences.getBoolean("JAPAN_DOCK_TASK", true);
		KEYBOARD_VISIBLE_BUTTONS = mSharedPreferences.getBoolean("KEYBOARD_VISIBLE_BUTTONS", true);
		LIGHT_IN_NOTIFY = mSharedPreferences.getBoolean("LIGHT_IN_NOTIFY", true); 
	    VOLUME_ZOOM = mSharedPreferences.getBoolean("VOLUME_ZOOM", false);
	    ALWAYS_SMALL_DIGIT = mSharedPreferences.getBoolean("ALWAYS_SMALL_DIGIT", false);
	    SOCIAL_BUTTONS = mSharedPreferences.getBoolean("SOCIAL_BUTTONS", false);
	    CHAMP_BUTTONS  = mSharedPreferences.getBoolean("CHAMP_BUTTONS", false);
	    // This field is read from the key AD_BUTTONS_001, not AD_BUTTONS.
	    AD_BUTTONS  = mSharedPreferences.getBoolean("AD_BUTTONS_001", true);
	    VIDEO_AD = mSharedPreferences.getBoolean("VIDEO_AD", true);
	    EXTERNAL_STORAGE = mSharedPreferences.getBoolean("EXTERNAL_STORAGE", false);
	    DRAW_PAGE_LOCKER = mSharedPreferences.getBoolean("DRAW_PAGE_LOCKER", false);
	    WI_FI_ONLY = mSharedPreferences.getBoolean("WI_FI_ONLY", false);
	    
	    // Parsed into a local first so the check below can compare it with the current CROSS_FONT.
	    int crossFont = 1;
	    // All five parses share one try, so if one string is not a number, that field and each
	    // later one in the block keep their previous values while earlier ones are already set;
	    // e.g. a bad BACKGROUND_CHECK leaves KEYWORDS_EXT_HINT, FORCE_LANGUAGE and AD_WARN_TIME
	    // unchanged.
	    try {
	    	crossFont = Integer.parseInt(mSharedPreferences.getString("CROSS_FONT", "1"));
	    	BACKGROUND_CHECK = Integer.parseInt(mSharedPreferences.getString("BACKGROUND_CHECK", "1"));
	    	KEYWORDS_EXT_HINT = Integer.parseInt(mSharedPreferences.getString("KEYWORDS_EXT_HINT", "0"));
	    	FORCE_LANGUAGE = Integer.parseInt(mSharedPreferences.getString("FORCE_LANGUAGE", "0"));
	    	AD_WARN_TIME = Integer.parseInt(mSharedPreferences.getString("AD_WARN_TIME", "1000"));
	    } catch (NumberFormatException nfe) {
	    	
	    }
	    // The font is rebuilt only on a change: with CROSS_FONT 1 and stored "2" it sets 2 and
	    // calls Game.initCrossFont, while stored "1" does nothing. A bad CROSS_FONT string leaves
	    // crossFont at 1, so a current value of 2 is switched back to 1.
	    if (crossFont != CROSS_FONT) {
	    	CROSS_FONT = crossFont;
	    	Game.initCrossFont();
	    }
		inited = true;
	}

	/**
	 * Updates the field at once and commits IS_PAGE_LOCKED synchronously; initSettingsListener
	 * does not read this key back.
	 */
	public static void setLockPage(Context context, boolean isLock){
		SharedPreferences mSharedPreferences
                = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  mSharedPreferences.edit();
		IS_PAGE_LOCKED=isLock;
		editor.putBoolean("IS_PAGE_LOCKED", isLock);
		editor.commit();
	}

	/**
	 * Updates JAPAN_KEYBOARD and commits it, so the next initSettingsListener reads the same
	 * value.
	 */
	public static void setJapanKeyboard(Context context, boolean use) {
		SharedPreferences mSharedPreferences
        = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor =  mSharedPreferences.edit();
		JAPAN_KEYBOARD = use;
		
		editor.putBoolean("JAPAN_KEYBOARD", use);
		editor.commit(); 
	}
}
