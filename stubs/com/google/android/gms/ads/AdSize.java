// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service with no fill:
// the size of an ad, in dp, with a name.
package com.google.android.gms.ads;

public class AdSize {

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }
}
