package com.google.android.gms.ads;

/**
 * Stand-in for the ads library (not served here): the callback that the app overrides. No ad ever
 * loads, so nothing calls it.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
