package com.altenor.stepcount.pages.historyPage

import android.content.Context
import android.view.View
import com.altenor.stepcount.R
import com.altenor.stepcount.bean.ReportBean
import com.altenor.stepcount.utils.TimeUtils
import com.altenor.stepcount.utils.Utils
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder

/**
 * History list: one group per week in the order of mWeekList, its header showing the date range
 * and the week's sums, one child row per stored day. No group has a footer.
 */
class NoFooterAdapter(context: Context, var mWeekList: ArrayList<ReportBean>) : GroupedRecyclerViewAdapter(context) {

    override fun getGroupCount(): Int {
        return mWeekList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mWeekList[groupPosition].dayList.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_history_header
    }

    // Never asked for, since hasFooter is false; the header layout stands in.
    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.item_history_header
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_history_child
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val week = mWeekList[groupPosition]
        holder.setText(R.id.tv_week_range, week.time)
        holder.setText(R.id.tv_week_steps, Utils.parseNumber(week.sum_steps) + " 步")
        holder.setText(R.id.tv_week_distance, Utils.floatFormat(week.sum_distance / 1000f) + " 千米")
        holder.setText(R.id.tv_week_calories, Utils.floatFormat(week.sum_calories / 1000f) + " 千卡")
        holder.setText(R.id.tv_week_time, TimeUtils.getHHMMbyMS(week.sum_cost_ms))
    }

    // Never called, since hasFooter is false: a footer row would show nothing.
    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        holder.itemView.visibility = View.GONE
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        // HistoryActivity sets each day's date (yyyyMMdd) before it adds the day.
        val day = mWeekList[groupPosition].dayList[childPosition]
        holder.setText(R.id.tv_day_date, Utils.yyyyMMddConvertMMdd(day.date))
        holder.setText(R.id.tv_day_steps, Utils.parseNumber(day.steps) + " 步")
        holder.setText(R.id.tv_day_distance, Utils.floatFormat(day.distance / 1000f) + " 千米")
        holder.setText(R.id.tv_day_calories, Utils.floatFormat(day.calories / 1000f) + " 千卡")
        holder.setText(R.id.tv_day_time, TimeUtils.getHHMMbyMS(day.cost_ms))
    }
}
