// Stand-in for the Google Mobile Ads SDK: a request configuration with no settings.
package com.google.android.gms.ads;

public final class RequestConfiguration {
    RequestConfiguration() {}

    public static class Builder {
        public RequestConfiguration build() { return new RequestConfiguration(); }
    }
}
