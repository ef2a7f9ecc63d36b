/*
 * Places one FlagView per country on a map 36000 by 18000 units wide, centred on the middle of the
 * flags' bounding box. setFlags rebuilds the children, and zoom changes scale and asks for a new
 * layout. onMeasure gives each flag a fixed size, then onLayout maps its country point through
 * pointOf and subtracts the shared offset.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.graphics.Paint
import android.graphics.PointF
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import kotlin.math.min
import kotlin.math.roundToInt

// The map: pins each FlagView with its anchor (offset) on its country's point, scaled into the view
class FlagLayout(context: Context) : FrameLayout(context) {
    // 1 shows the whole world, each zoom step doubles the scale around the flags' centre
    var scale = 1f
        private set

    fun zoom(zoomIn: Boolean) {
        // Clamped to 1..8, so zooming in from 8 stays at 8 and zooming out from 1 stays at 1.
        scale = (if (zoomIn) scale * 2 else scale / 2).coerceIn(1f, MAX_SCALE)
        requestLayout()
    }

    fun setFlags(countries: List<Country>, onTap: (FlagView) -> Unit) {
        removeAllViews()
        countries.forEachIndexed { i, country ->
            addView(FlagView(country).also {
                // Labels number the flags from 1, in list order.
                it.label.setCurrentText((i + 1).toString())
                // The listener passes the FlagView itself to onTap, not the clicked-view argument.
                it.setOnClickListener { _ -> onTap(it) }
            })
        }
    }

    // the point of the view where a map point (x, y) lies
    fun pointOf(x: Int, y: Int): PointF {
        val flags = children.map { (it as FlagView).country }.toList()
        // With flags at x 1000 and 5000, cx is 3000, so that midpoint lands at the view's centre.
        val cx = if (flags.isEmpty()) MAP_WIDTH / 2 else (flags.minOf { it.x } + flags.maxOf { it.x }) / 2f
        val cy = if (flags.isEmpty()) MAP_HEIGHT / 2 else (flags.minOf { it.y } + flags.maxOf { it.y }) / 2f
        // This is float division, and the smaller ratio keeps the whole map inside the view. For
        // example, a 1800×900 view gives k = 0.05 at scale 1.
        val k = min(width / MAP_WIDTH, height / MAP_HEIGHT) * scale
        return PointF(width / 2f + (x - cx) * k, height / 2f + (y - cy) * k)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        children.forEach {
            // Each flag gets an exact size whatever spec the layout itself received.
            it.measure(MeasureSpec.makeMeasureSpec(flagWidth.roundToInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(flagHeight.roundToInt(), MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        children.forEach {
            val p = pointOf((it as FlagView).country.x, it.country.y)
            // offset is a companion var shared by every FlagLayout, so changing it moves every
            // flag in all of them.
            val l = (p.x - offset.x).roundToInt()
            val t = (p.y - offset.y).roundToInt()
            it.layout(l, t, l + it.measuredWidth, t + it.measuredHeight)
        }
    }

    inner class FlagView(val country: Country) : FrameLayout(context) {
        val elemen = Paint().apply { color = adjustBrightness(palette[0]) }
        val obraml = createStrokePaint().apply { color = accentColor }
        val label = OutlinedSwitcher(this)

        init {
            isFocusable = true
            addView(label)
        }

        fun showName() = label.setText(getStringOrEmpty(country.name + 118))

        fun mark(right: Boolean) = label.currentView.setBackgroundColor(
            ContextCompat.getColor(context, if (right) R.color.zel else R.color.red))
    }

    companion object {
        private const val MAP_WIDTH = 36000f
        private const val MAP_HEIGHT = 18000f
        const val MAX_SCALE = 8f
        val labelSize get() = roundToInt(10f)
        val flagWidth get() = 88f.dpToPx()
        val flagHeight get() = 52f.dpToPx()
        val unitSize get() = 3f.dpToPx()
        var offset = PointF()
    }
}
