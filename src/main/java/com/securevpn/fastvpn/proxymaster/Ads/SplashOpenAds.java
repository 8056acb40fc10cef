/*
 * Keeps the state of the splash app-open ad in static fields, so the load callback, the
 * full-screen callback and LunchActivity all read and write the same values. The constructor
 * starts a load with AdConfig.appOpenSplash, unless a load is running or an ad is already held.
 * showAdIfAvailable shows the held ad with a full-screen callback bound to the given activity, and
 * does nothing while an ad is showing.
 */
package com.securevpn.fastvpn.proxymaster.Ads;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import app.ads.splash.SplashFullScreenCallback;
import app.ads.splash.SplashOpenLoadCallback;
import app.vpn.ads.core.config.AdConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The splash app-open ad: the state the load and show callbacks share, and the load and show
 * calls.
 */
public class SplashOpenAds {

    public static AppOpenAd appOpenAd;
    public static boolean isLoadingAd;
    public static boolean loadFailed;
    public static long loadTime;
    public static boolean isMainStarted;
    public static boolean navigationBlocked;
    public static boolean isShowingAd;
    public static Activity splashActivity;
    public static SplashOpenAds instance;

    public Handler handler;
    public Runnable navigateRunnable;

    public SplashOpenAds(Application application) {
        instance = this;
        // instance is updated even when this guard skips the load, so a repeated splash start
        // never loads twice.
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        loadFailed = false;
        AppOpenAd.load(application, AdConfig.appOpenSplash, new AdRequest.Builder().build(), new SplashOpenLoadCallback());
    }

    public static void showAdIfAvailable(Activity activity) {
        if (appOpenAd == null || isShowingAd) {
            return;
        }
        appOpenAd.setFullScreenContentCallback(new SplashFullScreenCallback(activity));
        appOpenAd.show(activity);
    }
}
