/*
 * Covers the report reminder: editing time and weekdays in ReminderActivity, saving them through
 * SettingModel, the notification posted on a chosen day, and the ReportDialog it leads to. main()
 * gives a MainActivity controller, reminder() opens the editor with an optional intent, pickDays()
 * chooses weekdays in the multi-choice dialog, and started() reads an activity's next started
 * intent. last() casts the newest dialog unchecked, so a wrong type fails only where the result is
 * used.
 */
package com.altenor.stepcount

import android.app.*
import android.content.*
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.*
import com.altenor.stepcount.TestSupport.idle
import com.altenor.stepcount.dialog.ReportDialog
import com.altenor.stepcount.pages.SplashActivity
import com.altenor.stepcount.pages.historyPage.HistoryActivity
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.pages.settingPage.*
import com.altenor.stepcount.service.*
import com.altenor.stepcount.utils.TimeUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.*

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()
    fun reminder(i: Intent? = null) = Robolectric.buildActivity(ReminderActivity::class.java, i).setup().get()
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun <T> last() = ShadowDialog.getLatestDialog() as T
    fun ok() = last<MaterialDialog>().getActionButton(DialogAction.POSITIVE).performClick()
    // Selects the given indices, where 0 is Monday, and confirms.
    fun Activity.pickDays(vararg d: Int) {
        click(R.id.iv_drop_down_2)
        last<MaterialDialog>().setSelectedIndices(d.toTypedArray())
        ok()
    }
    fun started(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun settingsSavedAndShownInMoreTab() {
        TestSupport.returningUser()
        val main = main()
        val m = main.get()
        m.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val rv = m.findViewById<RecyclerView>(R.id.setting_list)
        // Row 6 of the More list is the reminder row; scrolling first ensures its view holder
        // exists.
        fun row(): View { rv.scrollToPosition(6); idle(); return rv.findViewHolderForAdapterPosition(6)!!.itemView }
        fun value() = row().findViewById<TextView>(R.id.tv_value).text
        assertEquals("关", value())
        row().performClick()
        val a = reminder(started(m))
        a.click(R.id.sc_button)
        a.click(R.id.iv_drop_down)
        last<TimePickerDialog>().apply { updateTime(7, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        assertEquals("7:05", a.findViewById<TextView>(R.id.iv_reminder_time_content).text)
        // Indices 0 and 3 show as Monday and Thursday and are saved as "0,3".
        a.pickDays(0, 3)
        assertEquals("周一,周四", a.findViewById<TextView>(R.id.tv_day_list).text)
        a.click(R.id.tv_save_button)
        assertTrue(a.isFinishing)
        assertEquals("0,3", SettingModel().getReminderWeek())
        // Pausing and resuming refreshes the row to the saved time.
        main.pause().resume()
        assertEquals("7:05", value())
    }

    @Test
    fun leavingWithChangesAsksToSave() {
        var a = reminder()
        // Without changes back just finishes; after a change it asks first, and the positive
        // button saves and finishes.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        a = reminder()
        a.pickDays(2)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        ok()
        assertTrue(a.isFinishing)
        assertEquals("2", SettingModel().getReminderWeek())
        a = reminder()
        a.pickDays(0)
        val bar = a.findViewById<Toolbar>(R.id.toolbar)
        (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton }.performClick()
        assertFalse(a.isFinishing)
        ok()
        assertEquals("0", SettingModel().getReminderWeek())
    }

    @Test
    fun remindsOnceOnChosenDay() {
        TestSupport.returningUser()
        val c = Calendar.getInstance()
        // Turns Calendar's Sunday-first day into a Monday-first index: Monday is (2 + 5) % 7 = 0,
        // Sunday (1 + 5) % 7 = 6.
        val today = (c[Calendar.DAY_OF_WEEK] + 5) % 7
        val m = SettingModel()
        // The time is now but every day except today is chosen, so the service has nothing to
        // post.
        m.updateReminderHour(c[Calendar.HOUR_OF_DAY])
        m.updateReminderMinute(c[Calendar.MINUTE])
        m.updateReminderWeek((0..6).minus(today).joinToString(","))
        m.updateIsReminder(true)
        val n = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        fun posted() = shadowOf(n).getNotification(ReportReminder.NOTIFY_ID)
        Robolectric.buildService(StepService::class.java).create()
        idle(0)
        m.updateReminderWeek("$today")
        m.updateIsReminder(false)
        // Today is chosen but the reminder is off, so a minute passes with no notification; once
        // on, the next minute posts one, and after cancelAll another minute posts none.
        idle(60)
        assertNull(posted())
        m.updateIsReminder(true)
        idle(60)
        val tap = shadowOf(posted().contentIntent).savedIntent
        n.cancelAll()
        idle(60)
        assertNull(posted())
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        val main = main()
        // The splash opened from the notification leads to MainActivity with isReportReminder
        // true, which shows ReportDialog as a new intent.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        idle(5)
        main.newIntent(started(splash).also { assertTrue(it.getBooleanExtra("isReportReminder", false)) })
        assertTrue(ShadowDialog.getLatestDialog() is ReportDialog)
    }

    @Test
    fun reportDialogFiguresAndButtons() {
        TestSupport.returningUser()
        val m = main()
        val c = Calendar.getInstance()
        // The calendar moves cumulatively: 1000 today, 3000 the day before, or the day after on
        // Monday, then 9000 seven days earlier. So 3000 always lies in the current Monday-start
        // week and 9000 in the previous one.
        for ((steps, days) in listOf(1000 to 0, 3000 to if (c[Calendar.DAY_OF_WEEK] == Calendar.MONDAY) 1 else -1, 9000 to -7)) {
            c.add(Calendar.DATE, days)
            TestSupport.storeDay(TimeUtils.getYYMMDD(c.timeInMillis / 1000), steps)
        }
        val a = m.newIntent(Intent().putExtra("isReportReminder", true)).get()
        idle()
        val d = last<ReportDialog>()
        fun t(id: Int) = d.findViewById<TextView>(id)
        // The date field shows today and the step field 4000, both current-week days together;
        // their average is 4000 / 2 = 2000.
        assertEquals(TimeUtils.getYMD(System.currentTimeMillis() / 1000), t(R.id.tv_yesterday_date).text)
        assertEquals("4000", t(R.id.tv_yesterday_step).text)
        assertTrue(t(R.id.tv_weekly_average).text.endsWith(" 2000 步"))
        t(R.id.tv_reminder_settings).performClick()
        assertEquals(ReminderActivity::class.java.name, started(a).component!!.className)
        t(R.id.tv_history).performClick()
        assertEquals(HistoryActivity::class.java.name, started(a).component!!.className)
        // The share task runs inline so the chooser intent exists after idle().
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        t(R.id.tv_share).performClick()
        idle()
        val share = started(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM))
        t(R.id.close).performClick()
        assertFalse(d.isShowing)
    }
}
