// Stand-in for the Google Mobile Ads SDK internal full-screen content callback base: only the members that ads/ and its callers use.
package p1;

import com.google.android.gms.ads.AdError;

public abstract class l_2 {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
