package com.securevpn.fastvpn.proxymaster.app;

import android.app.Application;

/**
 * The application; code that runs outside an activity reaches the app context through instance.
 */
public class MainApp extends Application {

    public static MainApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created; it is null only before this runs.
        instance = this;
    }
}
