package ru.prilevex.map_quiz

import org.junit.Assert.assertEquals
import org.junit.Test

// The country records of R.array.tru: digits at fixed offsets, the Wikidata ids packed in one number
class CountryRecordTest {
    @Test
    fun testParseReadsEachFieldAtItsOffset() {
        // x 123456, table 789, contour 012, y 34567, mnog 8, region 9, flag 321, nasel 654, name 987, link 27118
        val c = Country.parse("123456789012345678932165498727118")
        assertEquals(listOf(123456, 789, 12, 34567, 8, 9, 321, 654, 987),
            listOf(c.x, c.table, c.contour, c.y, c.mnog, c.region, c.flag, c.nasel, c.name))
        assertEquals(27118L, c.link)
        assertEquals(7, "0070420".parseFieldAt(0))
        assertEquals(42, "0070420".parseFieldAt(3))
    }

    @Test
    fun testUnpackTriangularGivesTheCountryAndCapitalIds() {
        assertEquals(listOf(0 to 0, 1 to 0, 0 to 1, 2 to 0, 1 to 1, 0 to 2), (0L..5L).map { unpackTriangular(it) })
        // France and Paris, Israel and Jerusalem, New Zealand and Wellington
        assertEquals(142 to 90, unpackTriangular(27118))
        assertEquals(801 to 1218, unpackTriangular(2040408))
        assertEquals(664 to 23661, unpackTriangular(295888636))
    }
}
