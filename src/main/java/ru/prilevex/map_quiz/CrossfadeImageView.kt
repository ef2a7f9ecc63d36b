package ru.prilevex.map_quiz

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.TransitionDrawable
import androidx.appcompat.widget.AppCompatImageView

// Play button: fades from the icon shown to icon nextRis of the array of SVG strings
@SuppressLint("ViewConstructor")
class CrossfadeImageView(arrayRes: Int, context: Context) : AppCompatImageView(context) {
    private val icons = resources.getStringArray(arrayRes)

    var nextRis = 0
        set(value) {
            val from = SvgPathDrawable(icons[field])
            field = value
            setImageDrawable(TransitionDrawable(arrayOf(from, SvgPathDrawable(icons[value]))).apply {
                isCrossFadeEnabled = true
                startTransition(sizeTimestamp.toInt())
            })
        }

    init {
        isFocusable = true
        setImageDrawable(SvgPathDrawable(icons[0]))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(resolveSize(iconSize, widthMeasureSpec), resolveSize(iconSize, heightMeasureSpec))

    companion object {
        val iconSize get() = maxTextHeight * 3 / 2
    }
}
