// Stand-in for the consent SDK's update listener, under the short names the app calls.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    /** The consent information was updated. */
    void a(ConsentStatus consentStatus);

    /** The update failed. */
    void a(String errorDescription);
}
