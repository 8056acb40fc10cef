package d.c.b.b.g.a;

import android.content.Context;

import app.api.model.ServerData;
import app.api.server.ServerManager;
import app.common.AppHelper;
import app.util.Utils;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Startup requests: the ISP info and the server list, and how their errors are told apart.
 */
public class StartupRequests {

    // Fetches the caller's ISP info into the isp_info file; a failure leaves the file as it was.
    public static void fetchIspInfo(Context context) {
        try {
            // The headers carry the device id, language and app version.
            String isp = HttpClients.getInstance().get(ServerManager.buildUrl(ServerManager.Endpoint.Scan), AppHelper.getHeaders(context));
            // Written only after the whole reply has been read, so a failed request leaves the old
            // file untouched.
            Files.write(Paths.get(AppHelper.getFilePath(context, "isp_info")), isp.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Utils.reportError(context, getErrorCode(e), Utils.describeError(e));
        }
    }

    // Fetches the server list and caches its text under "cache_server_0"; null when it fails.
    public static ServerData fetchServers(Context context, boolean force) {
        try {
            String text = HttpClients.getInstance().get(ServerManager.buildUrl(ServerManager.Endpoint.Servers), AppHelper.getHeaders(context));
            ServerData data = Utils.parseServerData(text);
            // Only a reply that parses replaces the cache. A broken reply keeps the last good list
            // but still returns null.
            if (data != null) {
                Utils.putString(context, null, "cache_server_0", text);
            }
            return data;
        } catch (Exception e) {
            Utils.reportError(context, getErrorCode(e), Utils.describeError(e));
            return null;
        }
    }

    // True when HttpClients' message tells of an HTTP 4xx reply.
    public static boolean isClientError(String message) {
        // Matches the message of HttpClients' non-2xx IOException, such as "HTTP 404 " followed by
        // the url.
        return message != null && message.startsWith("HTTP 4");
    }

    // 1001 is a malformed register reply.
    public static int getErrorCode(Exception e) {
        // Any IOException, including HTTP status errors, timeouts and malformed URLs, is 1002.
        // Anything else is 1003.
        return e instanceof IOException ? 1002 : 1003;
    }
}
