/*
 * Fetches version info from the updates endpoint, with OS, language and country as query
 * parameters. It broadcasts the result as a string under updates with code 101. A non-empty reply
 * is parsed with Utils.parseUpdateInfo. check_update_date is stored after any request that does
 * not throw, even one with an empty reply. The static running flag blocks overlapping starts until
 * run ends.
 */
package app.api.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.api.model.UpdateInfo;
import app.api.server.ServerManager;
import app.common.AppHelper;
import app.util.Utils;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

public class UpdateThread extends Thread {

    public Context context;
    public static volatile boolean running;

    public UpdateThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UpdateInfo update = null;
        try {
            String updateStr = HttpClients.getInstance().get(ServerManager.buildUrl(ServerManager.Endpoint.Updates) + "?os=Android&lang=" + Utils.getLanguage() + "&country=" + AppHelper.getCountry(context), AppHelper.getHeaders(context));
            if (!TextUtils.isEmpty(updateStr)) {
                update = Utils.parseUpdateInfo(updateStr);
            }
            try {
                Utils.getPreferences(context, null).edit().putInt("check_update_date", Utils.getToday()).apply();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Receivers get an empty string when the request threw, the reply was empty, or parsing
        // yielded null.
        String updateStr = "";
        if (update != null) {
            updateStr = update.toString();
            Utils.getStatParams(context).put("success", String.valueOf(true));
        } else {
            Utils.getStatParams(context).put("success", String.valueOf(false));
        }

        Intent intent = AppHelper.createIntent(101);
        if (context != null) {
            intent.putExtra("updates", updateStr);
            context.sendBroadcast(intent);
        }

        running = false;
    }

    @Override
    public synchronized void start() {
        if (running == false) {
            running = true;
            super.start();
        }
    }
}
