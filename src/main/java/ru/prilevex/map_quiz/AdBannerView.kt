/*
 * Supplies a BestFitSizeLayout with four banner sizes, their dimensions and a factory that builds
 * an AdView for a chosen index. The new view requests an ad at once and schedules another request
 * 10 seconds after each failed load. Pausing and resuming always run through runOnUiThread and
 * follow this container's visibility.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

internal class AdBannerView(context: Context) : BestFitSizeLayout(context) {
  override val adSizes = arrayOf(
    AdSize.i,
    AdSize.j,
    AdSize.k,
    AdSize.m
  )

  override fun <T> widthOf(size: T): Int = (size as AdSize).a()

  override fun <T> heightOf(size: T): Int = (size as AdSize).c()

  override fun createAdView(sizeIndex: Int): AdView {
    return AdView(context).apply {
      adUnitId = "ca-app-pub-0000000000000000/0000000000"
      setAdSize(adSizes[sizeIndex])
      requestAd()

      adListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
          super.onAdFailedToLoad(error)
          postDelayed({ requestAd() }, 10000) // если не смогли загрузить рекламу, повтор через 10 секунд
        }
      }

      // If the container is already not visible when the ad view is created, pause() is posted at
      // once, the same as in setVisibility.
      if (this@AdBannerView.visibility != View.VISIBLE) {
        act.runOnUiThread {
          pause()
        }
      }
    }
  }

  private fun AdView.requestAd() {
    loadAd(AdRequest.Builder().build())
  }

  override fun setVisibility(visibility: Int) {
    super.setVisibility(visibility)
    (act.bannerView as? AdView)?.run {
      // Visibility is read inside the posted block, so the call matches the state when the block
      // runs, not when setVisibility was called.
      act.runOnUiThread {
        if (this@AdBannerView.visibility != View.VISIBLE) {
          pause()
        } else {
          resume()
        }
      }
    }
  }
}
