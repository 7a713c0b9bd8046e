// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service with no fill:
// an ad error, as handed to mediation listeners.
package com.google.android.gms.ads;

public class AdError {
}
