/*
 * Vertical layout that measures visible children in two passes so they form one column of equal
 * width. The first pass measures each child against a shared width spec, giving each only the
 * height left below the ones before it, and records the widest child plus margins. The second pass
 * re-measures any narrower child at that width and sums the heights again. Its own size is that
 * width and height plus padding, and setGravity fills in START or TOP for a missing axis.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import kotlin.math.max

class StackLayout(context: Context) : LinearLayout(context) {
    private var gravity = Gravity.START or Gravity.TOP

    init {
        orientation = VERTICAL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            setMeasuredDimension(0, 0)
        } else {
            var stackedHeight = 0
            var stackedWidth = 0

            // MATCH_PARENT and WRAP_CONTENT are negative, so any fixed width, e.g. 120 px, makes
            // the first pass measure every child at exactly 120. Otherwise the parent's width spec
            // passes through.
            val maxChildWidth = children.maxOf { it.layoutParams.width }

            val childWidthSpec =
                if (maxChildWidth > 0) {
                    MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY)
                } else {
                    widthMeasureSpec
                }

            // The height already stacked is passed as used height, so each child is offered only
            // the remaining space.
            fun View.measureAndStack() {
                // measureChildWithMargins takes the padding off itself
                measureChildWithMargins(
                    this, childWidthSpec,
                    0,
                    heightMeasureSpec, stackedHeight
                )
                stackedWidth = max(
                    stackedWidth,
                    measuredWidth + ((layoutParams as? MarginLayoutParams)?.let {
                        it.leftMargin + it.rightMargin
                    } ?: 0)
                )
                stackedHeight +=
                    measuredHeight + ((layoutParams as? MarginLayoutParams)?.let {
                        it.topMargin + it.bottomMargin
                    } ?: 0)
            }

            forEachVisibleChild { it.measureAndStack() }

            // Reset because re-measuring a child wider can change its height.
            stackedHeight = 0

            // The spec includes the padding, which measureChildWithMargins takes off with the
            // child's margins, so every row ends up stackedWidth wide with its margins.
            val fullWidthSpec = MeasureSpec.makeMeasureSpec(stackedWidth + paddingLeft + paddingRight, MeasureSpec.EXACTLY)

            forEachVisibleChild {
                if (it.measuredWidth < stackedWidth)
                    measureChildWithMargins(
                        it, fullWidthSpec,
                        0, heightMeasureSpec, stackedHeight
                    )
                stackedHeight +=
                    it.measuredHeight + ((it.layoutParams as? MarginLayoutParams)?.let {
                        it.topMargin + it.bottomMargin
                    } ?: 0)
            }

            setMeasuredDimension(
                stackedWidth + paddingLeft + paddingRight,
                stackedHeight + paddingTop + paddingBottom
            )
        }
    }

    /**
     * Missing axes get defaults, e.g. CENTER_VERTICAL alone becomes START | CENTER_VERTICAL.
     */
    override fun setGravity(gravity: Int) {
        if (this.gravity != gravity) {
            this.gravity = gravity

            if ((gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                this.gravity = this.gravity or Gravity.START
            }

            if ((gravity and Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                this.gravity = this.gravity or Gravity.TOP
            }

            super.setGravity(this.gravity)
        }
    }
}
