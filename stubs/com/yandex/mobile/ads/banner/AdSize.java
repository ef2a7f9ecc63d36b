// Stand-in for the Yandex Mobile Ads SDK: a fixed banner size in dp, read back in pixels of the system display.
package com.yandex.mobile.ads.banner;

import android.content.res.Resources;

public final class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);
    public static final AdSize BANNER_320x100 = new AdSize(320, 100);
    public static final AdSize BANNER_400x240 = new AdSize(400, 240);
    public static final AdSize BANNER_300x250 = new AdSize(300, 250);
    public static final AdSize BANNER_300x300 = new AdSize(300, 300);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    private static int toPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Width in pixels. */
    public int getWidth() { return toPx(widthDp); }

    /** Height in pixels. */
    public int getHeight() { return toPx(heightDp); }
}
