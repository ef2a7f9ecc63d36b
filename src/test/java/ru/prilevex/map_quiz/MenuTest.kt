/*
 * Tests the menu: its cells open their screens, and the survey stores its answers and posts them.
 * It also checks that the records screen shows one box for each stored record and reads the
 * defaults and score locks through the preference helpers. Each test starts Main with chosen
 * preferences; a start without "sop" opens the survey instead of the menu.
 */
package ru.prilevex.map_quiz

import android.widget.RadioButton
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MenuTest : AppTest() {
    /**
     * The first text view on each screen is its title.
     */
    private fun title() = screen.all(TextView::class.java).first().text.toString()

    @Test
    fun cellsOpenTheirScreens() {
        start("sop" to 0)
        for ((cell, title) in listOf("Settings" to "Settings", "Records" to "Records")) {
            tap(cell)
            assertEquals(title, title())
            tap("Back")
            assertTrue(screen is MenuView)
        }
        tap("Test quiz")
        assertTrue(screen is TestQuizView)
    }

    @Test
    fun surveyStoresItsAnswersAsFlagsAndPostsThem() {
        start()
        assertEquals("Survey", title())
        // the first row's second country
        val row = screen.all(QuizOptionsView::class.java)[0]
        row.all(RadioButton::class.java)[2].performClick()
        // taken off the window and put back, the row keeps its options and the answer
        row.reattach()
        assertEquals(3, row.all(RadioButton::class.java).size)
        // Back leaves the survey for the menu and stores "sop" as 1.
        main.onBackPressed()
        settle()
        assertTrue(screen is MenuView)
        assertEquals(1, pref("sop"))
        // the menu reads the first row's answer from the first bit: the second country's contour, row value 57
        assertTrue(156 to 57 in main.pairs)
        assertTrue(135 to 58 in main.pairs)
        // The answers are posted in the background, so the test settles up to 200 times until the
        // test server has received them.
        repeat(200) { if (server.posted("geostat").isEmpty()) settle(1) }
        val posted = JSONObject(server.posted("geostat").single())
        assertEquals(listOf(43, "en", "20"), listOf(posted.get("ver"), posted.get("nac"), posted.get("res")))
    }

    @Test
    fun recordsShowOneBoxPerQuizTypeWithTheLeaderboardButton() {
        start("sop" to 0, "rek014" to 12, "rek215" to -3, "glb" to true)
        tap("Records")
        val texts = screen.all(TextView::class.java).map { it.text.toString() }
        // Boxes appear only for types with a stored key: "rek014" and "rek215" give Regions and
        // Flags but no Capitals, and the negative score is written with the minus sign.
        assertTrue(texts.containsAll(listOf("Regions", "1 of 4: 12 points", "Flags", "1 of 5: \u22123 points")))
        assertFalse("Capitals" in texts)
        // Because "glb" is on, each of the two boxes has its own Leaderboard button.
        assertEquals(2, screen.all(MapCellView::class.java).count { it.contentDescription == "Leaderboard" })
    }

    @Test
    fun defaultsAndLocksByScore() {
        start("sop" to 0, "rek015" to 19)
        assertEquals(listOf(63, 4, 0), listOf("obl", "kol", "tip").map { getIntPrefWithDefaults(it) })
        assertEquals(listOf(true, false, false), listOf("zvk", "vrm", "glb").map { getBoolPref(it) })
        // With 19 under "rek015", both "nac" and "npr" stay true; with 20, "nac" turns false, so
        // 20 is its threshold.
        assertEquals(listOf(true, true, false), listOf("nac", "npr", "test").map { isVersionNewer(it) })
        start("sop" to 0, "rek015" to 20)
        assertEquals(listOf(false, true), listOf("nac", "npr").map { isVersionNewer(it) })
    }
}
