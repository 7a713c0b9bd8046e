// Stand-in for ExoPlayer 1.x's ExoPlaybackException (com.google.android.exoplayer), which Maven
// Central does not serve: a playback failure, carrying what caused it.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
