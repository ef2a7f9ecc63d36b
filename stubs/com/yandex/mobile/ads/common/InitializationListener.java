// Stand-in for the Yandex Mobile Ads SDK: told when initialisation is complete.
package com.yandex.mobile.ads.common;

@FunctionalInterface
public interface InitializationListener {
    void onInitializationCompleted();
}
