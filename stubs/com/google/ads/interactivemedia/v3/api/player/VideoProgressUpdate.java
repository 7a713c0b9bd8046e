// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// a position and a duration, given in milliseconds and read in seconds.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    /** Progress that is not known, e.g. while no video plays. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1f, -1f);

    private final float currentTime;
    private final float duration;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this(currentTimeMs / 1000f, durationMs / 1000f);
    }

    private VideoProgressUpdate(float currentTime, float duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    /** Position in seconds. */
    public float getCurrentTime() {
        return currentTime;
    }

    /** Duration in seconds. */
    public float getDuration() {
        return duration;
    }
}
