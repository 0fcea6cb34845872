/*
 * Keeps the login session in static fields shared by the whole process and persists it in the
 * activity's preferences under login, display_name, token, uid and userpic. The login method
 * reuses the stored session when its provider matches the request. Otherwise it clears the stored
 * session and hands off to a per-provider method. The registered listener hears the outcome
 * through fireDone or onDisconnect. Phone helpers open the dialer or an SMS app and check for
 * telephony. Every method that touches the system goes through Game.Instance, so that must be set
 * first.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

public class AuthUtil {
	/**
	 * These codes are what gets stored under the login key. LOGIN_NONE means signed out, and
	 * isLogged accepts only positive codes.
	 */
	public static final int LOGIN_FB = 2;
	public static final int LOGIN_VK = 3;
	public static final int LOGIN_OK = 4;
	public static final int LOGIN_GOOGLE = 1;
	
	public static final int LOGIN_NONE = 0;
	
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;
	
	private static final String VK_API_ID = "YOUR_VK_APP_ID";

	/**
	 * Stays at 0 or null until restore_login or a matching login fills it; cleanLogin resets it.
	 */
	public static int mLoginType;
	public static String mUserName;
	public static String mUserToken;
	public static String mUserId;
	public static String mUserPictureUrl;

	private static WebView vkwebview;
	private static IAuthDone mAuthListener;
	
	private static boolean doFbLogin;

	/**
	 * Three-state cache: -1 means not yet checked, 1 means a phone radio is present, 0 means none.
	 */
	private static int hasTelephony = -1;
	
	private static void fbLogin() {
		
	}

	private static void okLogin() {
		
	}

	private static void vkLogin() {
		
	}

	private static void parseUrl(String url)
	{
		
	}

	private static void vkLoginComplete(String url, String access_token) {
		
	}

	/**
	 * Does nothing if no listener has been set through login or setLoginListener.
	 */
	private static void fireDone(int result)
	{
		if (mAuthListener!=null) mAuthListener.onLoginDone(result);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
	 */
	public static void dialPhone(String phone) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + phone));
		Game.Instance.startActivity(callIntent);
	}
	
	/**
	 * The sms: URI picks the recipient and the sms_body extra carries the text; the user still
	 * sends it.
	 */
	public static void sendSMS(String phone, String sms) {
		Intent sendMsgIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null));
		sendMsgIntent.putExtra("sms_body", sms);
		Game.Instance.startActivity(sendMsgIntent);
	}
	
	/**
	 * Queries TelephonyManager once, then answers from the cache on every later call.
	 */
	public static boolean hasTelephony(){
		if (hasTelephony != -1) return hasTelephony==1;
		TelephonyManager telephonyManager = ((TelephonyManager) Game.Instance.getSystemService(Context.TELEPHONY_SERVICE));
		boolean result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		hasTelephony = result?1:0;
		return result;
	}
	
	/**
	 * Not cached; reads the SIM operator code fresh on each call.
	 */
	public static String getOpsos(){
		TelephonyManager telephonyManager = ((TelephonyManager) Game.Instance.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getSimOperator();
	}

	public static String getUserName() {
		return Game.mUserName;
	}
	
	public static String getUserToken() {
		return mUserToken;
	}
	
	public static String getUserId() {
		return mUserId;
	}
	
	public static String getUserPictureUrl() {
		return mUserPictureUrl;
	}
	
	/**
	 * Needs a positive provider code and a known display name; the token is not checked.
	 */
	public static boolean isLogged() {
		if (mLoginType > 0  && mUserName != null)
		{
			return true;
		}
		else
		return false;
	}
	
	/**
	 * Shared by logout and by login when the provider changes. It commits synchronously before
	 * firing onDisconnect.
	 */
	private static void cleanLogin()
	{
		doFbLogin = false;
		mLoginType = LOGIN_NONE;
		mUserName = null;
		mUserToken = null;
		mUserId = null;
		mUserPictureUrl = null;
		
		SharedPreferences prefs = Game.Instance.getPreferences(0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("login");
        editor.remove("display_name");
        editor.remove("token");
        editor.remove("uid");
        editor.remove("userpic");
        editor.commit();
        	
        if (mAuthListener!=null) mAuthListener.onDisconnect();
	}

	/**
	 * Does not call the listener. Missing string keys come back null, and a missing type comes
	 * back 0.
	 */
	public static void restore_login()
	{
		SharedPreferences prefs = Game.Instance.getPreferences(0);
		if (prefs.contains("login")) //все видно, можно входить без специальной активности
		{
			mLoginType = prefs.getInt("login", 0);
			mUserName = prefs.getString("display_name", null);
			mUserToken = prefs.getString("token", null);
			mUserId = prefs.getString("uid", null);
			mUserPictureUrl = prefs.getString("userpic", null);
		}
	}

	private static void googleLogin()
	{
		System.out.println();
	}
	
	/**
	 * Example: with stored type 3 and a request for 3, the stored values load and SUCCESS fires at
	 * once. With stored 3 and a request for 2, everything is cleared and onDisconnect fires, then
	 * fbLogin runs.
	 */
	public static void login(int loginType, IAuthDone login) {

		mAuthListener = login;

		SharedPreferences prefs = Game.Instance.getPreferences(0);
		if (prefs.contains("login")) //все видно, можно входить без специальной активности
		{
			int loginTPrev = prefs.getInt("login", 0);
			if (loginTPrev == loginType)
			{
				mLoginType = loginTPrev;
				mUserName = prefs.getString("display_name", null);
				mUserToken = prefs.getString("token", null);
				mUserId = prefs.getString("uid", null);
				mUserPictureUrl = prefs.getString("userpic", null);
				
				fireDone(SUCCESS);
				return;
			}
			else
			{
				cleanLogin();
			}
		}
		// Any code other than the four provider constants leaves without a callback.
		switch (loginType)
		{
		case LOGIN_GOOGLE:
			googleLogin();
			return;
		case LOGIN_FB:
			fbLogin();
			return;
		case LOGIN_VK:
			vkLogin();
			return;
		case LOGIN_OK:
			okLogin();
			return;
		}
	}
	
	/**
	 * Clears state whatever the provider, so onDisconnect fires even if nobody was logged in.
	 */
	public static void logout()
	{
		switch (mLoginType)
		{
		case LOGIN_GOOGLE:
			System.out.println();
			break;
		case LOGIN_FB:
			break;
		case LOGIN_VK:
			break;
		}
		cleanLogin();	
	}

	/**
	 * Replaces the one listener that fireDone and cleanLogin use; login overwrites it too.
	 */
	public static void setLoginListener(IAuthDone authDone)
	{		
		mAuthListener = authDone;
	}

	public static void activityResult(int requestCode, int responseCode, Intent data)
	{
	}

}
