/*
 * Runs the whole app once against the local backend and prints its path. It resets the app's
 * state, points the settings at the backend, launches the splash and waits for the intent the
 * splash starts. It then builds MainActivity from that intent, waits for the background jobs and
 * prints every broadcast with its code and extras.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.securevpn.fastvpn.proxymaster.activity.LunchActivity;
import com.securevpn.fastvpn.proxymaster.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

/**
 * Starts the app with Robolectric as its host, against the stand-in backend on loopback:
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = AppHost.start();
        AppHost.pointAt(backend.url);
        System.out.println("backend: " + backend.url);

        LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        System.out.println("screen: " + lunch.getClass().getSimpleName());
        Intent next = AppHost.nextScreen(lunch);
        // nextScreen gives null when nothing has started within 20 s.
        if (next == null) {
            throw new AssertionError("the splash did not move on");
        }
        // Passing next hands the splash's intent, extras included, to MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("screen: " + main.getClass().getSimpleName());

        // The result is ignored; whatever was broadcast by then is printed.
        AppHost.runUntil(AppHost::jobsDone);
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            System.out.println("broadcast " + intent.getIntExtra("code", -1) + " " + intent.getExtras());
        }
    }
}
