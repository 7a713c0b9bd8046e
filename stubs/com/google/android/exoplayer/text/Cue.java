// Stand-in for ExoPlayer 1.x's text.Cue (com.google.android.exoplayer.text), which Maven Central
// does not serve: one caption shown on screen (the stand-in player shows none).
package com.google.android.exoplayer.text;

public class Cue {
}
