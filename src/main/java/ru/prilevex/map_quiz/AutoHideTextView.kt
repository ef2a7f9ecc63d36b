package ru.prilevex.map_quiz

import android.content.Context

import androidx.appcompat.widget.b0_2

class AutoHideTextView(context: Context) : b0_2(context) {
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Collapses the view whenever its text is null or empty, so it takes no space in the
        // layout.
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
