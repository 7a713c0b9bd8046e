// Stand-in for ExoPlayer 1.x's ID3 frame of any other id, kept as raw bytes.
package com.google.android.exoplayer.metadata.id3;

public final class BinaryFrame extends Id3Frame {

    public final byte[] data;

    public BinaryFrame(String id, byte[] data) {
        super(id);
        this.data = data;
    }
}
