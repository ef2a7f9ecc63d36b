/*
 * Sets up a quiz screen: it builds a working list of kol * 10 items from act.items, then runs ten
 * rounds on a bar of columns, one per round, with a running score beside them. checkAnswer drives
 * every round: when no round is running (sost is neither 0 nor 1) it starts one and sets sost to
 * 0; when sost is 0 or 1 it scores the answer from getAnswerValue and sets sost to 2; once all ten
 * columns are filled it submits the score, keeps a best score in preferences and shows a result
 * dialog. ScoreBarView draws the columns and the score, and PlaybarView holds the answer button,
 * an optional countdown timer whose leftover seconds become a bonus, and a toggle that slides the
 * controls to the other edge. Subclasses supply kol2 and getAnswerValue and hook onRoundStart and
 * onRoundEnd; checkAnswer is also reached from the timer running out and from Boolean tag changes.
 */
package ru.prilevex.map_quiz

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

abstract class BaseQuizView(context: Context) : FrameLayout(context) {
    /**
     * The context must be a Main activity, or this cast throws while the view is being built.
     */
    protected val act = context as Main
    /**
     * kol sets the item count (kol * 10), the timer length and the right-hand limit of the scoring
     * formulas below.
     */
    internal val kol = getIntPrefWithDefaults("kol")
    internal val tip = getIntPrefWithDefaults("tip")
    internal abstract val kol2: Int

    init {
        val list = act.items
        // obl is a bit mask of regions; an item survives only if the bit for its region is set.
        val obl = getIntPrefWithDefaults("obl")
        list.removeAll { !(it.region isBitSet obl) }
        // repeat a random run of the remaining items until there are kol * 10 of them
        while (true) {
            val missing = kol * 10 - list.size
            if (missing <= 0) break
            // Example: with kol = 1 and 7 items left, missing is 3, start is drawn from 0..4, and
            // the 3 items from start are appended. With 3 items, start is 0 and all 3 are copied,
            // giving 6; the next pass picks start from 0..2 and copies 4, giving 10.
            val start = (list.size - missing).takeIf { it > 0 }?.let { (0..it).random(Random) } ?: 0
            list.addAll(list.drop(start).take(missing))
        }
    }

    protected val toolbar = ScoreBarView()
    internal val playbar = PlaybarView()
    /**
     * Handed to ListScreenView when the player picks the first choice of the result dialog.
     */
    protected val otvList = ArrayList<Int>(0)
    /**
     * Optional view that PlaybarView aligns opposite the timer and slides together with palitr.
     */
    internal var duo: View? = null
    protected open fun onRoundStart() {}
    protected open fun onRoundEnd() {}
    protected open fun getAnswerValue() = -1

    protected var index = 0
    /**
     * -1 before the first round, 0 while a round runs (1 is also treated as running), 2 after an
     * answer is scored; the setter only runs on assignment, not for the initial value.
     */
    internal open var sost: Int = -1
        set(value) {
            // btn shows the image chosen by nextRis, so it always follows the state; entering
            // state 1 also moves focus to btn.
            playbar.btn.nextRis = value + 1
            if (value == 1) playbar.btn.requestFocus()
            field = value
        }

    protected inner class ScoreBarView : LinearLayout(context) {
        internal var score = 0
            set(value) {
                field = value
                scoreText.setText(formatScore(value))
            }
        /**
         * Points per unit of answer value, multiplied in checkAnswer.
         */
        internal var bal = 0
        inner class BarChartView : androidx.appcompat.widget.AppCompatImageView(context) {
            /**
             * Negative while zapAnim runs, so the newest column (also stored negative) gets a
             * positive fill fraction.
             */
            private var barScale = 0f
            private val ratio = 1.2f
            private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                it.style = Paint.Style.FILL
            }
            private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                it.style = Paint.Style.STROKE
                it.color = ContextCompat.getColor(context, android.R.color.black)
                it.strokeWidth = strokeSmall
            }
            private val barRect = RectF(0f, 0f, 0f, 0f)
            private val fillRect = RectF(0f, 0f, 0f, 0f)
            private lateinit var grad: LinearGradient
            /**
             * checkAnswer stores the new column as -b and increments index before starting this,
             * so the listener works on index - 1; at the end the column is negated to b and drawn
             * at full scale from then on.
             */
            internal val zapAnim: ValueAnimator = createUnitAnimator().apply {
                addUpdateListener {
                    barScale = -animatedFraction
                    invalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        stolb.let { it[index - 1] = -it[index - 1] }
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }

            override fun onDraw(canvas: Canvas) {
                stolb.forEach { v ->
                    if (v >= -this@BaseQuizView.kol) {
                        // Example: a column stored as -2 halfway through zapAnim gives sc = -0.5
                        // and sc * v = 1, so it is filled to 1 / kol2 of its height.
                        val sc = if (v < 0) barScale else 1f
                        fillPaint.let { paint ->
                            canvas.drawRoundRect(barRect, strokeGap, strokeGap,
                                paint.apply {
                                    color = ContextCompat.getColor(context, R.color.red)
                                    // The red backing fades in with the fill during the animation
                                    // and stays opaque once the column is settled.
                                    alpha = (abs(255 * sc)).toInt()
                                    shader = null
                                })
                        }
                        // Example: with kol2 = 3 and a settled value 2, the top of the green fill
                        // sits one third of the way down the column.
                        fillRect.set(barRect.left, barRect.top + barRect.height() * (1 - sc * v / kol2),
                            barRect.right, barRect.bottom)
                        fillPaint.let { paint ->
                            canvas.drawRoundRect(fillRect, strokeGap, strokeGap,
                                paint.apply {
                                    color = ContextCompat.getColor(context, R.color.zel)
                                })
                        }
                        fillPaint.let { paint ->
                            canvas.drawRoundRect(barRect, strokeGap, strokeGap,
                                paint.apply {
                                    // The same paint keeps the green colour, but the gradient
                                    // shader now supplies the colour and alpha 160 softens the
                                    // highlight.
                                    alpha = 160
                                    isDither = true
                                    shader = grad
                                })
                        }
                        canvas.drawRoundRect(barRect, strokeGap, strokeGap, strokePaint)
                        // Each column moves the canvas one bar plus a gap of 0.2 bar widths to the
                        // right.
                        canvas.translate(barRect.width() * ratio, 0f)
                    }
                }
            }

            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                super.onSizeChanged(w, h, oldw, oldh)
                // Ten bars with nine gaps of 0.2 bar widths need 11.8 bar widths, so a 590 px wide
                // view gives 50 px bars spaced 60 px apart.
                barRect.set(0f, 0f, w / (ratio * stolb.size - ratio + 1f), h.toFloat())
                // Runs from transparent at the left edge to white at the centre and mirrors back,
                // giving each bar a bright middle stripe.
                grad = LinearGradient(0f, barRect.centerY(),
                        barRect.centerX(), barRect.centerY(),
                        ContextCompat.getColor(context, android.R.color.transparent),
                        ContextCompat.getColor(context, android.R.color.white), Shader.TileMode.MIRROR)
            }
        }

        internal val zadan = BarChartView()
        private val scoreText: RoundedTextSwitcher
        // values below -kol mark columns that have no answer yet
        internal val stolb = IntArray(10) { -this@BaseQuizView.kol - 1 }
        /**
         * 10 * log10 of the number of ordered picks of kol2 out of kol; for kol = 4 and kol2 = 2
         * that is 10 * log10(12) ≈ 10.8, rounded to 11.
         */
        private val minBalProvider = lazy {
            (10f * log10((factorial(this@BaseQuizView.kol) / factorial(this@BaseQuizView.kol - kol2)).toFloat())).roundToInt()
        }

        init {
            scoreText = RoundedTextSwitcher(context).apply {
                inAnimation =
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
                outAnimation =
                        AnimationUtils.loadAnimation(context, android.R.anim.fade_out)

                // The switcher fades between two TextViews, so it needs both to animate setText.
                repeat(2) {
                    addView(TextView(context).apply {
                        textSize = 30f
                        gravity = Gravity.END
                        layoutParams = LinearLayout.LayoutParams(
                                ceilToInt(digitWidth * 6) + paddingLeft + paddingRight, ViewGroup.LayoutParams.MATCH_PARENT)
                        setTextColor(adjustBrightness(palette[2]))
                        text = formatScore(0)
                    })
                }
            }
            addView(zadan, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
            addView(scoreText, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        internal val minBal by minBalProvider
        internal val kol: Int
            get() = stolb.size * kol2

        private fun formatScore(i: Int) = buildString {
            // The minus sign is U+2212 and goes after the number for Arabic; for example -5
            // becomes "−5" elsewhere and "5" followed by "−" in Arabic, with digits formatted for
            // the locale.
            val ar = locale.language == "ar"
            if (i < 0 && !ar) append('\u2212')
            append(String.format(locale, "%d", abs(i)))
            if (ar && i < 0) append('\u2212')
        }

        internal val result: Pair<Int, Int>
            get() = stolb.sum().let { it to kol - it }
    }

    /**
     * Called for every step of the quiz; which branch runs depends on index and sost, so the call
     * order is start, answer, start, answer and so on until the columns are full.
     */
    fun checkAnswer() {
        if (index >= toolbar.stolb.size) {
            act.submitScore(toolbar.score, tip)
            // The best score is kept per game type, kol2 and kol, and is replaced only when the
            // new score is higher.
            val key = "rek${tip}${kol2}${kol}"
            if (toolbar.score > getIntPref(key, Int.MIN_VALUE))
                putPref(key, toolbar.score)
            val result = toolbar.result
            ChoiceDialog.launch {
                ChoiceDialog(context, "podr", "ok").apply {
                    setTitleRes(R.string.result)
                    // The third argument feeds the added percentage; for example 24 of 30 shows
                    // "(80.0%)".
                    setMessageText(String.format(
                            this@BaseQuizView.resources.getString(R.string.iz) + " (%3\$.1f%%)",
                            result.first, toolbar.kol,
                            100f * result.first / toolbar.kol))
                    dismissAction = {
                        if (selectedIndex == 0) {
                            act.presenter.showView({ ListScreenView(4, act, otvList) })
                        } else {
                            act.requestReview()
                        }
                    }
                }
            }

            // Runs right after the dialog is queued, without waiting for the player's choice.
            act.showView(0)
        } else if (sost == 0 || sost == 1) {
            val b = getAnswerValue()
            toolbar.apply {
                // Stored negative so zapAnim can grow the column before it is negated to its final
                // value.
                stolb[index] = -b
                index++
                score += (b * 2 - kol2) * bal
                zadan.zapAnim.start()
            }
            // The timer bonus applies only to a fully right answer, when b reaches kol2.
            playbar.timer?.stopTimer(b < kol2)
            sost = 2
        } else {
            // Also reached from the initial state -1, so the first call starts the first round
            // instead of scoring.
            onRoundStart()
            playbar.timer?.resetTimer()
            sost = 0
        }
    }

    /**
     * Index 0 to 3 follows the order of the raw sounds loaded below; with sound switched off
     * soundPool is null and nothing plays.
     */
    fun playSound(i: Int) = soundPool?.play(soundIds!![i], 1f, 1f, 0, 0, 1f)

    private val soundPool = if (getBoolPref("zvk")) {
        // SoundPool.Builder needs API 21; older devices use the deprecated constructor with a
        // single music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            SoundPool.Builder().setMaxStreams(3).build()
        else SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    } else null

    private val soundIds = soundPool?.let {
        // load returns sample ids that play expects, in the same order as the resource array.
        intArrayOf(R.raw.str, R.raw.peres, R.raw.pos, R.raw.neg).map { resId -> it.load(context, resId, 1) }
                .toTypedArray()
    }

    // a quiz view that leaves the screen is not shown again
    override fun onDetachedFromWindow() {
        soundPool?.release()
        super.onDetachedFromWindow()
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        // Fading the view out stops the timer without a bonus and hides it.
        if (alpha < 1) {
            playbar.timer?.stopTimer(true)
        }
    }

    override fun setTag(newTag: Any?) {
        // Only a change of the Boolean value counts; a tag that is not a Boolean compares as null,
        // so null to true triggers checkAnswer and true to true does not.
        if (tag as? Boolean != newTag as? Boolean) {
            checkAnswer()
        }
        super.setTag(newTag)
    }

    inner class PlaybarView : FrameLayout(context) {
        internal var fac = 0f
        /**
         * x and y are view ids for btn's left and right focus targets while the zoom buttons are
         * closed; assigning isOpen to itself reapplies them.
         */
        internal var nextFoc: Point = Point(-1, -1)
            set(value) {
                field = value
                (palitr as? ChoiceButtonsView)?.let { it.isOpen = it.isOpen }
            }
        /**
         * Started by the side setter; while it runs, fac still belongs to the old side, and
         * updateLayout switches it only when the slide ends.
         */
        val slideAnimator = createUnitAnimator().apply {
            interpolator = AnticipateInterpolator()
            addUpdateListener {
                onSlideUpdate(this)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    (palitr as? ChoiceButtonsView)?.let { choice ->
                        choice.animateTo(side, 1f) {
                            choice.fraction = if (side) it.animatedFraction
                            else 1 - it.animatedFraction
                        }.start()
                    }

                    updateLayout(side)
                    this@BaseQuizView.onRoundEnd()
                    // str stays disabled for the whole slide, so a second tap cannot restart the
                    // animation.
                    str.isEnabled = true
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        internal var side = getBoolPref("str", true)
            set(value) {
                field = value
                putPref("str", value)
                // Persisted first, so a new quiz view starts on the side last chosen.
                str.isEnabled = false
                slideAnimator.start()
            }

        internal val btn = CrossfadeImageView(R.array.qaw, context).also {
            it.setOnClickListener { checkAnswer() }
            it.setOnLongClickListener { onButtonLongClick() }
        }
        internal val timer = if (getBoolPref("vrm", false)) TimerView() else null
        /**
         * Only MapQuizView gets the zoom buttons around btn; otherwise btn itself is the palette.
         */
        internal val palitr: View = if (this@BaseQuizView is MapQuizView)
            ChoiceButtonsView() else btn
        /**
         * Tapping str flips side, which saves the choice and starts the slide.
         */
        internal val str = MapCellView(context, "str") { side = !side }.apply {
            visibility = View.INVISIBLE
        }


        init {
            timer?.let { addView(it) }
            addView(palitr, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(str, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM })
        }

        /**
         * Example: with the bar 1000 px wide, a 100 px view, fac = -1 and factor -1, translationX
         * is (-1) * (-900) * (-1) = -900, the full free width.
         */
        private fun translateView(view: View, factor: Float) = view.apply {
            translationX = fac * (width - this@PlaybarView.width) * factor
        }

        private fun updateLayout(value: Boolean) {
            // fac is the negated intSignOf(value); translateView and applyFraction use it to pick
            // the direction.
            fac = -intSignOf(value).toFloat()
            timer?.let { applyAlignment(it, value, Gravity.BOTTOM) }
            applyAlignment(palitr, !value, Gravity.BOTTOM)
            duo?.let { applyAlignment(it, !value, Gravity.CENTER_VERTICAL) }
            // With the zoom ring open its buttons take the focus links; otherwise btn gets the ids
            // kept in nextFoc.
            val v = palitr as? ChoiceButtonsView
            if (v != null) {
                if (v.isOpen)
                    v.updateFocus(side)
                else {
                    btn.nextFocusLeftId = nextFoc.x
                    btn.nextFocusRightId = nextFoc.y
                }
            }
        }

        private fun hidePalette() {
            // Flips and offsets str through applyFraction with fraction -1, the resting state
            // after a slide.
            applyFraction(this, -1f)
        }

        private inner class ChoiceButtonsView : FrameLayout(context) {
            /**
             * The first button calls zoom(false) and the second zoom(true); the cast holds because
             * this view is only created for MapQuizView.
             */
            val buttons = arrayOf("ume", "uve").map { c ->
                MapCellView(context, c) {
                    (this@BaseQuizView as MapQuizView).map.zoom(c == "uve")
                }
            }.toTypedArray()

            /**
             * Angle of the first zoom button in half turns (angle = PI * startValue); animations
             * always start from the last value reached.
             */
            private var startValue = 0.5f

            fun updateFocus(side: Boolean) {
                btn.apply {
                    nextFocusUpId = buttons[if (side) 1 else 0].id
                    // The horizontal link toward the screen edge is set to 0, and the link toward
                    // the middle goes to a zoom button.
                    nextFocusRightId = if (side) 0 else buttons[1].id
                    nextFocusLeftId = if (side) buttons[0].id else 0
                }
            }

            private fun onAnimUpdate(action: (ValueAnimator) -> Unit, it: ValueAnimator) {
                action(it)
                startValue = it.animatedValue as Float
                requestLayout()
            }

            fun animateTo(open: Boolean, delta: Float, action: (ValueAnimator) -> Unit): ValueAnimator {
                // The sign of intSignOf(open) chooses the turning direction, and each animation
                // continues from the current startValue.
                return ValueAnimator.ofFloat(startValue, startValue + intSignOf(open) * delta).apply {
                    duration = sizeTimestamp
                    interpolator = BounceInterpolator()
                    addUpdateListener { onAnimUpdate(action, it) }
                }
            }

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                btn.requestFocus()
            }

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        val view = getChildAt(i)
                        measureChild(view, widthMeasureSpec, heightMeasureSpec)
                    }
                }
                // Square box, big enough for btn plus one zoom button and the gap between them.
                val measuredWidth = btn.measuredWidth + buttons[0].measuredWidth + paddingSmall
                val measuredHeight = measuredWidth
                setMeasuredDimension(
                        resolveSize(measuredWidth + paddingLeft + paddingRight, widthMeasureSpec),
                        resolveSize(measuredHeight + paddingTop + paddingBottom, heightMeasureSpec))
            }

            private fun layoutChild(view: View, cx: Int, cy: Int) {
                view.layout(cx - view.measuredWidth / 2, cy - view.measuredHeight / 2,
                        cx + view.measuredWidth / 2, cy + view.measuredHeight / 2)
            }

            var isOpen = false
                set(value) {
                    field = value
                    // Hidden buttons stay laid out but invisible, and focus links move back to
                    // nextFoc.
                    buttons.forEach { it.visibility = if (value) View.VISIBLE else View.INVISIBLE }
                    if (value)
                        updateFocus(side)
                    else {
                        btn.nextFocusLeftId = nextFoc.x
                        btn.nextFocusRightId = nextFoc.y
                    }
                }
            /**
             * 0 puts btn at the left edge and 1 at the right edge; the slide animation moves it
             * between them.
             */
            var fraction = if (side) 1f else 0f
            var offset = if (side) 0f else 1f

            init {
                addView(btn)
                buttons.forEach { addView(it) }
            }

            override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
                // Example: in a 300 px wide box with a 100 px button, fraction 1 gives cx = 250,
                // the right edge.
                val cx = (fraction * (right - left - btn.measuredWidth) + btn.measuredWidth / 2f).toInt()
                val cy = bottom - top - btn.measuredHeight / 2
                layoutChild(btn, cx, cy)
                if (isOpen) {
                    // Radius at which a zoom button just clears btn plus paddingSmall.
                    val r = (btn.measuredWidth + buttons[0].measuredWidth) / 2f + paddingSmall
                    // The fold accumulator is not used; each button is placed on its own angle,
                    // the first at startValue and the second at offset.
                    buttons.foldIndexed(startValue) { i, _, v2 ->
                        val f = if (i == 1) offset else startValue
                        // Y grows downward, so a value of 1.5 puts the button r pixels straight
                        // above btn and 1 puts it to the left.
                        layoutChild(v2, (cx + r * cos(PI * f)).roundToInt(), (cy + r * sin(PI * f)).roundToInt())
                        f
                    }
                }
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            updateLayout(side)
            ViewCompat.setFocusedByDefault(btn, true)
            // Child widths stay zero until the first layout, so the str placement is posted
            // instead of running during attach.
            post(this@PlaybarView::hidePalette)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The bar takes the full width offered and is as tall as its tallest child.
            val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
            val measuredHeight = run {
                var maxHeight = 0
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        val view = getChildAt(i)
                        measureChild(view, widthMeasureSpec, heightMeasureSpec)
                        maxHeight = max(view.measuredHeight, maxHeight)
                    }
                }
                maxHeight
            }
            setMeasuredDimension(measuredWidth, measuredHeight)
        }

        private fun onButtonLongClick(): Boolean {
            str.createSlideYAnimator(true)
            val p = palitr as? ChoiceButtonsView
            if (p != null) {
                // Half a turn, signed by the current side.
                val delta = 1f * intSignOf(side) / 2
                // offset plus the animated value always equals delta + 2, so the second button
                // swings opposite to the first.
                p.animateTo(!p.isOpen, delta) { p.offset = delta + 2 - it.animatedValue as Float }
                        .apply {
                            // When closing, the buttons stay visible until the swing ends; when
                            // opening, they appear before it starts.
                            if (p.isOpen) addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    p.isOpen = !p.isOpen
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                            else p.isOpen = !p.isOpen
                        }
                        .start()
            }
            duo?.also {
                it.createSlideXAnimator(side)
            }
            // Returning true consumes the long press, so no click follows it.
            return true
        }

        private fun onSlideUpdate(animator: ValueAnimator) {
            // palitr and duo move one way and the timer the other, so they change places across
            // the bar.
            translateView(palitr, -animator.animatedFraction)
            timer?.let { translateView(it, animator.animatedFraction) }
            duo?.let { translateView(it, -animator.animatedFraction) }
            applyFraction(this, animator.animatedFraction)
            requestLayout()
        }

        inner class TimerView : androidx.appcompat.widget.AppCompatImageView(context) {
            /**
             * Seconds per round, 8 for each unit of kol, less one unit when kol equals kol2; for
             * example kol = 5 gives 40 s and kol = kol2 = 3 gives 16 s.
             */
            private val span = (if (kol == kol2) kol - 1 else kol) * 8
            private val animator = ValueAnimator.ofInt(span, 0).apply {
                duration = span * 1000L
                interpolator = LinearInterpolator()
                addUpdateListener { onTimerUpdate(this@apply) }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Android also calls onAnimationEnd after a cancel, so only a countdown
                        // that reached the end scores the round.
                        if (this@apply.animatedFraction > .999f)
                            this@BaseQuizView.checkAnswer()
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            private var bonus = -1
            /**
             * One turn every 10 * sizeTimestamp, repeated until setBonus cancels it, rotating the
             * bonus label round the ring.
             */
            private val spinAnimator = ValueAnimator.ofInt(-360, 0).apply {
                duration = 10 * sizeTimestamp
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { onSpinUpdate() }
            }

            private fun onSpinUpdate() {
                invalidate()
            }

            private fun onTimerUpdate(timerAnimator: ValueAnimator) {
                val firstHalf = timerAnimator.animatedFraction <= .5
                // Green turns yellow, then red; fraction 0.25 gives rgb(127, 255, 0) and 0.75
                // gives rgb(255, 127, 0); the paint is shared by all timer views.
                accentPaint.color = Color.rgb(
                        (255f * if (firstHalf) 2 * timerAnimator.animatedFraction else 1f).toInt(),
                        (255f * if (firstHalf) 1f else 2 * (1 - timerAnimator.animatedFraction)).toInt(),
                        0)
                invalidate()
            }

            private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
                textSize = 30f
                color = accentColor
            }           // paint for timer
            private val bounds = Rect()
            private val baseline: Float
            private val path = Path()
            private val bonusPaint: TextPaint

            private fun setBonus(value: Int) {
                bonus = value
                // -1 hides the timer, 0 starts the countdown, and a positive value shows the
                // spinning bonus label, whose spin stops otherwise.
                if (value <= 0) spinAnimator.cancel()
                when {
                    value < 0 -> invalidate()
                    value == 0 -> animator.start()
                    else -> spinAnimator.start()
                }
            }

            fun stopTimer(feedback: Boolean) {
                // b is the whole number of seconds left on the countdown.
                val b = animator.animatedValue as Int
                if (feedback || b == 0) setBonus(-1)
                else {
                    // The bonus is capped at three quarters of span; with span 40, 35 seconds left
                    // give 30 and 12 give 12.
                    setBonus(if (b >= span * 3 / 4) span * 3 / 4 else b)
                    toolbar.score += bonus
                }
                // Cancelling after setBonus leaves animatedValue unchanged, so onDraw can still
                // read the frozen countdown.
                animator.cancel()
            }

            fun resetTimer() {
                setBonus(0)
            }

            init {
                textPaint.getTextBounds("0", 0, 1, bounds)
                // Offset from a centre line to the baseline of a digit, so drawText at y +
                // baseline centres the digits on y.
                baseline = bounds.height() / 2f - bounds.bottom
                bonusPaint = TextPaint(textPaint).apply {
                    textSize = 30f
                    // Shrinks a copy of the timer paint one pixel at a time until a line of text
                    // fits the height limit, so the curved label fits in the ring stroke.
                    while (fontMetrics.descent - fontMetrics.ascent > 16f / resources.displayMetrics.scaledDensity)
                        textSize -= 1f
                }
                setContentDescription(resources.getString(R.string.timer))
            }

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                layoutParams.apply {
                    // The parent sets layoutParams when it adds the view, so here they exist and
                    // can be forced square at the icon size.
                    height = CrossfadeImageView.iconSize
                    width = CrossfadeImageView.iconSize
                }
            }

            override fun onDetachedFromWindow() {
                // Stops the countdown so it cannot reach its end and call checkAnswer once the
                // view is gone.
                stopTimer(true)
                super.onDetachedFromWindow()
            }

            override fun onDraw(canvas: Canvas) {
                if (bonus < 0) return
                canvas.getClipBounds(bounds)
                val arcBounds = RectF(bounds)
                // Inset by half the 16 px accent stroke so the ring stays inside the view.
                arcBounds.inset(8f, 8f)
                val (text, x, y) =
                        if (bonus > 0)
                            Triple("+$bonus",
                                    bounds.width() / 2f,
                                    (bounds.height() / 2).toFloat())
                        else {
                            // The arc starts at three o'clock and sweeps clockwise as time runs
                            // out, next to the seconds left as two digits, for example "07".
                            canvas.drawArc(arcBounds, 0f, 360 * animator.animatedFraction, false, accentPaint)
                            Triple(String.format("%02d", animator.animatedValue),
                                    bounds.width() / 2f,
                                    bounds.height() / 2f)
                        }
                if (bonus > 0) {
                    path.apply {
                        reset()
                        // Just under a full turn, so the path still begins at the spinning start
                        // angle and the label rotates with it.
                        addArc(arcBounds, (spinAnimator.animatedValue as Int).toFloat(),
                                359.9f)
                        canvas.drawTextOnPath(bonusLabel, path, 0f, 4f, bonusPaint)
                    }
                }
                canvas.drawText(text, x, y + baseline, textPaint)
            }
        }
    }

    companion object {
        private val bonusLabel =
                res.getString(R.string.bonus)
        /**
         * Used as the corner radius of the bars.
         */
        private val strokeGap = 5f.dpToPx()
        private val strokeSmall = 2f.dpToPx()
        /**
         * One paint shared by every TimerView, recoloured on each countdown frame.
         */
        private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0, 255, 0)
            strokeWidth = 16f
            style = Paint.Style.STROKE
        }
        @SuppressLint("RtlHardcoded")
        private fun applyAlignment(view: View, alignLeft: Boolean, gravity: Int) = view.apply {
            translationX = 0f
            val params = layoutParams as FrameLayout.LayoutParams
            params.gravity = (if (alignLeft) Gravity.LEFT else Gravity.RIGHT) or gravity
            layoutParams = params
        }
        /**
         * str is mirrored by scaleX = fac * fraction and shifted by half the difference between
         * timer and palitr widths, which puts it midway between them; during a slide the scale
         * grows from 0 to full.
         */
        private fun applyFraction(c: PlaybarView, fraction: Float) {
            c.str.apply {
                scaleX = c.fac * fraction
                translationX = c.fac * fraction * ((c.timer?.width ?: 0) - c.palitr.width) / 2
            }
        }
    }
}
