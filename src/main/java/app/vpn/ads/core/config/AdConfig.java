/*
 * Holds the ad unit ids and the switches of the remote ad config as static strings, plus the
 * interstitial limits it restores into InterstitialSettings. load reads each value from the
 * default preferences. LunchActivity calls load first in onCreate, so the stored unit ids are in
 * place before any ad is requested. Every string starts empty, so a key that was never stored
 * leaves an empty unit id.
 */
package app.vpn.ads.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.splash.InterstitialSettings;
import app.util.Utils;

/**
 * Ad unit ids and switches from the remote ad config. AdConfigLoader writes each applied value to
 * prefs; load brings them back at the next start.
 */
public class AdConfig {

    public static String googleAppOpen = "";
    public static String appOpenSplash = "";
    public static String interstitial = "";
    public static String interstitialExtra = "";
    public static String banner = "";
    public static String bannerExtra = "";
    public static String nativeAd = "";
    public static String nativeExtra = "";
    public static String nativeBanner = "";
    public static String nativeBannerExtra = "";
    public static String stopInterAdShowAfterFirstClick = "";
    public static String splashAppOpenOnline = "";
    public static String splashAppOpenShow = "";
    public static String splashInterShow = "";
    /**
     * load does not restore this, so it stays empty until this run's config is parsed.
     * LunchActivity shows a dialog that cannot be cancelled when the value is exactly yes.
     */
    public static String updateNow = "";
    /**
     * The address that the update dialog's button opens. Like updateNow, load does not restore it.
     */
    public static String playStoreLink = "";

    public static boolean appOpenAdShown;

    /**
     * One shared writer for the keys that load reads back.
     */
    public static final AdPrefs prefs = new AdPrefs();

    // Reads the values under the names AdConfigLoader.parseConfig writes them; absent ones keep
    // their current value.
    public static void load(Context context) {
        SharedPreferences p = Utils.getPreferences(context, null);
        googleAppOpen = p.getString("google_appopen", googleAppOpen);
        appOpenSplash = p.getString("google_appopensplash", appOpenSplash);
        interstitial = p.getString("google_interstitial", interstitial);
        interstitialExtra = p.getString("google_interstitial_extra", interstitialExtra);
        banner = p.getString("google_banner", banner);
        bannerExtra = p.getString("google_banner_extra", bannerExtra);
        nativeAd = p.getString("google_native", nativeAd);
        nativeExtra = p.getString("google_native_extra", nativeExtra);
        nativeBanner = p.getString("google_native_banner", nativeBanner);
        nativeBannerExtra = p.getString("google_native_banner_extra", nativeBannerExtra);
        stopInterAdShowAfterFirstClick = p.getString("stopInterAdShowAfterFirstClick", stopInterAdShowAfterFirstClick);
        splashAppOpenOnline = p.getString("online_splash_appopen", splashAppOpenOnline);
        splashAppOpenShow = p.getString("splash_appopen_show", splashAppOpenShow);
        splashInterShow = p.getString("splash_inter_show", splashInterShow);
        // These keys must be stored with putInt or putBoolean to match the type. A value stored
        // under another type makes getInt or getBoolean throw ClassCastException.
        InterstitialSettings.maxInterAdsShow = p.getInt("ginter_max_inter_ads_show", InterstitialSettings.maxInterAdsShow);
        InterstitialSettings.gapBetweenInters = p.getInt("ginter_gapbetweentwointer", InterstitialSettings.gapBetweenInters);
        InterstitialSettings.countDownTimer = p.getInt("ginter_CountDownTimer", InterstitialSettings.countDownTimer);
        InterstitialSettings.firstTime = p.getBoolean("firsttime", InterstitialSettings.firstTime);
    }
}
