/*
 * Robolectric tests of the app's background API jobs: the startup run (choosing the API host,
 * registering the device, looking up the ISP, loading and pinging the server list), the update
 * check, the VIP status, the feedback upload and the invite post, plus ServerManager's ordering,
 * index wrapping and URL building. Results are read from preferences, app files, ServerRepository,
 * what the backend recorded and the broadcasts, sorted by their "code" extra through
 * AppHost.broadcasts. Startup is driven by launching LunchActivity; the other jobs start by
 * launching MainActivity with one host registered in ServerManager.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import app.api.server.ServerManager;
import app.api.task.StartupThread;
import app.common.AppHelper;
import app.util.Utils;
import app.vpn.ServerRepository;

import com.securevpn.fastvpn.proxymaster.activity.LunchActivity;
import com.securevpn.fastvpn.proxymaster.activity.MainActivity;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

    Backend backend;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // No pointAt here: startup points api_2 itself, and openMain chooses the host through
        // ServerManager instead.
        backend = AppHost.start();
        prefs = Utils.getPreferences(AppHost.app(), null);
    }

    // A job still running would write into the next test's app.
    @After
    public void tearDown() throws Exception {
        AppHost.runUntil(AppHost::jobsDone);
    }

    void startup(String apiHost) throws Exception {
        AppHost.pointAt(apiHost);
        Robolectric.buildActivity(LunchActivity.class).setup();
        // StartupThread.running drops once the whole startup run has finished, so every check
        // after startup sees its final results.
        assertTrue(AppHost.runUntil(() -> !StartupThread.running));
    }

    // MainActivity with apiHost as the chosen API host, until its jobs are done.
    void openMain(String apiHost) throws Exception {
        // Latency 1 with no error counts as a host that answered. Calling this again with the same
        // URL updates that entry, so the list grows only when a new URL is given.
        ServerManager.addOrUpdateServer(apiHost, 1, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for every job that MainActivity started.
        assertTrue(AppHost.runUntil(AppHost::jobsDone));
    }

    void write(String name, String text) throws Exception {
        // Overwrites any existing file under the app's file path for that name.
        Files.write(Paths.get(AppHelper.getFilePath(AppHost.app(), name)), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startupUsesTheAnsweringHostRegistersOnceAndPingsTheServerList() throws Exception {
        startup(backend.url);
        assertEquals(backend.url, ServerManager.getCurrentBaseUrl());
        // Code 100 carries the registration outcome in its "result" extra.
        assertTrue(AppHost.broadcasts(100).get(0).getBooleanExtra("result", false));
        // The backend names accounts "user" plus the number of known devices plus one, so the
        // first device after a reset gets user1.
        assertEquals("{\"account\":\"user1\"}", prefs.getString("register_info", null));
        // The ISP lookup stores what /v2/scan/ saw as the caller, here the loopback address.
        assertTrue(Utils.readFile(AppHelper.getFilePath(AppHost.app(), "isp_info")).contains("127.0.0.1"));
        assertNotNull(prefs.getString("cache_server_0", null));
        assertEquals("127.0.0.1", ServerRepository.INSTANCE.servers.get(0).ip);
        // The first server answers on Backend.PORT, so it gets a measured time; the second gets -1
        // because no port answered.
        assertTrue(ServerRepository.INSTANCE.servers.get(0).ping >= 0);
        assertEquals(-1, ServerRepository.INSTANCE.servers.get(1).ping);
        assertEquals(1, AppHost.broadcasts(105).size());
        // Right after a startup run, no refresh is due.
        assertFalse(AppHelper.shouldRefresh(AppHost.app(), 30));

        // A second run, started directly rather than by the splash.
        new StartupThread(AppHost.app(), false).start();
        assertTrue(AppHost.runUntil(() -> AppHost.broadcasts(105).size() == 2));
        // The second run sends another code 105 but neither registers again nor adds a backend
        // account.
        assertEquals(1, AppHost.broadcasts(100).size());
        assertEquals(1, backend.accounts.size());
    }

    @Test
    public void startupWithTheBackendDownFailsRegistrationMovesOnAndUsesTheCachedList() throws Exception {
        // The file path is relative to the working directory the tests run in.
        prefs.edit().putString("cache_server_0", new String(Files.readAllBytes(Paths.get("stubs/backend/data/servers.json")))).commit();
        startup(AppHost.DOWN);
        assertFalse(AppHost.broadcasts(100).get(0).getBooleanExtra("result", true));
        // AppHost.start left the index at -1; after the failed host it stands at 1.
        assertEquals(1, ServerManager.serverIndex);
        assertNull(prefs.getString("register_info", null));
        // Both servers come from the cached copy, since /v2/server/ could not be reached.
        assertEquals(2, ServerRepository.INSTANCE.servers.size());
        assertEquals(1, AppHost.broadcasts(105).size());
    }

    @Test
    public void serverManagerSortsAnsweredHostsFirstWrapsTheIndexAndBuildsUrls() {
        ServerManager.addOrUpdateServer("http://timeout/", -1, new SocketTimeoutException());
        ServerManager.addOrUpdateServer("http://unknown/", -1, new UnknownHostException());
        ServerManager.addOrUpdateServer("http://slow/", 90, null);
        ServerManager.addOrUpdateServer("http://instant/", 0, null);
        Collections.sort(ServerManager.servers);
        ArrayList<String> order = new ArrayList<String>();
        for (ServerManager.ServerEntry entry : ServerManager.servers) {
            order.add(entry.url);
        }
        assertEquals("[http://instant/, http://slow/, http://unknown/, http://timeout/]", order.toString());

        // 3 is the last of the four entries, so advancing wraps it to 0.
        ServerManager.serverIndex = 3;
        ServerManager.advanceServerIndex();
        assertEquals(0, ServerManager.serverIndex);
        // One path per Endpoint in declaration order, looked up by ordinal; a new Endpoint
        // constant needs a path here or the lookup runs past the array.
        String[] paths = {"v2/device/", "v2/server/", "v2/invite/", "v2/feedback/", "v2/version/", "v2/scan/", "vip/v2/purchase/", "vip/v2/status/", "v2/connection/"};
        for (ServerManager.Endpoint endpoint : ServerManager.Endpoint.values()) {
            assertEquals("http://instant/" + paths[endpoint.ordinal()], ServerManager.buildUrl(endpoint));
        }
    }

    @Test
    public void updateCheckBroadcastsTheInfoOnceADay() throws Exception {
        openMain(backend.url);
        Intent update = AppHost.broadcasts(101).get(0);
        // version_code 2 is whatever data/version.json in the backend holds.
        assertEquals(2, new JSONObject(update.getStringExtra("updates")).getInt("version_code"));
        assertEquals(Utils.getToday(), prefs.getInt("check_update_date", 0));

        // A second open on the same day sends no new code 101.
        openMain(backend.url);
        assertEquals(1, AppHost.broadcasts(101).size());
    }

    @Test
    public void failedUpdateCheckBroadcastsAnEmptyExtra() throws Exception {
        openMain(AppHost.DOWN);
        assertEquals("", AppHost.broadcasts(101).get(0).getStringExtra("updates"));
        // The date gate is not set when the check fails.
        assertFalse(prefs.contains("check_update_date"));
    }

    @Test
    public void vipStatusIsStoredWhenPaidAndClearedWhenUnpaidOrRefused() throws Exception {
        prefs.edit().putString("register_info", "{\"account\":\"user7\"}").commit();
        // Without this the backend answers code 1, "not paid", for every account.
        backend.markPaid("user7");
        openMain(backend.url);
        assertEquals(0, new JSONObject(prefs.getString("vip_status", null)).getInt("code"));
        assertEquals(1, AppHost.broadcasts(103).size());

        // Forgets the purchase, so this run gets code 1 and the stored status is removed.
        backend.reset();
        openMain(backend.url);
        assertFalse(prefs.contains("vip_status"));

        AppHelper.saveVipStatus(AppHost.app(), new JSONObject("{\"code\":0}"));
        // With no account, the backend answers 400 for the missing s-req-account header; the
        // stored status is cleared on that refusal too.
        prefs.edit().remove("register_info").commit();
        openMain(backend.url);
        assertFalse(prefs.contains("vip_status"));
        // Each of the three runs sends code 103 once.
        assertEquals(3, AppHost.broadcasts(103).size());
    }

    @Test
    public void feedbackIsUploadedThenDeletedAndKeptWhenTheUploadFails() throws Exception {
        String feedback = AppHelper.getFilePath(AppHost.app(), "thunder_fb");
        write("thunder_fb", "{\"content\":\"slow servers\"}");
        openMain(AppHost.DOWN);
        // The upload failed, so the file is kept for a later try.
        assertTrue(new File(feedback).exists());

        // Drops the unreachable entry from the first run, so only the backend URL is known to the
        // second one.
        ServerManager.servers.clear();
        openMain(backend.url);
        assertEquals("slow servers", backend.feedback.get(0).getString("content"));
        assertFalse(new File(feedback).exists());
    }

    @Test
    public void inviteFromTheReferrerFileIsPostedThenTheFileDeleted() throws Exception {
        write("referrer", "{\"inviter\":42,\"action\":\"install\",\"source\":\"share\"}");
        openMain(backend.url);
        JSONObject invite = backend.invites.get(0);
        // inviter arrives as a number and action and source as written to the file.
        assertEquals(42, invite.getLong("inviter"));
        assertEquals("install", invite.getString("action"));
        assertEquals("share", invite.getString("source"));
        assertFalse(new File(AppHelper.getFilePath(AppHost.app(), "referrer")).exists());
    }
}
