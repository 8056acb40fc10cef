/*
 * Queries the VIP status endpoint with the usual headers plus the account. It stores the reply
 * when its code is 0, clears the stored status for any other code, then broadcasts 103. The
 * context is held weakly, so if it has already been collected, run just clears running and exits
 * without a broadcast. The success time is saved only after a parsed reply. A failure clears the
 * stored status only when StartupRequests.isClientError accepts its message.
 */
package app.api.task;

import android.content.Context;

import app.api.server.ServerManager;
import app.common.AppHelper;
import app.util.Utils;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

import d.c.b.b.g.a.StartupRequests;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class VipStatusThread extends Thread {
    public static volatile boolean running;

    public WeakReference<Context> contextRef;

    public VipStatusThread(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        if (contextRef == null || contextRef.get() == null) {
            running = false;
            return;
        }

        Context context = contextRef.get();
        Utils.getStatParams(context);

        try {
            String vipStatusUrl = ServerManager.buildUrl(ServerManager.Endpoint.VipStatus);
            Map<String, String> params = AppHelper.getHeaders(context);
            // The map returned by AppHelper.getHeaders gets the account header added before the
            // request.
            params.put("s-req-account", AppHelper.getAccount(context));
            String ret = HttpClients.getInstance().get(vipStatusUrl, params);

            JSONObject jo = new JSONObject(ret);
            // getInt throws if code is missing, which sends control to the catch block instead of
            // saving a status.
            int code = jo.getInt("code");
            if (0 == code) {
                AppHelper.saveVipStatus(context, jo);
            } else {
                AppHelper.saveVipStatus(context, null);
            }
            Utils.getStatParams(context);

            // time
            Utils.putLong(context, null, "vip_status_query_success_time", System.currentTimeMillis());
        } catch (Exception e) {
            String message = e.getMessage();
            Utils.getStatParams(context);
            if (StartupRequests.isClientError(message)) {
                AppHelper.saveVipStatus(context, null);
            }
        }

        running = false;
        AppHelper.sendBroadcast(context, 103);
    }

    @Override
    public synchronized void start() {
        if (running == false) {
            running = true;
            super.start();
        }
    }
}
