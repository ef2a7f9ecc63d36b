// Stand-in for the Google Mobile Ads SDK interstitial ad: shown, it reports itself shown and dismissed.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import ads.AdLoader;
import p1.l_2;

final class InterstitialStandIn extends AdLoader {
    private l_2 listener;

    @Override
    public void setImmersiveMode(boolean immersive) {
    }

    @Override
    public void setListener(l_2 l) {
        listener = l;
    }

    @Override
    public void show(Activity activity) {
        if (listener != null) {
            listener.onAdShowedFullScreenContent();
            listener.onAdDismissedFullScreenContent();
        }
    }
}
