// Stand-in for ExoPlayer 1.x's MediaCodecTrackRenderer (com.google.android.exoplayer), which Maven
// Central does not serve: only its failure to set up a decoder, which the project tells apart.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {

        /** The decoder that failed, or null when the device has none for the format. */
        public final String decoderName;

        public DecoderInitializationException(String message, String decoderName) {
            super(message);
            this.decoderName = decoderName;
        }
    }
}
