// Stand-in for the mobile ads SDK's listener. The SDK calls the readable names; their bodies call
// the short ones, so listeners written against either set hear the events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { a(); }

    public void onAdFailedToLoad(int errorCode) { a(errorCode); }

    public void onAdClosed() { c(); }

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }
}
