// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// an ad. This service never makes one; an interface, so tests can make one by hand.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {

    /** MIME type of the ad's media, e.g. "video/mp4". */
    String getContentType();

    boolean isLinear();

    String getTitle();

    AdPodInfo getAdPodInfo();
}
