// Stand-in for the mobile ads SDK (an ad service, not rebuilt here). A load answers on the main
// looper: a blank ad unit id fails with a LoadAdError, any other unit loads an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public static <AdT> void answer(final String adUnitId, final AdT ad, final AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    callback.onAdFailedToLoad(new LoadAdError("Invalid request: blank ad unit id"));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }
}
