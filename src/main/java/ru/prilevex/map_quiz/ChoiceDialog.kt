/*
 * Shows a modal choice dialog whose buttons are built from a list of labels, and reports which
 * label was tapped through selectedIndex. launch builds the dialog on a background thread while
 * the activity's progress indicator is visible, then shows it on the main thread. The companion
 * keeps at most one dialog on screen: show dismisses any current dialog before registering itself.
 * dismiss removes the window, runs dismissAction, clears the current-dialog slot and hides the
 * progress indicator, so callers read selectedIndex inside dismissAction.
 */
package ru.prilevex.map_quiz

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.view.ActionMode
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ChoiceDialog(
    context: Context,
    vararg btns: String? = arrayOf<String?>("ok")
) : Dialog(context, getDialogTheme(context)), View.OnClickListener {

    companion object {
        /**
         * Dialog most recently shown; cleared in dismiss so show does not dismiss an already
         * closed dialog.
         */
        private var currentDialog: ChoiceDialog? = null
        private val minButtonHeight = roundToInt(105f)

        // builds the dialog off the main thread and shows it on the main thread
        fun launch(build: () -> ChoiceDialog?): Job {
            return CoroutineScope(Dispatchers.Main).launch {
                Main.instance.setProgressVisible(true)
                val dialog = withContext(Dispatchers.Default) {
                    // The background thread gets a Looper before build runs, because building a
                    // Dialog there needs one.
                    if (Looper.myLooper() == null) {
                        Looper.prepare()
                    }
                    build()
                }
                // A null result from build shows nothing.
                dialog?.show()
            }
        }
    }

    /**
     * The context passed in must be a Main, because init casts it and throws otherwise.
     */
    protected val activity: Main

    /**
     * Same length and order as the labels; a null label leaves a null slot, so indices still match
     * the caller's label positions.
     */
    val buttons: Array<ChoiceButton?>

    var customView: View? = null
    private var titleText: CharSequence? = null
    private var messageText: CharSequence? = null

    private var actionMode: ActionMode? = null
    var dismissAction: () -> Unit
    private val backgroundColor: Int
    private val titleView: AutoHideTextView
    private val messageView: AutoHideTextView
    private val buttonContainer: LinearLayout

    /**
     * Stays -1 unless a button was tapped.
     */
    open var selectedIndex: Int = -1

    fun setMessageRes(textId: Int): ChoiceDialog {
        setMessageText(context.resources.getText(textId))
        return this
    }

    fun setMessageText(text: CharSequence?) {
        messageText = text
        messageView.text = text
    }

    fun setTitleRes(textId: Int): ChoiceDialog {
        setTitleText(context.resources.getText(textId))
        return this
    }

    fun setTitleText(text: CharSequence?) {
        titleText = text
        titleView.text = text
    }

    override fun dismiss() {
        try {
            // The finally block runs the cleanup even if removing the view throws.
            window?.windowManager?.removeViewImmediate(window?.decorView)
        } finally {
            actionMode?.finish()
            window?.closeAllPanels()
            onStop()
            dismissAction()
            currentDialog = null
            activity.setProgressVisible(false)
        }
    }

    override fun onActionModeStarted(mode: ActionMode) {
        super.onActionModeStarted(mode)
        actionMode = mode
    }

    override fun onClick(v: View?) {
        if (v in buttons) {
            // Index counts null slots: with labels ("yes", null, "no"), tapping "no" gives 2.
            selectedIndex = buttons.indexOf(v)
            dismiss()
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.minimumWidth = maxWidth

        layout.setBackgroundColor(backgroundColor)

        layout.addView(titleView)
        val divider = View(layout.context)
        divider.setBackgroundColor(blendPalette(1f))
        layout.addView(
            divider,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                roundToInt(2f)
            )
        )
        layout.addView(messageView)
        layout.addView(buttonContainer)
        // Inserted at childCount - 1, which puts the custom view just above the button row.
        customView?.let { layout.addView(it, layout.childCount - 1) }

        setContentView(layout)
    }

    override fun show() {
        currentDialog?.dismiss()
        currentDialog = this
        super.show()
    }

    init {
        buttons = Array(btns.size) { i ->
            val s = btns[i]
            if (s == null) null
            else ChoiceButton(context, s).apply { setOnClickListener(this@ChoiceDialog) }
        }
        activity = context as Main
        backgroundColor = blendPalette(.1f)
        titleView = AutoHideTextView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.pproz))
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setTypeface(null, Typeface.BOLD)
        }
        messageView = AutoHideTextView(context).apply { minHeight = minButtonHeight }
        buttonContainer = LinearLayout(context).apply {
            setBackgroundColor(adjustBrightness(backgroundColor))
            // Null slots get no view; each button has weight 1, so the buttons share the row width
            // equally.
            for (button in buttons) if (button != null)
                addView(
                    button,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).withStandardMargins()
                )
        }

        dismissAction = {}
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.attributes?.windowAnimations = R.style.Perehod // transition animation
    }
}
