// Stand-in for the Yandex Mobile Ads SDK: impression data; the stand-in ads report none (null).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
