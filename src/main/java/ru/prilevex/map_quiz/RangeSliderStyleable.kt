package ru.prilevex.map_quiz

object RangeSliderStyleable {
    // read in this order by RangeSlider: max, single
    val attrs = intArrayOf(R.attr.max, R.attr.single)
}
