// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// where an ad sits: its break (pod) and its place in that break.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {

    /** 0 for a pre-roll, -1 for a post-roll, otherwise a mid-roll. */
    int getPodIndex();

    /** Place of the ad in its pod, from 1. */
    int getAdPosition();

    int getTotalAds();
}
