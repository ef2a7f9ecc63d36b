/*
 * Focusable single-line button whose label is the string resource named by resName. Its padding
 * and minimum height come from MapCellView, and a click outside touch mode takes focus first.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat

class ChoiceButton(
    context: Context,
    name: String?
) : AppCompatButton(context) {
    private val resName = name ?: resources.getResourceEntryName(id)

    init {
        isFocusable = true
        ViewCompat.setBackground(this, createButtonBackground(context, false))
        setText(getResId(resName, "string"))
        MapCellView.run {
            setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
        }
        setTypeface(null, Typeface.NORMAL)
        // The size is given in pixels, so textSize is applied without further scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ru.prilevex.map_quiz.textSize)
        isSingleLine = true
        maxLines = 1
        minHeight = MapCellView.cellSize
    }

    override fun performClick(): Boolean {
        // With keyboard or D-pad input, focus moves to the activated button before the click is
        // handled.
        if (!isInTouchMode) requestFocus()
        return super.performClick()
    }
}
