/*
 * Bold caption whose measured width never drops below its widest word. setText keeps the word that
 * the current paint draws widest, and onMeasure raises the offered width to that word's width plus
 * horizontal padding, keeping the original spec mode.
 */
package ru.prilevex.map_quiz

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View.MeasureSpec.getMode
import android.view.View.MeasureSpec.getSize
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.appcompat.widget.AppCompatTextView

@SuppressLint("ViewConstructor")
class CaptionTextView(
    context: Context,
    txt: String
) : AppCompatTextView(context) {
    /**
     * Declared before init, so the text assignment in init fills it in. A value written while the
     * superclass constructor runs is reset here to empty.
     */
    private var longestWord: String = ""

    init {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTypeface(null, Typeface.BOLD)
        text = txt
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minw = ceilToInt(paint.measureText(longestWord)) + paddingLeft + paddingRight
        val w = getSize(widthMeasureSpec).coerceAtLeast(minw)

        super.onMeasure(
            makeMeasureSpec(w, getMode(widthMeasureSpec)),
            heightMeasureSpec
        )
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        longestWord = text?.split(Regex("\\s"))?.let {
            it.longestWord(paint)
        } ?: ""
    }
}
