/*
 * Tests the map quiz. openMap stores a best of 30 in "rek014" so the Map quiz cell opens, then
 * starts the first round. The tests then read the pinned flags, the zoom buttons, the side switch
 * and the scale limits. passGame, shared with the leaderboard test, clicks the play button through
 * a whole game up to the result dialog. The flag helpers read each flag's label, expected name and
 * background colour, so a round can be checked before and after its answer is revealed.
 */
package ru.prilevex.map_quiz

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

// the play button of the quiz on screen
val AppTest.play get() = screen.all(CrossfadeImageView::class.java).single()

// plays a whole game up to the result dialog, passing every round (a pass counts as wrong)
fun AppTest.passGame() {
    // 21 clicks are ten rounds of a start click and a pass click, plus one click that ends the
    // game, the same count the quiz record test uses.
    repeat(21) {
        play.performClick()
        settle(5)
    }
    // Matches the result dialog by the part of its text that every count shares.
    awaitDialog(" of 10 (")
}

class MapQuizTest : AppTest() {
    // "nac" opens at a best record of 20
    private fun openMap(): MapQuizView {
        // 30 is above the 20 needed, so the cell opens the quiz, and it is also the record the
        // first test has to beat.
        start("sop" to 0, "rek014" to 30)
        tap("Map quiz")
        // The first play click starts the first round, so the flags are already pinned when the
        // tests read them.
        play.performClick()
        settle()
        return screen as MapQuizView
    }

    private val MapQuizView.flags get() = map.all(FlagLayout.FlagView::class.java)
    /**
     * Before the answer the label shows a number; after it, the country's name.
     */
    private val FlagLayout.FlagView.shown get() = (label.currentView as TextView).text.toString()
    private val FlagLayout.FlagView.name get() = getStringOrEmpty(country.name + 118)
    private val FlagLayout.FlagView.colour get() = (label.currentView.background as? ColorDrawable)?.color
    private fun colour(id: Int) = ContextCompat.getColor(main, id)

    @Test
    fun mapQuizAsksAmongPinnedFlagsZoomsMovesItsControlsAndEndsWithTheRecord() {
        val quiz = openMap()
        // a long press shows the zoom buttons and the side switch
        play.performLongClick()
        settle()
        // The zoom buttons are map cells, told apart only by their content description.
        assertEquals(View.VISIBLE, quiz.all(MapCellView::class.java).single { it.contentDescription == "Zoom in" }.visibility)
        tap("Zoom in")
        assertEquals(2f, quiz.map.scale)
        tap("Zoom out")
        assertEquals(1f, quiz.map.scale)
        // The controls' container starts flush with the playbar's right edge; tapping Side stores
        // "str" as false and moves it to the left edge.
        val controls = play.parent as View
        assertEquals(quiz.playbar.width, controls.right)
        tap("Side")
        assertEquals(false, pref("str"))
        assertEquals(0, controls.left)

        val asked = ArrayList<String>()
        repeat(10) { round ->
            val flags = quiz.flags
            assertEquals(listOf("1", "2", "3", "4"), flags.map { it.shown })
            assertEquals(4, flags.map { it.country }.distinct().size)
            val right = flags.single { it.name == (quiz.duo as TextView).text }
            asked += right.name
            // Only the first round picks a wrong flag, which gives 9 of 10.
            val pick = if (round == 0) flags.first { it !== right } else right
            pick.performClick()
            // One play click reveals the names and the colours, and the next one starts the
            // following round.
            play.performClick()
            settle(10)
            assertEquals(flags.map { it.name }, flags.map { it.shown })
            assertEquals(colour(R.color.zel), right.colour)
            if (pick !== right) assertEquals(colour(R.color.red), pick.colour)
            play.performClick()
            settle(10)
        }
        // 9 right and 1 wrong at 6 points (4 flags) each beat the stored 30
        assertEquals(48, pref("rek014"))
        assertTrue(screen is MenuView)
        awaitDialog("9 of 10 (90.0%)")
        press(0)
        // The details screen holds one row for each distinct country that was asked.
        assertEquals(asked.distinct().size, screen.all(StatusRow::class.java).size)
        main.onBackPressed()
        settle()
        assertTrue(screen is MenuView)
    }

    @Test
    fun eachFlagsAnchorSitsOnItsCountrysPointAtEveryScale() {
        val map = openMap().map
        fun anchors() = map.all(FlagLayout.FlagView::class.java).map { flag ->
            val p = map.pointOf(flag.country.x, flag.country.y)
            assertEquals(p.x, flag.left + FlagLayout.offset.x, 1f)
            assertEquals(p.y, flag.top + FlagLayout.offset.y, 1f)
            p
        }
        val whole = anchors()
        // the whole world fits: every anchor lies on the map
        assertTrue(whole.all { it.x in 0f..map.width.toFloat() && it.y in 0f..map.height.toFloat() })
        // The zoom is animated, so the anchors are read only after settling.
        map.zoom(true)
        settle(3)
        val near = anchors()
        // one step doubles the distances between the flags
        assertEquals(2 * abs(whole[0].x - whole[1].x), abs(near[0].x - near[1].x), 2f)
        assertEquals(2 * abs(whole[0].y - whole[1].y), abs(near[0].y - near[1].y), 2f)
    }

    @Test
    fun zoomStaysBetweenTheWholeWorldAndItsLargestScale() {
        val map = openMap().map
        // Zooming out at the whole-world scale stays at 1, five steps in stop at MAX_SCALE, and
        // one step out halves it.
        map.zoom(false)
        assertEquals(1f, map.scale)
        repeat(5) { map.zoom(true) }
        assertEquals(FlagLayout.MAX_SCALE, map.scale)
        map.zoom(false)
        assertEquals(FlagLayout.MAX_SCALE / 2, map.scale)
    }
}
