/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder. A request carries nothing,
 * since the stand-in loads answer every request with no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
