/*
 * Stand-in for the Google Cast SDK's SessionManagerListener (the SDK is not served): told when a
 * session with a cast device starts and ends.
 */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {

    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
