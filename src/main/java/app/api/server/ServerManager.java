/*
 * Keeps a process-wide list of API base URLs, picks the current one and builds endpoint URLs from
 * it. initServers seeds the list, and PingTask times each host and re-sorts the list so that
 * answered, faster hosts come first. advanceServerIndex rotates to the next host after a failure.
 * Every read and write of servers and serverIndex takes a lock on the ServerManager class, so
 * worker threads share one consistent view. When no host is stored, the default base URL is used.
 */
package app.api.server;

import android.content.Context;
import android.text.TextUtils;

import app.common.AppHelper;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerManager {

    /**
     * Shared host list whose order matters: serverIndex points into it, and PingTask re-sorts it
     * in place.
     */
    public static volatile List<ServerEntry> servers = new ArrayList<ServerEntry>();
    /**
     * -1 means no host has been chosen yet; getCurrentBaseUrl turns it into 0 on first use.
     */
    public static int serverIndex = -1;
    /**
     * PingTask reads this client without a null check, so a null client ends up recorded as that
     * host's error through the caught exception.
     */
    public static HttpClients httpClient;

    /**
     * Adds the default host and up to three more read from stored strings. Missing or empty values
     * are skipped by addOrUpdateServer, and a URL already in the list has its latency reset to -1
     * and its error cleared instead of being added twice.
     */
    public static void initServers(Context context) {
        synchronized (ServerManager.class) {
            addOrUpdateServer("https://api.service.example/", -1, null);
            addOrUpdateServer(AppHelper.getString(context, "api_2", null), -1, null);
            addOrUpdateServer(AppHelper.getString(context, "api_3", null), -1, null);
            addOrUpdateServer(AppHelper.getString(context, "api_4", null), -1, null);
        }
    }

    /**
     * Appends the endpoint's path directly to the current base URL, so the stored URL must end
     * with a slash. For example, with Endpoint.Scan the result is the selected host followed by
     * v2/scan/. A null endpoint yields just the base URL.
     */
    public static String buildUrl(Endpoint endpoint) {
        synchronized (ServerManager.class) {
            StringBuilder urlBuilder = new StringBuilder();
            String baseUrl = getCurrentBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://api.service.example/";
            }
            urlBuilder.append(baseUrl);
            if (endpoint == Endpoint.Activited) {
                urlBuilder.append("v2/device/");
            } else if (endpoint == Endpoint.Servers) {
                urlBuilder.append("v2/server/");
            } else if (endpoint == Endpoint.Invite) {
                urlBuilder.append("v2/invite/");
            } else if (endpoint == Endpoint.Feedback) {
                urlBuilder.append("v2/feedback/");
            } else if (endpoint == Endpoint.Updates) {
                urlBuilder.append("v2/version/");
            } else if (endpoint == Endpoint.Scan) {
                urlBuilder.append("v2/scan/");
            } else if (endpoint == Endpoint.Stat_Connection) {
                urlBuilder.append("v2/connection/");
            } else if (endpoint == Endpoint.Vip) {
                urlBuilder.append("vip/v2/purchase/");
            } else if (endpoint == Endpoint.VipStatus) {
                urlBuilder.append("vip/v2/status/");
            }
            return urlBuilder.toString();
        }
    }

    /**
     * Linear scan by exact string match that returns null for an empty URL or when nothing
     * matches. The lock is reentrant, so addOrUpdateServer can call this while it already holds
     * the same monitor.
     */
    public static ServerEntry findServer(String url) {
        synchronized (ServerManager.class) {
            if (!TextUtils.isEmpty(url) && servers.size() > 0) {
                for (ServerEntry entry : servers) {
                    if (TextUtils.equals(entry.url, url)) {
                        return entry;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Moves to the next host and wraps to 0 past the end. From -1 it goes to 0, and with an empty
     * list it stays at 0, where getCurrentBaseUrl returns the default.
     */
    public static void advanceServerIndex() {
        synchronized (ServerManager.class) {
            serverIndex++;
            if (serverIndex >= servers.size()) {
                serverIndex = 0;
            }
        }
    }

    /**
     * Inserts a new entry, or overwrites the latency and error of the entry with the same URL, so
     * pinging a known host replaces its previous result.
     */
    public static void addOrUpdateServer(String url, long latency, Exception error) {
        synchronized (ServerManager.class) {
            if (!TextUtils.isEmpty(url)) {
                ServerEntry serverEntry = findServer(url);
                if (serverEntry == null) {
                    servers.add(new ServerEntry(url, latency, error));
                } else {
                    serverEntry.url = url;
                    serverEntry.latency = latency;
                    serverEntry.error = error;
                }
            }
        }
    }

    /**
     * Returns the URL at serverIndex after changing -1, or an index past the end, to 0. For
     * example, with three hosts and serverIndex 3 it resets to 0 and returns the first host's URL.
     */
    public static String getCurrentBaseUrl() {
        synchronized (ServerManager.class) {
            if (servers.size() <= 0) {
                return "https://api.service.example/";
            }
            if (serverIndex == -1) {
                serverIndex = 0;
            }
            if (serverIndex >= servers.size()) {
                serverIndex = 0;
            }
            return servers.get(serverIndex).url;
        }
    }

    /**
     * Times one host by fetching hello.txt under its base URL. On success it records the elapsed
     * milliseconds; on failure it records -1 and the thrown exception.
     */
    public static class PingTask implements Runnable {
        public String url;

        public PingTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Exception exception = null;
            long latency = -1;
            try {
                long s = System.currentTimeMillis();
                httpClient.get(url + "hello.txt", null);
                latency = System.currentTimeMillis() - s;
            } catch (Exception e) {
                exception = e;
            }
            try {
                // Records the result, then re-sorts the shared list under the lock so the fastest
                // answered host moves to index 0. serverIndex is not adjusted, so afterwards it
                // names whichever host sorted into that slot.
                ServerManager.addOrUpdateServer(url, latency, exception);
                synchronized (ServerManager.class) {
                    if (servers.size() > 0) {
                        Collections.sort(servers);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * One host with its last measured latency in ms, which is -1 until it answers, plus the
     * failure from its last ping, if any.
     */
    public static class ServerEntry implements Comparable<ServerEntry> {
        public String url;
        public long latency;
        public Exception error;

        public ServerEntry(String url, long latency, Exception error) {
            this.url = url;
            this.latency = latency;
            this.error = error;
        }

        // Answered servers sort first, faster ones ahead; of the failed ones, those with no error
        // come first and timeouts last
        @Override
        public int compareTo(ServerEntry otherEntry) {
            if (this.latency >= 0 && otherEntry.latency < 0) {
                return -1;
            } else if (this.latency < 0 && otherEntry.latency >= 0) {
                return 1;
            } else if (this.latency >= 0 && otherEntry.latency >= 0) {
                return Long.compare(this.latency, otherEntry.latency);
            } else if (this.latency < 0 && otherEntry.latency < 0) {
                if (this.error == null) {
                    return otherEntry.error == null ? 0 : -1;
                } else if (otherEntry.error == null) {
                    return 1;
                } else {
                    return Boolean.compare(this.error instanceof SocketTimeoutException, otherEntry.error instanceof SocketTimeoutException);
                }
            }
            // A 0 ms reply counts as answered, so the branches above cover every pair.
            return 0;
        }
    }

    /**
     * Selects the path that buildUrl appends; each constant maps to one fixed path.
     */
    public enum Endpoint {
        Activited,
        Servers,
        Invite,
        Feedback,
        Updates,
        Scan,
        Vip,
        VipStatus,
        Stat_Connection
    }
}
