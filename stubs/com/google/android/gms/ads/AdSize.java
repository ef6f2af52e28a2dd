// Stand-in for the mobile ads SDK's banner sizes, in dp.
package com.google.android.gms.ads;

public final class AdSize {
    /** 320 x 50 banner */
    public static final AdSize a = new AdSize(320, 50);
    /** 468 x 60 full banner */
    public static final AdSize c = new AdSize(468, 60);
    /** 320 x 100 large banner */
    public static final AdSize g = new AdSize(320, 100);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
