/*
 * Robolectric tests of the splash screen, LunchActivity: how the ad config fetched from the
 * backend is applied to AdConfig and InterstitialSettings, saved to preferences and restored at
 * the next start, and how the app-open ad, its failures, the timeouts and an update prompt decide
 * when MainActivity opens. Each test starts from AppHost.start(), which resets the backend and the
 * app's static fields. It then points the settings at a host and launches the splash. Time is
 * driven either in real time with AppHost.runUntil, so background jobs can progress, or in looper
 * time alone with advance.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.ads.splash.AdConfigLoader;
import app.ads.splash.InterstitialSettings;
import app.util.Utils;
import app.vpn.ads.core.config.AdConfig;

import com.securevpn.fastvpn.proxymaster.Ads.SplashOpenAds;
import com.securevpn.fastvpn.proxymaster.activity.LunchActivity;
import com.securevpn.fastvpn.proxymaster.activity.MainActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdSplashTest {

    /**
     * One server for the whole run: AppHost.start creates it on first use and only resets it
     * afterwards.
     */
    Backend backend;
    /**
     * The app's preferences. They survive AppHost.start, which is what lets a second launch in the
     * same test read what the first one saved.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        AppHost.pointAt(backend.url);
        prefs = Utils.getPreferences(AppHost.app(), null);
    }

    // A job still running would write into the next test's app.
    @After
    public void tearDown() throws Exception {
        // runUntil gives up after 20 s and returns false; the result is ignored so a slow job does
        // not fail teardown.
        AppHost.runUntil(AppHost::jobsDone);
    }

    // The backend's ad config: key, value pairs; a null value leaves the entry without "value".
    static String config(String... pairs) throws Exception {
        // Example: config("a", "1", "b", null) gives
        // {"data":[{"config":[{"key":"a","value":"1"},{"key":"b"}]}]}. An odd number of arguments
        // throws at pairs[i + 1].
        JSONArray entries = new JSONArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JSONObject entry = new JSONObject().put("key", pairs[i]);
            // put returns the same JSONObject, so both branches add the one entry, with or without
            // "value".
            entries.put(pairs[i + 1] == null ? entry : entry.put("value", pairs[i + 1]));
        }
        return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("config", entries))).toString();
    }

    LunchActivity launch() {
        // setup() drives the activity through create, start and resume, so whatever onCreate kicks
        // off is already under way when this returns.
        return Robolectric.buildActivity(LunchActivity.class).setup().get();
    }

    void advance(long millis) {
        // Moves only the main looper's clock and runs what falls due; unlike runUntil it does not
        // wait in real time, so background threads get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // MainActivity is opened once, and nothing opens it again after every timer has run.
    void assertMainOpenedOnce(LunchActivity lunch) throws Exception {
        // nextScreen waits up to 20 s and gives null if nothing started, which then fails here on
        // getComponent().
        Intent next = AppHost.nextScreen(lunch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 10 s of looper time runs out every pending timer, including the 3.5 s and 8 s ones, so a
        // late second start would show up on the next line.
        advance(10000);
        assertNull(shadowOf(lunch).getNextStartedActivity());
        assertTrue(LunchActivity.mainOpened);
    }

    @Test
    public void configIsAppliedStoredUpToAnEntryWithoutValueAndRestoredAtNextStart() throws Exception {
        backend.adConfig = config("SPLASH_APPOPENADS", "splash-2", "google_interstitial", "inter-2",
                "ginter_max_inter_ads_show", "4", "ginter_gapbetweentwointer", "", "firsttime", "true",
                "google_banner", null, "google_native", "native-2");
        launch();
        // The config arrives in the background; firstTime turning true shows it has been applied.
        assertTrue(AppHost.runUntil(() -> InterstitialSettings.firstTime));
        assertEquals("splash-2", AdConfig.appOpenSplash);
        assertEquals("splash-2", prefs.getString("google_appopensplash", null));
        // The string "4" is saved as an int.
        assertEquals(4, prefs.getInt("ginter_max_inter_ads_show", 0));
        // An empty value is not saved.
        assertFalse(prefs.contains("ginter_gapbetweentwointer"));
        // google_native comes after the valueless google_banner entry, so it is neither applied
        // nor saved; nativeAd keeps the "" that AppHost.start set.
        assertEquals("", AdConfig.nativeAd);
        assertFalse(prefs.contains("google_native"));

        // Clears the static fields again but keeps the preferences, as a fresh process would.
        AppHost.start();
        // With the config host unreachable, the values below can only come from the preferences
        // saved above.
        AppHost.pointAt(AppHost.DOWN);
        launch();
        assertEquals("splash-2", AdConfig.appOpenSplash);
        assertEquals("inter-2", AdConfig.interstitial);
        assertEquals(4, InterstitialSettings.maxInterAdsShow);
        assertTrue(InterstitialSettings.firstTime);
    }

    @Test
    public void storedUnitShowsTheAdThenOpensMain() throws Exception {
        // Committed before launch so the splash finds a unit without any config.
        prefs.edit().putString("google_appopensplash", "splash-stored").commit();
        LunchActivity lunch = launch();
        assertMainOpenedOnce(lunch);
        assertTrue(AdConfig.appOpenAdShown);
    }

    @Test
    public void blankUnitFailsToLoadAndMainOpensAfterThreeAndAHalfSeconds() throws Exception {
        LunchActivity lunch = launch();
        // AdConfig.appOpenSplash is "" after AppHost.start, and AdConfigLoader's answer fails any
        // blank unit, so loadFailed is already set when launch returns.
        assertTrue(SplashOpenAds.loadFailed);
        // Worked timing: nothing at 3400 ms of looper time, MainActivity at 3400 + 100 = 3500 ms.
        advance(3400);
        assertNull(shadowOf(lunch).getNextStartedActivity());
        advance(100);
        assertMainOpenedOnce(lunch);
        assertFalse(AdConfig.appOpenAdShown);
    }

    @Test
    public void onlineUnitFromTheConfigIsLoadedAndShown() throws Exception {
        backend.adConfig = config("online_splash_appopen", "yes", "SPLASH_APPOPENADS", "splash-online");
        LunchActivity lunch = launch();
        assertMainOpenedOnce(lunch);
        assertTrue(AdConfig.appOpenAdShown);
    }

    @Test
    public void onlineUnitThatFailsToLoadMovesOn() throws Exception {
        // A blank online unit fails to load, yet the splash must still move on exactly once.
        backend.adConfig = config("online_splash_appopen", "yes", "SPLASH_APPOPENADS", "");
        LunchActivity lunch = launch();
        assertMainOpenedOnce(lunch);
        assertFalse(AdConfig.appOpenAdShown);
    }

    @Test
    public void adThatFailsToShowOpensMain() throws Exception {
        backend.adConfig = config("online_splash_appopen", "yes", "SPLASH_APPOPENADS", "splash-online");
        LunchActivity lunch = launch();
        // Finishing the splash first makes AppOpenAd.show report a failure to show instead of
        // showing.
        lunch.finish();
        assertMainOpenedOnce(lunch);
        assertFalse(AdConfig.appOpenAdShown);
    }

    @Test
    public void withoutConfigTheTimeoutOpensMain() throws Exception {
        // The stored online flag makes the splash wait for a config that, with the host down,
        // never arrives.
        prefs.edit().putString("online_splash_appopen", "yes").commit();
        AppHost.pointAt(AppHost.DOWN);
        LunchActivity lunch = launch();
        // Worked timing: nothing at 7900 ms, MainActivity once 8000 ms have passed.
        advance(7900);
        assertNull(shadowOf(lunch).getNextStartedActivity());
        advance(100);
        assertMainOpenedOnce(lunch);
    }

    @Test
    public void updateNowHoldsTheSplashAndThePromptOpensTheStore() throws Exception {
        backend.adConfig = config("updatenow", "yes", "playstore_link", "https://store.example/new");
        LunchActivity lunch = launch();
        assertTrue(AppHost.runUntil(() -> SplashOpenAds.navigationBlocked));
        // Even 10 s of looper time does not get past the update prompt.
        advance(10000);
        assertNull(shadowOf(lunch).getNextStartedActivity());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run.
        advance(10);
        Intent store = shadowOf(lunch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/new", store.getDataString());
    }

    @Test
    public void splashInterShowLoadsTheConfigInterstitial() throws Exception {
        backend.adConfig = config("google_interstitial", "inter-9", "splash_inter_show", "yes");
        launch();
        assertTrue(AppHost.runUntil(() -> InterstitialSettings.interstitialAd != null));
        assertEquals("inter-9", InterstitialSettings.interstitialAd.getAdUnitId());
        // AppHost.start sets timeoutActive to true; the arrived config has turned it off.
        assertFalse(AdConfigLoader.timeoutActive);
    }
}
