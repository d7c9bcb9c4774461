/*
 * Edits the step-reminder settings: onCreate copies the hour, minute, on/off flag and
 * comma-separated weekday index string from Global into working fields, then shows them. The time
 * picker and the weekday dialog change only those working fields and their labels. Nothing reaches
 * SettingModel until saveConfig runs, either from the save button or from the confirm dialog.
 * Toolbar back and system back both compare the working state with Global, and if anything differs
 * they ask whether to save before leaving.
 */
package com.altenor.stepcount.pages.settingPage

import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.mainPage.BaseActivity

class ReminderActivity : BaseActivity() {
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val ad_layout by lazy { findViewById<LinearLayout>(R.id.ad_layout) }
    private val tv_save_button by lazy { findViewById<TextView>(R.id.tv_save_button) }
    private val rl_switch_area by lazy { findViewById<RelativeLayout>(R.id.rl_switch_area) }
    private val sc_button by lazy { findViewById<SwitchCompat>(R.id.sc_button) }
    private val iv_reminder_time_title by lazy { findViewById<TextView>(R.id.iv_reminder_time_title) }
    private val rl_reminder_time_area by lazy { findViewById<RelativeLayout>(R.id.rl_reminder_time_area) }
    private val iv_reminder_time_content by lazy { findViewById<TextView>(R.id.iv_reminder_time_content) }
    private val iv_drop_down by lazy { findViewById<ImageView>(R.id.iv_drop_down) }
    private val rl_day_list by lazy { findViewById<RelativeLayout>(R.id.rl_day_list) }
    private val iv_drop_down_2 by lazy { findViewById<ImageView>(R.id.iv_drop_down_2) }
    private val tv_day_list by lazy { findViewById<TextView>(R.id.tv_day_list) }

    /**
     * Working copies of the reminder time; the picker callback overwrites them and saveConfig
     * persists them.
     */
    var tmpHour = 0
    var tmpMinute = 0
    private var mSettingModel = SettingModel()
    var tmpIsReminder = true
    /**
     * Comma-separated indices into R.array.week_name, such as "0,2,4"; getDatebyIndex assigns it
     * as a side effect.
     */
    var reminderWeekIndex = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder)
        toolbar.setTitle(R.string.reminder)
        toolbar.setNavigationIcon(R.drawable.ic_backarrow)

        toolbar.setNavigationOnClickListener {
            // If nothing changed, the screen closes at once; the switch is compared with its
            // loaded value, while time and days are compared with Global directly.
            if (sc_button.isChecked == tmpIsReminder &&tmpHour == Global.reminder_hour && tmpMinute == Global.reminder_minute
                    && reminderWeekIndex == Global.reminder_week_index) finish() else {
                MaterialDialog.Builder(this).negativeText(R.string.btn_cancel).positiveText(R.string.btn_confirm_save).content(R.string.save_changes).onPositive { dialog, _ ->
                    saveConfig()
                    dialog.dismiss()
                    finish()
                }.onNegative { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }.show()
            }
        }
        // The working fields are loaded after the listener is registered, which works because the
        // listener reads them only when clicked.
        tmpHour = Global.reminder_hour
        tmpMinute = Global.reminder_minute
        tmpIsReminder = Global.reminder
        reminderWeekIndex = Global.reminder_week_index
        iv_drop_down.setOnClickListener { showPickerDialog() }
        iv_drop_down_2.setOnClickListener {  showReminderDateDialog() }

        sc_button.isChecked =tmpIsReminder
        // getDatebyIndex also writes reminderWeekIndex back to the same value here.
        tv_day_list.text = getDatebyIndex(reminderWeekIndex)
        iv_reminder_time_content.text = convertHHmm(tmpHour,tmpMinute)

        tv_save_button.setOnClickListener { saveConfig();finish() }
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    private fun showPickerDialog() {
        val hour = Global.reminder_hour
        val minute = Global.reminder_minute
        // The picker opens at the stored Global time in 24-hour mode; the lambda parameters shadow
        // the fields, so this. is needed to write them back.
        TimePickerDialog(this,  { _, tmpHour, tmpMinute ->
            iv_reminder_time_content.text = convertHHmm(tmpHour,tmpMinute)
            this.tmpHour = tmpHour
            this.tmpMinute = tmpMinute
        } , hour, minute, true).show()
    }

    /**
     * Minutes under 10 get a leading zero and an hour of zero becomes "00", while hours 1 to 9
     * keep one digit: (9, 5) gives "9:05" and (0, 0) gives "00:00".
     */
    private fun convertHHmm(h:Int,m:Int):String{
        //转成显示：00:00 的格式
        return  "${if (h==0) "00" else "$h"}" +
                ":${if (m==0) "00" else "${if (m < 10) "0$m" else "$m"}"}"
    }

    private fun showReminderDateDialog(){
        // Preselected indices for the multi-choice list, so all seven days start checked each time
        // the dialog opens.
        val integers = arrayOf(0,1,2,3,4,5,6)
        MaterialDialog.Builder(this)
                .title("重复")
                .items(R.array.week_name)
                .itemsCallbackMultiChoice(integers) { dialog, which, text ->
                    true
                }.positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel)
                .onPositive { dialog, _ ->
                    // 未选择任何一天时保持原设置
                    dialog.selectedIndices?.takeIf { it.isNotEmpty() }?.let{
                        // For a selection of [1, 3] the loop builds "1,3,", and the trailing comma
                        // is cut to give "1,3". Passing that to getDatebyIndex also stores it in
                        // reminderWeekIndex.
                        var savedDates = ""
                        for (index in it){
                            savedDates += "$index,"
                        }
                        tv_day_list.text = getDatebyIndex(savedDates.substring(0,savedDates.length-1))
                    }
                }.show()
    }
    /**
     * Maps an index string such as "0,6" to the matching week_name entries joined by commas,
     * dropping the last comma. It also stores ids in reminderWeekIndex, so calling it commits a
     * day selection. Every part must parse as an Int inside the array's range.
     */
    fun getDatebyIndex(ids:String):String{
        reminderWeekIndex = ids
        val strArray = resources.getStringArray(R.array.week_name)
        val array = ids.split(",")
        var text = ""
        for (i:String in array){
            val k:Int = i.toInt()
            text += ("${strArray[k]},")
        }
        return text.substring(0,text.length-1)
    }

    /**
     * 保存配置
     */
    fun saveConfig(){
        // Each value is written through SettingModel separately; the switch state is read live,
        // not taken from tmpIsReminder.
        mSettingModel.updateReminderHour(tmpHour)
        mSettingModel.updateReminderMinute(tmpMinute)
        mSettingModel.updateIsReminder(sc_button.isChecked)
        mSettingModel.updateReminderWeek(reminderWeekIndex)
    }

    override fun onBackPressed() {
        // Same unchanged-state test as the toolbar handler, but leaving goes through
        // super.onBackPressed instead of finish.
        if (sc_button.isChecked == tmpIsReminder && tmpHour == Global.reminder_hour && tmpMinute == Global.reminder_minute
                && reminderWeekIndex == Global.reminder_week_index) super.onBackPressed() else {
            MaterialDialog.Builder(this).negativeText(R.string.btn_cancel).positiveText(R.string.btn_confirm_save).content(R.string.save_changes).onPositive { dialog, _ ->
                saveConfig()
                dialog.dismiss()
                super.onBackPressed()
            }.onNegative { dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
            }.show()
        }
    }
}
