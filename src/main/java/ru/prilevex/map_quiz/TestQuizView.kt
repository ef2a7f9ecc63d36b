package ru.prilevex.map_quiz

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.getMode
import android.view.View.MeasureSpec.getSize
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.random.Random

class TestQuizView (context: Context) : BaseQuizView(context) {
    override val kol2 = 1

    private val words = resources.getIntArrayList(R.array.obl).map { getStringOrEmpty(it + 123) }
    private val grid = AnswerGrid()
    private val switcher: ViewSwitcher = (if (tip < 2)
        RoundedTextSwitcher(context).apply {
            repeat(2) { addView(TextView(context).apply {
                layoutParams = switchLP
                textSize = 30f
                typeface = Typeface.DEFAULT_BOLD
            }) }
        }
    else
        ImageSwitcher(context).apply {
            repeat(2) { addView(ImageView(context).apply {
                layoutParams = switchLP
                scaleType = ImageView.ScaleType.FIT_CENTER
                adjustViewBounds = true
            }) }
        }).apply {
            inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
            outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
            // Country info opens only while sost is 2. The switcher is focusable only between an
            // answer and the next round.
            setOnClickListener { if (sost == 2) ChoiceDialog.launch { CountryInfoDialog(context as Main, currentWord) } }
        }
    private lateinit var currentWord: Country
    private val layout = SplitLayout(context)

    /**
     * This is a getter, so each child gets its own params object.
     */
    private val switchLP
        get() = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER)

    init {
        applyGradientBackground()
        addView(layout, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        updateOrientation()
        // A tip of 0 uses minBal as it is. Otherwise minBal is scaled by tip/2: with minBal 10,
        // tip 3 gives 15.
        toolbar.bal = if (tip == 0) toolbar.minBal else (toolbar.minBal * tip / 2f).roundToInt()
        playbar.btn.nextFocusDownId = grid.id
    }

    private fun createScaleAnimator(view: View) = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f).apply {
        duration = sizeTimestamp
        interpolator = AccelerateDecelerateInterpolator()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Key codes starting at KEYCODE_0 + 1 select answer buttons
        event?.takeIf { it.action == KeyEvent.ACTION_DOWN }?.let {
            // Digit 1 selects button 0. Only the down event is taken here; pressButton moves focus
            // to that button, so the matching up event reaches its onKeyUp, which commits the
            // choice.
            val i = it.keyCode - KeyEvent.KEYCODE_1
            if (i in 0 until grid.buttonCount) {
                grid.pressButton(i)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
    override fun getAnswerValue(): Int {
        switcher.isFocusable = true
        // A wrong answer is recorded by flipping the sign of this round's otvList entry.
        return if (grid.checkAnswer()) kol2 else { otvList[index] = -otvList[index]; 0 }
    }

    override fun onRoundStart() {
        switcher.isFocusable = false
        // Distinct random items; the first one is the correct answer
        val count = if (tip == 0) 1 else grid.buttonCount
        val choices = LinkedHashSet<Country>(count)
        // The set drops duplicates, so this loops until count distinct items are drawn; act.items
        // must hold at least count distinct entries or the loop never ends.
        while (choices.size < count) choices.add(act.items.random())
        // LinkedHashSet keeps insertion order, so the first item drawn is the answer.
        currentWord = choices.first()
        otvList += currentWord.name + 118
        (switcher as? TextSwitcher)?.setText(getStringOrEmpty(currentWord.name + 118))
            ?: ((switcher as ImageSwitcher).nextView as ImageView).run {
                setIconById(currentWord.name)
                (switcher as ImageSwitcher).showNext()
        }
        (if (tip == 0) words.toTypedArray().apply { swap(currentWord.region, 0) }
        else choices.map { if (tip == 1) getStringRes(it) else getStringOrEmpty(it.name + 118) }
            .toTypedArray())
            .also { grid.setWords(it) }
    }

    override fun onRoundEnd() = layout.animateSwap()

    fun updateOrientation() {
        layout.orientation = if(act.landscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        if(!playbar.side) layout.setStacked(!act.landscape)
    }

    private inner class SplitLayout(context: Context) : LinearLayout(context) {
        private val top = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(toolbar)
            addView(TextView(context).apply {
                text = resources.obtainTypedArray(R.array.vops).run { getString(tip).also { recycle() } }
                textSize = 30f
                setTypeface(Typeface.SERIF, Typeface.ITALIC)
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(switcher, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1f))
        }
        private val sidePanel = SidePanel(context)
        private val children = arrayOf(top, sidePanel)
        private var stacked = true

        init { children.forEach { addView(it) } }

        fun setStacked(v: Boolean) {
            // Without this check, a repeated call would reverse the order back.
            if (stacked == v) return
            stacked = v
            children.reverse()
            requestLayout()
        }
        fun animateSwap() {
            if(!act.landscape) return
            val side = signOf(playbar.side)
            // Each part slides by the other's width in opposite directions, so they trade places
            // visually. This only runs in landscape.
            top.animate().translationXBy(-side * sidePanel.width).setDuration(sizeTimestamp).start()
            sidePanel.animate().translationXBy(side * top.width).setDuration(sizeTimestamp)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                    // The final order is applied through setStacked, and the translations are
                    // cleared so layout alone holds the new positions.
                    override fun onAnimationEnd(animation: Animator) {
                        setStacked(playbar.side)
                        sidePanel.translationX = 0f
                        top.translationX = 0f
                    }
                }).start()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val pw = getSize(widthMeasureSpec)
            val ph = getSize(heightMeasureSpec)
            val twoCells = MapCellView.cellSize * 2
            if(orientation == VERTICAL) {
                // The side panel is measured first with half the height as a hint. It is shrunk so
                // the top part keeps at least two tiles: with ph 1000 and cells of 100, it gets
                // at most 800.
                sidePanel.measure(widthMeasureSpec, makeMeasureSpec(ph / 2, UNSPECIFIED))
                if(sidePanel.measuredHeight > ph - twoCells)
                    sidePanel.measure(widthMeasureSpec, makeMeasureSpec(ph - twoCells, EXACTLY))
                top.measure(widthMeasureSpec, makeMeasureSpec(ph - sidePanel.measuredHeight, EXACTLY))
            }
            else {
                sidePanel.measure(makeMeasureSpec(pw / 2, UNSPECIFIED), makeMeasureSpec(ph, EXACTLY))
                if(sidePanel.measuredWidth > pw - twoCells)
                    sidePanel.measure(makeMeasureSpec(pw - twoCells, EXACTLY), makeMeasureSpec(ph, EXACTLY))
                top.measure(makeMeasureSpec(pw - sidePanel.measuredWidth, EXACTLY), makeMeasureSpec(ph, EXACTLY))
            }
            setMeasuredDimension(pw, ph)
        }
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            var tt = t
            var ll = l
            if (orientation == VERTICAL) {
                val count = childCount
                if (count > 0) (0 until count).map(::getChildAt)
                    .forEach { it.layout(l, tt, r, tt + it.measuredHeight); tt += it.measuredHeight }
            }
            else children.forEach { it.layout(ll, t, ll + it.measuredWidth, b); ll += it.measuredWidth }
        }
        override fun setOrientation(v: Int) {
            super.setOrientation(v)
            sidePanel.repositionFooter()
        }

        private inner class SidePanel(context: Context) : LinearLayout(context) {
            private val panels = arrayOf<ViewGroup>(playbar, grid, act.createBanner())

            init {
                orientation = VERTICAL
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                panels.forEach(::addView)
            }

            fun repositionFooter() {
                removeView(panels[2])
                // The banner goes below the other panels when the split is vertical and above
                // them when it is horizontal.
                addView(panels[2], if (layout.orientation == VERTICAL) childCount else 0)
            }
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                repositionFooter()
            }
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val height = getSize(heightMeasureSpec)
                var remainingHeight = height
                // Panels take height in array order, each getting what the earlier ones left. The
                // banner comes last even when it sits first on screen.
                panels.forEach {
                    it.measure(
                        widthMeasureSpec,
                        makeMeasureSpec(remainingHeight.coerceAtLeast(0), getMode(heightMeasureSpec))
                    )
                    remainingHeight -= it.measuredHeight
                }
                setMeasuredDimension(getSize(widthMeasureSpec), height - remainingHeight)
            }
        }
    }

    private inner class AnswerGrid : LinearLayout(context) {
        /**
         * With tip 0 every entry of words gets a button; otherwise kol buttons are used, and
         * onRoundStart draws that many choices.
         */
        val itemCount = if (tip == 0) words.size else kol
        val buttons = Array(itemCount) { idx ->
            AnswerButton().apply {
                setIndex(idx)
                setRowFocusIds(itemCount, idx, 500)
            }
        }
        private var columns = 2
        private var selected = -1
        private var chosen = -1
        private var ready = true
        private var answered = false

        init {
            isFocusable = true
            descendantFocusability = FOCUS_AFTER_DESCENDANTS
            gravity = Gravity.TOP
            orientation = VERTICAL
            id = ViewCompat.generateViewId()
        }

        val buttonCount: Int get() = buttons.size
        fun reset() {
            setChosen(-1)
            buttons.forEach { it.setState(0) }
        }
        fun pressButton(index: Int) = buttons[index].setState(1)
        /**
         * selected is the correct slot. It is always highlighted green, and a wrong choice is
         * marked red. Clearing ready blocks further presses until setWords.
         */
        fun checkAnswer() = buttons[selected].let { b ->
            ready = false
            b.highlight(true)
            (chosen == b.id).also {
                if (it) playSound(2)
                else {
                    if (chosen != -1) findViewById<AnswerButton>(chosen)?.highlight(false)
                    playSound(3)
                }
                repeat(childCount) { getChildAt(it).isEnabled = false }
            }
        }

        /**
         * arr must have one entry per button, with the correct answer at index 0.
         */
        fun setWords(arr: Array<String>) {
            setChosen(-1)
            ready = true
            val n = buttons.size
            // With an incomplete last row the longest word goes to the last slot
            val index = if (n % columns > 0) arr.takeIf { it.isNotEmpty() }.let {
                it?.indexOf(it.reduce { acc, w -> if (acc.length < w.length) w else acc })
            }.let {
                when (it) {
                    0 -> n - 1
                    else -> {
                        arr.swap(it!!, n - 1)
                        Random.nextInt(n - 1)
                    }
                }
            } else Random.nextInt(n)
            selected = index
            // This moves the correct answer from index 0 to selected, the slot that checkAnswer
            // treats as right.
            arr.swap(index, 0)
            answered = false
            post {
                buttons.forEachIndexed { index, button ->
                    button.setLabelAnimated(arr[index])
                    button.isEnabled = true
                }
            }
        }
        fun setColumns(colCount: Int) {
            columns = colCount
            // Buttons must be detached from the old rows before they can be added to new ones.
            // There are never more rows than buttons, so this reaches every old row id.
            repeat(buttons.size) { findViewById<LinearLayout>(1234 + it)?.removeAllViews() }
            removeAllViews()
            val rows = ceilToInt(buttons.size.toFloat() / columns)
            var remainingButtons = buttons.size
            repeat(rows) { row ->
                LinearLayout(context).apply {
                    id = row + 1234
                    gravity = Gravity.CENTER_HORIZONTAL
                    // A negative value after a row means that row is short. For example, 5 buttons
                    // in 2 columns give rows of 2, 2 and 1.
                    remainingButtons -= columns
                    val columnsInRow = if (remainingButtons >= 0) columns else columns + remainingButtons
                    repeat(columnsInRow) {
                        val index = columns * row + it
                        val button = buttons[index]
                        addView(button, it, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1f).apply {
                            gravity = Gravity.CENTER
                            setMargins(paddingSmall, paddingSmall, paddingSmall, paddingSmall)
                        })
                    }
                    this@AnswerGrid.addView(this)
                }
            }
            buttons[0].requestLayout()
        }

        private fun setChosen(value: Int) {
            chosen = value
            playSound(0)
            // sost becomes 1 only on the first real choice of a round. Later changes and resets to
            // -1 leave it alone.
            if(!answered && chosen != -1) {
                sost = 1
                answered = true
            }
        }
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = getSize(widthMeasureSpec)
            var height = getSize(heightMeasureSpec)
            val iconSize = MapCellView.cellSize

            // For example, a height of 500 with iconSize 100 fits 5 rows, and a width of 400 with
            // cellSize 160 fits 2 columns. Six buttons then need 3 rows. buttonCount must be at
            // least 1, or coerceIn gets an empty range.
            val maxRowsThatFit = floor(height.toFloat() / iconSize).toInt().coerceIn(1..buttonCount)
            val maxColsThatFit = floor(width.toFloat() / cellSize).toInt().coerceIn(1..buttonCount)
            val requiredRows = ceil(buttonCount / maxColsThatFit.toFloat()).toInt()

            when {
                requiredRows <= maxRowsThatFit -> {
                    // With no height limit, take as many columns as fit and claim the height of
                    // every row that fits.
                    if (getMode(heightMeasureSpec) == UNSPECIFIED) {
                        setColumns(maxColsThatFit)
                        height = iconSize * maxRowsThatFit
                    } else {
                        setColumns(ceil(buttonCount.toFloat() / requiredRows).toInt())
                    }
                }
                getMode(heightMeasureSpec) == EXACTLY -> {
                    setColumns(ceil(buttonCount.toFloat() / requiredRows).toInt())
                }
                else -> {
                    setColumns(ceil(buttonCount.toFloat() / requiredRows).toInt())
                    height = iconSize * requiredRows
                }
            }

            // childCount is now the number of rows, and each row is capped at one tile high.
            val childHeightSpec = makeMeasureSpec(
                (floor(height.toFloat() / childCount).toInt()).coerceAtMost(iconSize),
                EXACTLY
            )
            val measuredHeight = (0 until childCount).sumOf {
                getChildAt(it).apply {
                    measure(
                        makeMeasureSpec(width, EXACTLY),
                        childHeightSpec
                    )
                }.measuredHeight
            }
            setMeasuredDimension(
                width,
                measuredHeight
            )
        }

        private inner class AnswerButton : RoundedTextSwitcher(context) {
            private var index = 0
            private var state = 0
            private var label = ""
            private val textView = FitTextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 30f
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.MIDDLE
            }

            init {
                isFocusable = true
                isSoundEffectsEnabled = false
                gravity = Gravity.CENTER
                addView(textView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
            }
            fun setIndex(value: Int) {
                index = value
                id = 100 + index
            }
            fun highlight(mode: Boolean) {
                textView.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        if (mode) R.color.zel else R.color.red
                    )
                )
                if (mode) textView.typeface = Typeface.DEFAULT_BOLD
            }
            fun setState(newState: Int) {
                if (!ready) return
                state = newState
                when (state) {
                    1 -> {
                        // Resetting the whole grid first clears any earlier press and choice, so
                        // at most one button shows as pressed.
                        this@AnswerGrid.reset()
                        textView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.pproz
                            )
                        )
                        requestFocus()
                    }

                    2 -> {
                        textView.setBackgroundColor(accentColor)
                        setChosen(id)
                        performClick()
                    }

                    else -> {
                        textView.setBackgroundColor(0)
                    }
                }
            }
            fun setLabelAnimated(value: String) {
                label = value
                createScaleAnimator(this).apply {
                    // This staggers the buttons: with sizeTimestamp 300, button 3 starts after 180
                    // ms.
                    startDelay = index * sizeTimestamp /5
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}

                        // The label changes while the button is scaled to 0. reverse() on a fresh
                        // animator then grows it back from 0 to 1.
                        override fun onAnimationEnd(animation: Animator) {
                            setState(0)
                            textView.apply {
                                setBackgroundColor(0)
                                setTypeface(null, Typeface.NORMAL)
                                text = label
                            }
                            createScaleAnimator(this@AnswerButton).reverse()
                        }
                    })
                }.start()
            }

            override fun onKeyDown(keyCode: Int, event: KeyEvent?) = if(keyCode in paletteIds) {
                setState(1)
                true
            } else super.onKeyDown(keyCode, event)
            override fun onKeyUp(keyCode: Int, event: KeyEvent?) =
                if (keyCode in paletteIds || keyCode - KeyEvent.KEYCODE_1 in 0 until grid.buttonCount) {
                    setState(2)
                    true
                } else super.onKeyUp(keyCode, event)
            override fun onTouchEvent(event: MotionEvent?) = when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    setState(1)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // setState(2) performs the click
                    setState(2)
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    setState(0)
                    false
                }
                else -> super.onTouchEvent(event)
            }
            override fun performClick(): Boolean = super.performClick()
        }
    }

    companion object {
        /**
         * This is the minimum column width in onMeasure: eight digit widths.
         */
        private val cellSize = digitWidth * 8
    }
}
