package com.cybera.vintage;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;

/**
 * Process-wide settings held in mutable static fields. They are not persisted and reset when the
 * process restarts.
 */
public class AppConfig {
    public static Boolean adsEnabled = true;
    public static Boolean personalizedAds = false;
    public static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    public static boolean premium = false;
    public static boolean firstRun = false;
    public static boolean debugMode = false;

    /**
     * Both sizes hold the same value.
     */
    public static final AdSize adSizeSmall = AdSize.LARGE_BANNER;
    public static final AdSize adSizeLarge = AdSize.LARGE_BANNER;

    public static int selectedIndex = -1;
    public static int previousIndex = -1;
    public static int alpha = 50;

    public static boolean reloadNeeded = false;

    public static boolean soundEnabled =  true;
    public static boolean vibrateEnabled =  false;
}
