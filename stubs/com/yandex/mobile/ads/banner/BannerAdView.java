// Stand-in for the Yandex Mobile Ads SDK: a banner is a plain box of its size that reports loaded.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private BannerAdEventListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setBackgroundColor(0x20808080);
    }

    public void setAdUnitId(String id) {}

    public void setAdSize(AdSize size) {
        adSize = size;
        requestLayout();
    }

    public void setBannerAdEventListener(BannerAdEventListener l) { listener = l; }

    /** Reports the ad loaded, then its impression, on the main thread to whichever listener is set by then. */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        main.post(() -> {
            BannerAdEventListener l = listener;
            if (destroyed || l == null) return;
            l.onAdLoaded();
            l.onImpression(null);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = adSize == null ? 0 : adSize.getWidth();
        int h = adSize == null ? 0 : adSize.getHeight();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }
}
