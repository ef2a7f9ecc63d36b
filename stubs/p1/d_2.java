// Stand-in for the Google Mobile Ads SDK internal ad-load callback base: only the members that ads/ and its callers use.
package p1;

import com.google.android.gms.ads.LoadAdError;

public abstract class d_2<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
