/*
 * Stand-in for the Google Cast SDK's SessionManager with a plain cast device behind it (no device
 * is ever found by itself): startSession stands for the user picking the device, endCurrentSession
 * for leaving it. Listeners hear of both at once, on the caller's thread.
 */
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    /** Connects to the device; a session already connected is kept. */
    public void startSession() {
        if (currentSession != null) {
            return;
        }
        CastSession session = new CastSession(UUID.randomUUID().toString());
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    /** Leaves the device; with stopCasting the device also stops what it plays. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
