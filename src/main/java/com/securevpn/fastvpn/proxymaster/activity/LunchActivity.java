/*
 * Runs the startup: it restores the stored ad settings, starts the server setup and the API
 * startup thread, preloads the app-open ad, and fetches the remote ad config on the thread pool.
 * Two paths here open MainActivity: the 8-second timeout while AdConfigLoader.timeoutActive holds,
 * and waitForAd once the online load has failed. openMain lets only the first path through.
 */
package com.securevpn.fastvpn.proxymaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.ads.splash.AdConfigLoader;
import app.api.server.ServerManager;
import app.api.task.StartupThread;
import app.util.executor.ThreadPool;
import app.vpn.ads.core.config.AdConfig;

import com.securevpn.fastvpn.proxymaster.Ads.SplashOpenAds;
import com.securevpn.fastvpn.proxymaster.MoreApp.Api;
import com.securevpn.fastvpn.proxymaster.app.MainApp;

/**
 * Splash screen: starts the API startup, preloads the app-open ad with the stored unit, loads the
 * remote ad config and moves on to MainActivity once an ad path or the config timeout allows it.
 */
public class LunchActivity extends Activity {

    /**
     * Set together with SplashOpenAds.isMainStarted when MainActivity is started.
     */
    public static boolean mainOpened;

    // Polls after the config asked for an online app-open ad, until it loads or fails.
    public final Runnable waitForAd = new Runnable() {
        @Override
        public void run() {
            // Once the ad is handed to showAdIfAvailable, the runnable no longer reposts itself.
            if (SplashOpenAds.appOpenAd != null) {
                SplashOpenAds.showAdIfAvailable(LunchActivity.this);
            } else if (SplashOpenAds.loadFailed) {
                openMain();
            } else {
                // Checks again every 100 ms until an ad loads or loadFailed is set. The 8-second
                // timeout can still open main meanwhile.
                AdConfigLoader.handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before new SplashOpenAds, so the load uses the stored appOpenSplash unit.
        AdConfig.load(this);
        ServerManager.initServers(this);
        new StartupThread(this, false).start();

        AdConfigLoader.activity = this;
        SplashOpenAds.splashActivity = this;
        new SplashOpenAds(MainApp.instance);

        AdConfigLoader.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (AdConfigLoader.timeoutActive) {
                    openMain();
                }
            }
        };
        // If neither the config path nor an ad path has moved on after 8000 ms, this opens main,
        // but only while timeoutActive is true.
        AdConfigLoader.handler.postDelayed(AdConfigLoader.timeoutRunnable, 8000);

        AdConfigLoader.api_call = new Api(this);
        ThreadPool.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking network call runs on a pool thread. The result goes back
                    // through runOnUiThread because onConfigLoaded builds a dialog.
                    final String config = AdConfigLoader.api_call.getAdConfig();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConfigLoaded(config);
                        }
                    });
                } catch (Exception e) {
                    // Without a config the timeout opens MainActivity.
                    e.printStackTrace();
                }
            }
        });
    }

    public void onConfigLoaded(String config) {
        AdConfigLoader.parseConfig(config);
        // matches needs the whole string to be yes, so Yes or yes! does not count.
        if (AdConfig.updateNow.matches("yes")) {
            // The flag is set before a dialog that back presses and outside taps cannot close.
            SplashOpenAds.navigationBlocked = true;
            new AlertDialog.Builder(this)
                    .setTitle("Update required")
                    .setMessage("Please install the new version to go on.")
                    .setCancelable(false)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdConfig.playStoreLink)));
                        }
                    })
                    .show();
        } else if (AdConfig.splashAppOpenOnline.matches("yes")) {
            // Starts polling at once instead of waiting for the timeout.
            waitForAd.run();
        }
    }

    // Main is opened once, whichever path gets here first.
    public void openMain() {
        if (!SplashOpenAds.isMainStarted) {
            // Set before startActivity, so a second path that arrives later does nothing.
            SplashOpenAds.isMainStarted = true;
            mainOpened = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
