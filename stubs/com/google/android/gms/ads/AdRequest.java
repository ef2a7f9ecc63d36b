// Stand-in for the Google Mobile Ads SDK: an ad request carries nothing; it is its own request data (p1.f_2.a()).
package com.google.android.gms.ads;

public class AdRequest extends p1.f_2 {
    AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
