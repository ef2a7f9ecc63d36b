/*
 * Launches the app twice through AppTest's start(): with no argument it must open a
 * ListScreenView, and given "sop" to 0 it must open a MenuView whose visible cells, in order,
 * carry the five labels below.
 */
package ru.prilevex.map_quiz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstStartOpensTheSurveyAndAReturningPlayerTheMenu() {
        start()
        assertTrue(screen is ListScreenView)

        start("sop" to 0)
        val menu = screen as MenuView
        val cells = menu.all(MapCellView::class.java).filter { it.visibility == android.view.View.VISIBLE }
        assertEquals(listOf("Map quiz", "Test quiz", "Settings", "Records", "Rate"), cells.map { it.contentDescription })
        // single() throws unless the menu holds exactly one BestFitSizeLayout, which must also be
        // visible.
        assertTrue(menu.all(BestFitSizeLayout::class.java).single().visibility == android.view.View.VISIBLE)
    }
}
