/*
 * Posts an invite record (inviter id, action, source) to the invite endpoint on a background
 * thread. When the reply parses as JSON, it deletes the stored referrer file. The static volatile
 * running flag is set by start and cleared when run finishes. While it is set, calls to start on
 * any instance are ignored, so only one post runs at a time.
 */
package app.api.task;

import android.content.Context;
import android.text.TextUtils;

import app.api.model.InviteResult;
import app.api.server.ServerManager;
import app.common.AppHelper;
import app.util.Utils;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteThread extends Thread {

    public Context context;

    public static volatile boolean running;

    public long inviterId;
    public String action;
    public String source;

    public InviteThread(Context context, long inviterId, String action, String source) {
        this.context = context;
        this.inviterId = inviterId;
        this.action = action;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            body.put("inviter", inviterId);
            body.put("action", action);
            body.put("source", source);
            String inviteStr = HttpClients.getInstance().post(ServerManager.buildUrl(ServerManager.Endpoint.Invite), AppHelper.getHeaders(context), body);
            // Stays null for an empty reply or non-JSON text, which keeps the referrer file. A
            // JSON reply without invite_id still counts as success, with inviteId 0 from optInt.
            InviteResult inviteRet = null;
            if (!TextUtils.isEmpty(inviteStr)) {
                try {
                    JSONObject inviteJo = new JSONObject(inviteStr);
                    inviteRet = new InviteResult();
                    inviteRet.inviteId = inviteJo.optInt("invite_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (inviteRet != null) {
                String referrer = AppHelper.getFilePath(context, "referrer");
                Utils.deleteFile(referrer);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
