package ru.prilevex.map_quiz

import android.view.View
import android.view.View.MeasureSpec
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class AdsTest : AppTest() {
    // false while a loaded interstitial waits to be shown (Main keeps no other trace of it)
    private val adAllowed get() = Main::class.java.getDeclaredField("adAllowed").run { isAccessible = true; getBoolean(main) }

    // the menu's banner slot holds the banner; the interstitial loaded on the menu shows after a game
    private fun bannerAndInterstitialAfterAGame(banner: Class<out View>) {
        start("sop" to 0)
        val slot = screen.all(BestFitSizeLayout::class.java).single()
        val ad = main.bannerView!!
        assertTrue(banner.isInstance(ad))
        assertSame(slot, ad.parent)
        assertTrue(ad.width in 1..slot.width && ad.height in 1..slot.height)
        assertFalse(adAllowed)

        tap("Test quiz")
        passGame()
        press(1)
        assertTrue(adAllowed)
        assertEquals(View.INVISIBLE, main.presenter.progr.visibility)
        // the next menu loads another one
        tap("Settings")
        main.onBackPressed()
        settle()
        assertFalse(adAllowed)
    }

    @Test
    fun adMobBannerAndInterstitial() = bannerAndInterstitialAfterAGame(AdView::class.java)

    @Test
    @Config(qualifiers = "ru")
    fun yandexBannerAndInterstitialInRussian() = bannerAndInterstitialAfterAGame(BannerAdView::class.java)

    @Test
    fun everyTenthGameAsksForAReviewInsteadOfTheAd() {
        // the menu makes game 9, the menu after the game 10
        start("sop" to 0, "zap" to 8)
        tap("Test quiz")
        passGame()
        press(1)
        assertEquals(10, pref("zap"))
        assertFalse(adAllowed)
        assertEquals(View.INVISIBLE, main.presenter.progr.visibility)

        tap("Test quiz")
        passGame()
        press(1)
        assertTrue(adAllowed)
    }

    @Test
    fun bannerTakesTheLastListedSizeThatFitsAndKeepsItsViewWhileThatHolds() {
        start("sop" to 0)
        val banner = AdBannerView(main)
        fun fit(w: Int, h: Int): View? {
            banner.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            banner.layout(0, 0, w, h)
            return main.bannerView?.also { assertSame(banner, it.parent) }
        }
        fun View.size() = measure(0, 0).let { measuredWidth to measuredHeight }
        fun AdSize.size() = a() to c()

        // 728x90 comes last but is too wide
        val ad = fit(AdSize.j.a(), AdSize.j.c() + 10)!!
        assertEquals(AdSize.j.size(), ad.size())
        assertSame(ad, fit(AdSize.j.a() + 10, AdSize.k.c() - 1))
        assertEquals(AdSize.k.size(), fit(AdSize.k.a() + 20, AdSize.k.c())!!.size())
        // a later entry wins over a taller one
        assertEquals(AdSize.m.size(), fit(AdSize.m.a(), AdSize.k.c())!!.size())
        assertNull(fit(AdSize.m.a(), AdSize.i.c() - 1))
        assertEquals(0, banner.childCount)
    }
}
