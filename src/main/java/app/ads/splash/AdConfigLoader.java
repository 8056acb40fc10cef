/*
 * Applies a remote ad configuration to the app's shared ad settings. parseConfig takes JSON text
 * and walks each config entry. For each recognised key it updates a static field in AdConfig or
 * InterstitialSettings, and most keys are also saved through AdConfig.prefs with the static
 * activity as context. After each data element's list is applied, it marks the first load, logs an
 * analytics event, cancels the load timeout, and may start a fresh splash app-open ad or an
 * interstitial load. The static activity must be set before parseConfig runs, and handler,
 * timeoutRunnable and timeoutActive tie the parse to a timeout that is scheduled elsewhere.
 */
package app.ads.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import app.vpn.ads.core.config.AdConfig;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.securevpn.fastvpn.proxymaster.Ads.SplashOpenAds;
import com.securevpn.fastvpn.proxymaster.MoreApp.Api;
import com.securevpn.fastvpn.proxymaster.app.MainApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, so there is one loader per process and each call sees the values left
 * by earlier ones.
 */
public class AdConfigLoader {

    /**
     * Starts true; cancelTimeout sets it false once it removes a scheduled timeout, and nothing
     * here sets it back.
     */
    public static boolean timeoutActive = true;
    /**
     * Appended to the analytics event name in parseConfig; with 2 the event is
     * LoadAdsData_LOADDATA_SUCESSTIME_2.
     */
    public static int loadTime = 0;
    public static FirebaseAnalytics analytics;

    /**
     * Created when the class is first initialised, so it posts to the Looper of that thread;
     * initialising the class on a thread with no Looper throws.
     */
    public static final Handler handler = new Handler();
    /**
     * Assigned by other code; cancelTimeout only acts when this is non-null.
     */
    public static Runnable timeoutRunnable;

    /**
     * Context for every prefs write, for FirebaseAnalytics.getInstance and for the interstitial
     * load in parseConfig, so it must be set before parseConfig is called.
     */
    public static Activity activity;
    public static Api api_call;
    public static String logTag = AdConfigLoader.class.getName();

    /**
     * Expects {"data":[{"config":[{"key":..,"value":..}]}]}. A malformed body, or an entry with no
     * "key" or "value", throws JSONException. The catch at the end then stops the parse, so
     * entries already applied stay applied and the rest are skipped. A value that is no number for
     * an int key is skipped alone.
     */
    public static void parseConfig(String config_data) {

        try {
            // A body that is not a JSON object makes this constructor throw JSONException, which
            // jumps to the catch before anything is applied.
            JSONObject responseObj = new JSONObject(config_data);
            JSONArray ads_Array = responseObj.getJSONArray("data");
            for (int i = 0; i < ads_Array.length(); i++) {
                JSONObject c = ads_Array.getJSONObject(i);
                JSONArray m_jArry = c.getJSONArray("config");
                // size is read once; every element must be an object, or getJSONObject throws and
                // ends the whole parse.
                for (int j = 0, size = m_jArry.length(); j < size; j++) {
                    JSONObject jb = m_jArry.getJSONObject(j);
                    String key = jb.getString("key");
                    String value = jb.getString("value");

                    // Keys match case-sensitively and an unknown key falls through every branch
                    // and is ignored, so a new remote key needs its own branch here.
                    if (key.equals("google_appopen")) {

                        if (value != null) {
                            String google_appopen = jb.getString("value");

                            // Each string key follows the same pattern: the in-memory field and
                            // its stored preference are replaced only when the new value differs,
                            // so an unchanged config causes no preference writes.
                            if (!(AdConfig.googleAppOpen).equals(google_appopen)) {
                                AdConfig.googleAppOpen = google_appopen;
                                AdConfig.prefs.putString(activity, "google_appopen", AdConfig.googleAppOpen);

                            }
                        }

                    } else if (key.equals("SPLASH_APPOPENADS")) {
                        if (value != null) {
                            // Saved under the preference name google_appopensplash, not under the
                            // remote key name, so code that reads it back must use that name.
                            String SPLASH_APPOPENADS = "" + jb.getString("value");

                            if (!(SPLASH_APPOPENADS.equals(AdConfig.appOpenSplash))) {
                                AdConfig.appOpenSplash = SPLASH_APPOPENADS;
                                AdConfig.prefs.putString(activity, "google_appopensplash", AdConfig.appOpenSplash);
                            }
                        }
                    } else if (key.equals("google_interstitial")) {
                        if (value != null) {
                            String google_interstitial = jb.getString("value");
                            if (!(google_interstitial.equals(AdConfig.interstitial))) {
                                AdConfig.interstitial = google_interstitial;
                                AdConfig.prefs.putString(activity, "google_interstitial", AdConfig.interstitial);
                            }
                        }
                    } else if (key.equals("google_interstitial_extra")) {
                        if (value != null) {
                            String google_interstitial = jb.getString("value");
                            if (!(google_interstitial.equals(AdConfig.interstitialExtra))) {
                                AdConfig.interstitialExtra = google_interstitial;
                                AdConfig.prefs.putString(activity, "google_interstitial_extra", AdConfig.interstitialExtra);
                            }
                        }
                    } else if (key.equals("google_banner")) {

                        if (value != null) {
                            String google_banner = jb.getString("value");
                            if (!(google_banner.equals(AdConfig.banner))) {
                                AdConfig.banner = google_banner;
                                AdConfig.prefs.putString(activity, "google_banner", AdConfig.banner);

                            }
                        }
                    } else if (key.equals("google_banner_extra")) {
                        if (value != null) {
                            String google_banner = jb.getString("value");
                            if (!(google_banner.equals(AdConfig.bannerExtra))) {
                                AdConfig.bannerExtra = google_banner;
                                AdConfig.prefs.putString(activity, "google_banner_extra", AdConfig.bannerExtra);
                            }
                        }
                    } else if (key.equals("google_native")) {
                        if (value != null) {
                            String google_native = jb.getString("value");
                            if (!(google_native.equals(AdConfig.nativeAd))) {
                                AdConfig.nativeAd = google_native;
                                AdConfig.prefs.putString(activity, "google_native", AdConfig.nativeAd);
                            }
                        }
                    } else if (key.equals("google_native_extra")) {
                        if (value != null) {
                            String google_native = jb.getString("value");
                            if (!(google_native.equals(AdConfig.nativeExtra))) {
                                AdConfig.nativeExtra = google_native;
                                AdConfig.prefs.putString(activity, "google_native_extra", AdConfig.nativeExtra);
                            }
                        }
                    } else if (key.equals("google_native_banner")) {
                        if (value != null) {
                            String google_native = jb.getString("value");
                            if (!(google_native.equals(AdConfig.nativeBanner))) {
                                AdConfig.nativeBanner = google_native;
                                AdConfig.prefs.putString(activity, "google_native_banner", AdConfig.nativeBanner);
                            }
                        }
                    } else if (key.equals("google_native_banner_extra")) {
                        if (value != null) {
                            String google_native = jb.getString("value");
                            if (!(google_native.equals(AdConfig.nativeBannerExtra))) {
                                AdConfig.nativeBannerExtra = google_native;
                                AdConfig.prefs.putString(activity, "google_native_banner_extra", AdConfig.nativeBannerExtra);
                            }
                        }
                    } else if (key.equals("stopInterAdShowAfterFirstClick")) {
                        if (value != null) {
                            String stopInterAdShowAfterFirstClick = jb.getString("value");
                            if (!(stopInterAdShowAfterFirstClick.equals(AdConfig.stopInterAdShowAfterFirstClick))) {
                                AdConfig.stopInterAdShowAfterFirstClick = stopInterAdShowAfterFirstClick;
                                AdConfig.prefs.putString(activity, "stopInterAdShowAfterFirstClick", AdConfig.stopInterAdShowAfterFirstClick);
                            }
                        }
                    } else if (key.equals("ginter_max_inter_ads_show")) {
                        if (value != null) {
                            // optInt reads "3" or "3.0" as 3. A value that is no number, such as
                            // "", gives back the current setting, which then stays as it is.
                            int ginter_max_inter_ads_show = jb.optInt("value", InterstitialSettings.maxInterAdsShow);
                            // The comparison comes after optInt, so a non-numeric value equals the
                            // current setting and writes nothing; a value of 5 against a current 3
                            // updates both the field and the stored int.
                            if (ginter_max_inter_ads_show != InterstitialSettings.maxInterAdsShow) {
                                InterstitialSettings.maxInterAdsShow = ginter_max_inter_ads_show;
                                AdConfig.prefs.putInt(activity, "ginter_max_inter_ads_show", InterstitialSettings.maxInterAdsShow);
                            }
                        }
                    } else if (key.equals("ginter_gapbetweentwointer")) {
                        if (value != null) {
                            // Same fallback as above: a non-numeric value leaves gapBetweenInters
                            // and its preference unchanged.
                            int ginter_gapbetweentwointer = jb.optInt("value", InterstitialSettings.gapBetweenInters);
                            if (ginter_gapbetweentwointer != InterstitialSettings.gapBetweenInters) {
                                InterstitialSettings.gapBetweenInters = ginter_gapbetweentwointer;
                                AdConfig.prefs.putInt(activity, "ginter_gapbetweentwointer", InterstitialSettings.gapBetweenInters);
                            }
                        }
                    } else if (key.equals("ginter_CountDownTimer")) {
                        if (value != null) {
                            // A non-numeric value leaves countDownTimer as it is, as with the
                            // other int keys.
                            int ginter_CountDownTimer = jb.optInt("value", InterstitialSettings.countDownTimer);
                            if (ginter_CountDownTimer != InterstitialSettings.countDownTimer) {
                                InterstitialSettings.countDownTimer = ginter_CountDownTimer;
                                AdConfig.prefs.putInt(activity, "ginter_CountDownTimer", InterstitialSettings.countDownTimer);

                            }
                        }
                    } else if (key.equals("firsttime")) {
                        if (value != null) {
                            // Boolean.parseBoolean gives true only for true in any letter case, so
                            // yes or 1 become false; unlike the string keys, this is saved on
                            // every parse with no change check.
                            InterstitialSettings.firstTime = Boolean.parseBoolean(jb.getString("value"));
                            AdConfig.prefs.putBoolean(activity, "firsttime", InterstitialSettings.firstTime);

                        }
                    } else if (key.equals("online_splash_appopen")) {
                        if (value != null) {
                            // This flag and the two splash flags below are replaced and saved each
                            // time, with no comparison to the current value.
                            AdConfig.splashAppOpenOnline = jb.getString("value");
                            AdConfig.prefs.putString(activity, "online_splash_appopen", AdConfig.splashAppOpenOnline);
                        }
                    } else if (key.equals("splash_appopen_show")) {

                        if (value != null) {
                            AdConfig.splashAppOpenShow = jb.getString("value");
                            AdConfig.prefs.putString(activity, "splash_appopen_show", AdConfig.splashAppOpenShow);
                        }
                    } else if (key.equals("splash_inter_show")) {
                        if (value != null) {
                            AdConfig.splashInterShow = jb.getString("value");
                            AdConfig.prefs.putString(activity, "splash_inter_show", AdConfig.splashInterShow);
                        }
                    } else if (key.equals("updatenow")) {
                        if (value != null) {
                            // updatenow and playstore_link change only the in-memory AdConfig
                            // fields and are never written to prefs here.
                            AdConfig.updateNow = (jb.getString("value"));
                        }
                    } else if (key.equals("playstore_link")) {
                        if (value != null) {
                            AdConfig.playStoreLink = (jb.getString("value"));
                        }
                    }
                }
                // This runs once for each element of data, after that element's config list; the
                // flag is written only if absent, so only the first completed pass writes it.
                if (!AdConfig.prefs.contains(activity, "firsttime_load")) {
                    AdConfig.prefs.putBoolean(activity, "firsttime_load", true);
                }
                analytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                // The event name carries loadTime, for example LoadAdsData_LOADDATA_SUCESSTIME_0
                // when loadTime is 0, and the Bundle is empty.
                analytics.logEvent("LoadAdsData_LOADDATA_SUCESSTIME_" + loadTime, bundle);
                // Reaching this point means a config list was read, so the scheduled timeout is
                // removed before any ad loading starts.
                cancelTimeout();
                // String.matches with the pattern yes is true only for exactly yes; Yes, or yes
                // with spaces, count as off.
                if (AdConfig.splashAppOpenOnline.matches("yes")) {
                    // Clearing the cached ad and the loading flag first means the new
                    // SplashOpenAds, built from the application instance, starts with no ad and no
                    // load in progress.
                    SplashOpenAds.appOpenAd = null;
                    SplashOpenAds.isLoadingAd = false;
                    new SplashOpenAds(MainApp.instance);
                }
                if (AdConfig.splashInterShow.matches("yes")) {
                    InterstitialSettings.loadInterstitial(activity);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught: the trace is printed and the method returns. Values
            // already applied stay, and if the failure comes before the first data element
            // finishes, the timeout is not cancelled and no event is logged.
            e.printStackTrace();
        }


    }

    // Stops the pending config-load timeout, if one is scheduled.
    public static void cancelTimeout() {
        // Both must be non-null; when no runnable is assigned, timeoutActive keeps its value.
        if (handler != null && timeoutRunnable != null) {
            timeoutActive = false;
            handler.removeCallbacks(timeoutRunnable);
        }
    }


}
