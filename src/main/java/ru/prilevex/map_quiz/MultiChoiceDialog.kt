/*
 * Shows a list of strings as a multi-choice dialog and returns the picked items as a bit mask in
 * selectedIndex. The checked array is seeded from the incoming mask and kept in step with the
 * ListView on every tap and on the select-all/clear button. Only the third button writes the array
 * back into selectionMask; the second button closes the dialog without saving. When colors is
 * given, each row is painted with the matching color.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView

internal class MultiChoiceDialog(
        context: Context,
        private var selectionMask: Int,
        list: List<String>,
        colors: IntArray?,
        private val requireOne: Boolean
): ChoiceDialog(context, "vse", "otm", "ok") {
    /**
     * Bit i of the incoming mask marks item i, so a mask of 5 (binary 101) checks items 0 and 2.
     */
    private val checked = BooleanArray(list.size) { selectedIndex and (1 shl it) != 0 }
    /**
     * True when fewer than half the items are checked. With 4 items and 1 checked, 2 < 4 is true;
     * with 2 checked, 4 < 4 is false.
     */
    private fun shouldSelectAll() = 2 * checked.count { it  } < checked.size
    init {
        val listView = ListView(context).also {
            it.id = R.id.qList
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
            it.adapter = if (colors != null)
                ColorListAdapter(colors,
                    themedContext(context),
                    list)
            else
                ArrayAdapter(themedContext(context),
                    android.R.layout.simple_list_item_multiple_choice, list)
            it.choiceMode = ListView.CHOICE_MODE_MULTIPLE
            for (i in list.indices) it.setItemChecked(i, checked[i])
            // The listener's own it is shadowed, so it inside this lambda is the ListView from
            // also.
            it.setOnItemClickListener { parent, view, position, id ->

                checked[position] = !checked[position]
                // When requireOne is false, a tap that would uncheck the last checked item is
                // undone in both the ListView and checked.
                if (!requireOne) {
                    val selected = checked.count { it }
                    if (selected == 0) {
                        it.setItemChecked(position, true)
                        checked[position] = true
                    }
                }
                // Keeps the first button's label consistent with shouldSelectAll after every
                // toggle.
                buttons[0]?.setText(if (shouldSelectAll()) R.string.vse else R.string.ubr)
            }
        }
        buttons[0]?.setText(if (shouldSelectAll()) R.string.vse else R.string.ubr)
        customView = listView
    }
    override var selectedIndex: Int
        get() = selectionMask
        set(selected) { selectionMask = selected }

    override fun onClick(view: View?) {
        // The button's position in buttons decides the action, so the order of that list matters.
        when (buttons.indexOf(view)) {
            0 -> {
                val newState = shouldSelectAll()
                val listView = findViewById<ListView>(R.id.qList)!!
                val positions = 0 until listView.count
                // When clearing, one random item stays checked unless an empty selection is allowed
                for (i in if (!newState && !requireOne) positions - positions.random() else positions) {
                    checked[i] = newState
                    listView.setItemChecked(i, newState)
                }
                (view as Button).setText(if (newState) R.string.ubr else R.string.vse)
            }
            // selectionMask is not touched here, so the caller still sees the mask it passed in.
            1 -> { dismiss() }
            2 -> {
                // Visits items from last to first while folding them into the mask via encode.
                selectedIndex = checked.indices.fold(0)
                    { mask, i -> encode(mask, checked[checked.lastIndex - i]) }
                dismiss()
            }
        }
    }
    /**
     * colors needs at least as many entries as items; otherwise getView throws an index error for
     * the later rows.
     */
    private class ColorListAdapter(private val colors: IntArray, wrapper: ContextThemeWrapper,
                                   items: List<String>) :
        ArrayAdapter<String>(
            wrapper,
            android.R.layout.simple_list_item_multiple_choice,
            items
        ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).also {
                    it.setBackgroundColor(colors[position])
                }
    }
}
