// Stand-in for ExoPlayer 1.x's ID3 frame base class (com.google.android.exoplayer.metadata.id3),
// which Maven Central does not serve: a frame carries its four-character ID3 id.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {

    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }
}
