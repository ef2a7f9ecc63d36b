package ru.prilevex.map_quiz

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.TransitionDrawable
import androidx.appcompat.widget.AppCompatImageView

// Play button: fades from the icon shown to icon nextRis of the array of drawables
@SuppressLint("ViewConstructor")
class CrossfadeImageView(arrayRes: Int, context: Context) : AppCompatImageView(context) {
    private val icons = resources.obtainTypedArray(arrayRes)

    var nextRis = 0
        set(value) {
            val from = icon(field)
            field = value
            setImageDrawable(TransitionDrawable(arrayOf(from, icon(value))).apply {
                isCrossFadeEnabled = true
                startTransition(sizeTimestamp.toInt())
            })
        }

    init {
        isFocusable = true
        setImageDrawable(icon(0))
    }

    // mutated, so that the fade's alpha stays out of the drawables that share its resource
    private fun icon(i: Int) = icons.getDrawable(i)!!.mutate()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(resolveSize(iconSize, widthMeasureSpec), resolveSize(iconSize, heightMeasureSpec))

    companion object {
        val iconSize get() = maxTextHeight * 3 / 2
    }
}
