/*
 * A thin writer over the default preferences, which is the file that Utils.getPreferences(context,
 * null) returns and that AdConfig.load reads. Each put is applied and written in the background.
 * contains tells whether a key was ever stored, so a caller can tell a stored value from the
 * default that load would keep.
 */
package app.vpn.ads.core.config;

import android.content.Context;

import app.util.Utils;

/**
 * Writes ad settings to the app's default SharedPreferences.
 */
public class AdPrefs {

    public void putString(Context context, String key, String value) {
        Utils.getPreferences(context, null).edit().putString(key, value).apply();
    }

    public void putInt(Context context, String key, int value) {
        Utils.getPreferences(context, null).edit().putInt(key, value).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        Utils.getPreferences(context, null).edit().putBoolean(key, value).apply();
    }

    public boolean contains(Context context, String key) {
        return Utils.getPreferences(context, null).contains(key);
    }
}
