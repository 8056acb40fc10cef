package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.ads.splash.AdConfigLoader;
import app.ads.splash.InterstitialSettings;
import app.api.server.ServerManager;
import app.api.task.FeedbackThread;
import app.api.task.InviteThread;
import app.api.task.StartupThread;
import app.api.task.UpdateThread;
import app.api.task.VipStatusThread;
import app.util.Utils;
import app.vpn.ads.core.config.AdConfig;

import com.securevpn.fastvpn.proxymaster.Ads.SplashOpenAds;

import d.c.b.b.d.n.StartupState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * What the tests and the launcher share: the stand-in backend, the settings that point the app at
 * it, and running the main looper while the app's background jobs work.
 */
public final class AppHost {

    /** A loopback address where nothing listens. */
    public static final String DOWN = "http://127.0.0.1:1/";

    /**
     * One server on Backend.PORT serves the whole run; binding the port a second time would throw.
     */
    public static Backend backend;

    /** Starts the backend once, and gives the app a fresh start: the sandbox keeps static fields. */
    public static Backend start() throws Exception {
        if (backend == null) {
            backend = new Backend(Backend.PORT);
        }
        backend.reset();
        // Every static field the tests assert on is reset here, since the sandbox would carry it
        // into the next test.
        ServerManager.servers = new ArrayList<ServerManager.ServerEntry>();
        ServerManager.serverIndex = -1;
        SplashOpenAds.appOpenAd = null;
        SplashOpenAds.isLoadingAd = SplashOpenAds.loadFailed = SplashOpenAds.isMainStarted = false;
        SplashOpenAds.navigationBlocked = SplashOpenAds.isShowingAd = AdConfig.appOpenAdShown = false;
        AdConfigLoader.timeoutActive = true;
        // Only the String fields are cleared this way; appOpenAdShown, a boolean, is reset above.
        for (Field field : AdConfig.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, "");
            }
        }
        InterstitialSettings.maxInterAdsShow = InterstitialSettings.gapBetweenInters = InterstitialSettings.countDownTimer = 0;
        InterstitialSettings.firstTime = false;
        InterstitialSettings.interstitialAd = null;
        StartupState.registerStatus = 0;
        return backend;
    }

    /** Points the settings api_2 and ads_config_url at baseUrl, as LunchActivity reads them. */
    public static void pointAt(String baseUrl) {
        Utils.getPreferences(app(), null).edit().putString("api_2", baseUrl).putString("ads_config_url", baseUrl + "v2/ads/").commit();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper at about the pace of the clock until done, for 20 s at most. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The looper is idled and the thread sleeps, so both posted tasks and background
            // threads get time; after 20 s it gives false so the caller's assert fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return true;
    }

    /** The next activity that activity starts, once the app starts one. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        // An array lets the lambda store the intent; null when nothing starts within 20 s.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static boolean jobsDone() {
        return !StartupThread.running && !UpdateThread.running && !VipStatusThread.running && !FeedbackThread.running && !InviteThread.running;
    }

    /** The broadcasts the app sent with this result code. */
    public static List<Intent> broadcasts(int code) {
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // -1 is the default, so broadcasts without a code extra never match.
            if (intent.getIntExtra("code", -1) == code) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
