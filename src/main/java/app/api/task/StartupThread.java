/*
 * Runs the startup sequence off the main thread. It pings the API hosts once, calls
 * StartupRequests.fetchIspInfo when due, and registers the device if no registration is stored.
 * Then it loads the server list from the network or from caches, pings it, and hands it to
 * ServerRepository. Results reach receivers through two broadcasts: one after a registration
 * attempt and one at the very end. running blocks concurrent starts and is cleared just before the
 * final broadcast.
 */
package app.api.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.api.error.ApiException;
import app.api.model.ProxyData;
import app.api.model.RegisterInfo;
import app.api.model.ServerData;
import app.api.server.ServerManager;
import app.common.AppHelper;
import app.ping.PingInfo;
import app.util.Utils;
import app.util.executor.ThreadPool;
import app.vpn.ServerRepository;
import app.vpn.model.Server;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;
import com.signallab.lib.SignalHelper;

import d.c.b.b.d.n.StartupState;
import d.c.b.b.g.a.StartupRequests;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class StartupThread extends Thread {

    public Context context;
    /**
     * Set by the constructor. It forces the ISP request and a server fetch regardless of
     * shouldRefresh, and it marks the final broadcast as needing a UI update.
     */
    public boolean forceRefresh = false;
    /**
     * The constructor sets this false. When it is true, run takes the same fetch paths as
     * forceRefresh, except that fetchServers still receives forceRefresh's own value.
     */
    public boolean retry = false;

    public static volatile boolean running;
    /**
     * Not set in this class; run ORs it into the final broadcast's flag and then clears it.
     */
    public static volatile boolean uiUpdatePending;

    public StartupThread(Context context, boolean force) {
        this.context = context;
        this.forceRefresh = force;
        this.retry = false;
    }

    @Override
    public void run() {
        // api hosts that were already pinged carry a latency or an error
        boolean probed = false;
        // A latency above 0 or a stored error means PingTask has already run for that host, so no
        // new round is started. A 0 ms result does not count as probed here.
        for (ServerManager.ServerEntry serverEntry : ServerManager.servers) {
            if (serverEntry.latency > 0 || serverEntry.error != null) {
                probed = true;
                break;
            }
        }

        // pings
        boolean pinging = false;
        if (probed == false) {
            // Creates the shared ping client with a 6000 timeout before any task is submitted,
            // because PingTask uses it unguarded.
            synchronized (ServerManager.class) {
                if (ServerManager.servers.size() > 0) {
                    if (ServerManager.httpClient == null) {
                        ServerManager.httpClient = new HttpClients();
                        ServerManager.httpClient.timeout = 6000;
                    }

                    for (ServerManager.ServerEntry serverEntry : ServerManager.servers) {
                        ThreadPool.getInstance().executor.submit(new ServerManager.PingTask(serverEntry.url));
                    }
                }
                // pinging becomes true even when the host list is empty, so the pause below still
                // happens.
                pinging = true;
            }
        }

        if (pinging) {
            try {
                // The 500 ms pause lets fast hosts be recorded and sorted before buildUrl is first
                // called below. Slower pings keep updating the list afterwards.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        RegisterInfo registerInfo = StartupState.getRegisterInfo(context);

        boolean newReg = Utils.isNewRegistration();
        // Computed once and reused for both the ISP decision and the server fetch decision.
        boolean needServers = AppHelper.shouldRefresh(context, 30);
        // The ISP request happens only when isNewRegistration is false. Under retry or
        // forceRefresh it always runs. Otherwise it runs when there is no registration and no
        // isp_info file, or when a registration exists and shouldRefresh allows it.
        if (newReg == false) {
            if (retry || forceRefresh) {
                StartupRequests.fetchIspInfo(context);
            } else {
                if (registerInfo == null) {
                    String ispPath = AppHelper.getFilePath(context, "isp_info");
                    File ispFile = new File(ispPath);
                    if (ispFile.exists() == false) {
                        StartupRequests.fetchIspInfo(context);
                    }
                } else if (needServers) {
                    StartupRequests.fetchIspInfo(context);
                }
            }
        }

        // registers
        if (registerInfo == null) {
            Utils.getStatParams(context);
            try {
                // The body describes the device, locale, country and app package. The version name
                // falls back to 1.0.0 if the package lookup fails, and source is sent only when an
                // installer is known.
                JSONObject body = new JSONObject();
                body.put("dev_id", AppHelper.getDeviceId(context));
                body.put("dev_model", Build.MODEL);
                body.put("dev_manufacturer", Build.MANUFACTURER);
                body.put("dev_lang", Utils.getLanguage());
                body.put("dev_os", "Android " + Build.VERSION.RELEASE);
                body.put("dev_country", AppHelper.getCountry(context));
                body.put("app_package", context.getPackageName());
                String versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = "1.0.0";
                }
                body.put("app_ver_name", versionName);
                body.put("app_ver_code", Utils.getVersionCode(context));
                String installer = null;
                try {
                    installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(installer)) {
                    body.put("source", installer);
                }
                // A null parse result counts as a failed registration: it is reported with code
                // 1001, yet the status is still set to 200. A valid result is saved as a string
                // under register_info.
                registerInfo = AppHelper.parseRegisterInfo(HttpClients.getInstance().post(ServerManager.buildUrl(ServerManager.Endpoint.Activited), AppHelper.getHeaders(context), body));
                if (registerInfo == null) {
                    Utils.reportError(context, 1001, Utils.describeError(new ApiException("return error data！")));
                } else {
                    Utils.getStatParams(context);
                    Utils.putString(context, null, "register_info", registerInfo.toString());
                }
                StartupState.setRegisterStatus(context, 200);
            } catch (Exception e) {
                // A message that StartupRequests.isClientError accepts sets status 400, and any
                // other sets 200. Either way the failure is reported with the code from
                // StartupRequests.getErrorCode.
                if (StartupRequests.isClientError(e.getMessage())) {
                    StartupState.setRegisterStatus(context, 400);
                } else {
                    StartupState.setRegisterStatus(context, 200);
                }
                Utils.reportError(context, StartupRequests.getErrorCode(e), Utils.describeError(e));
            }

            if (registerInfo == null) {
                // A failed registration selects the next API host for later requests. For example,
                // with three hosts and index 0, the index moves to 1.
                ServerManager.advanceServerIndex();
            }
            // callback to update UI
            Intent intent = AppHelper.createIntent(100);
            // Tells receivers whether registration produced data. This broadcast is sent only when
            // run began without a stored registration.
            intent.putExtra("result", registerInfo != null);
            context.sendBroadcast(intent);
        }

        // servers
        ServerData serverData = null;
        // A network fetch happens only under retry, forceRefresh or shouldRefresh. Otherwise
        // serverData stays null and the fallbacks below are used.
        if (retry || forceRefresh) {
            serverData = StartupRequests.fetchServers(context, forceRefresh);
        } else if (needServers) {
            serverData = StartupRequests.fetchServers(context, forceRefresh);
        }

        // fall back to the cached server list, then to the stored config
        boolean fromCache = false;
        // fromCache is set whenever nothing came from the network, even if both fallbacks also
        // give null. The stored config is written back only when it parses.
        if (serverData == null) {
            serverData = Utils.loadCachedServers(context, "cache_server_0");
            if (serverData == null) {
                String serverConfig = AppHelper.getServerConfig(context);
                if (!TextUtils.isEmpty(serverConfig)) {
                    serverData = Utils.parseServerData(serverConfig);
                    if (serverData != null) {
                        AppHelper.saveServerConfig(context, serverConfig);
                    }
                }
            }
            fromCache = true;
        }

        // Routes and servers must both be present; otherwise nothing is pinged and setServers is
        // not called.
        if (serverData != null && serverData.routes != null && serverData.servers != null) {
            try {
                // Both passes always run, so proxy delays are filled in even when servers
                // answered.
                boolean serversReachable = pingServers(context, serverData, false);
                boolean proxiesReachable = pingServers(context, serverData, true);

                // Any answer from either pass refreshes the reachable time and clears the
                // unreachable flag. The fetch time is stored only for data that came from the
                // network.
                if (serversReachable || proxiesReachable) {
                    StartupState.saveServerReachableTime(context);
                    StartupState.setServersUnreachable(context, false);
                    if (fromCache == false) {
                        StartupState.saveServerFetchTime(context);
                    }
                } else {
                    if (fromCache) {
                        Utils.getStatParams(context);
                    }
                }

                // The list is published even when nothing answered, carrying the ping values just
                // written.
                ServerRepository.INSTANCE.setServers(serverData, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // running is cleared before the final broadcast, so a receiver can start a new
        // StartupThread at once.
        running = false;

        Intent intent = AppHelper.createIntent(105);
        // The non-short-circuit OR evaluates both flags; either one asks receivers to refresh.
        intent.putExtra("need_to_update_ui", forceRefresh | uiUpdatePending);
        context.sendBroadcast(intent);
        uiUpdatePending = false;
    }

    // Pings the server list (or, when pingProxies is set, the proxy list) and
    // returns whether any of them answered.
    public final boolean pingServers(Context context, ServerData serverData, boolean pingProxies) {

        List<Server> servers = null;
        int[] ports = null;
        List<PingInfo> pingInfos = null;

        if (pingProxies == false) {
            servers = serverData.servers;
            ports = Utils.getPingPorts(serverData, false);
            pingInfos = Utils.getPingTargets(serverData, false);
        } else {
            if (AppHelper.isProxyPingEnabled(context) == false) {
                return false;
            }

            ProxyData proxy = serverData.proxy;

            if (proxy != null && proxy.servers != null) {
                servers = proxy.servers;
                ports = Utils.getPingPorts(serverData, true);
                pingInfos = Utils.getPingTargets(serverData, true);
            } else {
                return false;
            }
        }

        // Any missing list or port set makes the pass report no answer without pinging.
        if (servers == null || pingInfos == null || ports == null) {
            return false;
        }

        if (pingProxies == false) {
            Utils.getStatParams(context);
        } else {
            Utils.getStatParams(context);
        }

        // The loop below reads each PingInfo's delay after this call and copies it to every server
        // with the same ip.
        SignalHelper.getInstance().testPing(pingInfos, ports, 3);

        for (PingInfo info : pingInfos) {
            for (Server server : servers) {
                if (TextUtils.equals(info.ip, server.ip)) {
                    double ping;
                    if (info.delay >= 0) {
                        // The display value adds random jitter of up to max(10, delay/10). For a
                        // 120 ms delay, delay/10 is 12, so the display falls between 120 and just
                        // under 132 while ping keeps 120. For 50 ms the bound is 10. Negative
                        // delays pass through unchanged.
                        ping = info.delay + Math.random() * Math.max(10, info.delay / 10);
                    } else {
                        ping = info.delay;
                    }
                    server.ping = info.delay;
                    server.displayPing = (int) ping;
                }
            }
        }

        boolean pingOk = false;
        if (Utils.hasReachable(pingInfos)) {
            if (pingProxies == false) {
                Utils.getStatParams(context);
            } else {
                Utils.getStatParams(context);
            }

            pingOk = true;
        } else {
            if (pingProxies == false) {
                Utils.getStatParams(context);
            } else {
                Utils.getStatParams(context);
            }
        }

        // Share of targets with a positive delay, truncated. For example, 3 of 7 gives 0.4286 ×
        // 100, stored as 42; -1 marks an empty target list. A 0 delay counts as unanswered here,
        // while pingOk comes from Utils.hasReachable instead.
        int pingPercent = -1;
        if (pingInfos.size() > 0) {
            int count = 0, available = 0;
            for (PingInfo pingItem : pingInfos) {
                count++;
                if (pingItem.delay > 0) {
                    available++;
                }
            }
            pingPercent = (int) ((available * 1.0f) / (count * 1.0f) * 100);
        }

        Utils.getStatParams(context).put("ping_percentage", String.valueOf(pingPercent));

        return pingOk;
    }

    @Override
    public synchronized void start() {
        if (running == false) {
            running = true;
            super.start();
        }
    }
}
