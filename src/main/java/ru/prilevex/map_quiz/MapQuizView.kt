/*
 * Runs one map round: onRoundStart picks countries, pins their flags on map and records the asked
 * one, taps set chosen while sost is 0 or 1, then getAnswerValue reveals names, marks flags and
 * scores.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children

// The map quiz: the country named in the side slot is found among the flags pinned on the map
class MapQuizView(context: Context) : BaseQuizView(context) {
    override val kol2 = 1
    val map = FlagLayout(context)
    private lateinit var asked: Country
    private var chosen: FlagLayout.FlagView? = null

    init {
        applyGradientBackground()
        duo = TextView(context).apply { textSize = 24f }
        playbar.addView(duo, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            // Height 0 with weight 1 lets the map fill whatever height toolbar and playbar leave.
            addView(map, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(playbar)
        }, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        toolbar.bal = toolbar.minBal
    }

    override fun onRoundStart() {
        // distinct random countries, the first one is asked
        val choices = LinkedHashSet<Country>(kol)
        while (choices.size < kol) choices.add(act.items.random())
        asked = choices.first()
        otvList += asked.name + 118
        (duo as TextView).text = getStringOrEmpty(asked.name + 118)
        chosen = null
        map.setFlags(choices.shuffled()) { flag ->
            if (sost == 0 || sost == 1) {
                // Later taps while sost is 1 replace chosen, so the last tap counts.
                chosen = flag
                playSound(0)
                sost = 1
            }
        }
    }

    override fun getAnswerValue(): Int {
        val flags = map.children.map { it as FlagLayout.FlagView }.toList()
        flags.forEach { it.showName() }
        flags.first { it.country == asked }.mark(true)
        // With no tap, chosen is null, which never equals asked, so the round scores as wrong.
        val right = chosen?.country == asked
        playSound(if (right) 2 else 3)
        if (right) return kol2
        chosen?.mark(false)
        // Only a wrong answer negates its otvList entry.
        otvList[index] = -otvList[index]
        return 0
    }
}
