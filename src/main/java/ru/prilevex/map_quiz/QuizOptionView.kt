/*
 * Shows a quiz option as one horizontal row: a caption, a value view supplied by the subclass, and
 * an optional icon. The children are created at construction but added only on the first attach,
 * where the value view also gets its focus, touch and key handlers. Touches and keys go through
 * handleAction, which highlights the row on press and calls onSelected before performClick on
 * release. onMeasure gives the icon and the value view their widths first, hands any leftover to
 * the caption, and then gives all three the same height; onLayout places them left to right,
 * reversed for RTL.
 */
package ru.prilevex.map_quiz

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

abstract class QuizOptionView(nazv: String, context: Context) : ViewGroup(context) {
    /**
     * The context must be a Main; any other context makes this cast throw ClassCastException
     * during construction.
     */
    private val activity = context as Main
    protected val act get() = activity
    /**
     * Reassigning this later leaves tag unchanged, because init copies only the constructor value.
     */
    var nazv = nazv
    internal val block = isVersionNewer(nazv)
    protected open val znach: View = View(context)
    internal val opis = CaptionTextView(context, resources.getString(getResId(nazv, "string")))

    @SuppressLint("ClickableViewAccessibility")
    protected val znak = ImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_START
        setImageDrawable(SvgPathDrawable(if (block) R.string.zamok else R.string.tri))
        // The icon starts hidden, so onLayout and the first measuring pass skip it until it is
        // shown.
        visibility = View.GONE
        setOnTouchListener { view, event ->
            handleAction(view, event.actionMasked, MotionEvent.ACTION_CANCEL)
        }
    }

    /** Выравнивание дочерних представлений, значение [Gravity]. */
    private var gravity = Gravity.TOP or Gravity.START

    // Подсвечивает фон при нажатии; при отпускании или действии target выбирает вариант.
    private fun handleAction(view: View, action: Int, target: Int): Boolean {
        // Touch listeners pass ACTION_CANCEL as target, which the earlier branch already takes, so
        // a touch selects only on ACTION_UP. KeyEvent's ACTION_DOWN and ACTION_UP have the same
        // values as MotionEvent's, so a key press highlights and a key release selects.
        when (action) {
            MotionEvent.ACTION_DOWN -> setBackgroundColor(ContextCompat.getColor(context, R.color.pproz))
            // A cancelled touch only clears the highlight. Key events pass their own target.
            MotionEvent.ACTION_CANCEL -> setBackgroundColor(0)
            MotionEvent.ACTION_UP, target -> {
                setBackgroundColor(0)
                // onSelected runs before performClick, so subclass state is updated before any
                // click listener sees it.
                onSelected()
                view.performClick()
            }
            else -> return false
        }
        return true
    }

    init {
        tag = nazv
        id = ViewCompat.generateViewId()
    }

    /**
     * Устанавливает способ выравнивания дочерних представлений, если
     * размеры контейнера больше, чем сумма компонентов. Если для оси выравнивание
     * не задано, используется [Gravity.START] или [Gravity.TOP].
     *
     * @param value значение [Gravity], например [Gravity.BOTTOM]
     */
    private fun setGravity(value: Int) {
        if (gravity != value) {
            gravity = value
            // For example, Gravity.BOTTOM alone is stored as BOTTOM or START.
            if (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == 0) gravity = gravity or Gravity.START
            if (gravity and Gravity.VERTICAL_GRAVITY_MASK == 0) gravity = gravity or Gravity.TOP
            requestLayout()
        }
    }

    protected open fun onSelected() {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Padding is reapplied on every attach, before the early return below.
        setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall)
        // the children are added on the first attach only and stay through a detach
        if (childCount > 0) return
        addView(opis, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        znach.apply {
            minimumWidth = maxTextHeight * 2
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                this@QuizOptionView.setBackgroundResource(if (hasFocus) R.drawable.ramka else 0)
            }
            setOnTouchListener { view, event ->
                handleAction(view, event.actionMasked, MotionEvent.ACTION_CANCEL)
            }
            // Keys not in paletteIds return false, so the event continues to other handlers.
            setOnKeyListener { view, _, event ->
                if (paletteIds.contains(event.keyCode)) handleAction(view, event.action, 32) else false
            }
        }
        addView(znach, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Only the icon has a fixed layout width. All three children have negative layout heights,
        // so the first measuring pass uses unspecifiedSpec for their height.
        addView(znak, LayoutParams(iconWidth, LayoutParams.MATCH_PARENT))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val direction = ViewCompat.getLayoutDirection(this)
        val bottomLimit = bottom - top - paddingBottom
        val contentHeight = bottom - top - paddingTop - paddingBottom
        var xChild = paddingLeft + when (Gravity.getAbsoluteGravity(gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, direction)) {
            Gravity.CENTER_HORIZONTAL -> (r - l - measuredWidth) / 2
            Gravity.RIGHT -> r - l - measuredWidth
            else -> 0
        }
        val views = arrayOf(opis, znach, znak)
        // In RTL the array is reversed, which puts the caption rightmost while x still advances
        // left to right.
        if (direction == View.LAYOUT_DIRECTION_RTL) views.reverse()
        for (view in views) {
            if (view.visibility != View.GONE) {
                val width = view.measuredWidth
                val height = view.measuredHeight
                val yChild = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.CENTER_VERTICAL -> paddingTop + (contentHeight - height) / 2
                    Gravity.BOTTOM -> bottomLimit - height
                    else -> paddingTop
                }
                view.layout(xChild, yChild, xChild + width, yChild + height)
                xChild += width
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var updWidth = width - paddingLeft - paddingRight
        // Measure order differs from layout order: the icon and the value view take their widths
        // before the caption, and each child is offered at most half of the total width.
        val views = arrayOf(znak, opis, znach)
        for (view in views) {
            if (view.visibility != View.GONE) {
                view.measure(
                    view.measureSpecFor(updWidth.coerceAtMost(width / 2)) { this.width },
                    if (view.layoutParams.height < 0) unspecifiedSpec
                    else MeasureSpec.makeMeasureSpec(view.layoutParams.height, MeasureSpec.EXACTLY)
                )
                updWidth -= view.measuredWidth
            }
        }
        // Оставшееся место отдаётся описанию
        if (updWidth > 0) {
            // For example, if 50 pixels remain and the caption measured 120, it is re-measured at
            // exactly 170.
            opis.measure(MeasureSpec.makeMeasureSpec(updWidth + opis.measuredWidth, MeasureSpec.EXACTLY), unspecifiedSpec)
        }
        // maxOf also reads a GONE view's last measured height, and the result never drops below
        // suggestedMinimumHeight.
        val maxHeight = views.maxOf { it.measuredHeight }.coerceAtLeast(suggestedMinimumHeight)
        // In the second pass every child keeps its width but is measured at exactly the shared
        // height.
        for (view in views) {
            view.measure(
                MeasureSpec.makeMeasureSpec(view.measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
            )
        }
        // The container always takes the spec's full width, whatever the spec mode; only its
        // height depends on the children.
        setMeasuredDimension(width, maxHeight + paddingTop + paddingBottom)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // On a disabled view the platform does not call its touch or key listeners, so a disabled
        // row cannot be selected.
        for (index in 0 until childCount) {
            getChildAt(index).isEnabled = enabled
        }
    }

    internal fun setOnValueChanged(l: ValueChangedListener) {
        listener = l
    }

    /**
     * The listener stays null until setOnValueChanged is called, so subclasses that read it must
     * allow for null.
     */
    protected var listener: ValueChangedListener? = null

    companion object {
        private val iconWidth = roundToInt(30f)
    }

    interface ValueChangedListener {
        /**
         * The type parameter is chosen per call, so one listener receives values of any non-null
         * type.
         */
        fun <T : Any> onValueChanged(value: T)
    }
}
