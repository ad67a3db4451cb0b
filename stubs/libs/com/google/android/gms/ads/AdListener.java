package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener: the callback the app overrides, as a no-op.
 * No ad loads here, so it is never called.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
