// Stand-in for the ads SDK's mediation adapter: the app only uses the class as the key of its
// network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
