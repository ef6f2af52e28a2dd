// Stand-in for the consent SDK's consent information. There is no consent server here: the
// location comes from the device's locale and the status is kept in a preferences file.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    /** The EU states, Iceland, Liechtenstein and Norway. */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static final String STATUS = "consent_status";

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /** getInstance */
    public static ConsentInformation a(Context context) {
        return new ConsentInformation(context);
    }

    /** requestConsentInfoUpdate: answers with the status last set, or fails off line. */
    public void a(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.a(f());
                } else {
                    listener.a("No network connection");
                }
            }
        });
    }

    /** isRequestLocationInEeaOrUnknown */
    public boolean e() {
        String country = context.getResources().getConfiguration().locale.getCountry();
        return country.isEmpty() || EEA.contains(country);
    }

    /** getConsentStatus */
    public ConsentStatus f() {
        return ConsentStatus.valueOf(preferences().getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    /** setConsentStatus */
    public void a(ConsentStatus consentStatus) {
        preferences().edit().putString(STATUS, consentStatus.name()).commit();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
