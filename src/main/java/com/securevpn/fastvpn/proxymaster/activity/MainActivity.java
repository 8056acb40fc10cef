/*
 * Starts the background API jobs that are due when the main screen is created. The update check
 * runs when check_update_date is not today, and the VIP status check runs every time. Feedback
 * runs when a thunder_fb file exists, and an invite job starts from the JSON in the referrer file.
 */
package com.securevpn.fastvpn.proxymaster.activity;

import android.app.Activity;
import android.os.Bundle;

import app.api.task.FeedbackThread;
import app.api.task.InviteThread;
import app.api.task.UpdateThread;
import app.api.task.VipStatusThread;
import app.common.AppHelper;
import app.util.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * Main screen; on creation it starts the background API jobs that are due.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check runs once a day.
        if (Utils.getPreferences(this, null).getInt("check_update_date", 0) != Utils.getToday()) {
            new UpdateThread(this).start();
        }
        new VipStatusThread(this).start();
        if (new File(getFilesDir(), "thunder_fb").exists()) {
            new FeedbackThread(this).start();
        }
        String referrer = AppHelper.getFilePath(this, "referrer");
        if (new File(referrer).exists()) {
            try {
                JSONObject invite = new JSONObject(Utils.readFile(referrer));
                // inviter, action and source are all required. A missing key or an unreadable file
                // is caught and only logged, and nothing here removes the file.
                new InviteThread(this, invite.getLong("inviter"), invite.getString("action"), invite.getString("source")).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
