/*
 * Hides itself when its text becomes null or empty and shows itself again as soon as there is
 * text, checked on every text change.
 */
package ru.prilevex.map_quiz

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

class AutoHideTextView(context: Context) : AppCompatTextView(context) {
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
