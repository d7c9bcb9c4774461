/*
 * A tap on a tag stores its position as the selection, rebinds every row so only that tag keeps
 * shape_tag_on, and hands the position to the one registered listener. Positions follow mTitles,
 * in the same order as ReportPresenter's type numbers.
 */
package com.altenor.stepcount.pages.mainPage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altenor.stepcount.R

/**
 * 类型标签：步数、卡路里、时间、距离。选中的标签用 shape_tag_on，其余 shape_tag_off；开始时选中第一个。
 */
class TypeAdapter : RecyclerView.Adapter<TypeAdapter.item>() {

    private val mTitles = arrayOf("步数", "卡路里", "时间", "距离")
    private var mSelected = 0
    private var mListener: OnClickTypeItem? = null

    class item(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.title)
    }

    /**
     * A second call replaces the listener; with none set, taps only change the selection.
     */
    fun onClickTypeItem(listener: OnClickTypeItem) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): item {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_type_tag, parent, false)
        return item(view)
    }

    override fun onBindViewHolder(holder: item, position: Int) {
        holder.title.text = mTitles[position]
        holder.title.isSelected = position == mSelected
        holder.title.setBackgroundResource(if (position == mSelected) R.drawable.shape_tag_on else R.drawable.shape_tag_off)
        holder.itemView.setOnClickListener {
            // The position is read at tap time, since the holder may be rebound to another row
            // after this click listener was set.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            mSelected = pos
            notifyDataSetChanged()
            mListener?.setOnClickTypeItem(pos)
        }
    }

    override fun getItemCount(): Int {
        return mTitles.size
    }

    interface OnClickTypeItem {
        fun setOnClickTypeItem(postion: Int)
    }
}
