// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// the player an ad would play on. This service plays no ad, so it calls none of these.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    VideoProgressUpdate getAdProgress();

    void resumeAd();
}
