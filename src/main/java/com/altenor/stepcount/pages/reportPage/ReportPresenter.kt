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

    // 已读取的每日记录：日期 yyyyMMdd 与当天的分段；initAllData 重新读取
    private var mDays: ArrayList<Pair<String, ArrayList<StepsBean>>>? = null

    /**
     * 读取全部记录，更新全部合计（更多页头部）与本周合计、日均（每日报告）
     */
    fun initAllData() {
        val curWeek = TimeUtils.getThisWeekDate(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000))
        var steps = 0
        var distance = 0f
        var calories = 0f
        var weekSteps = 0
        var weekDays = 0
        for ((date, segments) in loadDays()) {
            val day = countDayData(segments)
            steps += day.steps
            distance += day.distance
            calories += day.calories
            if (TimeUtils.getThisWeekDate(date) == curWeek) {
                weekSteps += day.steps
                weekDays++
            }
        }
        Global.goal_Step = steps
        Global.goal_Distance = distance
        Global.goal_Calories = calories
        Global.sCurWeekStepsSum = weekSteps
        // 平均值按有记录的天数计算
        Global.sCurWeekStepsAvg = if (weekDays > 0) weekSteps / weekDays else 0
    }

    /**
     * 每个已保存的日期一项，dayList 为当天的分段
     */
    fun initDayData() {
        val list = ArrayList<ReportBean>()
        for ((date, segments) in days()) {
            val bean = ReportBean()
            bean.time = date
            bean.type_title = date
            bean.dayList = segments
            countSum(bean)
            list.add(bean)
        }
        mdayList = list
    }

    fun initWeekData() {
        mWeekList = groupDays { TimeUtils.getThisWeekDate(it) }
    }

    fun initMonthData() {
        mMonthList = groupDays { TimeUtils.getThisMonthDate(it) }
    }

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
        val values = hourValues(bean.dayList, mCurType)
        return toItems(values) { it.toString() }
    }

    /**
     * 一周 7 列，周一到周日
     */
    fun dbConvertChartItemForWeek(dayList: ArrayList<StepsBean>, bean: ReportBean): ArrayList<VerticalColumnarGraphView.Item> {
        val values = FloatArray(7)
        for (day in dayList) {
            if (day.date == null) continue
            val fromMonday = (parseDay(day.date).get(Calendar.DAY_OF_WEEK) + 5) % 7
            values[fromMonday] += figure(day, mCurType)
        }
        return toItems(values) { WEEK_LABELS[it] }
    }

    /**
     * 一月每天一列，列数为该月的天数
     */
    fun dbConvertChartItemForMonth(dayList: ArrayList<StepsBean>, bean: ReportBean): ArrayList<VerticalColumnarGraphView.Item> {
        val month = Calendar.getInstance()
        val firstDate = dayList.firstOrNull { it.date != null }?.date
        try {
            month.time = SimpleDateFormat("yyyy年MM月", Locale.CHINA).parse(bean.time)!!
        } catch (e: Exception) {
            if (firstDate != null) month.time = parseDay(firstDate).time
        }
        val values = FloatArray(month.getActualMaximum(Calendar.DAY_OF_MONTH))
        for (day in dayList) {
            if (day.date == null) continue
            val index = parseDay(day.date).get(Calendar.DAY_OF_MONTH) - 1
            if (index < values.size) values[index] += figure(day, mCurType)
        }
        return toItems(values) { (it + 1).toString() }
    }

    /**
     * 已加载周期中最大的一列步数（天：每小时；周、月：每天），用于 Y 轴
     */
    fun logicChartYSteps(): Float {
        var max = 0f
        for (bean in mdayList) {
            for (value in hourValues(bean.dayList, 0)) max = maxOf(max, value)
        }
        for (bean in mWeekList + mMonthList) {
            for (day in bean.dayList) if (day != null) max = maxOf(max, day.steps.toFloat())
        }
        return max
    }

    /**
     * 把最大值换成显示单位（千卡、分钟、千米）后向上取整为刻度顶值，
     * 步数取上一个整千，如 3200 步为 4000；其余按数量级取整，且为偶数，好取中值
     */
    fun getChartYMaxValue(type: String, max: Float): Int {
        val value = when (type) {
            "calories" -> max / 1000f
            "costms" -> max / 60000f
            "distance" -> max / 1000f
            else -> max
        }
        if (type == "steps") {
            return ((value / 1000).toInt() + 1) * 1000
        }
        var step = 1
        while (value >= step * 10f) step *= 10
        var top = ((value / step).toInt() + 1) * step
        if (top % 2 == 1) top++
        return top
    }

    /**
     * 按周或月的标题把相邻的日期分组；每天一项日合计（带日期），再算总和与平均值
     */
    private fun groupDays(key: (String) -> String): ArrayList<ReportBean> {
        val list = ArrayList<ReportBean>()
        var cur: ReportBean? = null
        for ((date, segments) in days()) {
            val time = key(date)
            if (cur == null || cur.time != time) {
                cur = ReportBean()
                cur.time = time
                cur.type_title = time
                list.add(cur)
            }
            val day = countDayData(segments)
            day.date = date
            cur.dayList.add(day)
        }
        for (bean in list) {
            countSum(bean)
            // 平均值按有记录的天数计算，每组至少一天
            val size = bean.dayList.size
            bean.ave_steps = bean.sum_steps / size
            bean.ave_calories = bean.sum_calories / size
            bean.ave_cost_ms = bean.sum_cost_ms / size
            bean.ave_distance = bean.sum_distance / size
        }
        return list
    }

    private fun days(): ArrayList<Pair<String, ArrayList<StepsBean>>> {
        return mDays ?: loadDays()
    }

    private fun loadDays(): ArrayList<Pair<String, ArrayList<StepsBean>>> {
        val days = ArrayList<Pair<String, ArrayList<StepsBean>>>()
        for (stepsInfo in mReportModel.getAllData()) {
            val segments: ArrayList<StepsBean?>? = mGson.fromJson(stepsInfo.info, object : TypeToken<ArrayList<StepsBean?>?>() {}.type)
            days.add(Pair(stepsInfo.date.toString(), ArrayList(segments?.filterNotNull() ?: emptyList())))
        }
        mDays = days
        return days
    }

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
        for (item in bean.dayList) {
            if (item == null) continue
            bean.sum_steps += item.steps
            bean.sum_calories += item.calories
            bean.sum_cost_ms += item.cost_ms
            bean.sum_distance += item.distance
        }
    }

    private fun hourValues(segments: List<StepsBean?>, type: Int): FloatArray {
        val values = FloatArray(24)
        val calendar = Calendar.getInstance()
        for (segment in segments) {
            if (segment == null) continue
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

    private fun toItems(values: FloatArray, label: (Int) -> String): ArrayList<VerticalColumnarGraphView.Item> {
        val unit = when (mCurType) {
            1 -> "千卡"
            2 -> "分钟"
            3 -> "千米"
            else -> "步"
        }
        val decimals = if (mCurType == 1 || mCurType == 3) 2 else 0
        val items = ArrayList<VerticalColumnarGraphView.Item>()
        for (i in values.indices) {
            items.add(VerticalColumnarGraphView.Item(label(i), values[i], unit, decimals))
        }
        return items
    }

    private fun parseDay(yyyyMMdd: String): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(yyyyMMdd)!!
        return calendar
    }

    companion object {
        private val WEEK_LABELS = arrayOf("一", "二", "三", "四", "五", "六", "日")
    }
}
