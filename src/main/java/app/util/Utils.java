/*
 * Shared helpers over preferences, files, package info and the server-list JSON. parseServerData
 * turns the text that the startup request caches into ServerData, and parsePorts and parseServers
 * read each array. getPingTargets and getPingPorts then pick the main part or the proxy part, and
 * hasReachable checks the delays after pinging. With a null name, getPreferences returns the
 * default file, which AppHelper and AdConfig also use.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import app.api.model.ProxyData;
import app.api.model.ServerData;
import app.api.model.UpdateInfo;
import app.common.AppHelper;
import app.ping.PingInfo;
import app.vpn.model.Server;

import d.c.b.b.d.n.StartupState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // A new map each call, so a caller may add its own values.
    public static Map<String, String> getStatParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("country", AppHelper.getCountry(context));
        params.put("lang", getLanguage());
        params.put("ver", String.valueOf(getVersionCode(context)));
        return params;
    }

    // Null on bad text.
    public static UpdateInfo parseUpdateInfo(String text) {
        // A missing key or a wrong type throws JSONException, so a partial reply gives null rather
        // than a half-filled UpdateInfo.
        try {
            JSONObject jo = new JSONObject(text);
            UpdateInfo update = new UpdateInfo();
            update.versionCode = jo.getInt("version_code");
            update.versionName = jo.getString("version_name");
            update.url = jo.getString("url");
            return update;
        } catch (JSONException e) {
            return null;
        }
    }

    // Null on bad or missing text; {"routes":[..],"ports":[..],"servers":[{"ip":..}],"proxy":{"ports":[..],"servers":[..]}}
    public static ServerData parseServerData(String text) {
        try {
            JSONObject jo = new JSONObject(text);
            ServerData data = new ServerData();
            // routes, ports and servers are all required. getJSONArray throws when one is missing,
            // and then the whole parse returns null.
            JSONArray routes = jo.getJSONArray("routes");
            data.routes = new ArrayList<String>();
            for (int i = 0; i < routes.length(); i++) {
                data.routes.add(routes.getString(i));
            }
            data.ports = parsePorts(jo.getJSONArray("ports"));
            data.servers = parseServers(jo.getJSONArray("servers"));
            // proxy is optional, and without it data.proxy stays null. When proxy is present, both
            // of its arrays are required, so a proxy with no ports makes the whole result null.
            JSONObject proxy = jo.optJSONObject("proxy");
            if (proxy != null) {
                data.proxy = new ProxyData();
                data.proxy.ports = parsePorts(proxy.getJSONArray("ports"));
                data.proxy.servers = parseServers(proxy.getJSONArray("servers"));
            }
            return data;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private static int[] parsePorts(JSONArray array) throws JSONException {
        // An entry that cannot be read as an int throws, and the whole parse fails.
        int[] ports = new int[array.length()];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = array.getInt(i);
        }
        return ports;
    }

    private static List<Server> parseServers(JSONArray array) throws JSONException {
        List<Server> servers = new ArrayList<Server>();
        for (int i = 0; i < array.length(); i++) {
            Server server = new Server();
            // Only ip is read from each object. ping and displayPing keep their -1 default until
            // pinging.
            server.ip = array.getJSONObject(i).getString("ip");
            servers.add(server);
        }
        return servers;
    }

    // The default preferences when name is null.
    public static SharedPreferences getPreferences(Context context, String name) {
        if (name == null) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Days since the epoch.
    public static int getToday() {
        // Integer division by 86,400,000 ms counts whole days since the epoch, so 1.5 days of
        // millis gives 1. MainActivity compares this value with check_update_date.
        return (int) (System.currentTimeMillis() / 86400000L);
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing or cannot be deleted.
        return new File(path).delete();
    }

    public static void putString(Context context, String name, String key, String value) {
        getPreferences(context, name).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String name, String key, long value) {
        getPreferences(context, name).edit().putLong(key, value).apply();
    }

    // True once this run of the app has registered the device.
    public static boolean isNewRegistration() {
        // 200 is the HTTP OK status that StartupState records for the register request, and
        // registerStatus is 0 until a request was made.
        return StartupState.registerStatus == 200;
    }

    public static int getVersionCode(Context context) {
        try {
            // The app's own version code, or 0 if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void reportError(Context context, int code, String text) {
        Log.e("Api", "error " + code + ": " + text);
    }

    public static String describeError(Exception e) {
        return e.toString();
    }

    public static ServerData loadCachedServers(Context context, String key) {
        // A missing key passes null text to parseServerData, which then gives null.
        return parseServerData(getPreferences(context, null).getString(key, null));
    }

    public static int[] getPingPorts(ServerData data, boolean proxy) {
        // With proxy true, data.proxy must be non-null. parseServerData sets it only when the JSON
        // has a proxy object.
        return proxy ? data.proxy.ports : data.ports;
    }

    // One target per server of the list, or of the proxy list.
    public static List<PingInfo> getPingTargets(ServerData data, boolean proxy) {
        List<PingInfo> targets = new ArrayList<PingInfo>();
        for (Server server : proxy ? data.proxy.servers : data.servers) {
            targets.add(new PingInfo(server.ip));
        }
        return targets;
    }

    /**
     * True if any target got a delay of zero or more. An empty list gives false.
     */
    public static boolean hasReachable(List<PingInfo> targets) {
        for (PingInfo target : targets) {
            if (target.delay >= 0) {
                return true;
            }
        }
        return false;
    }
}
