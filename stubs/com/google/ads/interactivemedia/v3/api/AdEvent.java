// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// an ad event as delivered to event listeners. An interface, so tests can make one by hand.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        LOADED, STARTED, PAUSED, RESUMED, COMPLETED, CLICKED, SKIPPED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    AdEventType getType();

    /** The ad the event is about; null for events of a break rather than of an ad. */
    Ad getAd();
}
