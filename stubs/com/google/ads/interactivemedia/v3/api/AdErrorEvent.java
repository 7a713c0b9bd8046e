// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// an ad error as delivered to error listeners. An interface, so tests can make one by hand.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    AdError getError();
}
