/*
 * Stand-in for the Google Cast SDK's MediaInfo (the SDK is not served): the media a sender asks a
 * cast device to play, named by its content id (the URL), with its duration in milliseconds
 * (-1 when unknown).
 */
package com.google.android.gms.cast;

public final class MediaInfo {

    private final String contentId;
    private long streamDuration = -1L;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
