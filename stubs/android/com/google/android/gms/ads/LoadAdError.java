// Stand-in for the mobile ads SDK (an ad service, not rebuilt here): the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
