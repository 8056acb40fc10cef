/*
 * Holds the interstitial limits that AdConfig.load restores from the default preferences, and the
 * one interstitial ad kept for showing. loadInterstitial requests an ad for AdConfig.interstitial,
 * so AdConfig.load should run first if the stored unit id is to be used.
 */
package app.ads.splash;

import android.app.Activity;

import app.vpn.ads.core.config.AdConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Interstitial limits from the remote ad config, and the interstitial that is loaded for use.
 */
public class InterstitialSettings {

    public static int maxInterAdsShow;
    public static int gapBetweenInters;
    public static int countDownTimer;
    public static boolean firstTime;

    public static InterstitialAd interstitialAd;

    public static void loadInterstitial(Activity activity) {
        InterstitialAd.load(activity, AdConfig.interstitial, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load also drops any earlier ad, so callers find null rather than an old
                // one.
                interstitialAd = null;
            }
        });
    }
}
