/*
 * Uploads the saved feedback JSON from the app's files directory on a background thread. The
 * static running flag, set in start and cleared when run ends, stops a second upload from running
 * at the same time.
 */
package app.api.task;

import android.content.Context;

import app.api.server.ServerManager;
import app.common.AppHelper;
import app.util.Utils;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

import java.io.File;

import org.json.JSONObject;

public class FeedbackThread extends Thread {

    public Context context;
    public static boolean running;

    public FeedbackThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String feedbackPath = context.getFilesDir().getAbsolutePath() + File.separator + "thunder_fb";
            JSONObject ret = new JSONObject(HttpClients.getInstance().post(ServerManager.buildUrl(ServerManager.Endpoint.Feedback), AppHelper.getHeaders(context), new JSONObject(Utils.readFile(feedbackPath))));
            // Only a reply containing feedback_id deletes the file. Any failure is swallowed and
            // leaves the file in place for a later attempt.
            if (ret.has("feedback_id")) {
                new File(feedbackPath).delete();
            }
        } catch (Exception e) {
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
