// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), an ad service with no fill:
// an ad error with its code.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public enum AdErrorCode {
        ADS_REQUEST_NETWORK_ERROR(1012),
        FAILED_TO_REQUEST_ADS(1005),
        UNKNOWN_AD_RESPONSE(1010),
        INTERNAL_ERROR(-1),
        UNKNOWN_ERROR(900),
        INVALID_ARGUMENTS(1101),
        PLAYLIST_NO_CONTENT_TRACKING(1205);

        private final int number;

        AdErrorCode(int number) {
            this.number = number;
        }
    }

    private final AdErrorCode errorCode;

    public AdError(AdErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    public int getErrorCodeNumber() {
        return errorCode.number;
    }
}
