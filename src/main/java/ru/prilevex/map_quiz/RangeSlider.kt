/*
 * Draws a horizontal track with one or two round thumbs and maps thumb positions to integer values
 * from 0 to max. Touch input and D-pad keys pick a thumb into pressedThumb, and moveThumbTo then
 * converts an x coordinate into a value for that thumb. trackLength, set in onSizeChanged, drives
 * both the value-to-x and the x-to-value mapping. startTracking and stopTracking bracket each drag
 * through the dragging flag, and changes are reported to OnRangeBarChangeListener. In single mode
 * the MIN thumb is hidden and minProgress cannot be set.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.roundToInt

internal class RangeSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    AppCompatImageView(context, attrs, defStyleAttr) {
    private enum class Thumb { MIN, MAX }

    /**
     * trackLength stays 0 until the first onSizeChanged; until then moveThumbTo maps every x to
     * progress 0.
     */
    private var trackLength = 0f

    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = adjustBrightness(palette[2])
    }
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = palette[0]
    }
    private var pressedThumb: Thumb? = null
    /**
     * The parent is asked not to intercept so that a scrolling container does not take over the
     * gesture once a thumb is being dragged.
     */
    private fun beginDrag(x: Float) {
        isPressed = true
        invalidate()
        startTracking()
        moveThumbTo(x)
        parent?.requestDisallowInterceptTouchEvent(true)
    }
    /**
     * Only the vertical extent matters here: a strip 2 × trackHalfHeight tall centred on y =
     * thumbRadius. drawTrack overwrites left and right on every call.
     */
    private val trackRect = RectF(trackInset, thumbRadius - trackHalfHeight,
                                  width - trackInset, thumbRadius + trackHalfHeight)
    private fun drawTrack(canvas: Canvas, from: Float, to: Float, paint: Paint) {
        with(trackRect) { left = from; right = to }; canvas.drawRect(trackRect, paint)
    }
    /**
     * The halo alpha is 160 normally, 111 when pressed, and inactivePaint at 86 when disabled. The
     * centre dot is thumbRadius/3, or /5 when disabled. activePaint is restored to alpha 255 and
     * FILL so the next track draw is opaque; inactivePaint is left at 86.
     */
    private fun drawThumb(x: Float, pressed: Boolean, canvas: Canvas) {
        inactivePaint.alpha = 86
        activePaint.alpha = if (pressed) 111 else 160
        canvas.drawCircle(x, thumbRadius, thumbRadius, if (isEnabled) activePaint else inactivePaint)
        activePaint.alpha = 255
        canvas.drawCircle(x, thumbRadius, thumbRadius / if (isEnabled) 3 else 5, activePaint)
        if (isEnabled && pressed) {
            activePaint.style = Paint.Style.STROKE
            activePaint.strokeWidth = 2 * ringWidth
            canvas.drawCircle(x, thumbRadius, thumbRadius - ringWidth, activePaint)
            activePaint.style = Paint.Style.FILL
        }
    }
    /**
     * For example, with max 100 and trackLength 300, progress 50 lands at trackInset + 150.
     */
    private fun progressToX(progress: Int) = trackInset + progress * trackLength / max
    private fun moveThumbTo(x: Float) {
        var progress = 0
        if (trackLength > 0)
            // This is the inverse of progressToX. With the same numbers, x = trackInset + 75 gives
            // round(100 × 0.25) = 25, clamped to 0..max.
            progress = (max * ((x - trackInset) / trackLength)).roundToInt().coerceIn(0..max)
        with (pressedThumb) {
            // MIN cannot pass maxValue. MAX cannot drop below minValue, nor below 1 when both
            // thumbs are shown. Backing fields are written directly, so no listener call happens
            // here.
            if (!single && this == Thumb.MIN)
                minValue = progress.coerceAtMost(maxValue)
            else if (this == Thumb.MAX)
                maxValue = progress.coerceAtLeast(minValue.coerceAtLeast(if (single) 0 else 1))
        }
        invalidate()
    }
    private var lastTouchX = 0f
    /**
     * The pointer whose x moves the thumb; it is reassigned on down and pointer events.
     */
    private var activePointerId = 255
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var dragging = false
    fun startTracking() {
        dragging = true
        rangeListener?.onStartTracking(this@RangeSlider)
    }
    fun stopTracking() {
        dragging = false
        rangeListener?.onStopTracking(this@RangeSlider)
    }
    internal var max = 100
    private var maxValue = 100
    /**
     * The setter does not clamp and always notifies the listener.
     */
    internal var maxProgress: Int
        get() = maxValue
        set(value) {
            maxValue = value
            rangeListener?.onRangeChanged(this, minProgress, maxProgress)
        }
    private var minValue = 0
    internal var minProgress: Int
        get() = minValue
        set(value) {
            if (single) return
            minValue = value
            rangeListener?.onRangeChanged(this, minProgress, maxProgress)
        }
    internal var single = false
    init {
        if (attrs != null) {
            // Index 0 is read into max and index 1 into single, each falling back to its current
            // default.
            val custom = context.obtainStyledAttributes(attrs, RangeSliderStyleable.attrs, 0, 0)
            max = custom.getInt(0, max)
            single = custom.getBoolean(1, single)
            custom.recycle()
        }
        // Focus is needed because key handling only moves a thumb while focused.
        isFocusable = true
    }
    @Synchronized override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Needed because drawThumb leaves inactivePaint at alpha 86 from the previous frame.
        inactivePaint.alpha = 255
        drawTrack(canvas, trackInset, width - trackInset, inactivePaint)
        drawTrack(canvas, progressToX(minProgress), progressToX(maxProgress),
                  if (isEnabled) activePaint else inactivePaint)
        if (!single)
            // MIN is drawn first, so MAX is on top when the thumbs overlap.
            drawThumb(progressToX(minProgress), pressedThumb == Thumb.MIN, canvas)
        drawThumb(progressToX(maxProgress), pressedThumb == Thumb.MAX, canvas)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Gaining focus selects MAX so D-pad keys act at once; losing focus clears the selection.
        pressedThumb = if (gainFocus) Thumb.MAX else null
    }

    /**
     * Left and right shift the value by one step, and centre swaps thumbs (always MAX in single
     * mode). The new value goes through a progressToX / moveThumbTo round trip: maxProgress 40
     * plus RIGHT gives 41, then clamped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var offset = 0
        if (pressedThumb != null && isFocused)
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> offset--
                KeyEvent.KEYCODE_DPAD_RIGHT -> offset++
                KeyEvent.KEYCODE_DPAD_CENTER -> pressedThumb =
                    if (!single && pressedThumb == Thumb.MAX) Thumb.MIN else Thumb.MAX
            }
        with (pressedThumb) {
            if (this != null) {
                moveThumbTo(progressToX(offset + if (this == Thumb.MAX) maxProgress else minProgress))
                rangeListener?.onRangeChanged(this@RangeSlider, minProgress, maxProgress)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * An unspecified width falls back to 200 px. Height never exceeds defaultHeight, even for an
     * exact spec that is larger.
     */
    @Synchronized override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
            View.MeasureSpec.getSize(widthMeasureSpec) else 200
        val height = if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
            defaultHeight.coerceAtMost(View.MeasureSpec.getSize(heightMeasureSpec)) else defaultHeight
        setMeasuredDimension(width, height)
    }

    internal fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener) {
        rangeListener = listener
    }

    private var rangeListener: OnRangeBarChangeListener? = null

    internal interface OnRangeBarChangeListener {
        fun onRangeChanged(slider: RangeSlider?, min: Int, max: Int)
        fun onStartTracking(slider: RangeSlider?)
        fun onStopTracking(slider: RangeSlider?)
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // trackInset is reserved at both ends so a thumb at 0 or max fits fully inside the view.
        trackLength = w - 2 * trackInset
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(event.pointerCount - 1)
                lastTouchX = event.getX(event.findPointerIndex(activePointerId))
                // single mode hides the MIN thumb
                val touchedMin = !single && abs(lastTouchX - progressToX(minProgress)) <= thumbRadius
                val touchedMax = abs(lastTouchX - progressToX(maxProgress)) <= thumbRadius
                pressedThumb = when {
                    // With both thumbs under the finger, the left half picks MAX and the right
                    // half picks MIN. Since MIN ≤ MAX, thumbs stacked at the left end can only
                    // separate by moving MAX right, and at the right end only by moving MIN left.
                    touchedMin && touchedMax ->
                        if (2 * lastTouchX <= width) Thumb.MAX else Thumb.MIN
                    touchedMin -> Thumb.MIN
                    touchedMax -> Thumb.MAX
                    else -> null
                } ?: return super.onTouchEvent(event)
                beginDrag(lastTouchX)
            }
            MotionEvent.ACTION_MOVE ->
                with (pressedThumb) {
                    if (this != null) {
                        val x = event.getX(event.findPointerIndex(activePointerId))
                        // Before the drag starts, the thumb only moves once the finger travels
                        // more than touchSlop from lastTouchX; the listener is still notified on
                        // every move.
                        if (dragging)
                            moveThumbTo(x)
                        else if (abs(x - lastTouchX) > touchSlop)
                            beginDrag(x)
                        rangeListener?.onRangeChanged(this@RangeSlider, minProgress, maxProgress)
                    }
                }
            MotionEvent.ACTION_UP -> {
                val x = event.getX(event.findPointerIndex(activePointerId))
                if (dragging) {
                    moveThumbTo(x)
                    stopTracking()
                    isPressed = false
                }
                else {
                    // A tap without a drag still runs a start/move/stop bracket, so the listener
                    // sees tracking events for the jump.
                    startTracking()
                    moveThumbTo(x)
                    stopTracking()
                }
                pressedThumb = null
                invalidate()
                rangeListener?.onRangeChanged(this@RangeSlider, minProgress, maxProgress)
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    stopTracking()
                    isPressed = false
                }
                pressedThumb = null
                invalidate()
            }
            // Tracking switches to the pointer at the highest index.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.pointerCount - 1
                lastTouchX = event.getX(index)
                activePointerId = event.getPointerId(index)
                invalidate()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = (event.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // When the active pointer lifts, tracking moves to the first remaining
                    // pointer: index 1 if index 0 lifted, otherwise index 0.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchX = event.getX(newPointerIndex)
                    activePointerId = event.getPointerId(newPointerIndex)
                }
                invalidate()
            }
        }
        // Every event is consumed while enabled, including those that matched no case.
        return true
    }

    override fun performClick(): Boolean = super.performClick()


    companion object {
        private val thumbRadius = 20f.dpToPx()
        private val ringWidth = 1.5f.dpToPx()
        private val trackInset = 8f.dpToPx() + thumbRadius
        // The thumbs are centred at y = thumbRadius, so the default height is thumbRadius +
        // trackInset, which is 2 × thumbRadius plus the 8f-based inset.
        private val defaultHeight = (thumbRadius + trackInset).roundToInt()
        private val trackHalfHeight = 1f.dpToPx()
    }
}
