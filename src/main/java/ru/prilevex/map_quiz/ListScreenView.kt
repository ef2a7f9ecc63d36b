/*
 * Builds a vertical screen: a title, a weighted ScrollView holding rowsLayout, and a bottom bar
 * with one cell button. Which rows fill rowsLayout depends on the screen number. Screen 3 also
 * hooks detachment from the window, so its answers are saved and sent only when the screen leaves
 * the window. Record and result rows are built once in init from stored preferences or the given
 * list and are not refreshed afterwards.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.children

import kotlin.math.abs

import org.json.JSONObject

/*
Экран со списком, содержимое зависит от screen:
- 1: настройки
- 2: рекорды
- 3: строки QuizOptionsView, ответы отправляются при закрытии экрана
- 4: итоги по списку list
*/

private fun updateFocusBackground(frame: FrameLayout, view: View?, focused: Boolean) {
  // Resource id 0 removes the background, so the frame shows ramka only while it has focus; the
  // view argument is not used.
  frame.setBackgroundResource(if(focused) R.drawable.ramka else 0)
}

internal class ListScreenView(screen: Int=0, context: Context, list: ArrayList<Int>?=null) :
  LinearLayout(context) {
  private val titleView = TextView(context).also {
    it.id = ViewCompat.generateViewId()
    it.textSize = 30f
    it.setText(when (screen) {
      1 -> R.string.nst
      2 -> R.string.zvz
      3 -> R.string.opr
      4 -> R.string.result
      else -> 0
    })
  }
  /**
   * The detach handler of screen 3 reads its children back, so those children must all be
   * QuizOptionsView rows.
   */
  private val rowsLayout   = StackLayout(context)

  init {
    applyGradientBackground()
    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    orientation = VERTICAL
    addView(titleView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    val scroll = ScrollView(context)
    scroll.addView(rowsLayout, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
    // With weight 1 the scroll area takes the height left between the title and the bottom bar,
    // keeping the bar at the bottom.
    addView(scroll, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, 1f))

    val bottomContainer = LinearLayout(context)
    // The weighted Space takes the free width, so inserting the button at index 0 or 1 puts it at
    // the left or the right edge.
    bottomContainer.addView(Space(context), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f))
    // кнопка встаёт после распорки или перед ней, в зависимости от настройки
    bottomContainer.addView(MapCellView(context, "nzd"), if(getBoolPref("str")) 1 else 0)
    addView(bottomContainer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

    when (screen) {
      3 -> { // строки из R.array.sop по три числа
        val descriptionText = TextView(context)
        descriptionText.text = descriptionText.resources.getString(R.string.sop)
        addView(descriptionText, 1) // вставляем под заголовком

        for (str in resources.getStringArray(R.array.sop)) {
          val cells = IntArray(3) { i -> str.parseFieldAt(i * 3) }
          rowsLayout.addView(QuizOptionsView(cells, context), LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).withStandardMargins())
        }
        addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
          override fun onViewAttachedToWindow(v: View) {}

          override fun onViewDetachedFromWindow(v: View) {
            var res = 0
            for (view: View in rowsLayout.children.toList().asReversed()) {
              // One flag is added per row, last row first, so row i lands in bit i where the menu
              // reads it. It is set when that row's res is above 1.
              res = encode(res, (view as QuizOptionsView).res > 1) // кодируем флажком
            }
            // Besides the packed flags, the raw res values are sent in display order with no
            // separator; rows with 2, 0 and 3 give "203".
            putPref("sop", res)
            val jsonObject = JSONObject()
            jsonObject.put("ver", 43)
            jsonObject.put("nac", locale.language)
            val builder = StringBuilder()
            for (view: View in rowsLayout.children) {
              builder.append((view as QuizOptionsView).res)
            }
            jsonObject.put("res", builder.toString())
            context.sendApiRequest("geostat", jsonObject)
          }
        })
      }
      1 -> { // настройка и другие параметры
        for (str in rowsLayout.resources.getStringArray(R.array.nst1)) {
          val switch = SwitchSettingView(str, context)
          rowsLayout.addView(switch)
        }

        for(str in rowsLayout.resources.getStringArray(R.array.nst2)) {
          val value = RangeValueView(str, context)
          rowsLayout.addView(value)
        }

        val expirationFrame = FrameLayout(context)
        expirationFrame.isFocusable = true
        // The frame is focusable so key navigation can reach it, and this listener draws the focus
        // frame around the shimmer text.
        expirationFrame.onFocusChangeListener = OnFocusChangeListener { view: View, b: Boolean -> updateFocusBackground(expirationFrame, view, b) }
        expirationFrame.setPadding(paddingTiny, paddingTiny, paddingTiny, paddingTiny)
        expirationFrame.addView(ShimmerTextView(context))
        // Six units wide and three units high.
        rowsLayout.addView(expirationFrame, unitSize * 6, unitSize * 3)
      }
      2 -> { // рекорды по каждому типу из R.array.tip
        // Read once, so every type header on this screen gets a leaderboard button or none does.
        val showLeaderboard = getBoolPref("glb")
        for((i, tip) in resources.getIntArrayList(R.array.tip).withIndex()) {
          val shell = LinearLayout(context).also {
            it.orientation = VERTICAL
            it.setBackgroundResource(R.drawable.ramka)
            it.setPadding(paddingTiny, 0, paddingTiny, 0)
          }
          val header = LinearLayout(context)
          header.addView(TextView(context).also {
            it.minimumHeight = maxTextHeight
            // The string name is built from tip plus 123; tip 5 gives "c128".
            it.setText(getResId("c${tip+123}", "string"))
            it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
          }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
          // кнопка таблицы лидеров, если она включена в настройках
          if(showLeaderboard) header.addView(MapCellView(context, "lidr") { (context as Main).fetchLeaderboard(i) })
          shell.addView(header)

          // Each type checks 5 × 4 = 20 keys built from the type index, not its tip value; index 0
          // with n 2 and k 3 gives "rek023".
          for(n in 1..5) for(k in 2..5) {
            val result = getIntPref("rek" + i + n + k, Int.MIN_VALUE)
            // Int.MIN_VALUE is the default, so only stored records produce a row.
            if (result > Int.MIN_VALUE) {
              val tv = TextView(context).also { tv ->
                tv.minimumHeight = maxTextHeight
                tv.text = buildString {
                  append(tv.resources.getString(R.string.iz).format(n, k), ": ")
                  // перед отрицательным счётом ставим настоящий знак минуса
                  if(result < 0) append('\u2212')
                  // abs picks the plural form and the shown number, and the sign is written
                  // separately, so −7 shows the minus and then the text for 7.
                  append(tv.resources.getQuantityString(R.plurals.ochko, abs(result), abs(result)))
                }
              }
              shell.addView(tv)
            }
          }

          // A child count of 1 means only the header, so types with no records are left out.
          if(shell.childCount > 1) rowsLayout.addView(shell, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).withStandardMargins())
        }
      }
      4 -> if (list != null) { // итоги: значения группируются по модулю, знак задаёт результат
        // groupBy keeps keys in order of first appearance; [3, −3, 5] gives 3 → [true, false] and
        // 5 → [true], and 0 would count as false.
        for((number, answers) in list.groupBy({ abs(it) }, { it > 0 })) {
          rowsLayout.addView(StatusRow(number, answers, context), LinearLayout.LayoutParams(unitSize * 6, WRAP_CONTENT))
        }
      }
    }
  }
}
