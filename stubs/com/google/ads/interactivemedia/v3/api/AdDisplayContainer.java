// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// where ads would be shown: the ad player and the view holding the ad's interface.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {

    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
