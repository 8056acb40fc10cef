/*
 * Handles the display lifecycle of a splash app-open ad and moves the held splash activity on to
 * MainActivity. Showing sets the shared shown flags. Dismissal, or a failure to show, clears the
 * cached ad in SplashOpenAds and then starts MainActivity and finishes the activity, with a short
 * delay on dismissal and at once on failure, setting the shared started flags.
 */
package app.ads.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import app.vpn.ads.core.config.AdConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.securevpn.fastvpn.proxymaster.Ads.SplashOpenAds;
import com.securevpn.fastvpn.proxymaster.activity.LunchActivity;
import com.securevpn.fastvpn.proxymaster.activity.MainActivity;

public class SplashFullScreenCallback extends FullScreenContentCallback {

    public final Activity activity;

    public SplashFullScreenCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {

        SplashOpenAds.appOpenAd = null;
        AdConfig.appOpenAdShown = true;
        // After dismissal, MainActivity starts 50 ms later on this thread's Looper, without
        // checking isMainStarted or navigationBlocked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashOpenAds.isMainStarted = true;
                LunchActivity.mainOpened = true;
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }
        }, 50);

    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        SplashOpenAds.appOpenAd = null;
        SplashOpenAds.isShowingAd = false;
        // Navigation is skipped when it is blocked or when another path already started
        // MainActivity, so this method never opens it a second time.
        if (!SplashOpenAds.navigationBlocked && !SplashOpenAds.isMainStarted) {
            SplashOpenAds.isMainStarted = true;
            LunchActivity.mainOpened = true;
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
            this.activity.finish();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        SplashOpenAds.isShowingAd = true;
        AdConfig.appOpenAdShown = true;
    }
}
