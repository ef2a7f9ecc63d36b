// Stand-in for the Google Mobile Ads SDK: full-screen ad events (p1.l_2 holds the no-op defaults).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback extends p1.l_2 {
}
