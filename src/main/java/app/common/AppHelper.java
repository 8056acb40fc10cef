/*
 * Reads and writes the default SharedPreferences for device identity, the stored server config and
 * VIP status, builds the headers that the startup requests send, and broadcasts API task results.
 * getDeviceId makes a random UUID on its first call and stores it. It is synchronized, so two
 * first calls cannot store different ids. The registration comes from StartupState, which parses
 * the stored text back through parseRegisterInfo.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.api.model.RegisterInfo;
import app.util.Utils;

import d.c.b.b.d.n.StartupState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings, device identity, stored API state and the result broadcast of the API tasks.
 */
public class AppHelper {

    /** Every API task reports on this action, with its result code in the extra "code". */
    public static final String ACTION_API_RESULT = "app.api.RESULT";

    public static String getString(Context context, String key, String defValue) {
        return Utils.getPreferences(context, null).getString(key, defValue);
    }

    /**
     * Built fresh on each call. The device id comes from getDeviceId, so the first request also
     * creates the stored id, and the version is 0 when the package lookup fails.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("s-req-device", getDeviceId(context));
        headers.put("s-req-lang", Utils.getLanguage());
        headers.put("s-req-ver", String.valueOf(Utils.getVersionCode(context)));
        return headers;
    }

    public static String getCountry(Context context) {
        // Uses the first locale of the resource configuration, and the country is an empty string
        // when that locale has none.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    // A random id, made once and kept in the preferences.
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = Utils.getPreferences(context, null);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences hold the new value at
            // once, so later calls return the same id.
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    // The account this device registered as, or "" before it registered.
    public static String getAccount(Context context) {
        RegisterInfo registerInfo = StartupState.getRegisterInfo(context);
        return registerInfo == null ? "" : registerInfo.account;
    }

    public static String getFilePath(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    public static void saveVipStatus(Context context, JSONObject status) {
        SharedPreferences.Editor editor = Utils.getPreferences(context, null).edit();
        if (status == null) {
            // A null status removes the key instead of storing any text.
            editor.remove("vip_status").apply();
        } else {
            editor.putString("vip_status", status.toString()).apply();
        }
    }

    public static Intent createIntent(int code) {
        return new Intent(ACTION_API_RESULT).putExtra("code", code);
    }

    public static void sendBroadcast(Context context, int code) {
        context.sendBroadcast(createIntent(code));
    }

    // True when the server list was never fetched, or was fetched more than minutes ago.
    public static boolean shouldRefresh(Context context, int minutes) {
        long fetched = Utils.getPreferences(context, null).getLong("server_fetch_time", 0);
        // Example: with minutes 30 the limit is 1,800,000 ms, so a fetch 31 minutes ago counts as
        // stale. The long literal does the multiplication in long.
        return fetched == 0 || System.currentTimeMillis() - fetched > minutes * 60000L;
    }

    // Null when the text is not a register reply.
    public static RegisterInfo parseRegisterInfo(String text) {
        try {
            JSONObject jo = new JSONObject(text);
            // A valid JSON object without account is not a register reply, so the result is null
            // rather than an empty RegisterInfo.
            if (!jo.has("account")) {
                return null;
            }
            RegisterInfo registerInfo = new RegisterInfo();
            registerInfo.account = jo.getString("account");
            return registerInfo;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static String getServerConfig(Context context) {
        // Null when no config was saved.
        return getString(context, "server_config", null);
    }

    public static void saveServerConfig(Context context, String config) {
        Utils.putString(context, null, "server_config", config);
    }

    public static boolean isProxyPingEnabled(Context context) {
        // On until the key is stored.
        return Utils.getPreferences(context, null).getBoolean("proxy_ping", true);
    }
}
