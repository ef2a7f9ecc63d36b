/*
 * Holds one country's record as ten integer fields built from a fixed-width text line. parse reads
 * each field from its own column offset and takes the link from character 28 to the end. Equality
 * compares every field, while the hash uses only name.
 */
package ru.prilevex.map_quiz

class Country(
    val name: Int,
    val table: Int,
    val flag: Int,
    val contour: Int,
    val link: Long,
    val x: Int,
    val y: Int,
    val nasel: Int,
    val mnog: Int,
    val region: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Country) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (table != other.table) {
            return false
        }
        if (flag != other.flag) {
            return false
        }
        if (contour != other.contour) {
            return false
        }
        if (link != other.link) {
            return false
        }
        if (x != other.x) {
            return false
        }
        if (y != other.y) {
            return false
        }
        if (region != other.region) {
            return false
        }
        if (nasel != other.nasel) {
            return false
        }
        return mnog == other.mnog
    }

    /**
     * Hashing on name alone stays consistent with equals, because equal countries always have
     * equal names; countries that share a name only share a hash bucket.
     */
    override fun hashCode(): Int = name

    override fun toString(): String =
        "Strana(name=$name, stol=$table, flag=$flag, kontur=$contour, link=$link, x=$x, y=$y, nasel=$nasel, mnog=$mnog, region=$region)"

    companion object {

        /**
         * The link is the whole tail from index 28, so s must be at least 28 characters long, and
         * toLong throws NumberFormatException if that tail is not a plain integer.
         */
        @Suppress("MagicNumber")
        fun parse(s: String): Country {
            // the record is read at fixed character offsets
            return Country(
                s.parseFieldAt(25),
                s.parseFieldAt(6),
                s.parseFieldAt(19),
                s.parseFieldAt(9),
                s.substring(28, s.length).toLong(),
                parseIntRange(s, 0, 6),
                parseIntRange(s, 12, 5),
                s.parseFieldAt(22),
                parseIntRange(s, 17, 1),
                parseIntRange(s, 18, 1),
            )
        }
    }
}
