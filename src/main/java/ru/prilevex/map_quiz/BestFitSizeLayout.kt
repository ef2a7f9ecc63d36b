/*
 * Picks one entry from the sizes a subclass lists in adSizes and hosts a single view for it, made
 * by createAdView, at the bottom centre. Subclasses supply the sizes and their pixel dimensions
 * through widthOf and heightOf; the base class has no sizes and returns zero dimensions. onMeasure
 * sizes the layout from the height it is offered. onSizeChanged and setVisibility pick the entry
 * that fits the laid-out width and height, rebuild the child and publish it to the Main activity's
 * bannerView.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

abstract class BestFitSizeLayout(context: Context) : FrameLayout(context) {
    protected open val adSizes: Array<out Any> = emptyArray<Unit>()
    private var adSizeIndex = -1
    /**
     * The constructor needs a Main context; any other context throws ClassCastException here.
     */
    protected val act = context as Main

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (visibility == View.GONE) {
            setMeasuredDimension(0, 0)
        } else {
            var height = MeasureSpec.getSize(heightMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val sizes = adSizes
            var adSizeIndex = -1
            // Searching from the end lets the highest-index entry that fits win: with heights 50,
            // 90 and 250 and 100 px offered, the pick is index 1.
            for (index in sizes.indices.reversed()) {
                if (heightOf(sizes[index]) <= height) {
                    adSizeIndex = index
                    break
                }
            }
            // With no height limit and no fit, the first entry is used; under AT_MOST with nothing
            // fitting, the width and height fall to 0.
            if (adSizeIndex < 0 && heightMode == MeasureSpec.UNSPECIFIED) {
                adSizeIndex = 0
                height = heightOf(adSizes.first())
            }
            val actualHeight = if (heightMode == MeasureSpec.EXACTLY)
                MeasureSpec.getSize(heightMeasureSpec) else adSizes.getOrNull(adSizeIndex)?.let { heightOf(it) } ?: 0
            val actualWidth = if (widthMode == MeasureSpec.EXACTLY)
                MeasureSpec.getSize(widthMeasureSpec) else adSizes.getOrNull(adSizeIndex)?.let { widthOf(it) } ?: 0
            getChildAt(0)?.measure(
                MeasureSpec.makeMeasureSpec(actualWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.AT_MOST)
            )
            setMeasuredDimension(actualWidth, actualHeight)
        }
    }

    protected open fun <T> widthOf(size: T): Int {
        return 0
    }

    protected open fun <T> heightOf(size: T): Int {
        return 0
    }

    private fun setAdSize(sizeIndex: Int) {
        // Keeping the same index avoids tearing down and recreating the child on every resize.
        if (sizeIndex == adSizeIndex) return
        adSizeIndex = sizeIndex
        removeAllViews()
        // act.bannerView always points at the view being shown, or null when no size fits.
        act.bannerView = if (adSizeIndex < 0) null else createAdView(adSizeIndex)?.let {
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
            addView(it, layoutParams)
            it
        }
    }

    protected open fun createAdView(sizeIndex: Int): View? {
        return View(context)
    }

    private fun updateAdSize() {
        val sizes = adSizes
        var adSizeIndex = -1
        for (index in sizes.indices.reversed()) {
            if (heightOf(sizes[index]) <= height && widthOf(sizes[index]) <= width) {
                adSizeIndex = index
                break
            }
        }
        setAdSize(adSizeIndex)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Skipped while the layout is hidden or gone, and when neither dimension really changed.
        if (visibility == View.VISIBLE && (width != oldWidth || height != oldHeight)) updateAdSize()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        updateAdSize()
    }
}
