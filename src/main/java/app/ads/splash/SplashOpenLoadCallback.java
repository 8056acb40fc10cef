/*
 * Receives the result of loading a splash app-open ad and records it in the shared static state of
 * SplashOpenAds. On success it stores the ad with its load time. It shows the ad at once only when
 * online splash mode and the update prompt are off, MainActivity has not started and a splash
 * activity is held. On failure it schedules navigation to MainActivity 3.5 seconds later under the
 * same conditions.
 */
package app.ads.splash;

import android.content.Intent;
import android.os.Handler;

import app.vpn.ads.core.config.AdConfig;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.securevpn.fastvpn.proxymaster.Ads.SplashOpenAds;
import com.securevpn.fastvpn.proxymaster.activity.LunchActivity;
import com.securevpn.fastvpn.proxymaster.activity.MainActivity;

import java.util.Date;

public class SplashOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {

        SplashOpenAds.appOpenAd = appOpenAd;
        SplashOpenAds.isLoadingAd = false;
        SplashOpenAds.loadFailed = false;
        // Load time in milliseconds since the epoch.
        SplashOpenAds.loadTime = new Date().getTime();

        if (!AdConfig.splashAppOpenOnline.matches("yes") && !SplashOpenAds.isMainStarted && !AdConfig.updateNow.matches("yes")) {
            if (SplashOpenAds.splashActivity != null)
                SplashOpenAds.showAdIfAvailable(SplashOpenAds.splashActivity);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        SplashOpenAds.isLoadingAd = false;
        SplashOpenAds.loadFailed = true;

        // Requires SplashOpenAds.instance to be non-null; the new handler and runnable replace any
        // that were stored there before.
        SplashOpenAds.instance.handler = new Handler();
        SplashOpenAds.instance.navigateRunnable = new Runnable() {
            @Override
            public void run() {
                // The conditions are checked again when the runnable fires, because another path
                // may have started MainActivity or changed the flags during the 3500 ms delay.
                if (!AdConfig.splashAppOpenOnline.matches("yes") && !SplashOpenAds.isMainStarted && !AdConfig.updateNow.matches("yes")) {
                    if (SplashOpenAds.splashActivity != null) {
                        SplashOpenAds.isMainStarted = true;
                        LunchActivity.mainOpened = true;
                        SplashOpenAds.splashActivity.startActivity(new Intent(SplashOpenAds.splashActivity, MainActivity.class));
                        SplashOpenAds.splashActivity.finish();
                    }
                }
            }
        };
        SplashOpenAds.instance.handler.postDelayed(SplashOpenAds.instance.navigateRunnable, 3500L);
    }
}
