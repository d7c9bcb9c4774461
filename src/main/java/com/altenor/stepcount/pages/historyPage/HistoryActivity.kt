/*
 * Shows the stored step history grouped by week. onCreate calls initWeekData, which loads every
 * daily record from ReportModel and parses each record's JSON list of StepsBean. countDayData
 * totals each list into one day entry, and consecutive days are grouped into ReportBean weeks that
 * carry sums and averages. The resulting mWeekList feeds NoFooterAdapter, and an empty list shows
 * the no-data image instead.
 */
package com.altenor.stepcount.pages.historyPage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altenor.stepcount.R
import com.altenor.stepcount.bean.ReportBean
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.bean.StepsInfo
import com.altenor.stepcount.pages.mainPage.BaseActivity
import com.altenor.stepcount.pages.reportPage.ReportModel
import com.altenor.stepcount.utils.TimeUtils

class HistoryActivity : BaseActivity() {
    var mReportModel: ReportModel = ReportModel()
    var mStepsList = ArrayList<StepsInfo>()
    /**
     * Replaced by a new list on each initWeekData call, so only the list present when the adapter
     * is built is shown.
     */
    var mWeekList = ArrayList<ReportBean>()
    var mGson = Gson()
    private val no_data_view by lazy { findViewById<ImageView>(R.id.no_data_view) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val sticky_layout by lazy { findViewById<StickyHeaderLayout>(R.id.sticky_layout) }
    private val rv_list by lazy { findViewById<RecyclerView>(R.id.rv_list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        toolbar.setTitle(R.string.history)
        toolbar.setNavigationIcon(R.drawable.ic_backarrow)
        toolbar.setNavigationOnClickListener { finish() }
        // Must run before the adapter is created, because initWeekData swaps mWeekList for a fresh
        // list.
        initWeekData()
        rv_list.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val adapter = NoFooterAdapter(this, mWeekList).apply {
            setOnHeaderClickListener { groupAdapter, holder, groupPosition -> }
            setOnChildClickListener { groupAdapter, holder, groupPosition, childPosition -> }
        }
        rv_list.adapter = adapter
        // An empty history hides nothing in the list but shows the no-data image.
        if (mWeekList.size>0){

            no_data_view.visibility = View.GONE
        }else{
            no_data_view.visibility = View.VISIBLE

        }
    }

    /**
     * 按周分组历史数据
     */
    fun initWeekData(): ArrayList<ReportBean> {
        // The !! throws if getAllData returns null, so the model must always return a list.
        mStepsList = mReportModel.getAllData()!!
        mWeekList = ArrayList()
        var tag_start = ""
        // Points at the week group currently being filled; later days of the same week are
        // appended to it.
        var thisReportBean: ReportBean? = null
        for (index in mStepsList.indices) {
            // Only this key is compared with the previous record's key, so days join one group
            // only when they arrive next to each other with equal keys.
            val date_start = TimeUtils.getThisWeekDate(mStepsList.get(index).date.toString())
            val stepDataList: ArrayList<StepsBean> = mGson.fromJson(
                mStepsList.get(index).info,
                //反序列化类型
                object : TypeToken<ArrayList<StepsBean>>() {

                }.type
            )
            val countdata = countDayData(stepDataList)
            // A changed key opens a new group, and the current day becomes that group's first
            // entry.
            if (date_start != tag_start) {

                thisReportBean = ReportBean()
                countdata?.setDate(mStepsList.get(index).date.toString())
                thisReportBean.type_title = TimeUtils.getThisWeekDate(
                    mStepsList.get(index).date.toString()
                )
                // Every group starts with one day, so dayList.size is at least 1 when the averages
                // divide by it.
                thisReportBean.dayList.add(countdata)
                thisReportBean.time = date_start
                mWeekList.add(thisReportBean)
                tag_start = date_start
            } else {
                countdata?.setDate(mStepsList.get(index).date.toString())
                thisReportBean?.dayList?.add(countdata)
            }
        }

        //计算总体数据
        for (i in mWeekList.indices) {
            // The sums start from a new ReportBean's default values and add up each day's totals.
            for (j in mWeekList.get(i).dayList.indices) {
                mWeekList.get(i).sum_steps += mWeekList.get(i).dayList
                    .get(j).getSteps()
                mWeekList.get(i).sum_calories += mWeekList.get(i).dayList
                    .get(j).getCalories()
                mWeekList.get(i).sum_cost_ms += mWeekList.get(i).dayList
                    .get(j).getCost_ms()
                mWeekList.get(i).sum_distance += mWeekList.get(i).dayList
                    .get(j).getDistance()
            }
            // For example, days with 3000, 5000 and 7000 steps give sum_steps 15000 and ave_steps
            // 15000 / 3 = 5000.
            mWeekList.get(i).ave_calories = mWeekList.get(i).sum_calories / mWeekList.get(i).dayList.size
            mWeekList.get(i).ave_steps = mWeekList.get(i).sum_steps / mWeekList.get(i).dayList.size
            mWeekList.get(i).ave_cost_ms = mWeekList.get(i).sum_cost_ms / mWeekList.get(i).dayList.size
            mWeekList.get(i).ave_distance = mWeekList.get(i).sum_distance / mWeekList.get(i).dayList.size

        }

        return mWeekList
    }

    //计算当天的总数
    private fun countDayData(stepDataList: ArrayList<StepsBean>?): StepsBean? {
        val countdaystep = StepsBean()
        // A null list yields null instead of a zero-filled entry.
        if (stepDataList == null) return null
        for (i in stepDataList.indices) {
            // For example, entries with 100 and 250 steps leave the day at 350 steps.
            countdaystep.setSteps(countdaystep.getSteps() + stepDataList.get(i).getSteps())
            countdaystep.setCost_ms(countdaystep.getCost_ms() + stepDataList.get(i).getCost_ms())
            countdaystep.setCalories(countdaystep.getCalories() + stepDataList.get(i).getCalories())
            countdaystep.setDistance(countdaystep.getDistance() + stepDataList.get(i).getDistance())
        }
        return countdaystep
    }

    override fun onResume() {
        super.onResume()
        // Paired with onActivityPause in onPause, so each resume notice is matched by a pause
        // notice.
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }
}
