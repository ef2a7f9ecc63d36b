package ru.prilevex.map_quiz

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.withTranslation

import kotlin.math.roundToInt

// Кастомный класс наследник от AppCompatImageView для отображения кнопок-флагов

@SuppressLint("ViewConstructor")
internal class MapCellView(context: Context, cn: String? = null, private val action: () -> Unit = {})
  : AppCompatImageView(context) {
  private val mainActivity = context as Main
  // A trailing '!' marks a special cell. It is cut from the resource name, and the cell is sized
  // to CrossfadeImageView.iconSize instead of cellSize. A non-null cn must not be empty, because
  // last() throws on an empty string.
  private val isSpecial = cn != null && cn.last() == '!'
  // имя ресурса: из параметра (без завершающего '!') или из id элемента
  private val cellName: String = if(cn != null) (if(isSpecial) cn.substring(0, cn.lastIndex) else cn)
                                else resources.getResourceEntryName(id)
  // A locked cell gets a half-transparent lock overlay (alpha 128 of 255). On click it opens the
  // score dialog instead of its own action.
  private val isLocked = isVersionNewer(cellName)
  private val lockIcon: Drawable? = if(isLocked) {
    SvgPathDrawable(R.string.zamok).apply { alpha = 128 }
  } else null

  init {
    scaleType = ScaleType.FIT_XY  // растягиваем флаг на всю кнопку, не сохраняя соотношение сторон
    adjustViewBounds = true  // но после растягивания подстраиваем границы так, чтобы сохранились правильные пропорции
    background = createButtonBackground(context, cellName.length == 3)
    defaultPadding.let { setPadding(it, it, it, it) }
    isFocusable = true
    contentDescription = resources.getString(getResId(cellName, "string"))
    setImageResource(getResId(cellName, "drawable"))
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // если картинка не задана, рисуем векторную по строковому ресурсу "<имя>0"
    if(drawable == null) {
      // This runs after init has called setImageResource, so only cells whose drawable resource
      // gave no image get the vector image.
      setImageDrawable(SvgPathDrawable(getResId(cellName + "0", "string")))
    }

    // Width always equals height, so the cell stays square.
    layoutParams.run { height = if(isSpecial) CrossfadeImageView.iconSize else cellSize; width = height }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    lockIcon?.run {
      // The overlay is shifted by the padding, and its bounds set in onSizeChanged cover the view
      // inside the padding.
      canvas.withTranslation(paddingLeft.toFloat(), paddingTop.toFloat(), this::draw)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    lockIcon?.setBounds(0, 0, w - paddingLeft - paddingRight, h - paddingTop - paddingBottom)
  }

  override fun performClick(): Boolean {
    if(!isInTouchMode)
      requestFocus() // запрещено вызывать метод в touch-mode

    if(isLocked){
      ChoiceDialog.launch { this@MapCellView.showScoreDialog(cellName) }
    } else when(cellName) {
      "nac" -> mainActivity.showView(5)
      "nst" -> mainActivity.showView(1)
      "zvz" -> mainActivity.showView(2)
      "nzd" -> mainActivity.showView(7)
      "test" -> mainActivity.showView(6)
      "ocn" -> mainActivity.openStore()
      else -> action()
    }

    // The cell's own action runs before super.performClick, so any click listener fires after the
    // quiz or menu has started.
    return super.performClick()
  }

  companion object {
    val defaultPadding = roundToInt(6f)
    val cellSize = maxTextHeight
  }

  private fun updateAlpha(anim: ValueAnimator, updatedAnim: ValueAnimator) {
      alpha = anim.animatedFraction
      invalidate()
  }

  private fun updateSize(anim: ValueAnimator, updatedAnim: ValueAnimator) {
      // The fraction runs from 0 to 1, so each side goes from 0 to cellSize, or to the icon size
      // for a special cell. For example, 0.5 with cellSize 100 gives 50 px.
      layoutParams.width = ((if(isSpecial) CrossfadeImageView.iconSize else cellSize) * anim.animatedFraction).roundToInt()
      layoutParams.height = layoutParams.width
      requestLayout()
  }

  // A change to or from INVISIBLE fades the alpha. GONE and VISIBLE changes animate the size
  // instead.
  internal fun setVis(b: Int) { // плавное появление или скрытие: через прозрачность или через размер
    if (b == visibility) return
    val anim = createUnitAnimator()
    val updateFunction: ValueAnimator.AnimatorUpdateListener =
      if (visibility == INVISIBLE || b == INVISIBLE) ValueAnimator.AnimatorUpdateListener { updateAlpha(anim, it) }
      else ValueAnimator.AnimatorUpdateListener { updateSize(anim, it) }

    anim.addUpdateListener(updateFunction)
    if (visibility != VISIBLE) visibility = b // скрытый элемент показываем сразу, видимый скрываем по окончании анимации
    anim.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {
      }

      override fun onAnimationRepeat(animation: Animator) {
      }

      override fun onAnimationEnd(animation: Animator) {
        // This only changes anything when hiding. When showing, visibility already equals b before
        // the animation starts.
        if (visibility == VISIBLE) visibility = b
      }

      override fun onAnimationCancel(animation: Animator) {
      }
    })
    // Showing plays the fraction 0→1. Hiding plays it in reverse, 1→0, so the cell shrinks or
    // fades out.
    if (b == VISIBLE) anim.start()
    else anim.reverse()
  }
}
