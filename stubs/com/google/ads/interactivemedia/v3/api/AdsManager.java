// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// plays the ads of one answered request and reports them as ad events.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public interface AdsManager {

    void init();

    void start();

    void destroy();

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    /** Start times of the ad breaks in seconds: 0 is a pre-roll, -1 a post-roll. */
    List<Float> getAdCuePoints();
}
