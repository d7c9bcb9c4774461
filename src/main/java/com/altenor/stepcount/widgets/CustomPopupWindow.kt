package com.altenor.stepcount.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow

/**
 * A drop-down list of choices; picking one hands it to the item click and closes the list.
 */
class CustomPopupWindow(context: Context?, list: ArrayList<String>) : PopupWindow(context) {
    private var itemClick: ((String) -> Unit)? = null
    val listView = ListView(context)

    init {
        val density = context!!.resources.displayMetrics.density
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, list)
        listView.setOnItemClickListener { _, _, position, _ ->
            itemClick?.invoke(list[position])
            dismiss()
        }
        contentView = listView
        width = (160 * density).toInt()
        height = (240 * density).coerceAtMost(list.size * 48 * density).toInt()
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setItemClick(click: (String) -> Unit) {
        itemClick = click
    }
}
