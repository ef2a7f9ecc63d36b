/*
 * QuizOptionView row named by the cell code of i (e.g. 12 → "c012"). Its value part is a
 * horizontal strip of icons, one per boolean, drawing R.string.ver for true and R.string.osh for
 * false through SvgPathDrawable; a null list leaves the strip empty.
 */
package ru.prilevex.map_quiz

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class StatusRow(i: Int, values: List<Boolean>?, context: Context) :
    QuizOptionView(i.cellCode(), context) {

    companion object {
        /**
         * 30 px per side, not scaled by screen density.
         */
        private val iconSize = 30f.roundToInt()
    }

    private val layout = LinearLayout(context).apply {
        values?.forEach {
            addView(
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    val resource = if (it) R.string.ver else R.string.osh
                    setImageDrawable(SvgPathDrawable(resource))
                },
                LinearLayout.LayoutParams(iconSize, iconSize)
            )
        }
    }

    override val znach: LinearLayout
        get() = layout
}
