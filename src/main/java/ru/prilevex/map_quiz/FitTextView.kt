package ru.prilevex.map_quiz

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Sizes the text in pixels to fit the width given by the parent. It tries one line first and then
 * several lines, and stays within the height when the height mode is not UNSPECIFIED.
 */
internal class FitTextView(context: Context) : AppCompatTextView(context) {
    private val paint: TextPaint
    private val maxTextSize: Int
    private val minTextSize: Int
    private val startTextSize: Int
    /**
     * Entry 0 is the language's word separator and the rest are the words. The flag is true when
     * the word contains "-", so the word after it is joined with no separator.
     */
    private val segments: ArrayList<Pair<String, Boolean>>
    private val language: String
    private val breaksAnywhere: Boolean

    // constraints of available space
    private var availableWidth = 0
    private var availableHeight = 0

    // flag for force resize
    private var needsResize = false

    /**
     * Lowers the paint size 1px at a time, starting from its current size. It stops once the text
     * fits in both regular and bold, and its line height fits when heightSpecified. Leaves the
     * paint bold at the final size.
     */
    private fun shrinkTextToFit(s: String, heightSpecified: Boolean) {
        // lower the text size step by step until the widest typeface fits
        do {
            paint.setTypeface(Typeface.DEFAULT)
            val normal = paint.measureText(s)
            paint.setTypeface(Typeface.DEFAULT_BOLD)
            val reference = Math.max(normal, paint.measureText(s))
            if (reference <= availableWidth && !(heightSpecified && paint.fontSpacing > availableHeight)) break
            paint.setTextSize(paint.getTextSize() - 1f) // minimal step
        } while (true)
    }

    /**
     * Sets the paint to textSize and returns how many lines the segments need at width. Returns 1
     * for blank input. When any single segment is at least as wide as width, Thai and Japanese,
     * which break anywhere, fill whole lines, and other languages return -1.
     */
    private fun countLines(sequence: CharSequence, width: Int, textSize: Int): Int {
        paint.setTextSize(textSize.toFloat())
        val styles = arrayOf<Typeface>(
            Typeface.DEFAULT,
            Typeface.DEFAULT_BOLD
        )
        // find the widest variant
        val widest = styles.maxBy { style ->
            paint.setTypeface(style)
            // This measures the view's own text, not sequence, so the typeface chosen is the wider
            // one for the displayed text.
            paint.measureText(text.toString())
        }
        paint.setTypeface(widest)
        if (sequence.isBlank()) return 1
        var lines = 1
        // segment widths, negative for a segment that follows a hyphen
        var afterHyphen = false
        val widths = this.segments.map { segment ->
            val sign = if (afterHyphen) -1 else 1
            afterHyphen = segment.second
            paint.measureText(segment.first) * sign
        }
        val widestSegment = widths.maxOf { abs(it) }
        // a segment wider than the line cannot be placed
        val iterator = widths.takeIf { widestSegment < width }?.iterator()
            ?: return if (breaksAnywhere) ceil(paint.measureText(sequence.toString()) / width).toInt() else -1
        // split always returns at least one piece, so the list holds the separator and at least
        // one word for these two calls.
        val separator = iterator.next()
        var lineWidth = abs(iterator.next())
        var segmentWidth = 0f
        while (iterator.hasNext()) {
            lineWidth += segmentWidth
            while (iterator.hasNext()) {
                val w = iterator.next()
                segmentWidth = abs(w)
                // a segment after a hyphen is joined without separator
                lineWidth += (if (w > 0f) separator else 0f) + segmentWidth
                // Example: width 100, separator 5, words 40, 30, 50. That gives 40, then 75, then
                // 130, so a second line starts. The outer loop then carries the overflowing 50
                // onto it.
                if (lineWidth >= width) {
                    lines++
                    lineWidth = 0f
                    break
                }
            }
        }
        return lines
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSize = (MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom).coerceAtLeast(0)
        val widthSize = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight).coerceAtLeast(0)

        val heightFlags = MeasureSpec.getMode(heightMeasureSpec)
        val heightHint = heightFlags != MeasureSpec.UNSPECIFIED

        // Recompute only when forced, when the width changes, or when a constrained height
        // changes. A width of 0 or less is skipped unless forced.
        if (needsResize || widthSize > 0 && (widthSize != availableWidth || heightHint && heightSize != availableHeight)) {
            // adjust text size
            this.needsResize = false

            // save new constraints
            this.availableWidth = widthSize
            this.availableHeight = heightSize

            var lineCount = 1

            val text = this.text
            val str = text.toString()
            paint.setTextSize(startTextSize.toFloat())

            // This is the width overflow at the start size. At exactly 0 neither branch runs, so
            // the start size is kept on one line.
            val needResize = paint.measureText(str) - availableWidth
            when {
                needResize < 0 -> {
                    // text too short, we can be 'kinda lazy'
                    paint.setTextSize(maxTextSize.toFloat())
                    shrinkTextToFit(str, heightHint)
                    lineCount = 1
                }
                // A size of 2 means the separator plus one word.
                needResize > 0 -> {
                    // resize text
                    when {
                        // a single word is kept on one line
                        segments.size == 2 && !(breaksAnywhere && paint.measureText(
                            segments[1].first
                        ) > availableWidth) -> {
                            shrinkTextToFit(str, heightHint)
                            lineCount = 1
                        }
                        else -> {
                            var hyphenate = "" to 0f
                            // Thai and Japanese have no spaces to break on, so a 10- or 7-char
                            // chunk stands in for the widest word, and groupSize becomes the
                            // number of whole chunks. Otherwise groupSize counts the words longer
                            // than 2 chars.
                            var groupSize =
                                if (language == "th") 10 else if (language == "ja") 7 else 0
                            if (groupSize > 0) {
                                val word = segments[1].first.take(groupSize)
                                hyphenate = word to paint.measureText(word)
                                // chunk counter
                                groupSize = segments[1].first.length / groupSize
                            } else segments.drop(1).forEach { segment ->
                                if (segment.first.length > 2)
                                    paint.measureText(segment.first).let {
                                        groupSize++
                                        if (it > hyphenate.second)
                                            hyphenate = segment.first to it
                                    }
                            }
                            // Never below 2 lines, even when groupSize is 0 or 1.
                            val maxLines = min(
                                this.maxLines, (groupSize)
                            ).coerceAtLeast(2)
                            // size for the widest word
                            paint.textSize = maxTextSize.toFloat()
                            shrinkTextToFit(hyphenate.first, heightHint)
                            var size = floor(paint.textSize).toInt()
                            // Never stop above the size the widest word already needs.
                            val endSize = if (size < minTextSize) size else minTextSize
                            // for each allowed line count step the size down until the text fits
                            for (lines in 2..maxLines) {
                                while (size >= endSize) {
                                    lineCount = countLines(text, availableWidth, size)
                                    // The range 1..lines excludes -1, so a segment that is too
                                    // wide keeps shrinking the size.
                                    if (lineCount in 1..lines
                                        && (!heightHint || !(lineCount * paint.fontSpacing > availableHeight))
                                    ) break
                                    size--
                                }
                            }
                        }
                    }
                }
            }

            // save text size
            setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.textSize)

            // save new height
            availableHeight =
                ceil(paint.fontSpacing * lineCount).toInt().run {
                    // Example: fontSpacing 23.4 with 2 lines gives 47. An EXACTLY height larger
                    // than this is kept instead.
                    when {
                        heightSize > this
                            && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY -> null
                        else -> this
                    }
                } ?: heightSize
        }

        setMeasuredDimension(
            availableWidth + paddingLeft + paddingRight,
            availableHeight + paddingTop + paddingBottom
        )
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // called from the super constructor before the fields are set
        if (segments != null) {
            segments.clear()
            // first entry is the word separator of the language
            segments.add((if (language == "ja") 0x30fb else if (language == "th") 0 else 0x20).toChar().toString() to false)
            // setText puts U+200B after each "-", so a hyphenated word splits here. The piece
            // ending in "-" is flagged.
            segments.addAll(
                text.split(Regex("""[\s\u200b\u30fb]""")).map { s ->
                    s to s.contains("-")
                }
            )
            // resize force
            needsResize = true
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun setText(sequence:CharSequence?, type: BufferType?) {
        // dash hyphenation by zero-width space, U+200B
        super.setText(sequence?.replace(Regex("-"), "-\u200B"), type)
    }

    init {
        // A copy, so measuring never changes the size or typeface of the view's own paint.
        paint = TextPaint(getPaint())
        // Example: a text size of 40 gives max 40, min 20, start 32.
        maxTextSize = ru.prilevex.map_quiz.textSize.roundToInt()
        minTextSize = (ru.prilevex.map_quiz.textSize / 2).roundToInt()
        startTextSize = (maxTextSize * .8f).roundToInt()
        segments = ArrayList<Pair<String, Boolean>>(1)
        language = locale.language
        breaksAnywhere = arrayOf<String>("ja", "th").contains(language)

        if (!arrayOf<String>("ar", "th").contains((language))
        ) includeFontPadding = false
    }
}
