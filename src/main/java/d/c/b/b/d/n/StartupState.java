package d.c.b.b.d.n;

import android.content.Context;

import app.api.model.RegisterInfo;
import app.common.AppHelper;
import app.util.Utils;

/**
 * Stored startup state: the registration and what the server-list step records.
 */
public class StartupState {

    /** The status of this run's register request, 0 before one was made. */
    public static volatile int registerStatus;

    // The RegisterInfo that StartupThread stored under "register_info", or null.
    public static RegisterInfo getRegisterInfo(Context context) {
        // Null when nothing is stored or the stored text has no account.
        return AppHelper.parseRegisterInfo(AppHelper.getString(context, "register_info", null));
    }

    public static void setRegisterStatus(Context context, int status) {
        // volatile, so a status set on one thread is seen by readers on others. The context is not
        // used.
        registerStatus = status;
    }

    // The time a server last answered a ping.
    public static void saveServerReachableTime(Context context) {
        Utils.putLong(context, null, "server_reachable_time", System.currentTimeMillis());
    }

    // Whether every server failed to answer.
    public static void setServersUnreachable(Context context, boolean unreachable) {
        Utils.getPreferences(context, null).edit().putBoolean("servers_unreachable", unreachable).apply();
    }

    // The time the server list was fetched, which AppHelper.shouldRefresh reads.
    public static void saveServerFetchTime(Context context) {
        // Milliseconds since the epoch; AppHelper.shouldRefresh treats 0 as never fetched.
        Utils.putLong(context, null, "server_fetch_time", System.currentTimeMillis());
    }
}
