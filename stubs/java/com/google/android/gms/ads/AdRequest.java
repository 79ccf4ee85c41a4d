package com.google.android.gms.ads;

/**
 * Stand-in for the ads library (not served here): a request that carries nothing, since no ad is
 * ever loaded.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
