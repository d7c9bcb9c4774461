/*
 * Checks the Report tab and ReportDetailActivity against stored days. rows() re-enters the tab and
 * reads its day, week and month rows; detail() opens one period type; chart() reads the bars on
 * the shown page. seed() stores four fixed 2024 days, two with a third argument that the day
 * charts show as the peak column.
 */
package com.altenor.stepcount

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.altenor.stepcount.TestSupport.storeDay
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.pages.reportPage.ReportAdapter
import com.altenor.stepcount.pages.reportPage.ReportDetailActivity
import com.altenor.stepcount.widgets.VerticalColumnarGraphView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    private fun seed() {
        storeDay("20240304", 1000); storeDay("20240306", 3000, 14); storeDay("20240311", 2000); storeDay("20240415", 500, 20)
    }

    private fun detail(type: String) = Robolectric.buildActivity(ReportDetailActivity::class.java,
        Intent().putExtra("type", type)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * viewList is indexed by pager position, so this is the chart on screen.
     */
    private fun ReportDetailActivity.chart() =
        (viewList[findViewById<ViewPager>(R.id.pager).currentItem] as VerticalColumnarGraphView).items

    /** Enters the Report tab (refreshing it) and gives its rows. */
    private fun MainActivity.rows(): List<ReportAdapter.item> {
        // Going to page 0 and back to 1 forces a page change even when tab 1 is already open.
        findViewById<ViewPager>(R.id.view_pager).apply { currentItem = 0; currentItem = 1 }
        TestSupport.idle()
        val list = findViewById<RecyclerView>(R.id.chart_list)
        return (0..2).map { list.findViewHolderForAdapterPosition(it) as ReportAdapter.item }
    }

    @Test
    fun tabListsCurrentTotalsOpensDetailsRefreshesAndSetsGlobals() {
        TestSupport.returningUser()
        val c = Calendar.getInstance()
        // Offsets to this week's Monday and the month's 1st: on Wednesday the 10th, mon is -((4 +
        // 5) % 7) = -2 and first is -9.
        val mon = -((c[Calendar.DAY_OF_WEEK] + 5) % 7)
        val first = 1 - c[Calendar.DAY_OF_MONTH]
        val seeds = mapOf(0 to 1000, -1 to 2000, -3 to 400, -8 to 800, -20 to 60, -45 to 5000)
        fun date(off: Int) = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(
            Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, off) }.time)
        seeds.forEach { (off, steps) -> storeDay(date(off), steps) }
        val week = seeds.filterKeys { it >= mon }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = main.rows()
        // Expected: today's 1000, then sums from Monday and from the 1st; each row opens the
        // detail page as day, week or month.
        listOf(1000, week.values.sum(), seeds.filterKeys { it >= first }.values.sum()).forEachIndexed { i, s ->
            assertEquals("%,d 步".format(s), rows[i].steps.text.toString())
            rows[i].itemView.performClick()
            assertEquals(listOf("day", "week", "month")[i], shadowOf(main).nextStartedActivity.getStringExtra("type"))
        }
        assertEquals(9260, Global.goal_Step)
        assertEquals(9260 * 0.7f, Global.goal_Distance, 0.1f)
        assertEquals(9260 * 0.7f * 70 * 1.036f, Global.goal_Calories, 5f)
        assertEquals(week.values.sum(), Global.sCurWeekStepsSum)
        // The average divides by stored days in the week, not by seven.
        assertEquals(week.values.sum() / week.size, Global.sCurWeekStepsAvg)
        // Storing today again replaces the 1000: the row shows 1,500, not 2,500.
        storeDay(date(0), 1500)
        assertEquals("1,500 步", main.rows()[0].steps.text.toString())
    }

    @Test
    fun detailShowsOnePagePerPeriodNewestFirstAndMoves() {
        seed()
        // Each entry is title|total|average|columns|peak; day pages skip the average. The day peak
        // sits at the third storeDay argument, or 9 without one. March's first week holds 4000
        // over two days, average 2000, peaking Wednesday at index 2.
        for ((type, pages) in mapOf(
            "day" to listOf("4月15日|500 步||24|20", "3月11日|2,000 步||24|9", "3月6日|3,000 步||24|14", "3月4日|1,000 步||24|9"),
            "week" to listOf("2024.04.15-04.21|500 步|500 步|7|0", "2024.03.11-03.17|2,000 步|2,000 步|7|0",
                "2024.03.04-03.10|4,000 步|2,000 步|7|2"),
            "month" to listOf("2024年04月|500 步|500 步|30|14", "2024年03月|6,000 步|2,000 步|31|5"))) {
            val a = detail(type)
            val pager = a.findViewById<ViewPager>(R.id.pager)
            assertEquals(pages.size, pager.adapter!!.count)
            // Pages run oldest first and open on the newest. Each pre click steps back and stays
            // put on the oldest, so next then reaches the second oldest.
            assertEquals(pages.size - 1, pager.currentItem)
            for (p in pages) {
                val (title, total, avg, cols, peak) = p.split("|")
                assertEquals(title, a.text(R.id.tv_chart_title))
                assertEquals(total, a.text(R.id.tv_total_value))
                if (avg != "") assertEquals(avg, a.text(R.id.tv_avg_value))
                val items = a.chart()
                assertEquals(cols.toInt(), items.size)
                assertEquals(peak.toInt(), items.indexOf(items.maxBy { it.value }))
                a.click(R.id.chart_title_pre_layout)
            }
            a.click(R.id.chart_title_next_layout)
            assertEquals(pages[pages.size - 2].substringBefore("|"), a.text(R.id.tv_chart_title))
        }
    }

    @Test
    fun typeRowSwitchesFiguresChartsTagsAndYLabels() {
        seed()
        val a = detail("week")
        val p = a.mReportPresenter
        // Steps back from the April week to 11–17 March, whose only stored day is Monday's 2000
        // steps.
        a.click(R.id.chart_title_pre_layout)
        val tags = a.findViewById<RecyclerView>(R.id.tag_layout)
        // Tags are 0 steps, 1 calories, 2 time, 3 distance. Monday's 2000 steps give 1.4 km, 1.4 ×
        // 70 × 1.036 = 101.53 kcal and 16.67 minutes; only the selected tag uses the on
        // background.
        for ((i, total, monday) in listOf(Triple(1, "101.53 千卡", 101.53f), Triple(2, "00:16", 16.67f),
                Triple(3, "1.40 千米", 1.4f), Triple(0, "2,000 步", 2000f))) {
            tags.getChildAt(i).performClick()
            TestSupport.idle()
            assertEquals(i, p.getCurType())
            assertEquals(total, a.text(R.id.tv_total_value))
            assertEquals("2024.03.11-03.17", a.text(R.id.tv_chart_title))
            assertEquals(monday, a.chart()[0].value, 0.01f)
            for (t in 0..3) assertEquals(if (t == i) R.drawable.shape_tag_on else R.drawable.shape_tag_off,
                shadowOf(tags.getChildAt(t).findViewById<View>(R.id.title).background).createdFromResId)
        }
        assertEquals(3000f, p.logicChartYSteps())
        // 3000 steps give 4000, 25382 calories 30, 1,000,000 costms (16.67 minutes) 20, and 1400
        // distance 2.
        assertEquals(listOf(4000, 30, 20, 2), listOf("steps" to 3000f, "calories" to 25382f, "costms" to 1000000f,
            "distance" to 1400f).map { (t, v) -> p.getChartYMaxValue(t, v) })
    }

    @Test
    fun noDataTabAndDetailsShowZeros() {
        TestSupport.returningUser()
        // With nothing stored every row and detail page shows zeros, the detail pager is empty,
        // and both globals are 0.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().rows()
            .forEach { assertEquals("0 步", it.steps.text.toString()) }
        for (type in listOf("day", "week", "month")) {
            val a = detail(type)
            assertEquals(0, a.findViewById<ViewPager>(R.id.pager).adapter!!.count)
            assertEquals("0 步", a.text(R.id.tv_total_value))
            assertEquals("0 步", a.text(R.id.tv_avg_value))
        }
        assertEquals(0, Global.goal_Step)
        assertEquals(0, Global.sCurWeekStepsSum)
    }
}
