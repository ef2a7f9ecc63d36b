/*
 * Quiz question block built from the dest array. A header row holds the bold question and a check
 * box that animates a descriptive label open or shut beneath it, and on first attach a group of
 * radio buttons, one per dest entry, is appended. Texts come from string resources found by
 * offsets from dest values, and the option group overwrites dest[0] in place, so the caller's
 * array changes too. The chosen option's index is published in res.
 */
package ru.prilevex.map_quiz

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children

@SuppressLint("ViewConstructor")
class QuizOptionsView(
    private val dest: IntArray,
    context: Context
) : LinearLayout(context) {
    /**
     * Its layout height starts at 0 below, so it stays hidden until the check box animates it. The
     * text is the format resource d<dest[0]-73>, e.g. dest[0]=100 gives d27, filled with the
     * dest[0]-173 string, cur and mna.
     */
    private val label: TextView = TextView(context).apply {
        setBackgroundColor(Color.WHITE)
        gravity = Gravity.START or Gravity.TOP
        text = resources.getString(getResId("d${dest[0] - 73}", "string")).format(
            getStringOrEmpty(dest[0] - 173),
            resources.getString(R.string.cur),
            resources.getString(R.string.mna)
        )
    }

    /**
     * Index of the checked radio button, written only by OptionGroup.select. It is 0 once the
     * options are built.
     */
    internal var res: Int = 0

    private inner class OptionGroup : LinearLayout(this@QuizOptionsView.context) {
        private var selected: Int = -1

        init {
            dest.let {
                // From here on, the first option always reads getStringOrEmpty(199), whatever the
                // array held.
                it[0] = 286
                it.forEachIndexed { index, value ->
                    addView(RadioButton(context).apply {
                        text = getStringOrEmpty(value - 87)
                        setTextColor(
                            ContextCompat.getColor(context, android.R.color.black)
                        )
                        ellipsize = null
                        // Checking a button calls select, which unchecks the rest. Those unchecks
                        // fire this listener with false and are ignored, so the calls do not loop.
                        setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) select(index)
                        }
                        setOnFocusChangeListener { _, isFocused ->
                            setBackgroundResource(
                                if (isFocused) R.drawable.ramka else 0
                            )
                        }
                    }, LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 1f
                    ))
                }
            }
            // Exactly one button starts checked and res is 0 before any touch.
            select(0)
        }

        private fun select(position: Int) {
            selected = position
            if (childCount > 0)
                children.forEachIndexed { index, view ->
                    (view as RadioButton).isChecked = index == selected
                }
            this@QuizOptionsView.res = selected
        }
    }

    init {
        orientation = VERTICAL
        isBaselineAligned = true
        minimumHeight = lineSpacing
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply {
                setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.pproz
                    )
                )
                addView(TextView(context).apply {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    // Uses the same dest[0]-173 string as the label's first format argument.
                    text = resources.getString(R.string.qst).format(getStringOrEmpty(dest[0] - 173))
                    setTypeface(null, Typeface.BOLD)
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                ))
                addView(CheckBox(context).apply {
                    isFocusable = true

                    setButtonDrawable(R.drawable.vpr)
                    setBackgroundResource(R.drawable.perk)

                    // The box is disabled while the label animates, so a quick second tap cannot
                    // start an opposing animation. onAnimationEnd enables it again.
                    setOnCheckedChangeListener { it, isChecked ->
                        it.isEnabled = false
                        val heightAnimator = label.createHeightAnimator()
                        heightAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                layoutParams.height =
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                it.isEnabled = true
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationStart(animation: Animator) {}
                        })

                        // Every change builds a fresh animator and listener. Checking plays it
                        // forward and unchecking plays it in reverse.
                        if (isChecked)
                            heightAnimator.start()
                        else
                            heightAnimator.reverse()
                    }
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ))
            }, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // Zero height keeps the label collapsed until the check box animates it.
            addView(label, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0
            ))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The options are built here, not in init, so the label and question texts have already read
     * dest[0] before OptionGroup overwrites it. Only the first attach builds them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount == 1) addView(
            OptionGroup(),
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )
    }
}
