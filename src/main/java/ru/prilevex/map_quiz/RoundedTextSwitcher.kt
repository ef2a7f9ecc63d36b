/*
 * Keeps the outline rectangle and the default paint's gradient in step with the view size, since
 * both are rebuilt only in onSizeChanged; before the first size change bounds is empty. Padding is
 * set again each time the view is attached.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.widget.TextSwitcher

// Переключатель текста со скруглённым прямоугольником поверх содержимого; при фокусе он рисуется другой краской

internal open class RoundedTextSwitcher(context: Context) : TextSwitcher(context) {
  private val defaultPaint: Paint = createStrokePaint()

  private val focusedPaint = createStrokePaint().apply { color = accentColor }

  private val bounds = RectF()

  override fun dispatchDraw(canvas: Canvas) {
    // Calling super first draws the children, so the outline lies on top of the text.
    super.dispatchDraw(canvas)
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, if (isFocused) focusedPaint else defaultPaint)
  }

  override fun onAttachedToWindow() {
    setPadding(paddingTiny, paddingTiny, paddingTiny, paddingTiny)
    super.onAttachedToWindow()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    defaultPaint.shader = createBackgroundGradient(w, h)
    getPaddedBounds(bounds)
  }
}
