/*
 * Creates Yandex banner ad views for the parent layout. It offers five candidate banner sizes
 * through adSizes, widthOf and heightOf. createAdView builds a view for one index into that array,
 * starts a load at once and attaches a listener. The listener only reacts to failures, which it
 * handles by scheduling another load on the same view.
 */
package ru.prilevex.map_quiz

import android.content.Context
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

internal class BannerAdProvider(context: Context) : BestFitSizeLayout(context) {
    override val adSizes = arrayOf(
        AdSize.BANNER_320x50,
        AdSize.BANNER_320x100,
        AdSize.BANNER_400x240,
        AdSize.BANNER_300x250,
        AdSize.BANNER_300x300
    )

    private fun loadAd(adView: BannerAdView) = adView.loadAd(AdRequest.Builder().build())


    /**
     * The unchecked cast means any argument that is not an AdSize throws ClassCastException;
     * heightOf below has the same contract.
     */
    override fun <T> widthOf(size: T) = (size as AdSize).width

    override fun <T> heightOf(size: T) = (size as AdSize).height

    /**
     * sizeIndex must be a valid index into adSizes, or the lookup inside apply throws.
     */
    override fun createAdView(sizeIndex: Int) =
        BannerAdView(context).apply {
            setAdUnitId("YOUR_AD_UNIT_ID")
            setAdSize(adSizes[sizeIndex])
            loadAd(this)
            setBannerAdEventListener(object : BannerAdEventListener {
                override fun onAdLoaded() = Unit

                // Retry the load later: after 30 s for error code 4, otherwise after 10 s
                override fun onAdFailedToLoad(error: AdRequestError) {
                    // this@apply is the BannerAdView, so the retry reloads the same view, and
                    // postDelayed resolves to that view's own posting queue.
                    postDelayed({ loadAd(this@apply) }, if (error.code == 4) 30000L else 10000L)
                }

                override fun onAdClicked() = Unit

                override fun onLeftApplication() = Unit

                override fun onReturnedToApplication() = Unit

                override fun onImpression(data: ImpressionData?) = Unit
            })
        }
}
