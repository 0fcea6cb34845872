package com.obnevo.puzzlebook.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;
import com.obnevo.puzzlebook.Settings;
import com.obnevo.puzzlebook.model.MagazineInfo;

public class ResponseReceiver extends BroadcastReceiver {

	/**
	 * Set by the upload thread and cleared on each way out of it, including the early return and
	 * the catch.
	 */
	private static boolean request_process = false;

	private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Time of the last update check; 0 means testUpdate has not yet loaded it from "update_check".
	 */
	public static long lastCall = 0;
	public static void postponeScoreResult(final Context context, SharedPreferences mPreferences) {
		// Nothing starts when the queue key is absent or an upload is already running.
		if (mPreferences.getString("sc_req", null) != null && !request_process){
			Thread t = new Thread(() -> {
				try{
					String v = "";
					request_process = true;
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
					String d = pref.getString("sc_req", "");
					// String.split drops trailing empty strings, so the separator after the last
					// entry adds no element.
					String[] reqs = d.split("\uFFFF");
					boolean changed = false;
					int max_score = 0;
					for (int i = 0; i < reqs.length; i++) {
						if (reqs[i].trim().length() == 0) {
							continue;
						}
						String res_key = reqs[i];
						// An entry whose decrypt result is null is removed from the queue without
						// being sent.
						String req_d = DBUtil.decrypt(res_key);
						if (req_d == null){
							reqs[i] = null;
							continue;
						}

						String h = DBUtil.serverRequest(new String[]{"e", "d"}, new String[]{"scr2", reqs[i]}, context);

						// A null, empty or -1 reply ends the pass before the queue is rewritten,
						// so every entry stays queued for the next attempt, including any already
						// applied in this pass.
						if (h == null || "".equalsIgnoreCase(h) || "-1".equals(h)) {
							Log.d(Game.TAG, "can`t send postopne leader result: " + h + "\r\n" + res_key +"\r\n" + req_d);
							Game.sendTrackEvent("error_my", "postponeScoreResult fail " + h, 1, "Error");
							request_process = false;
							return;
						}
						long ok;
						int aScore;
						int bScore;
						try {
							// The decrypted reply has three |-separated fields: a status, the
							// score stored locally, and the score offered to submitScore.
							// "0|120|150" stores 120 and makes 150 a max_score candidate; with
							// status 1, only 120 is stored.
							String[] res = DBUtil.decrypt(h).split("\\|");
							ok = Long.parseLong(res[0]);
							aScore = Integer.parseInt(res[1]);
							bScore = Integer.parseInt(res[2]);
						} catch (Exception e) {
							// An unreadable reply leaves this entry queued for a later pass.
							Log.d(Game.TAG, "can`t parse postopne leader reply: " + h + "\r\n" + e);
							continue;
						}
						// Field 1 names the preferences file and field 2 the key, so
						// "x,stats,lvl5" stores aScore as lvl5_score in the stats file. Fewer than
						// three fields throws into the outer catch, which ends the pass unsaved.
						d = DBUtil.decrypt(reqs[i]);
						String[] parts = d.split(",");
						String prefName = parts[1];
						String key = parts[2];
						SharedPreferences.Editor edit = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
						edit.putInt(key + "_score", aScore);
						edit.commit();
						changed = true;
						if (ok != 1){
							if (bScore > max_score) max_score = bScore;
						}
						reqs[i] = null;

					}
                    // The best score goes to the running game. If there is no game or submitScore
                    // returns false, it is saved under "lead_load" with the current time.
                    if (max_score > 0 && (Game.Instance == null || !Game.Instance.submitScore(max_score))) {
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("lead_load", DBUtil.encrypt(max_score + "," + System.currentTimeMillis()));
                        edit.commit();
                    }

                    if (Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null) {
                        Game.mMagazineUI.mPageView.reloadTexture();
                    }

					SharedPreferences.Editor editor = pref.edit();
					for (int i = 0; i < reqs.length; i++) {
						// Entries that are still non-null are rejoined in the same format that was
						// split above; an empty result removes the key.
						if (reqs[i] != null) v+= reqs[i] + "\uFFFF";
					}
					if (v.length() > 0) {
						editor.putString("sc_req", v);
                    } else {
                        editor.remove("sc_req");
					}
					editor.commit();
					if (changed) {
                        Game.sendTrackEvent("success", "postponeScoreResult success", 1, "Success");

						// A toast is shown on the caller's activity, or on the game if it is not
						// paused; with neither, a system notification is posted.
						Activity activity = null;
						if (context instanceof Activity){
							activity = (Activity)context;
						} else {
							if (Game.Instance != null && !Game.paused){
								activity = Game.Instance;
							}
						}
						if (activity != null){
							if(v.length() == 0)
								activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.app_name) + ": "+context.getResources().getString(com.crosswordshop2.R.string.data_synch)	, Toast.LENGTH_SHORT).show());
							else
								activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.app_name) + ": "+context.getResources().getString(com.crosswordshop2.R.string.data_synch_part)	, Toast.LENGTH_SHORT).show());
						} else {
							DownloadService.sendNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(com.crosswordshop2.R.string.data_synch), com.crosswordshop2.R.drawable.icon256,
									com.crosswordshop2.R.drawable.icn_bulb);
						}
					}
				}catch (Exception e){
					Log.d(Game.TAG, "postponeScoreResult error: " + e);
				}
				request_process = false;
			});
			t.start();
		}
	}

	public static long lastOnlineChange = 0;

	/**
	 * Writes the current time to "update_check" when no check is recorded, or when more than six
	 * hours (21,600,000 ms) have passed since the last one.
	 */
	public static void testUpdate(Context context, SharedPreferences mPreferences) {
		if (lastCall == 0){
			lastCall = mPreferences.getLong("update_check", 0);
		}
		if (lastCall == 0 || System.currentTimeMillis() - lastCall > 1000 * 60 * 60 * 6){
			SharedPreferences.Editor edit = mPreferences.edit();
			edit.putLong("update_check", lastCall = System.currentTimeMillis());
			edit.commit();
		}
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		// Boot broadcasts are ignored.
		if ("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(intent.getAction())){
			return;
		} else if ("com.obnevo.puzzlebook.UPDATE_SHOP".equalsIgnoreCase(intent.getAction())){
			// The default of -1 matches no case, so an intent without this extra does nothing.
			int resultCode = intent.getIntExtra("com.obnevo.puzzlebook.RESPONSE_RETURN", -1);
			// 0: list loaded, 1: list failed, 2: magazine loaded, 3: magazine failed
			switch (resultCode) {
				case 0:
					if (Game.Instance == null)
						break;
					if (Game.mMagazineUI == null)
						break;
					Game.mMagazineUI.mShopView.updateBooks();
					break;
				case 1:
					if (Game.Instance == null )
						break;
					if (Game.mMagazineUI == null)
						break;
					Game.mMagazineUI.mShopView.updateBooksFailed();
					break;
				case 2:
					if (Game.Instance == null )
						break;
					if (Game.mMagazineUI == null)
						break;
					int magazine_id2 = intent.getIntExtra("com.obnevo.puzzlebook.MAGAZINE_ID", -1);
					Game.mMagazineUI.loadMagazineFinal(magazine_id2);
					MagazineInfo.changeMagazineState(magazine_id2 + "", 1);
					MagazineInfo.updateLoadedMagazines();
					break;
				case 3:
					if (Game.Instance == null )
						break;
					if (Game.mMagazineUI == null)
						break;
					int magazine_id = intent.getIntExtra("com.obnevo.puzzlebook.MAGAZINE_ID", -1);
					Game.mMagazineUI.loadMagazineFailed(magazine_id);
					break;
			}

		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())){
			if (intent.getExtras() != null) {
				NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
					if (!Settings.inited){
						Settings.initSettingsListener(context);
					}
					// BACKGROUND_CHECK 0 disables the upload, 1 allows it only on non-mobile
					// networks, and any other value allows it on every network.
					if (Settings.BACKGROUND_CHECK != 0 && (Settings.BACKGROUND_CHECK != 1 || ni.getType() != ConnectivityManager.TYPE_MOBILE)) {
						// Connected events arriving within five seconds of the last accepted one
						// are dropped.
						if (System.currentTimeMillis() - lastOnlineChange > 5 * 1000){
							lastOnlineChange = System.currentTimeMillis();
							postponeScoreResult(context, PreferenceManager.getDefaultSharedPreferences(context));
						}
					}
				}
			}
		}

	}

}
