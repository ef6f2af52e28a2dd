/*
 * Holds process-wide static state: ad and consent flags, two ad sizes, prompt minutes, a
 * text-length limit and feature toggles. Every field is public and static, and the non-final ones
 * can be reassigned from anywhere without synchronization.
 */
package com.cybera.vintage;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;

public class AppConfig {
    public static Boolean adsEnabled = true;
    public static Boolean inEu = false;
    public static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    public static boolean mainInterstitialFailed = false;
    public static boolean bannerFailed = false;
    public static boolean consentFormShown = false;

    public static final AdSize adSizeSmall = AdSize.LARGE_BANNER;
    public static final AdSize adSizeLarge = AdSize.LARGE_BANNER;

    public static int promptMinute = -1;
    public static int settingsPromptMinute = -1;
    public static int maxTextLength = 50;

    public static boolean reloadNeeded = false;

    public static boolean settingsAdAllowed =  true;
    public static boolean vibrateEnabled =  false;
}
