// Stand-in for the Google Mobile Ads SDK internal interstitial loader: only the members that ads/ calls.
// It "loads" at once and hands the callback an InterstitialStandIn.
package com.google.android.gms.internal.ads;

import android.content.Context;

import ads.AdLoadCallback;

public final class e80<T> {

    public e80(Context context, String adUnitId) {
    }

    public void e(Object requestData, AdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialStandIn());
    }
}
