/*
 * Stand-in for the Google Cast SDK's RemoteMediaClient: a plain cast device driven by the clock.
 * It plays the loaded media from the given position, the position advancing while it plays and
 * stopping at the media's duration when that is known. Custom data for a receiver is accepted
 * and has no use on this device.
 */
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONObject;

public final class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private boolean playing;
    private long position;
    private long since;

    public void load(MediaInfo info, boolean autoplay, long playPosition, JSONObject customData) {
        mediaInfo = info;
        position = playPosition;
        since = SystemClock.elapsedRealtime();
        playing = autoplay;
    }

    public void play() {
        if (mediaInfo != null && !playing) {
            since = SystemClock.elapsedRealtime();
            playing = true;
        }
    }

    public void pause() {
        position = getApproximateStreamPosition();
        playing = false;
    }

    public void seek(long playPosition) {
        position = playPosition;
        since = SystemClock.elapsedRealtime();
    }

    public void stop() {
        playing = false;
        mediaInfo = null;
        position = 0L;
    }

    public long getApproximateStreamPosition() {
        long current = position + (playing ? SystemClock.elapsedRealtime() - since : 0L);
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(current, duration) : current;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0L : mediaInfo.getStreamDuration();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }
}
