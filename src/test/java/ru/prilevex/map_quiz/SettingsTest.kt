package ru.prilevex.map_quiz

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {
    private fun openSettings() {
        start("sop" to 0)
        tap("Settings")
    }

    private fun row(key: String) = screen.all(QuizOptionView::class.java).first { it.nazv == key }

    // the texts of the value's switcher (Robolectric's ViewAnimator shadow shows another child than a device)
    private fun shown(key: String) = row(key).all(TextSwitcher::class.java).single().all(TextView::class.java).map { it.text.toString() }

    // a touch on the row's value, as a finger does: a tap, or one that the screen takes back
    private fun touch(key: String, end: Int) {
        val value = row(key).all(TextSwitcher::class.java).single()
        listOf(MotionEvent.ACTION_DOWN, end).forEach {
            value.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
        }
    }

    private fun select(key: String) {
        touch(key, MotionEvent.ACTION_UP)
        newDialog()
    }

    private fun list() = dialog.customView as ListView

    private fun texts() = dialog.window!!.decorView.all(TextView::class.java).map { it.text.toString() }

    @Test
    fun switchesStoreTheirValuesAndActOnThem() {
        openSettings()
        // a row taken off the window and put back keeps its one set of children
        val vrm = row("vrm")
        vrm.reattach()
        assertEquals(3, vrm.childCount)
        vrm.all(SwitchCompat::class.java).single().performClick()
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
        // a touch that the screen takes back (to scroll) chooses nothing
        touch("tip", MotionEvent.ACTION_CANCEL)
        settle()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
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
        assertTrue(screen is MenuView)

        start("sop" to 0, "rek014" to 20)
        tap("Map quiz")
        assertTrue(screen is MapQuizView)
    }

    @Test
    fun promoTextOpensTheStoreAndStopsCyclingWhenTheSettingsClose() {
        // frames follow the clock, so its endless cycle runs (else Robolectric plays it only twice)
        ShadowChoreographer.setPaused(true)
        openSettings()
        val promo = screen.all(ShimmerTextView::class.java).single()
        assertTrue(promo.text.toString() in main.resources.getStringArray(R.array.qra))
        promo.performClick()
        assertEquals("market://details?id=ru.prilevex.map_quiz", shadowOf(main).nextStartedActivity.dataString)
        val cycle = ShimmerTextView::class.java.getDeclaredField("animator").run { isAccessible = true; get(promo) as ValueAnimator }
        assertTrue(cycle.isRunning)
        main.onBackPressed()
        settle()
        assertFalse(cycle.isRunning)
    }

    @Test
    fun stackedRowsShareOneWidthInsideThePadding() {
        start("sop" to 0)
        val stack = StackLayout(main).apply { setPadding(10, 0, 10, 0) }
        val narrow = View(main)
        val wide = View(main)
        stack.addView(narrow, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { setMargins(5, 0, 5, 0) })
        stack.addView(wide, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        stack.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(listOf(100, 80, 70), listOf(stack.measuredWidth, wide.measuredWidth, narrow.measuredWidth))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun iconsDrawSmoothCurvesAndLeaveTheCanvasAsTheyFoundIt() {
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // a red line of a curve and two smooth curves, each mirroring the last control point:
        // down and up, up and down, down and up, drawn at twice its size
        SvgPathDrawable("150 100{0 50q25-50 50 0t50 0 50 0~f00 4").apply { setBounds(0, 0, 300, 200) }.draw(canvas)
        assertEquals(1, canvas.saveCount)
        // the last curve's middle, at (125, 25) in its units
        assertEquals(Color.RED, bitmap.getPixel(250, 50))
        // a half-transparent square looks the same each time it is drawn
        val square = SvgPathDrawable("2 2~f00").apply { setBounds(0, 0, 2, 2); alpha = 128 }
        val shades = List(2) { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).also { square.draw(Canvas(it)) }.getPixel(1, 1) }
        assertEquals(shades[0], shades[1])
    }
}
