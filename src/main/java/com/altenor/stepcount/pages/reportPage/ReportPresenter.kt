/*
 * Every init method reads all stored days again through loadDays, so each call reflects the
 * database at that moment. Day entries keep the day's segments in dayList, while week and month
 * entries hold one summed StepsBean per day, tagged with its date. The chart converters spread a
 * period into columns in the unit chosen by changeType, and toItems adds a Y-axis top. For steps
 * that top comes from logicChartYSteps, which reads whichever lists are loaded, so the init
 * methods need to run before charts are built.
 */
package com.altenor.stepcount.pages.reportPage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altenor.stepcount.Global
import com.altenor.stepcount.bean.ReportBean
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.utils.TimeUtils
import com.altenor.stepcount.widgets.VerticalColumnarGraphView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 报表数据：把已保存的每日记录按天、周、月汇总，并换算成图表的列。
 * Lists are oldest first, so the newest period is the last entry.
 */
class ReportPresenter {
    var mReportModel = ReportModel()
    var mGson = Gson()

    var mdayList = ArrayList<ReportBean>()
    var mWeekList = ArrayList<ReportBean>()
    var mMonthList = ArrayList<ReportBean>()

    // 0 步数, 1 卡路里, 2 时间, 3 距离
    private var mCurType = 0

    /**
     * 读取全部记录，更新全部合计（更多页头部）与本周合计、日均（每日报告）
     */
    fun initAllData() {
        val curWeek = TimeUtils.getThisWeekDate(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000))
        val days = loadDays()
        // One sum over every segment of every day; distance stays in metres and calories in the
        // stored unit.
        val all = countDayData(days.flatMap { it.second })
        Global.goal_Step = all.steps
        Global.goal_Distance = all.distance
        Global.goal_Calories = all.calories
        // Keeps the days whose week key equals the current week's key.
        val week = days.filter { TimeUtils.getThisWeekDate(it.first) == curWeek }
        Global.sCurWeekStepsSum = countDayData(week.flatMap { it.second }).steps
        // 平均值按有记录的天数计算
        Global.sCurWeekStepsAvg = if (week.isEmpty()) 0 else Global.sCurWeekStepsSum / week.size
    }

    /**
     * 每个已保存的日期一项，dayList 为当天的分段
     */
    fun initDayData() {
        // countSum fills the sums, and the averages stay 0 for a single day.
        mdayList = loadDays().mapTo(ArrayList()) { (date, segments) ->
            ReportBean().apply { time = date; dayList = segments; countSum(this) }
        }
    }

    fun initWeekData() {
        mWeekList = groupDays { TimeUtils.getThisWeekDate(it) }
    }

    fun initMonthData() {
        mMonthList = groupDays { TimeUtils.getThisMonthDate(it) }
    }

    /**
     * Only later conversions use the new type; items already built keep their values.
     */
    fun changeType(type: Int) {
        mCurType = type
    }

    fun getCurType(): Int {
        return mCurType
    }

    /**
     * 一天 24 列，分段按 begin_time 计入所在小时
     */
    fun dbConvertChartItemForDay(bean: ReportBean): ArrayList<VerticalColumnarGraphView.Item> {
        return toItems(hourValues(bean.dayList, mCurType), bean) { it.toString() }
    }

    /**
     * 一周 7 列，周一到周日
     */
    fun dbConvertChartItemForWeek(dayList: ArrayList<StepsBean>, bean: ReportBean): ArrayList<VerticalColumnarGraphView.Item> {
        val values = FloatArray(7)
        for (day in dayList) {
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (d + 5) % 7 turns Monday 2 into 0
            // and Sunday 1 into 6.
            values[(parseDay(day.date).get(Calendar.DAY_OF_WEEK) + 5) % 7] += figure(day, mCurType)
        }
        return toItems(values, bean) { WEEK_LABELS[it] }
    }

    /**
     * 一月每天一列，列数为该月的天数
     */
    fun dbConvertChartItemForMonth(dayList: ArrayList<StepsBean>, bean: ReportBean): ArrayList<VerticalColumnarGraphView.Item> {
        // The column count comes from the first day's month, for example 30 for a 30-day month.
        // The list needs at least one day, which groupDays gives every group.
        val values = FloatArray(parseDay(dayList[0].date).getActualMaximum(Calendar.DAY_OF_MONTH))
        for (day in dayList) {
            // DAY_OF_MONTH starts at 1, so day 1 fills column 0.
            values[parseDay(day.date).get(Calendar.DAY_OF_MONTH) - 1] += figure(day, mCurType)
        }
        return toItems(values, bean) { (it + 1).toString() }
    }

    /**
     * 已加载周期中最大的一列步数（天：每小时；周、月：每天），用于 Y 轴
     */
    fun logicChartYSteps(): Float {
        // Always counts steps, whatever mCurType is, and takes the largest value across all three
        // lists, so the steps axis is shared by every period.
        var max = 0f
        for (bean in mdayList) {
            for (value in hourValues(bean.dayList, 0)) max = maxOf(max, value)
        }
        for (bean in mWeekList + mMonthList) {
            for (day in bean.dayList) max = maxOf(max, day.steps.toFloat())
        }
        return max
    }

    /**
     * 把最大值换成显示单位（千卡、分钟、千米）后向上取整为刻度顶值，
     * 步数取上一个整千，如 3200 步为 4000；其余按数量级取整，且为偶数，好取中值
     */
    fun getChartYMaxValue(type: String, max: Float): Int {
        // For steps, 3200 gives (3 + 1) × 1000 = 4000, and exactly 3000 also gives 4000.
        val value = when (type) {
            "steps" -> return ((max / 1000).toInt() + 1) * 1000
            "costms" -> max / 60000f
            else -> max / 1000f
        }
        var step = 1
        // step ends as the largest power of ten not above value, and is at least 1. For example,
        // 90 minutes gives step 10 and then top (9 + 1) × 10 = 100.
        while (value >= step * 10f) step *= 10
        var top = ((value / step).toInt() + 1) * step
        // An odd top moves up by one. For example, 2300 calories are 2.3 kcal, giving step 1 and
        // top 3, which is raised to 4. A zero max gives 2.
        if (top % 2 == 1) top++
        return top
    }

    /**
     * 按周或月的标题把日期分组；每天一项日合计（带日期），再算总和与平均值
     */
    private fun groupDays(key: (String) -> String): ArrayList<ReportBean> {
        // groupBy keeps keys in first-seen order, so groups follow the order loadDays returns.
        return loadDays().groupBy { key(it.first) }.mapTo(ArrayList()) { (time, days) ->
            val bean = ReportBean()
            bean.time = time
            for ((date, segments) in days) bean.dayList.add(countDayData(segments).apply { this.date = date })
            countSum(bean)
            // 平均值按有记录的天数计算，每组至少一天
            bean.ave_steps = bean.sum_steps / days.size
            bean.ave_calories = bean.sum_calories / days.size
            bean.ave_cost_ms = bean.sum_cost_ms / days.size
            bean.ave_distance = bean.sum_distance / days.size
            bean
        }
    }

    /**
     * 已保存的每日记录：日期 yyyyMMdd 与当天的分段
     */
    private fun loadDays(): List<Pair<String, ArrayList<StepsBean>>> {
        return mReportModel.getAllData().map {
            // Gson gives null for a null or empty info string, which becomes an empty day.
            Pair(it.date.toString(), mGson.fromJson<ArrayList<StepsBean>>(it.info, object : TypeToken<ArrayList<StepsBean>>() {}.type) ?: ArrayList())
        }
    }

    /**
     * Sums in the stored units; an empty list gives all zeros and no date.
     */
    private fun countDayData(segments: List<StepsBean>): StepsBean {
        val day = StepsBean()
        for (segment in segments) {
            day.steps = day.steps + segment.steps
            day.calories = day.calories + segment.calories
            day.cost_ms = day.cost_ms + segment.cost_ms
            day.distance = day.distance + segment.distance
        }
        return day
    }

    private fun countSum(bean: ReportBean) {
        val sum = countDayData(bean.dayList)
        bean.sum_steps = sum.steps
        bean.sum_calories = sum.calories
        bean.sum_cost_ms = sum.cost_ms
        bean.sum_distance = sum.distance
    }

    /**
     * The hour index, 0 to 23, of begin_time in the device's time zone.
     */
    private fun hourValues(segments: List<StepsBean>, type: Int): FloatArray {
        val values = FloatArray(24)
        val calendar = Calendar.getInstance()
        for (segment in segments) {
            calendar.timeInMillis = segment.begin_time
            values[calendar.get(Calendar.HOUR_OF_DAY)] += figure(segment, type)
        }
        return values
    }

    /**
     * 按类型取值，换成页面显示的单位：步、千卡、分钟、千米
     */
    private fun figure(bean: StepsBean, type: Int): Float {
        return when (type) {
            1 -> bean.calories / 1000f
            2 -> bean.cost_ms / 60000f
            3 -> bean.distance / 1000f
            else -> bean.steps.toFloat()
        }
    }

    /**
     * The columns, with the Y axis top that ReportDetailActivity shows beside them: for steps from
     * logicChartYSteps, for the other types from the period's sum.
     */
    private fun toItems(values: FloatArray, bean: ReportBean, label: (Int) -> String): ArrayList<VerticalColumnarGraphView.Item> {
        // Calories and distance show two decimals, steps and time none.
        val decimals = if (mCurType == 1 || mCurType == 3) 2 else 0
        val top = when (mCurType) {
            1 -> getChartYMaxValue("calories", bean.sum_calories)
            2 -> getChartYMaxValue("costms", bean.sum_cost_ms)
            3 -> getChartYMaxValue("distance", bean.sum_distance)
            else -> getChartYMaxValue("steps", logicChartYSteps())
        }.toFloat()
        return values.indices.mapTo(ArrayList()) { VerticalColumnarGraphView.Item(label(it), values[it], UNITS[mCurType], decimals, top) }
    }

    private fun parseDay(yyyyMMdd: String): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(yyyyMMdd)!!
        return calendar
    }

    companion object {
        /**
         * Monday comes first, matching the column index in dbConvertChartItemForWeek.
         */
        private val WEEK_LABELS = arrayOf("一", "二", "三", "四", "五", "六", "日")
        /**
         * Indexed by the type number, in the same order as figure's units.
         */
        private val UNITS = arrayOf("步", "千卡", "分钟", "千米")
    }
}
