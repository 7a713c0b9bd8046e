// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// one request for the ads of an ad tag.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {

    void setAdTagUrl(String adTagUrl);

    void setAdDisplayContainer(AdDisplayContainer container);

    /** Null is allowed. */
    void setContentProgressProvider(ContentProgressProvider provider);
}
