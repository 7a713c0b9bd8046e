// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// requests ads for an ad tag and answers through its listeners.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void removeAdsLoadedListener(AdsLoadedListener listener);

    void requestAds(AdsRequest request);

    /** Tells the loader that the content has ended. */
    void contentComplete();
}
