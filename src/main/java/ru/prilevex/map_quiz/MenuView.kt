/*
 * Builds the start menu over a background image: a top row of cells, a curved title, a bottom row
 * and a banner placed between the title and the bottom row. The rows and the banner start hidden,
 * and a posted runnable sets vkl to true so they slide in after the constructor returns.
 * Construction also increments and stores the activity counter and raises appVersion from stored
 * "rek" preferences. It then rebuilds activity.items and activity.pairs from resource arrays and
 * preference bit masks. TitleView draws the title three times along an arc, and an endless
 * animator moves the gradient on the outline.
 */
package ru.prilevex.map_quiz

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import androidx.core.view.ViewCompat

@Suppress("TooManyFunctions")
class MenuView(context: Context) : RelativeLayout(context) {

    /**
     * The cast throws ClassCastException unless the view is created with a Main context.
     */
    private val activity = context as Main

    /**
     * The generated id lets the banner's BELOW rule point at the title.
     */
    private val titleView = TitleView(context).also { titleView -> titleView.id = ViewCompat.generateViewId() }

    private inner class TitleView(context: Context) : androidx.appcompat.widget.AppCompatImageView(context) {

        private val path = Path()

        private val offset = lineSpacing

        private val text: String = resources.getString(R.string.app_name).uppercase(locale)

        // the shadow is copied before the wood shader is set, the outline after
        private val paints: Array<Paint> = Paint(Paint.ANTI_ALIAS_FLAG).let { base ->
            base.typeface = Typeface.DEFAULT_BOLD
            base.textAlign = Paint.Align.CENTER
            base.textSize = 80F.dpToPx()
            base.textScaleX = 1f
            // Index 0 is the shadow, 1 the wood fill and 2 the outline. onDraw offsets only index
            // 0, and updateShader replaces the shader only on index 2, so the outline keeps the
            // wood shader until the first animation update.
            arrayOf(
                Paint(base).apply {
                    color = Color.BLACK
                    alpha = 180
                },
                base.apply {
                    color = Color.BLACK
                    shader = BitmapShader(
                        BitmapFactory.decodeResource(resources, R.drawable.wood),
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT
                    )
                },
                Paint(base).apply {
                    style = Paint.Style.STROKE
                    strokeWidth = paddingTiny.toFloat()
                },
            )
        }

        private val textHeight: Int = Rect().let {
            paints[1].getTextBounds(text, 0, text.length, it)
            it.height()
        }

        /**
         * Being lazy, the animator is built and started on first access, normally from
         * onSizeChanged. One cycle lasts ten times sizeTimestamp and repeats forever.
         */
        private val animator by lazy {
            ValueAnimator.ofFloat(1F, 0F).apply {
                duration = 10 * sizeTimestamp
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        private val bounds = RectF()

        init {
            contentDescription = text
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            if (w > 0 || h > 0) {
                // The arc's chord is w and its sagitta is textHeight, and r is the diameter of
                // that circle. For example, w=800 and textHeight=100 give r=640000/400+100=1700,
                // which matches twice the radius 850.
                val r: Float = (w * w).toFloat() / (4f * textHeight.toFloat()) + textHeight.toFloat()

                // sin(rads) = chord/diameter, so the arc's chord is w minus offset on each side.
                // The arc length r*rads is what the text is later stretched to fill.
                val rads: Float = kotlin.math.asin((w - offset * 2).toDouble() / r).toFloat()

                bounds[0f, 0f, r] = r
                path.reset()
                val degrees = (180 * rads / Math.PI).toFloat()
                path.addArc(bounds, -90f - degrees, 2 * degrees)
                // This centres the circle horizontally and moves its top down to y=textHeight, so
                // the text sits along the top of the arc.
                path.offset((w - r) / 2f, textHeight.toFloat())

                // The scale is reset to 1 first so that measureText returns the unscaled width the
                // ratio needs.
                paints[1].textScaleX = 1F
                val textScale: Float = r * rads / paints[1].measureText(text)

                paints.forEach { it.textScaleX = textScale }
                animator.addUpdateListener { updateShader(w, h, it) }
            }
        }

        /**
         * animatedFraction rises from 0 to 1 each cycle, whatever the 1-to-0 value range. With
         * v=0.75 the stops are 0, 0.25, 0.75, 1, 1, and the clamping keeps them ordered inside
         * [0,1].
         */
        private fun updateShader(w: Int, h: Int, animation: ValueAnimator) {
            val v = animation.animatedFraction
            paints[2].shader = LinearGradient(
                0F, 0F,
                w.toFloat(), h.toFloat(),
                intArrayOf(Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE),
                floatArrayOf(0F, (v - 0.5f).coerceAtLeast(0F), v, (v + 0.5f).coerceAtMost(1F), 1F),
                Shader.TileMode.REPEAT
            )
            invalidate()
        }

        /**
         * Ending the animator stops it from invalidating the view once it is off screen.
         */
        override fun onDetachedFromWindow() {
            animator.end()
            super.onDetachedFromWindow()
        }

        /**
         * The shadow is drawn first, shifted right and down by offset, so the fill and the outline
         * paint over it.
         */
        override fun onDraw(canvas: Canvas) {
            paints.forEachIndexed { i, paint ->
                canvas.drawTextOnPath(text, path, if (i == 0) offset.toFloat() else 0F, if (i == 0) offset.toFloat() else 0F, paint)
            }
        }

        /**
         * Int.MAX_VALUE makes resolveSize take all the width the parent allows. The height covers
         * the text, the arc's sagitta and the shadow offset.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val desiredWidth: Int = Int.MAX_VALUE
            val desiredHeight: Int = offset + textHeight + textHeight

            val width = resolveSize(desiredWidth, widthMeasureSpec)
            val height = resolveSize(desiredHeight, heightMeasureSpec)
            setMeasuredDimension(width, height)
        }
    }

    internal var vkl = false
        set(value) {
            // Only a real change runs the slide animators, so assigning the same value again does
            // nothing.
            if (value != field) {
                field = value
                // Child indexes follow the addView order in init: 1 top row, 3 bottom row, 4
                // banner.
                getChildAt(1).createSlideYAnimator(false)
                getChildAt(3).createSlideYAnimator(true)
                getChildAt(4).visibility = if (value) VISIBLE else INVISIBLE
            }
        }

    init {
        // The counter grows by one on every menu build and is saved under "zap".
        activity.counter++
        putPref("zap", activity.counter)
        val imageview = ImageView(context)
        imageview.scaleType = ImageView.ScaleType.CENTER_CROP
        imageview.setImageResource(R.drawable.stranoved)
        addView(imageview)
        // Checks 60 keys built as rek+k+k2+k1 (for example k=1, k2=4, k1=3 gives "rek143") and
        // keeps the largest stored value in appVersion.
        for (k: Int in 0..2) {
            for (k1: Int in 2..5) {
                for (k2: Int in 1..5) {
                    val t = getIntPref("rek$k$k2$k1")
                    if (t > appVersion) appVersion = t
                }
            }
        }
        var t = createRow(R.array.pan)
        t.id = R.id.verh
        addView(t, getLp().apply { addRule(ALIGN_PARENT_TOP) })
        addView(titleView, getLp().apply { addRule(BELOW, R.id.verh) })
        t = createRow(R.array.gor)
        t.id = R.id.nizh
        addView(t, getLp().apply { addRule(ALIGN_PARENT_BOTTOM) })
        val banner = activity.createBanner()
        // vkl is still false here, so the banner starts hidden.
        banner.visibility = if (vkl) VISIBLE else INVISIBLE
        addView(banner, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(BELOW, titleView.id)
            addRule(ABOVE, R.id.nizh)
            addRule(CENTER_HORIZONTAL)
        })
        // once the menu shows, its rows and the banner slide in
        post { vkl = true }


        // Both lists are cleared so nothing from an earlier menu build carries over.
        val items = activity.items
        items.clear()
        val pairs = activity.pairs
        pairs.clear()

        loadCountries(activity)

        // The bit for each index in the "sop" mask picks column 6 or 3 as the country number. The
        // pair is (contour, (field0-176) shr 2 + 1), so for example field0=184 gives 3. Entries
        // with no matching country are skipped.
        val survey = getIntPref("sop", 0)
        res.getStringArray(R.array.sop).toList().forEachIndexed { index, spr ->
            items.findCountry(spr.parseFieldAt(if (index isBitSet survey) 6 else 3) - 210)?.let { c ->
                pairs.add(c.contour to spr.parseFieldAt(0).minus(176).shr(2) + 1)
            }
        }

        // prug is advanced once for every entry of npr, acc and vaz, in that order, whether or not
        // the entry's bit is set. This keeps it aligned with the entries, so it must hold at least
        // that many values or nextInt throws.
        val prug = res.getIntArray(R.array.prug).iterator()
        for (key in arrayOf("npr", "acc", "vaz")) {
            val mask = getIntPrefWithDefaults(key)
            res.getIntArrayList(getResId(key, "array")).forEachIndexed { n, i ->
                val b = prug.nextInt() + 5
                // For a cleared bit, the country is removed from items. A pair (prug+5, contour)
                // is added only when prug is above -5, so for example 3 gives 8.
                if (!(n isBitSet mask)) {
                    items.findCountry(i)?.let { c ->
                        if (b > 0) pairs.add(b to c.contour)
                        items.remove(c)
                    }
                }
            }
        }
    }

    /**
     * Returns the first country whose name equals i+5, or null if there is none.
     */
    private fun List<Country>.findCountry(i: Int) = firstOrNull { it.name == i + 5 }

    /**
     * Puts a weighted Space between neighbouring cells, so n cells get n-1 spaces and spread
     * evenly across the row.
     */
    private fun createRow(aid: Int): LinearLayout {
        val l = LinearLayout(context)
        l.resources.getStringArray(aid).forEachIndexed { n, s ->
            if (n > 0) l.addView(Space(l.context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1F))
            l.addView(MapCellView(l.context, s), LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).withStandardMargins())
        }
        l.visibility = INVISIBLE
        return l
    }

    private fun getLp() = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

}
