/*
 * Detects which sibling word-game apps are installed, reports that through tracking events, and
 * runs a cross-game bonus exchange with a remote server keyed by an MD5 hash of the player's
 * email. checkOtherAppInstalled sets the static installed flags and may show a promotion dialog or
 * a bonus-claim dialog. timeSpent reads those same flags, so time is reported only after detection
 * has found another app. pause and resume bracket play intervals through spentTime and hand the
 * elapsed time to timeSpent.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.crosswordshop2.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.obnevo.puzzlebook.util.Base64;

import java.security.MessageDigest;
import java.util.Random;

public class CrossBonus {
    /**
     * Start of the interval currently being measured; pause reports the time since this value and
     * both pause and resume reset it.
     */
    public static long spentTime = System.currentTimeMillis();
    public static ImageView imageView;
    /**
     * Sent with every tracking event and server request, and compared against each sibling name so
     * the app never counts itself as another installed app.
     */
    static String app = "puzzlebook";
    public static String mBonusURL = "http://games.example/bonus.aspx?";
    public static String mPayURL = "http://games.example/pay.aspx?";
    /**
     * Set only by checkOtherAppInstalled and never cleared there; timeSpent and the bonus thread
     * act only when at least one is true.
     */
    static boolean isEruditInstalled = false;
    static boolean isScanwordInstalled = false;
    static boolean isPuzzlebookInstalled = false;

    /**
     * Runs in order: detection and tracking, remote-config gate, email-hash check, an optional
     * promotion dialog every frequency-th call, then a delayed server query for a pending bonus.
     */
    public static void checkOtherAppInstalled(Context context, int mCoinChanged) {
        if (!Game.isRu()) {
            return;
        }
        // Detected names are joined with underscores, e.g. both siblings found gives
        // "erudit_scanword", and "none" is sent when nothing was found.
        String apps = "";
        if (!"erudit".equalsIgnoreCase(app) && DBUtil.isPackageInstalled("com.obnevo.erudit", context)) {
            apps += (apps.length() > 0 ? "_erudit" : "erudit");
            isEruditInstalled = true;
        }

        if (!"scanword".equalsIgnoreCase(app) && DBUtil.isPackageInstalled("com.oxothukscan", context)) {
            apps += (apps.length() > 0 ? "_scanword" : "scanword");
            isScanwordInstalled = true;
        }

        if (!"puzzlebook".equalsIgnoreCase(app) && DBUtil.isPackageInstalled("com.crosswordshop2", context)) {
            apps += (apps.length() > 0 ? "_puzzlebook" : "puzzlebook");
            isPuzzlebookInstalled = true;
        }

        if (apps.length() == 0) {
            apps = "none";
        }
        Game.sendTrackEvent(app + "_has_other_app", apps, 1, app);
        final int action;
        final int title;
        final String msga;
        final String appa;

        // The tracking event above is still sent when the remote flag is off; only the bonus and
        // promotion steps are skipped.
        if (Game.mRemoteConfig.getBoolean("cross_game_bonus_enabled") == false) {
            return;
        }

        mBonusURL = Game.mRemoteConfig.getString("cross_game_bonus_url", "http://games.example/bonus.aspx?");
        // With frequency 5, a value of 10 for mCoinChanged gives 10 % 5 == 0 and the promotion
        // branch runs, while 12 does not.
        int frequency = (int) Game.mRemoteConfig.getLong("cross_game_bonus_frequency");
        final String code = mailHash();
        // Without an email there is no hash to identify the player to the server, so both the
        // promotion and the bonus query are skipped.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        if (mCoinChanged % frequency == 0) {
            Random rnd = new Random();

            if ("erudit".equalsIgnoreCase(app) || "scanword".equalsIgnoreCase(app)) {
                action = -1;
                title = -1;
                msga = "";
                appa = "";
            } else if ("puzzlebook".equalsIgnoreCase(app)) {
                // nextInt(100) > 50 holds for 51..99, so the erudit promotion is chosen with 49 of
                // 100 draws when erudit is missing; otherwise scanword is offered if it is
                // missing.
                if (!isEruditInstalled && rnd.nextInt(100) > 50) {
                    action = R.drawable.other_app_erudit;
                    title = R.string.other_app_install_erudit;
                    msga = Game.mRemoteConfig.getString("puzzlebook_other_app_erudit_keyword");
                    appa = "erudit";
                } else if (!isScanwordInstalled) {
                    action = R.drawable.other_app_scanwords;
                    title = R.string.other_app_install_scanwords;
                    msga = Game.mRemoteConfig.getString("puzzlebook_other_app_scanword_keyword");
                    appa = "scanword";
                } else {
                    action = -1;
                    title = -1;
                    msga = "";
                    appa = "";
                }
            } else {
                action = -1;
                title = -1;
                msga = "";
                appa = "";
            }

            // A value of -1 marks that no promotion was chosen, so no image, event or dialog is
            // produced.
            if (action != -1) {
                imageView = new ImageView(context);
                imageView.setImageResource(action);

                Game.sendTrackEvent(app + "_show_other_app_dialog", appa, 1, app);
                Game.Instance.runOnUiThread(() -> {
                    Game.Instance.showOldDialog(120,
                            Game.r.getString(R.string.info),
                            String.format(Game.r.getString(title), msga),
                            null, (activity, which) -> {
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    Game.sendTrackEvent(app+"_accept_other_app", appa, 1, app);
                                    // Opens the store's word-game category page rather than a page
                                    // for the suggested app.
                                    Game.Instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/category/GAME_WORD")));
                                }
                            });
                });
            }
        }
        if (isEruditInstalled||isScanwordInstalled) {
            new Thread(() -> {
                try {
                    // Waits five seconds on the background thread before the "start" request; an
                    // interruption only logs and the request still goes out.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String response = DBUtil.httpServerRequest(new String[]{"action", "code", "app"}, new String[]{"start", code, app},
                        mBonusURL, 15000);

                // Only a single-character reply is parsed; the dialog shows twice that value, e.g.
                // a reply of "3" is shown as 6 bonus points.
                if (!TextUtils.isEmpty(response) && response.length() == 1) {
                    int score = Integer.parseInt(response);
                    if (score > 0) {
                        Game.Instance.runOnUiThread(() -> {
                            Game.Instance.showOldDialog(100,
                                    Game.r.getString(R.string.info),
                                    String.format(Game.r.getString(R.string.bonus_points), score * 2),
                                    null, (activity, which) -> {
                                        // On acceptance a separate "consume" request is sent, and
                                        // the coins added come from that reply rather than the
                                        // earlier one, again doubled: "3" adds 6.
                                        if(which == DialogInterface.BUTTON_POSITIVE)
                                            new Thread(() -> {
                                                String req = DBUtil.httpServerRequest(new String[]{"action", "code", "app"}, new String[]{"consume", code, app},
                                                        mBonusURL, 15000);

                                                if (!TextUtils.isEmpty(req) && req.length() == 1) {
                                                    int score1 = Integer.parseInt(req);
                                                    if (score1 > 0) {
                                                        Game.addCoin(Game.pref, score1 * 2, false, 10, "");
                                                    }
                                                }
                                                Log.v(Game.TAG, "Bonus consumed: " + req);
                                            }).start();
                                    });
                        });
                    }
                }
                Log.v(Game.TAG, "Bonus responce: " + response);
            }).start();
        }
    }

    /**
     * Tries, in order, the saved "bonus_email" preference, the signed-in Google account and the
     * current Firebase user; returns null or empty when none has an email.
     */
    public static String email() {
        String result = Game.pref.getString("bonus_email", null);
        if (TextUtils.isEmpty(result)) {
            GoogleSignInAccount googleAccount = Game.Instance.googleAccount;
            if (googleAccount != null)
                result = googleAccount.getEmail();
        }
        if (TextUtils.isEmpty(result)) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                result = FirebaseAuth.getInstance().getCurrentUser().getEmail();
            }
        }
        return result;
    }
    /**
     * The digest is fed the bytes of code first and then those of text, and the raw MD5 bytes are
     * Base64-encoded; any exception yields an empty string.
     */
    public static String getHash(String text, String code) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(code.getBytes());

            // Get hash
            byte[] crypted = digest.digest(text.getBytes());

            return Base64.encode(crypted);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Passes an empty code, so the hash covers the email bytes alone; an empty result tells
     * callers there is no player identity.
     */
    public static String mailHash() {
        String email = email();
        if (!TextUtils.isEmpty(email))
            return getHash(email, "");
        return "";
    }

    /**
     * Reports the time since the last pause or resume and starts a new interval, so each span is
     * counted at most once.
     */
    public static void pause() {
        timeSpent(System.currentTimeMillis() - spentTime);
        spentTime = System.currentTimeMillis();
    }

    /**
     * Resets the start without reporting, so time spent while paused is not counted.
     */
    public static void resume() {
        spentTime = System.currentTimeMillis();
    }

    /**
     * Sends the time to the server only when the remote flag is on, a sibling app was detected and
     * an email hash exists.
     */
    public static void timeSpent(final long msSpent) {
        if(!Game.mRemoteConfig.getBoolean("cross_game_bonus_enabled")) {
            return;
        }
        if(isEruditInstalled||isScanwordInstalled) {
            final String code = mailHash();
            if (!TextUtils.isEmpty(code)) {
                new Thread(() -> {
                    // Time is sent in whole seconds through integer division, so 1999 ms is
                    // reported as 1.
                    String response = DBUtil.httpServerRequest(new String[]{"action", "code", "time", "app"},
                            new String[]{"spent", code, String.valueOf(msSpent / 1000), app}, mBonusURL, 15000);
                    Log.v(Game.TAG, "Bonus response: " + response);
                }).start();
            }
        }
    }
}
