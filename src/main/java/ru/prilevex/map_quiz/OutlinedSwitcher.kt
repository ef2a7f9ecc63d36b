/*
 * Text switcher for a flag view that slides text in from the left and out to the right between two
 * FitTextView children, and frames them while drawing. A centred strip running from the bottom of
 * the padded bounds to the view's bottom is drawn with the flag's elemen paint beneath the
 * children, and the padded bounds are drawn with obraml on top. Building one also sets
 * FlagLayout.offset to the flag's bottom centre.
 */
package ru.prilevex.map_quiz

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextSwitcher

@SuppressLint("ViewConstructor")
class OutlinedSwitcher(
    private val flag: FlagLayout.FlagView
) : TextSwitcher(flag.context) {
    private val topRect = RectF()
    private val bottomRect = RectF()

    init {
        setPadding(
            paddingTiny,
            paddingTiny,
            paddingTiny,
            FlagLayout.labelSize
        )
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        measureAllChildren = false
        inAnimation = AnimationUtils.loadAnimation(
            context, android.R.anim.slide_in_left
        )
        outAnimation = AnimationUtils.loadAnimation(
            context, android.R.anim.slide_out_right
        )
        // A TextSwitcher takes exactly two children and alternates between them. Both get the same
        // line limit, centring and gradient background.
        repeat(2) {
            addView(FitTextView(context).apply {
                maxLines = 3
                gravity = Gravity.CENTER
                applyGradientBackground()
            })
        }
        FlagLayout.offset = PointF(FlagLayout.flagWidth / 2, FlagLayout.flagHeight)
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawRect(bottomRect, flag.elemen)
        super.dispatchDraw(canvas)
        canvas.drawRect(topRect, flag.obraml)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        getPaddedBounds(topRect)

        // The strip is unitSize wide and centred, e.g. w=200 and unitSize=20 span x 90 to 110.
        bottomRect.set(
            (w - FlagLayout.unitSize) / 2,
            topRect.bottom,
            (w + FlagLayout.unitSize) / 2,
            h.toFloat()
        )
    }
}
