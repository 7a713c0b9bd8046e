// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service with no fill:
// the configuration handed to a mediation adapter.
package com.google.android.gms.ads.mediation;

public class MediationAdConfiguration {
}
