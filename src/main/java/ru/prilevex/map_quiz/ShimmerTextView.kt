/*
 * Shows a rotating sequence of texts from a string array, with an animation that fades each text
 * in and out while a rounded highlight grows and shrinks behind it. One infinitely repeating
 * ValueAnimator runs from 0 to 4, and its value drives both alpha and the highlight rectangle.
 * Each repeat moves to the next text. The animator starts when the view is attached and is
 * cancelled when it is detached. Tapping the view opens the store page.
 */
package ru.prilevex.map_quiz

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.appcompat.widget.AppCompatTextView

class ShimmerTextView(context: Context) : AppCompatTextView(context) {
    private var textIndex: Int = 0

    private val activity: Main
    private val highlightPaint: Paint
    private val highlightRect: RectF
    private val texts: TypedArray
    private val animator: ValueAnimator

    private fun onTapped(v: View?) {
        activity.openStore(resources.getString(R.string.myapp))
    }

    private fun updateHighlight(a: ValueAnimator) {
        val v = a.animatedValue as Float
        // Alpha rises from 0 to 1 over the first half and falls back after; at v = 3 it is (4 - 3)
        // / 2 = 0.5.
        setAlpha((if (v < 2f) v else 4 - v) / 2f)
        when {
            // Between 1 and 3 the rectangle is not reset, so it keeps the full-width shape from v
            // = 1.
            v <= 1f -> highlightRect.set(0f, 0f, width * v, height.toFloat())
            // Right edge stays fixed while the left edge moves right: at v = 3.5 the rectangle
            // starts at half the width.
            v > 3f -> highlightRect.set(width * (v - 3), 0f, width.toFloat(), height.toFloat())
        }
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Highlight is drawn before super.onDraw so the text appears on top of it.
        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, highlightPaint)
        super.onDraw(canvas)
    }

    init {
        activity = context as Main
        highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        highlightPaint.color = palette[2]
        highlightRect = RectF()
        texts = resources.obtainTypedArray(R.array.qra)

        animator = ValueAnimator.ofFloat(0f, 4f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 8000

        animator.addUpdateListener { a -> updateHighlight(a) }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                // Wraps to 0 after the last entry.
                textIndex = (textIndex + 1).takeIf { it < texts.length() } ?: 0
                text = texts.getString(textIndex)
            }

            override fun onAnimationEnd(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })

        maxLines = 3
        text = texts.getString(0)
        setTextColor(palette[0])
        textSize = 30f
        setOnClickListener { v -> onTapped(v) }
    }
}
