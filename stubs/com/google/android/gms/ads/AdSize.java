// Stand-in for the mobile ads SDK's banner sizes, in dp.
package com.google.android.gms.ads;

public final class AdSize {
    /** A width that takes the screen's full width. */
    static final int FULL_WIDTH = -1;

    /** 320 x 50 banner */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** 320 x 100 large banner */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    /** The screen's full width, at a phone's height of 50 */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
