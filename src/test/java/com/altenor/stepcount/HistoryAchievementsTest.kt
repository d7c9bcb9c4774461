/*
 * Checks the history and achievements pages reached from MainActivity's floating menu. fromMenu()
 * opens MainActivity as a returning user, clicks a menu button and builds whichever activity that
 * click started, with the same intent. Days are stored before fromMenu(), since the page reads
 * them during setup. The share test runs the page's background task inline and then reads back the
 * PNG it wrote.
 */
package com.altenor.stepcount

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.widgets.ProgressView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class HistoryAchievementsTest {
    private fun fromMenu(fab: Int): Activity {
        TestSupport.returningUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(fab).performClick()
        val next = shadowOf(main).nextStartedActivity
        // Builds the class named in the recorded intent, so a test need not know which page a
        // button opens.
        val page = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        TestSupport.idle()
        return page
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Pairs a ring's visibility with its progress so one assertion checks both.
     */
    private fun Activity.ring(id: Int) = findViewById<ProgressView>(id).let { listOf(it.visibility, it.progress) }
    private fun Activity.alpha(vararg ids: Int) = ids.map { findViewById<View>(it).alpha }
    /**
     * Day string for daysAgo days before now, in the yyyyMMdd form days are stored with.
     */
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        .format(System.currentTimeMillis() - daysAgo * 86_400_000L)

    @Test
    fun historyGroupsStoredDaysByWeekWithSums() {
        assertEquals(View.VISIBLE, fromMenu(R.id.fab_historys).findViewById<View>(R.id.no_data_view).visibility)
        TestSupport.storeDay("20240101", 1000)
        TestSupport.storeDay("20240103", 2000)
        TestSupport.storeDay("20240110", 4000)
        val history = fromMenu(R.id.fab_historys)
        assertEquals(View.GONE, history.findViewById<View>(R.id.no_data_view).visibility)
        val rv = history.findViewById<RecyclerView>(R.id.rv_list)
        val row = { p: Int, ids: IntArray -> ids.map { rv.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(it).text.toString() } }
        val week = intArrayOf(R.id.tv_week_range, R.id.tv_week_steps, R.id.tv_week_distance, R.id.tv_week_calories, R.id.tv_week_time)
        val day = intArrayOf(R.id.tv_day_date, R.id.tv_day_steps, R.id.tv_day_distance, R.id.tv_day_calories, R.id.tv_day_time)
        // Five rows, oldest week first: a header and two days for 1–7 January, then a header and
        // one day for 8–14 January. The first week sums 3000 steps: 3000 × 0.7 m is 2.10 km, 2.1 ×
        // 70 × 1.036 is 152.29 kcal, and 3000 steps at 120 a minute is 25 minutes.
        assertEquals(5, rv.adapter!!.itemCount)
        assertEquals(listOf("2024.01.01-01.07", "3,000 步", "2.10 千米", "152.29 千卡", "00:25"), row(0, week))
        assertEquals(listOf("1月3日", "2,000 步", "1.40 千米", "101.53 千卡", "00:16"), row(2, day))
        assertEquals(listOf("2024.01.08-01.14", "4,000 步"), row(3, week).take(2))
        assertEquals("1月10日", row(4, day)[0])
    }

    @Test
    fun achievementsLightCurrentWeekBadgesOnly() {
        val empty = fromMenu(R.id.fab_badges)
        assertEquals(listOf(View.VISIBLE, 0), empty.ring(R.id.iv_badge_step_progressview_1))
        assertEquals(listOf(0.3f, 0.3f), empty.alpha(R.id.iv_badge_calories_1, R.id.iv_badge_calories_2))
        assertEquals(empty.getString(R.string.badge_keep_walking), empty.text(R.id.tv_head_badge_text_1))
        // Seven days ago always falls in the previous week, so only today's 12,000 count. The 3000
        // and the ring's 80 both fit a next tier of 15,000: 3,000 remain and 12,000/15,000 is 80%.
        TestSupport.storeDay(day(7), 200_000)
        TestSupport.storeDay(day(0), 12_000)
        val page = fromMenu(R.id.fab_badges)
        assertEquals(page.getString(R.string.next_badge_description, "3000"), page.text(R.id.tv_head_badge_text_1))
        assertEquals(listOf(View.VISIBLE, 80), page.ring(R.id.iv_head_progressview))
        assertEquals(listOf(View.VISIBLE, 80), page.ring(R.id.iv_badge_step_progressview_3))
        assertEquals(View.GONE, page.ring(R.id.iv_badge_step_progressview_2)[0])
        // The two tiers below today's total show their badge drawables; the third stays locked.
        assertEquals(listOf(R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2, R.drawable.shape_badge_locked),
            listOf(R.id.iv_badge_step_icon_1, R.id.iv_badge_step_icon_2, R.id.iv_badge_step_icon_3)
                .map { shadowOf(page.findViewById<ImageView>(it).background).createdFromResId })
        // 12,000 steps give 609 kcal: the 250 and 500 tiers.
        assertEquals(listOf(1f, 1f, 0.3f), page.alpha(R.id.iv_badge_calories_1, R.id.iv_badge_calories_2, R.id.iv_badge_calories_3))
    }

    @Test
    fun shareSavesHeadOverBodyPngAndOpensShareSheet() {
        TestSupport.storeDay(day(0), 6_000)
        val page = fromMenu(R.id.fab_badges)
        // Runs the screenshot task on the calling thread so the chooser exists once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        page.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
        TestSupport.idle()
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val file = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        assertEquals("sharescreenshot.png", file.name)
        val png = ImageIO.read(file)
        // The image is as wide as the scroll view and as tall as the head and common areas
        // together.
        assertEquals(page.findViewById<View>(R.id.sv_keep_full).width, png.width)
        assertEquals(page.findViewById<View>(R.id.head_area).height + page.findViewById<View>(R.id.common_area).height, png.height)
    }
}
