// Stand-in for ExoPlayer 1.x's TimeRange (com.google.android.exoplayer), which Maven Central does
// not serve: the span of a live stream that can be played, in milliseconds.
package com.google.android.exoplayer;

public interface TimeRange {

    /**
     * Puts the start in out[0] and the end in out[1] (a new array when out is null) and returns it.
     */
    long[] getCurrentBoundsMs(long[] out);
}
