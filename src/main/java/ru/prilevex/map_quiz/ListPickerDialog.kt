/*
 * Shows a list of strings as a single-choice ListView inside a ChoiceDialog, with the row at
 * selectedIndex already checked. Tapping a row stores its position in selectedIndex, checks that
 * row and dismisses the dialog, so callers read selectedIndex after dismissal. When colors is
 * given, each row's background comes from the color at the same position.
 */
package ru.prilevex.map_quiz

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

class ListPickerDialog(
    context: Context,
    selectedIndex:Int,
    list: List<String>,
    colors: IntArray?) :

        ChoiceDialog(context, null) {
            override var selectedIndex = selectedIndex

    /**
     * Paints each row with colors[position], so colors needs at least as many entries as list.
     */
    class TintedListAdapter(
        private val list: List<String>,
        private val colors: IntArray,
        context: ContextThemeWrapper)
        :
        ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, list) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            view.setBackgroundColor(colors[position])

            return view
        }
    }

    init {
        val listView = ListView(context)
        listView.apply {
            id = R.id.qList
            // A height of 0 with weight 1 lets the list fill the space left in its LinearLayout
            // parent.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)


            setOnItemClickListener{_, _, position, _ ->
                this@ListPickerDialog.selectedIndex = position
                setItemChecked(this@ListPickerDialog.selectedIndex, true)
                dismiss()
            }

            val adapter = if (colors == null) {
                ArrayAdapter(themedContext(context), android.R.layout.simple_list_item_single_choice, list)
            } else {
                TintedListAdapter(list, colors, themedContext(context))
            }

            setAdapter(adapter)
            choiceMode = ListView.CHOICE_MODE_SINGLE
            setItemChecked(selectedIndex, true)
        }
        customView = listView
    }

}
