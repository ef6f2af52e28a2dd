// Stand-in for the consent SDK's form listener, under the short names the app calls.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form has loaded. */
    public void a() {
    }

    /** The form is showing. */
    public void b() {
    }

    /** The form was closed with the user's choice. */
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    /** The form could not load. */
    public void a(String errorDescription) {
    }
}
