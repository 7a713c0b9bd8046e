// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service with no fill:
// the banner view class. Empty: the player only checks that the class is present.
package com.google.android.gms.ads;

public class AdView {
}
