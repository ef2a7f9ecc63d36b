// Stand-in for the Google Mobile Ads SDK: a banner is a plain box of its size that reports loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0x20808080);
    }

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSize(AdSize size) {
        adSize = size;
        requestLayout();
    }

    public void setAdListener(AdListener listener) { adListener = listener; }

    public AdListener getAdListener() { return adListener; }

    /** Reports the ad loaded on the main thread, to whichever listener is set by then. */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        post(() -> {
            AdListener l = adListener;
            if (!destroyed && l != null) l.onAdLoaded();
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = adSize == null ? 0 : adSize.a();
        int h = adSize == null ? 0 : adSize.c();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }
}
