// Stand-in for the Google Mobile Ads SDK: a banner size in dp, read back in pixels of the system display.
package com.google.android.gms.ads;

import android.content.res.Resources;

public final class AdSize {
    public static final AdSize i = new AdSize(320, 50);
    public static final AdSize j = new AdSize(320, 100);
    public static final AdSize k = new AdSize(300, 250);
    public static final AdSize m = new AdSize(728, 90);

    private final int widthDp;
    private final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    static int toPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Width in pixels. */
    public int a() { return toPx(widthDp); }

    /** Height in pixels. */
    public int c() { return toPx(heightDp); }

}
