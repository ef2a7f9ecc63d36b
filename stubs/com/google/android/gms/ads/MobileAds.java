// Stand-in for the Google Mobile Ads SDK: nothing to initialise or configure here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}

    public static void setRequestConfiguration(RequestConfiguration config) {}
}
