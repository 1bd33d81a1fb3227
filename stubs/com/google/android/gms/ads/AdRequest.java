package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request (see MobileAds); it carries no targeting.
 */
public class AdRequest {

    /** The error code given to a listener when a load fails. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
