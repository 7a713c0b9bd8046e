/*
 * Stand-in for the Google Cast SDK's CastSession (the SDK and devices are not served): one
 * connection to the plain cast device, with the media client that drives its playback.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastSession {

    private final String sessionId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    boolean connected = true;

    CastSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
