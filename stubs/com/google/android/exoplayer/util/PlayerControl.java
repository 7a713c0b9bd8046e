// Stand-in for ExoPlayer 1.x's util.PlayerControl (com.google.android.exoplayer.util), which Maven
// Central does not serve: start and pause a player through its play-when-ready flag.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public final class PlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public boolean canPause() {
        return true;
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }
}
