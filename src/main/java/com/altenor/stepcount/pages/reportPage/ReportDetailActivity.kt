/*
 * Shows a paged bar chart of step records for a day, week or month range, picked by the "type"
 * intent extra, with a tag grid that switches the metric between steps, calories, time and
 * distance. onCreate has ReportPresenter load the data, then builds one VerticalColumnarGraphView
 * per period into viewList and hands that list to ReportDetailAdapter. initView wires the toolbar,
 * the tag grid and the previous/next arrows, then jumps to the last page. Page changes call
 * updateTitle, which fills the header from the matching ReportBean and rescales the shared
 * ChartTitleView Y axis. fillData must run before initView, because initView reads viewList.size
 * and creates mChartView_Y, which updateTitle needs.
 */
package com.altenor.stepcount.pages.reportPage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.R
import com.altenor.stepcount.bean.ReportBean
import com.altenor.stepcount.pages.mainPage.BaseActivity
import com.altenor.stepcount.pages.mainPage.TypeAdapter
import com.altenor.stepcount.utils.TimeUtils
import com.altenor.stepcount.utils.Utils
import com.altenor.stepcount.widgets.ChartTitleView
import com.altenor.stepcount.widgets.VerticalColumnarGraphView

/**
 * 报表详情页
 *
 */
class ReportDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener, TypeAdapter.OnClickTypeItem {

    /**
     * Holds the day, week and month lists and the current metric type that every page, header and
     * axis here reads from.
     */
    var mReportPresenter: ReportPresenter = ReportPresenter()
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val v_top_layout: LinearLayout by lazy { findViewById(R.id.v_top_layout) }
    private val tv_total_value: TextView by lazy { findViewById(R.id.tv_total_value) }
    private val v_avg_layout: LinearLayout by lazy { findViewById(R.id.v_avg_layout) }
    private val tv_avg_key: TextView by lazy { findViewById(R.id.tv_avg_key) }
    private val tv_avg_value: TextView by lazy { findViewById(R.id.tv_avg_value) }
    private val tv_chart_title_layout: RelativeLayout by lazy { findViewById(R.id.tv_chart_title_layout) }
    private val tv_chart_title: TextView by lazy { findViewById(R.id.tv_chart_title) }
    private val chart_title_pre_layout: RelativeLayout by lazy { findViewById(R.id.chart_title_pre_layout) }
    private val chart_title_pre: ImageView by lazy { findViewById(R.id.chart_title_pre) }
    private val chart_title_next_layout: RelativeLayout by lazy { findViewById(R.id.chart_title_next_layout) }
    private val chart_title_next: ImageView by lazy { findViewById(R.id.chart_title_next) }
    private val v_buttom_layout: LinearLayout by lazy { findViewById(R.id.v_buttom_layout) }
    private val tag_layout: RecyclerView by lazy { findViewById(R.id.tag_layout) }
    private val v_chart_title: LinearLayout by lazy { findViewById(R.id.v_chart_title) }
    private val pager: ViewPager by lazy { findViewById(R.id.pager) }

    /**
     * Expected to be "day", "week" or "month". Any other value matches no branch in initData or
     * fillData, which leaves viewList empty.
     */
    var mType = "week"
    /**
     * Stays null until initView creates it, so updateChartYView's !! throws if a title update runs
     * earlier.
     */
    var mChartView_Y: ChartTitleView? = null

    /**
     * -1 means there is no page to restore. Once fillData(curPage) sets it, every later rebuild
     * scrolls back to that page.
     */
    var mCurPage = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)

        // If extras exist but "type" is missing, the !! throws.
        if (this.intent != null && this.intent.extras != null) {
            mType = this.intent.getStringExtra("type")!!
        }

        // The data must be loaded before pages are built, and pages must exist before initView
        // picks the last one.
        initData()
        fillData()
        initView()
    }


    private fun initData() {
        mReportPresenter.initAllData()
        when (mType) {
            "day" -> mReportPresenter.initDayData()
            "week" -> mReportPresenter.initWeekData()
            "month" -> mReportPresenter.initMonthData()
        }
    }

    /**
     * Records the page before the rebuild so the pager returns to it and does not reset to the
     * first page.
     */
    private fun fillData(curPage: Int) {
        mCurPage = curPage
        fillData()
    }

    /**
     * 重建图表页，并在 mCurPage 有效时滚动到该页
     */
    private fun fillData() {

        // Cleared so that a rebuild after a metric change replaces the pages and does not append
        // to them.
        viewList.clear()

        when (mType) {
            "day" -> run {

                for (index in 0 until mReportPresenter.mdayList.size) {

                    val view = VerticalColumnarGraphView(this)
                    // Day pages hide the chart title, while week and month pages show both the
                    // title and the title info.
                    view.setShowTitle(false)
                    view.items = mReportPresenter.dbConvertChartItemForDay(mReportPresenter.mdayList[index])
                    view.postInvalidate()
                    viewList.add(view)
                }
            }
            "week" -> {

                for (index in 0 until mReportPresenter.mWeekList.size) {

                    val view = VerticalColumnarGraphView(this)
                    view.setShowTitle(true)
                    view.setShowTitleInfo(true)
                    // Week and month charts take the period's dayList plus the period bean itself,
                    // while day charts take only the bean.
                    view.items = mReportPresenter.dbConvertChartItemForWeek(mReportPresenter.mWeekList[index].dayList, mReportPresenter.mWeekList[index])
                    view.postInvalidate()
                    viewList.add(view)
                }
            }
            "month" -> {

                for (index in 0 until mReportPresenter.mMonthList.size) {

                    val view = VerticalColumnarGraphView(this)
                    view.setShowTitle(true)
                    view.setShowTitleInfo(true)
                    view.items = mReportPresenter.dbConvertChartItemForMonth(mReportPresenter.mMonthList[index].dayList, mReportPresenter.mMonthList[index])
                    view.postInvalidate()
                    viewList.add(view)
                }
            }
        }

        pager.adapter = ReportDetailAdapter(viewList)
        pager.addOnPageChangeListener(this)

        // Scrolls without animation, only when a position was recorded.
        if (mCurPage >= 0) {
            pager.setCurrentItem(mCurPage, false)//在View初始化完成后，校正当前展示数据
        }
    }

    private fun initView() {

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(getTypeStr())
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationIcon(R.drawable.md_nav_back)
        toolbar.setNavigationOnClickListener { finish() }

        mChartView_Y = ChartTitleView(this)
        v_chart_title.addView(mChartView_Y)

        // The grid has four columns, one per metric type code 0 to 3 handled in updateTitleByType.
        val gridlayoutManager = GridLayoutManager(this, 4)
        tag_layout.layoutManager = gridlayoutManager
        val typeAdapter = TypeAdapter()
        typeAdapter.onClickTypeItem(this)
        tag_layout.adapter = typeAdapter

        // Opens on the last page of viewList.
        pager.setCurrentItem(viewList.size - 1)//显示最后一页
        // The header for the first page shown is set directly here.
        updateTitle(pager.getCurrentItem())

        // Stepping past either end is harmless, because ViewPager clamps the index into the range
        // 0 to count - 1.
        chart_title_pre_layout.setOnClickListener {
            pager.setCurrentItem(pager.getCurrentItem() - 1)
        }

        chart_title_next_layout.setOnClickListener {
            pager.setCurrentItem(pager.getCurrentItem() + 1)
        }
    }


    /**
     * @param postion 选中的类型
     */
    override fun setOnClickTypeItem(postion: Int) {

        // Recolours only the tag views currently laid out, and treats child index i as the adapter
        // position.
        val layoutManager = tag_layout.layoutManager
        val childCount = layoutManager!!.childCount
        for (i in 0 until childCount) {
            val v = layoutManager.getChildAt(i)
            if (i != postion) {
                (v!!.findViewById(R.id.title) as TextView).setBackgroundResource(R.drawable.shape_tag_off)
            } else {
                (v!!.findViewById(R.id.title) as TextView).setBackgroundResource(R.drawable.shape_tag_on)
            }
        }

        // The type must change before updateTitle, because updateTitleByType reads getCurType to
        // choose which fields to show.
        mReportPresenter.changeType(postion)//数据变换
        updateTitle(pager.getCurrentItem())

        // The pages are rebuilt so their bars show the new metric, keeping the current page.
        fillData(pager.getCurrentItem()) //重新填充数据
    }

    private fun getTypeStr(): String {

        // Any value other than "day" or "month" gets the week label.
        return if (mType == "day") "今天" else if (mType == "month") "月" else "周"
    }

    private fun updateTitle(position: Int) {
        when (mType) {
            "day" -> {
                // Sets a fallback label from the current time in seconds. The branches below
                // overwrite it when the list has an entry at position.
                tv_chart_title.text = TimeUtils.getDateTime(System.currentTimeMillis() / 1000)
            }
            "week" -> {
                tv_chart_title.text = TimeUtils.getThisWeekDate(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000))
            }
            "month" -> {
                tv_chart_title.text = TimeUtils.getThisMonthDate(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000))
            }
        }


        // The size check keeps position in range. When it fails, only the fallback label is shown,
        // and totals, averages and axis stay as they were.
        if (mType == "week" && mReportPresenter.mWeekList != null && mReportPresenter.mWeekList.size > position) {

            tv_chart_title.text = mReportPresenter.mWeekList[position].time
            tv_avg_key.visibility = View.VISIBLE
            tv_avg_value.visibility = View.VISIBLE
            updateTitleByType(mReportPresenter.mWeekList[position])
        } else if (mType == "month" && mReportPresenter.mMonthList != null && mReportPresenter.mMonthList.size > position) {

            tv_chart_title.text = mReportPresenter.mMonthList[position].time

            tv_avg_key.visibility = View.VISIBLE
            tv_avg_value.visibility = View.VISIBLE
            updateTitleByType(mReportPresenter.mMonthList[position])
        } else if (mType == "day" && mReportPresenter.mdayList != null && mReportPresenter.mdayList.size > position) {
            tv_chart_title.text = Utils.yyyyMMddConvertMMdd(mReportPresenter.mdayList[position].time)

            // A single day has no average, so the average row is hidden.
            tv_avg_key.visibility = View.GONE
            tv_avg_value.visibility = View.GONE
            updateTitleByType(mReportPresenter.mdayList[position])
        }
    }

    /**
     * 按最大值更新Y轴刻度
     *
     * @param maxValues
     */
    private fun updateChartYView(maxValues: Float) {

        mChartView_Y!!.setYTitleValues(calTitleArrayByMax(maxValues))
    }

    /**
     * 按当前类型填写 tv_total_value、tv_avg_value 并更新Y轴
     */
    private fun updateTitleByType(bean: ReportBean) {
        // Type codes are 0 steps, 1 calories, 2 time in ms and 3 distance. Calories and distance
        // are divided by 1000 for the kilo units, so a sum_distance of 2500 is formatted from 2.5.
        when (mReportPresenter.getCurType()) {
            0 -> {
                tv_total_value.text = Utils.parseNumber(bean.sum_steps) + " 步"
                tv_avg_value.text = Utils.parseNumber(bean.ave_steps) + " 步"

                // The steps axis uses the presenter's logicChartYSteps value and not
                // bean.sum_steps. The other metrics scale the axis by the bean's raw, undivided
                // sum.
                updateChartYView(mReportPresenter.logicChartYSteps())
            }
            1 -> {
                tv_total_value.text = Utils.floatFormat(bean.sum_calories / 1000f) + " 千卡"
                tv_avg_value.text = Utils.floatFormat(bean.ave_calories / 1000f) + " 千卡"

                updateChartYView(bean.sum_calories)
            }
            2 -> {
                tv_total_value.text = TimeUtils.getHHMMbyMS(bean.sum_cost_ms)
                tv_avg_value.text = TimeUtils.getHHMMbyMS(bean.ave_cost_ms)

                updateChartYView(bean.sum_cost_ms)
            }
            3 -> {
                tv_total_value.text = Utils.floatFormat(bean.sum_distance / 1000f) + " 千米"
                tv_avg_value.text = Utils.floatFormat(bean.ave_distance / 1000f) + " 千米"
                updateChartYView(bean.sum_distance)
            }
        }

    }

    /**
     * Shared by fillData, initView and the pager adapter, which holds this same list instance.
     */
    val viewList = ArrayList<View>()

    private fun calTitleArrayByMax(maxValues: Float): IntArray {

        // Turns the type code into the key getChartYMaxValue expects. An unknown code passes "".
        var type = ""
        when (mReportPresenter.getCurType()) {
            0 -> {
                type = "steps"
            }
            1 -> {
                type = "calories"
            }
            2 -> {
                type = "costms"
            }
            3 -> {
                type = "distance"
            }
        }

        val max = mReportPresenter.getChartYMaxValue(type, maxValues)
        // Integer halving makes the three ticks max, max/2 and 0. For example, 1000 gives [1000,
        // 500, 0] and 7 gives [7, 3, 0].
        val mid = (max / 2)
        val min = 0
        return intArrayOf(max, mid, min)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Keeps the header in step with swipes and arrow clicks alike.
     */
    override fun onPageSelected(position: Int) {
        updateTitle(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onResume() {
        super.onResume()
        // Analytics lifecycle calls, paired with onActivityPause in onPause.
        UMPostUtils.onActivityResume(this@ReportDetailActivity)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this@ReportDetailActivity)
    }

    /**
     * Serves prebuilt views. instantiateItem adds the view from the list and returns that same
     * view as the page key, which is what isViewFromObject compares.
     */
    class ReportDetailAdapter(var list: ArrayList<View>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Detaches the view from the pager but keeps it in the list, so it can be attached
            // again later.
            container.removeView(list[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(list[position])
            return list[position]
        }
    }
}
