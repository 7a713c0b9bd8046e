// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service with no fill:
// the base type of mediation adapters.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
