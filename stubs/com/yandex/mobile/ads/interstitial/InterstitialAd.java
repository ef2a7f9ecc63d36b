// Stand-in for the Yandex Mobile Ads SDK: an interstitial loads at once and, when shown, reports itself shown and dismissed.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id) {}

    public void setInterstitialAdEventListener(InterstitialAdEventListener l) { listener = l; }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    /** Shows the loaded ad: shown, then dismissed; with none loaded, reports a failure (code 1). */
    public void show() {
        main.post(() -> {
            InterstitialAdEventListener l = listener;
            if (!loaded) {
                if (l != null) l.onAdFailedToLoad(new AdRequestError(1, "No ad loaded"));
                return;
            }
            loaded = false;
            if (l != null) {
                l.onAdShown();
                l.onImpression(null);
                l.onAdDismissed();
            }
        });
    }
}
