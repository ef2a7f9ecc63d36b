/*
 * Shows a boolean setting as a switch; each change is saved under nazv and passed to the listener,
 * and the keys "pov" and "glb" trigger extra actions.
 */
package ru.prilevex.map_quiz

import android.content.Context

import androidx.appcompat.widget.SwitchCompat

class SwitchSettingView(nazv: String, context: Context) : QuizOptionView(nazv, context) {
    private val toggle: SwitchCompat
    private var checked: Boolean
    override val znach: SwitchCompat
        get() = toggle
    private fun setValue(value: Boolean) {
        // Repeats are ignored so the same state is not saved or announced twice; checked is
        // updated only after the listener has run.
        if (value == checked) return
        putPref(nazv, value)
        listener?.onValueChanged(value)
        checked = value
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (nazv == "pov") {
            setOnValueChanged(object : ValueChangedListener {
                override fun <T : Any> onValueChanged(value: T) {
                    act.setLocked(value as Boolean)
                }
            })
        } else if (nazv == "glb") {
            setOnValueChanged(object : ValueChangedListener {
                override fun <T : Any> onValueChanged(value: T) {
                    isEnabled = false
                    // The view is disabled on every change, and only turning the switch on starts
                    // sign-in.
                    if (value as Boolean)
                        act.signIn()
                }
            })
        }
    }
    init {
        checked = getBoolPref(nazv)
        toggle = SwitchCompat(context).apply {
            thumbTintList = createCheckableColors()
            // The initial state is set before the change listener is attached, so restoring it
            // neither saves nor notifies.
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> setValue(isChecked) }
        }
    }
}
