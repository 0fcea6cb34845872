// Stand-in for the app's ad facade AdModule (over Appodeal, Tapjoy and Woobi, none of which is in the project): there is no ad to show, so no banner takes room, no video or interstitial is available and no reward is ever given.
package com.obnevo.puzzlebook;

import android.app.Activity;

import com.obnevo.puzzlebook.model.MagazineInfo;

public class AdModule {
    /** Tapjoy offer wall and video: never available. */
    public boolean ad_tapjoy_available;
    public boolean tapjoy_content_ready;
    public boolean tapjoy_video_content_ready;

    public AdModule(Activity activity) {
    }

    /** Height of the banner area at the top of the screen: no banner, no room. */
    public static float adHeight() {
        return 0;
    }

    /** Turns ads on for a magazine and off when the page view closes: there are none either way. */
    public void setEnabled(boolean enabled) {
    }

    /** Holds full-screen ads back for ms milliseconds: there are none to hold back. */
    public void adDelay(long ms) {
    }

    public void delayFullscreen() {
    }

    public boolean isRewardedVideoAvailable() {
        return false;
    }

    public boolean isRewardedInterstitialAvailable() {
        return false;
    }

    /** Asks the networks for the next rewarded video: there is no network to ask. */
    public void loadNextRewarded() {
    }

    /** Shows a full-screen ad if one is loaded: none ever is. */
    public void showAdSingleFull() {
    }

    /** Returns false: no video can be shown, so the callback is never called and no reward is given. */
    public boolean showRewardedVideo(RewardedVCallback callback) {
        return false;
    }

    /** Returns false: no rewarded interstitial can be shown, so the callback is never called. */
    public boolean showRewardedInterstitial(RewardedVCallback callback) {
        return false;
    }

    /** Collects Woobi offer points: there are none. */
    public void woobiGetPoints() {
    }

    public void hideBanner() {
    }

    /** Starts the ad rotation for a screen (kind 2: a magazine): no ads to rotate. */
    public void showAdCycle(int kind, MagazineInfo mi) {
    }
}
