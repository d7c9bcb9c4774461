/*
 * Building the adapter runs all four ReportPresenter loaders, each of which reads every stored day
 * again. It then picks today's, this week's and this month's entries by matching their title keys.
 * mTypes, mTitles and mSteps are parallel arrays indexed by row position, so they must keep the
 * length that getItemCount returns.
 */
package com.altenor.stepcount.pages.reportPage

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altenor.stepcount.R
import com.altenor.stepcount.utils.TimeUtils
import com.altenor.stepcount.utils.Utils

/**
 * 报告列表：今天、本周、本月三行，各显示当前的步数合计，点击打开 ReportDetailActivity。
 * The data is loaded when the adapter is built, so a new adapter shows the latest stored steps.
 */
class ReportAdapter(presenter: ReportPresenter) : RecyclerView.Adapter<ReportAdapter.item>() {

    private val mTypes = arrayOf("day", "week", "month")
    private val mTitles = intArrayOf(R.string.report_entry_day, R.string.report_entry_week, R.string.report_entry_month)
    private val mSteps = IntArray(3)

    class item(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.tv_report_title)
        val steps: TextView = v.findViewById(R.id.tv_report_steps)
    }

    init {
        // 同时刷新 Global 中的全部合计与本周合计
        presenter.initAllData()
        presenter.initDayData()
        presenter.initWeekData()
        presenter.initMonthData()
        // getYYMMDD takes seconds. The result is the same yyyyMMdd string the presenter builds
        // from stored dates, so the keys compare equal.
        val today = TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000)
        // The last entry with a matching key is used; a period without any stored day shows 0.
        mSteps[0] = presenter.mdayList.lastOrNull { it.time == today }?.sum_steps ?: 0
        mSteps[1] = presenter.mWeekList.lastOrNull { it.time == TimeUtils.getThisWeekDate(today) }?.sum_steps ?: 0
        mSteps[2] = presenter.mMonthList.lastOrNull { it.time == TimeUtils.getThisMonthDate(today) }?.sum_steps ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): item {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_entry, parent, false)
        return item(view)
    }

    override fun onBindViewHolder(holder: item, position: Int) {
        val context = holder.itemView.context
        holder.title.setText(mTitles[position])
        // The step count is formatted by Utils.parseNumber and placed into the report_entry_steps
        // string.
        holder.steps.text = context.getString(R.string.report_entry_steps, Utils.parseNumber(mSteps[position]))
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ReportDetailActivity::class.java)
            // The detail screen receives day, week or month by row position.
            intent.putExtra("type", mTypes[position])
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return mTypes.size
    }
}
