/*
 * Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served): an ad service with no
 * fill. Every load fails with ERROR_CODE_NO_FILL, reported on the main thread as the service's
 * answer would be, so nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "Requesting an interstitial for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing has loaded (no fill), so there is nothing to show.
     */
    public void show() {
        Log.w(TAG, "The interstitial has not loaded; nothing shown.");
    }
}
