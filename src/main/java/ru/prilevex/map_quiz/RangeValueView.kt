/*
 * Shows one quiz setting as text in a fading TextSwitcher and edits it in a dialog chosen by
 * options[0], which is read from an integer array resource found through nazv. The value is a
 * pair: the first number and an optional lower bound, stored under nazv and nazv plus "2". init
 * loads the arrays and saved values, then calls setValue once, which only renders. Later calls
 * come from dialog dismiss actions, and those save the pair and notify the listener.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.view.forEach


// options[0]: 0 = numeric range bounded by options[1]..options[2],
// 1 = single choice, above 1 = bit mask over the choices in options[1..]
class RangeValueView(nazv: String, context: Context) : QuizOptionView(nazv, context) {
    /**
     * Stays false until the first setValue call from init has rendered; only calls after that save
     * and notify.
     */
    private var initialized = false
    private val options: IntArray
    private var value: Pair<Int, Int?> = -1 to null
    private val valueSwitcher: TextSwitcher
    private val colors: IntArray?

    override val znach: TextSwitcher
        get() = valueSwitcher

    private fun setValue(pair: Pair<Int, Int?>) {
        // The initialized check lets the first call render even when the pair equals the starting
        // -1 to null.
        if (pair == value && initialized) return
        value = pair
        znach.apply {
            colors?.let {
                // The colour is indexed by value.first, so each possible first value needs an
                // entry in the colour array.
                setBackgroundColor(it[value.first])
            }
            setText(buildString {
                // A lower bound, when present, is written first: second 3 and first 7 show as 3—7.
                value.second?.let { append(it, '—') }
                append(
                    if (options[0] > 0) {
                        if (options[0] > 1) {
                            // Each set bit of value.first picks the entry at that index after
                            // options[0]. A value of 5 has bits 0 and 2, so options[1] and
                            // options[3] are shown, each offset by 123 before the lookup.
                            options.drop(1).filterIndexed { id, _ ->
                                value.first and (1 shl id) != 0
                            }.joinToString(transform = { getStringOrEmpty(it + 123) })
                        } else getStringOrEmpty(options[value.first + 1] + 123)
                    } else value.first
                )
                // keep some width when there is nothing to show
                if (isEmpty()) repeat(12) { append(' ') }
            })
        }
        // The first value is stored before the listener runs; the lower bound is stored after it.
        if (initialized) {
            putPref(nazv, value.first)
            listener?.onValueChanged(value)
            value.second?.let { putPref("${nazv}2", it) }
        } else initialized = true
    }
    override fun onSelected() {
        // Disabled so that repeated taps cannot open several dialogs; each dismiss action enables
        // it again.
        isEnabled = false
        ChoiceDialog.launch {
            if (block)
                showScoreDialog(nazv)
            else if (options[0] > 0) {
                val items = options.drop(1).map { getStringOrEmpty(it + 123) }
                val dialog = if (options[0] > 1) {
                    MultiChoiceDialog(
                        context,
                        value.first,
                        items,
                        colors,
                        options[0] != 3
                    )
                } else ListPickerDialog(
                    context,
                    value.first,
                    items,
                    colors
                )
                dialog.dismissAction = {
                    setValue(dialog.selectedIndex to null)
                    isEnabled = true
                }
                dialog
            } else {
                val dialog = ChoiceDialog(context)
                val bar = RangeSlider(context)
                bar.setOnRangeBarChangeListener(object : RangeSlider.OnRangeBarChangeListener {
                    override fun onRangeChanged(slider: RangeSlider?, min: Int, max: Int) {
                        dialog.setTitleText(buildString {
                            append(resources.getString(getResId(nazv, "string")), ' ')
                            // The title shows a range only when the setting already has a lower
                            // bound, and it shifts slider positions back by options[1].
                            if (value.second != null) append(min + options[1], '—')
                            append(max + options[1])
                        })
                    }

                    override fun onStartTracking(slider: RangeSlider?) {
                    }

                    override fun onStopTracking(slider: RangeSlider?) {
                    }
                })
                // The slider counts from zero, so every bound is shifted by options[1]. With
                // options 10..50 and value 30 to 20, max is 40, maxProgress is 20 and minProgress
                // is 10.
                bar.max = options[2] - options[1]
                // With no lower bound the slider shows a single thumb.
                bar.single = value.second == null
                bar.maxProgress = value.first - options[1]
                bar.minProgress = (value.second ?: 0) - options[1]
                // On dismiss the positions are shifted back by options[1]; a missing lower bound
                // stays null.
                dialog.dismissAction = {
                    setValue((bar.maxProgress + options[1]) to value.second?.let { bar.minProgress + options[1] })
                    isEnabled = true
                }
                dialog.customView = bar
                dialog
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // For the key "tem", each change repaints the gradient of the ListScreenView three parents
        // up, which must be of that type, and then refreshes the presenter.
        if (nazv == "tem") {
            setOnValueChanged(object : ValueChangedListener {
                override fun <T : Any> onValueChanged(value: T) {
                    (parent.parent.parent as ListScreenView).applyGradientBackground()
                    act.presenter.refresh()
                }
            })
        }
    }
    init {
        options = resources.getIntArray(getResId(nazv, "array"))
        // A zero resource id is treated as meaning there is no colour array.
        colors = getResId("${nazv}c", "array").let {
            if (it == 0) null else resources.getIntArray(it)
        }
        // Int.MIN_VALUE as the default marks a missing lower bound, which becomes null below.
        val secondValue = getIntPrefWithDefaults("${nazv}2", Int.MIN_VALUE)
        valueSwitcher = TextSwitcher(context).apply {
            isFocusable = true
            inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
            outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
            measureAllChildren = false
            // On each setText, TextSwitcher swaps between its two children, fading one out and the
            // other in; with measureAllChildren false, it is sized only by the child that is
            // shown.
            repeat(2) {
                addView(TextView(context).apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    maxLines = 10
                }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            }
        }
        setValue(getIntPrefWithDefaults(nazv) to (if (secondValue > Int.MIN_VALUE) secondValue else null))
        znak.visibility = View.VISIBLE
        // Multi-choice values can list several entries, so their text is shrunk to 80% of the opis
        // text size.
        if (options[0] > 1) {
            opis.gravity = Gravity.START
            (znach as ViewGroup).forEach {
                (it as TextView).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    opis.textSize * .8f
                )
            }
        }
    }
}
