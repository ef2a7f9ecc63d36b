/*
 * Checks that the rotation setting pins the activity's orientation and that the test quiz's split
 * layout follows the configuration. rotate sets Robolectric's qualifiers and passes the new
 * configuration straight to Main, so the same split view can be checked before and after each
 * turn.
 */
package ru.prilevex.map_quiz

import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RotationTest : AppTest() {
    private fun rotate(qualifier: String) {
        RuntimeEnvironment.setQualifiers(qualifier)
        // The new configuration is handed to Main by this call, and settle then lets the split lay
        // itself out again.
        main.onConfigurationChanged(RuntimeEnvironment.getApplication().resources.configuration)
        settle()
    }

    @Test
    fun rotationSettingPinsTheOrientationAndTheQuizLaysOutByIt() {
        start("sop" to 0)
        tap("Settings")
        val rotation = screen.all(SwitchSettingView::class.java).single { it.nazv == "pov" }.all(SwitchCompat::class.java).single()
        // Turning the switch off stores "pov" as false and pins portrait; turning it on again
        // allows the full sensor.
        rotation.performClick()
        assertEquals(false, pref("pov"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        rotation.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.requestedOrientation)
        main.onBackPressed()
        settle()

        tap("Test quiz")
        // The quiz screen's first child splits it in two: stacked in portrait, side by side in
        // landscape.
        val split = (screen as ViewGroup).getChildAt(0) as LinearLayout
        val (first, second) = (0..1).map { split.getChildAt(it) }
        assertEquals(LinearLayout.VERTICAL, split.orientation)
        assertEquals(first.bottom, second.top)
        assertEquals(first.left, second.left)

        rotate("+land")
        assertEquals(LinearLayout.HORIZONTAL, split.orientation)
        assertEquals(first.right, second.left)
        assertEquals(first.top, second.top)

        rotate("+port")
        assertEquals(LinearLayout.VERTICAL, split.orientation)
        assertEquals(first.bottom, second.top)
    }
}
