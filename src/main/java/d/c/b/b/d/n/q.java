package d.c.b.b.d.n;

import android.content.Context;

import app.api.model.RegisterInfo;
import app.common.AppHelper;
import app.util.Utils;

/**
 * Stored startup state: the registration and what the server-list step records.
 */
public class q {

    /** The status of this run's register request, 0 before one was made. */
    public static volatile int registerStatus;

    // The RegisterInfo that StartupThread stored under "register_info", or null.
    public static RegisterInfo w(Context context) {
        return AppHelper.parseRegisterInfo(AppHelper.getString(context, "register_info", null));
    }

    public static void s(Context context, int status) {
        registerStatus = status;
    }

    // The time a server last answered a ping.
    public static void A(Context context) {
        Utils.putLong(context, null, "server_reachable_time", System.currentTimeMillis());
    }

    // Whether every server failed to answer.
    public static void z(Context context, boolean unreachable) {
        Utils.getPreferences(context, null).edit().putBoolean("servers_unreachable", unreachable).apply();
    }

    // The time the server list was fetched, which AppHelper.shouldRefresh reads.
    public static void p(Context context) {
        Utils.putLong(context, null, "server_fetch_time", System.currentTimeMillis());
    }
}
