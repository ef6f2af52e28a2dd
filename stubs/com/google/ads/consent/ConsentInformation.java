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

    /**
     * getInstance builds a new object on each call, while the SDK returns one shared instance.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers with the status last set, or fails off line. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // The publisherIds are ignored here, whereas the SDK sends them to its consent server,
        // whose reply sets the status and the EEA answer.
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onConsentInfoUpdated(getConsentStatus());
                } else {
                    listener.onFailedToUpdateConsentInfo("No network connection");
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = context.getResources().getConfiguration().locale.getCountry();
        return country.isEmpty() || EEA.contains(country);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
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
