/*
 * Stand-in for the Google Cast SDK's CastContext (the SDK and cast devices are not served): the
 * app-wide cast entry point. It exists once the host has asked for it with a Context, as a cast
 * app does when it starts; before that getSharedInstance() answers null.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public static synchronized CastContext getSharedInstance() {
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
