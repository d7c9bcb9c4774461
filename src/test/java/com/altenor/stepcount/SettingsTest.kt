package com.altenor.stepcount

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.altenor.stepcount.R.id.*
import com.altenor.stepcount.dialog.FirstPermissionDialog
import com.altenor.stepcount.dialog.LoadingDialog
import com.altenor.stepcount.pages.historyPage.HistoryActivity
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.pages.settingPage.*
import com.altenor.stepcount.utils.TimeUtils
import com.altenor.stepcount.widgets.CustomPopupWindow
import com.dotools.dtcommon.privacy.AgreementActivity
import com.dotools.dtcommon.privacy.PrivacyPolicyActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SettingsTest {
    private val sm = SettingModel()
    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    private fun main() = start(MainActivity::class.java).also {
        it.findViewById<ViewPager>(view_pager).currentItem = 2
        TestSupport.idle()
    }
    private fun row(a: Activity, list: Int, n: Int) = a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(n)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    private fun assertNext(a: Activity, c: Class<*>) = assertEquals(c.name, next(a).component!!.className)
    private fun popup() = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as CustomPopupWindow).listView
    private fun Dialog.np(id: Int) = findViewById<NumberPicker>(id)

    // Opens the dialog twice, sets it each time: first Cancel, then Save, each tapped on screen
    private fun pick(open: View, set: Dialog.() -> Unit) {
        for (b in listOf(md_buttonDefaultNegative, md_buttonDefaultPositive)) {
            open.performClick()
            TestSupport.idle(0)
            ShadowDialog.getLatestDialog().apply {
                set()
                findViewById<View>(b).run { assertTrue(getGlobalVisibleRect(Rect())); performClick() }
            }
        }
    }

    @Test
    fun moreTabTotalsGoalAndLinks() {
        TestSupport.returningUser()
        TestSupport.storeDay("20240101", 1000)
        TestSupport.storeDay("20240102", 2000)
        val a = main()
        val head = row(a, setting_list, 0)
        assertEquals(listOf("3000", "2.10", "152.29"), listOf(data_step, data_distance, data_kcal).map { head.text(it) })
        head.click(tv_more)
        assertNext(a, HistoryActivity::class.java)
        val goal = row(a, setting_list, 1)
        goal.click(iv_drop_down)
        val lv = popup()
        assertEquals(listOf(80, "500", "40000"), listOf(lv.count, lv.getItemAtPosition(0), lv.getItemAtPosition(79)))
        lv.performItemClick(null, 19, 0)
        assertEquals("10000", goal.text(tv_value))
        assertEquals(10000, sm.getGoal())
        a.findViewById<ViewPager>(view_pager).currentItem = 0
        assertEquals("目标:10000", a.window.decorView.text(step_goal))
        row(a, setting_list, 5).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is FirstPermissionDialog)
        row(a, setting_list, 8).performClick()
        val mail = next(a)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        assertEquals("意见反馈：", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        for ((n, c, t) in listOf(Triple(9, PrivacyPolicyActivity::class.java, "个人信息"), Triple(10, AgreementActivity::class.java, "本协议"))) {
            row(a, setting_list, n).performClick()
            assertNext(a, c)
            assertTrue(ShadowView.innerText(start(c).window.decorView).contains(t))
        }
    }

    @Test
    fun moreTabHeaderShowsTotalsStoredWhileOpen() {
        TestSupport.returningUser()
        TestSupport.storeDay("20240101", 5000)
        val a = main()
        TestSupport.storeDay("20240102", 300)
        for (tab in listOf(0, 2)) a.findViewById<ViewPager>(view_pager).currentItem = tab
        TestSupport.idle()
        assertEquals("5300", row(a, setting_list, 0).text(data_step))
    }

    @Test
    fun numberDialogsOpenOnSavedValueSaveAndCancel() {
        TestSupport.returningUser()
        sm.updateSensitivity(4); sm.updateWeight(65.5f); sm.updateHeight(180)
        val a = main()
        val sens = row(a, setting_list, 2)
        pick(sens.findViewById(iv_drop_down)) { findViewById<SeekBar>(sb_seek_bar).run { assertEquals(4, progress); progress = 2 } }
        assertEquals(listOf("2", 2), listOf(sens.text(tv_value), sm.getSensitivity()))
        val weight = row(a, setting_list, 3)
        pick(weight.findViewById(iv_drop_down)) {
            np(npv_number1).run { assertEquals(65, value); value = 72 }
            np(npv_number2).run { assertEquals(5, value); value = 3 }
        }
        assertEquals(listOf("72.3 kg", 72.3f), listOf(weight.text(tv_value), sm.getWeight()))
        val s = start(StepLengthActivity::class.java)
        pick(s.findViewById(tv_height_info)) { np(npv_number1).run { assertEquals(180, value); value = 175 } }
        assertEquals(175, sm.getHeight())
        assertTrue(s.window.decorView.text(tv_height_info).contains("175cm"))
    }

    @Test
    fun moreSettingsGenderAndStepLength() {
        val m = start(MoreSettingActivity::class.java)
        row(m, rv_list, 0).performClick()
        popup().performItemClick(null, 1, 0)
        assertEquals(listOf("女", 0), listOf(row(m, rv_list, 0).text(tv_value), sm.getGender()))
        row(m, rv_list, 1).performClick()
        assertNext(m, StepLengthActivity::class.java)
        var s = start(StepLengthActivity::class.java)
        val v = s.window.decorView
        val sc = s.findViewById<SwitchCompat>(sc_button)
        assertEquals("70 cm", v.text(tv_step_length))
        v.click(iv_step_length_decrease)
        assertEquals("69 cm", v.text(tv_step_length))
        assertFalse(sc.isChecked)
        sc.performClick()
        assertEquals("70 cm", v.text(tv_step_length)) // round(170 * 0.413)
        v.click(tv_confirm_button)
        assertEquals(listOf(70, true), listOf(sm.getStepStride(), sm.getstride_from_height()))
        assertTrue(s.isFinishing)
        s = start(StepLengthActivity::class.java)
        s.window.decorView.click(iv_step_length_increase)
        s.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(listOf(71, false), listOf(sm.getStepStride(), sm.getstride_from_height()))
    }

    @Test
    fun instructionsFoldAndPermissionLink() {
        val a = start(InstructionActivity::class.java)
        val rows = (0..9).map { row(a, instruction_list, it) }
        assertEquals(10, rows.map { it.text(tv_title) }.toSet().size)
        assertEquals(10, rows.map { it.text(tv_value) }.toSet().size)
        for (r in rows) {
            val content = r.findViewById<View>(ll_content)
            r.click(ll_head)
            assertEquals(View.VISIBLE, content.visibility)
            r.click(ll_head)
            assertNotEquals(View.VISIBLE, content.visibility)
        }
        rows[1].click(tv_value)
        assertTrue(ShadowDialog.getLatestDialog() is FirstPermissionDialog)
    }

    @Test
    fun firstRunProfileSavesAndOpensMain() {
        val a = start(ProfileActivity::class.java)
        val v = a.window.decorView
        assertNull(next(a))
        v.click(iv_female)
        v.click(button)
        pick(a.findViewById(height_layout)) { np(npv_number1).value = 160 }
        pick(a.findViewById(weight_layout)) { np(npv_number1).value = 55; np(npv_number2).value = 0 }
        v.click(button)
        assertEquals(listOf(0, 160, 55f, 0, 160, 55f), listOf(sm.getGender(), sm.getHeight(), sm.getWeight(), Global.gender, Global.height, Global.weight))
        assertNext(a, MainActivity::class.java)
    }

    @Test
    fun firstStartWithDatabaseCarriesDataToMain() {
        TestSupport.storeDay(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000), 500)
        val a = start(ProfileActivity::class.java)
        assertNext(a, MainActivity::class.java)
        assertEquals(500, Global.sCurDayStepList.sumOf { it.steps })
        assertFalse(com.altenor.stepcount.utils.Utils.isFirstStart())
    }

    @Test
    fun loadingDialogAndSettingList() {
        val a = start(SettingListActivity::class.java)
        LoadingDialog(a, "请稍候").show()
        assertEquals("请稍候", ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.msgText))
        assertEquals(4, a.findViewById<RecyclerView>(rv_list).childCount)
    }
}
