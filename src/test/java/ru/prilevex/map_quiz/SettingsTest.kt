package ru.prilevex.map_quiz

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    private fun openSettings() {
        start("sop" to 0)
        tap("Settings")
    }

    private fun row(key: String) = screen.all(QuizOptionView::class.java).first { it.nazv == key }

    // the texts of the value's switcher (Robolectric's ViewAnimator shadow shows another child than a device)
    private fun shown(key: String) = row(key).all(TextSwitcher::class.java).single().all(TextView::class.java).map { it.text.toString() }

    // a tap on the row's value, as a finger does
    private fun select(key: String) {
        val value = row(key).all(TextSwitcher::class.java).single()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            value.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
        }
        newDialog()
    }

    private fun list() = dialog.customView as ListView

    private fun texts() = dialog.window!!.decorView.all(TextView::class.java).map { it.text.toString() }

    @Test
    fun switchesStoreTheirValuesAndActOnThem() {
        openSettings()
        row("vrm").all(SwitchCompat::class.java).single().performClick()
        assertEquals(true, pref("vrm"))
        row("glb").all(SwitchCompat::class.java).single().performClick()
        assertNotNull(shadowOf(main).nextStartedActivityForResult)

        main.onBackPressed()
        settle()
        tap("Test quiz")
        assertNotNull((screen as BaseQuizView).playbar.timer)
    }

    @Test
    fun valuesOpenTheirDialogsAndShowWhatWasChosen() {
        openSettings()
        // the rows show the defaults that the quiz uses
        assertTrue("4" in shown("kol"))
        assertTrue("Regions" in shown("tip"))
        assertTrue(shown("obl").any { "Oceania" in it })
        select("tip")
        list().performItemClick(null, 2, 2)
        settle()
        assertEquals(2, pref("tip"))
        assertTrue("Flags" in shown("tip"))

        select("kol")
        val slider = dialog.customView as RangeSlider
        slider.requestFocus()
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null)
        assertEquals("Answers 5", texts()[0])
        press(0)
        assertEquals(5, pref("kol"))

        select("obl")
        // every region is on: the first button clears them, keeping one
        press(0)
        val kept = (0 until 6).single { list().isItemChecked(it) }
        // the last region on can't be turned off
        list().performItemClick(null, kept, kept.toLong())
        assertTrue(list().isItemChecked(kept))
        press(2)
        assertEquals(1 shl kept, pref("obl"))
    }

    @Test
    fun themeRepaintsAndRefreshesTheScreen() {
        openSettings()
        val before = screen
        val colour = palette[1]
        select("tem")
        list().performItemClick(null, 1, 1)
        settle()
        assertEquals(1, pref("tem"))
        assertNotSame(before, screen)
        assertTrue(colour != palette[1])
    }

    @Test
    fun lockedSettingAndCellShowThePointsNeeded() {
        openSettings()
        select("npr")
        assertTrue("You need 40 points" in texts())
        assertNull(pref("npr"))

        main.onBackPressed()
        settle()
        tap("Map quiz")
        newDialog()
        assertTrue("You need 20 points" in texts())
        assertTrue(screen is QuizLayout)

        start("sop" to 0, "rek014" to 20)
        tap("Map quiz")
        assertTrue(screen is MapQuizView2)
    }

    @Test
    fun promoTextOpensTheStore() {
        // (its cycling can't be seen here: Robolectric plays an infinite animation only twice)
        openSettings()
        val promo = screen.all(ShimmerTextView::class.java).single()
        assertTrue(promo.text.toString() in main.resources.getStringArray(R.array.qra))
        promo.performClick()
        assertEquals("market://details?id=ru.prilevex.map_quiz", shadowOf(main).nextStartedActivity.dataString)
    }
}
