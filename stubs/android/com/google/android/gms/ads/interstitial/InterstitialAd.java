// Stand-in for the mobile ads SDK (an ad service, not rebuilt here): loads as AdLoadCallback says.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        AdLoadCallback.answer(adUnitId, new InterstitialAd(adUnitId), loadCallback);
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
