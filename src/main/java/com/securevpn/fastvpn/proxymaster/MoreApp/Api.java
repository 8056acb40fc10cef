package com.securevpn.fastvpn.proxymaster.MoreApp;

import android.content.Context;

import app.common.AppHelper;

import com.securevpn.fastvpn.proxymaster.utils.net.HttpClients;

/**
 * Fetches the remote ad config; the setting ads_config_url overrides the built-in address.
 */
public class Api {

    public Context context;

    public Api(Context context) {
        this.context = context;
    }

    public String getAdConfig() throws Exception {
        // The default address applies when the setting is absent. A reply outside 2xx throws
        // instead of returning text.
        return HttpClients.getInstance().get(AppHelper.getString(context, "ads_config_url", "https://api.service.example/v2/ads/"), null);
    }
}
