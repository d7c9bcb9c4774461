/*
 * Supplies a fixed list of four rows, each inflated from item_pref_step_info_report, and binds the
 * same placeholder text to every row's title without using the position.
 */
package com.altenor.stepcount.pages.settingPage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altenor.stepcount.R

class SettingAdapter : RecyclerView.Adapter<SettingAdapter.item>() {

    class item(v:View): RecyclerView.ViewHolder(v){
        /**
         * The title view is looked up once per holder, so binding does not repeat findViewById.
         */
        val title: TextView =  v.findViewById(R.id.tv_title)
    }

    override fun onBindViewHolder(holder: item, position: Int) {
        holder.title.text = "aaa"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): item {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_pref_step_info_report, parent, false)
        return item(view)
    }

    override fun getItemCount(): Int {
        // The row count is constant and does not depend on any data.
        return 4
    }

}
