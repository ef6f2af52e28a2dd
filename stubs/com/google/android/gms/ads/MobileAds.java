// Stand-in for the mobile ads SDK's entry point: there is no ad service here, so it only lets
// the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
