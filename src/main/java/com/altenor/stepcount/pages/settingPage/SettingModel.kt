/*
 * Keeps the user's step-counting settings in key-value preferences and mirrors them into Global.
 * Every update or save method except savepreviousReceiverStep writes the value under its string
 * key and then copies it into the matching Global field. The get methods read only from
 * preferences, falling back to a fixed default when the key is absent, and never touch Global. A
 * getter and its updater must use the same key string, or a saved value will not be read back.
 */
package com.altenor.stepcount.pages.settingPage

import com.orhanobut.logger.Logger
import com.altenor.stepcount.Global
import com.altenor.stepcount.utils.PreferencesUtil
import com.altenor.stepcount.utils.Utils

/**
 * Holds no state of its own, so any number of instances share the same stored values.
 */
class SettingModel {

    // 目标步数
    fun updateGoal(goal: Int) {
        PreferencesUtil.saveValue("goal", goal)
        Global.goal = goal
    }

    /**
     * Returns 6000 until a goal has been saved.
     */
    fun getGoal(): Int = PreferencesUtil.getInt("goal", 6000)

    fun updateSensitivity(sensitivity: Int) {
        PreferencesUtil.saveValue("sensitivity", sensitivity)
        Global.sensitivity = sensitivity
    }

    // 步数传感器灵敏度
    fun getSensitivity(): Int = PreferencesUtil.getInt("sensitivity", 3)

    // 体重
    fun updateWeight(weight: Float) {
        PreferencesUtil.saveValue("weight", weight)
        Global.weight = weight
    }

    fun getWeight(): Float = PreferencesUtil.getFloat("weight", 70f)

    // 性别
    fun updateGender(gender: String) {
        // The gender arrives as a String but is stored and mirrored as the Int that
        // Utils.convertGenderInt returns, which is why getGender returns Int.
        val genderInt = Utils.convertGenderInt(gender)
        PreferencesUtil.saveValue("gender", genderInt)
        Global.gender = genderInt
    }

    /**
     * Defaults to 1 when no gender has been saved.
     */
    fun getGender(): Int = PreferencesUtil.getInt("gender", 1)

    // 身高
    fun updateHeight(height: Int) {
        PreferencesUtil.saveValue("height", height)
        Global.height = height
    }

    fun getHeight(): Int = PreferencesUtil.getInt("height", 170)

    // 步长
    fun updateStepStride(stride: Int) {
        PreferencesUtil.saveValue("step_stride", stride)
        Global.step_stride = stride
    }

    /**
     * Defaults to 70 when no stride has been saved.
     */
    fun getStepStride(): Int = PreferencesUtil.getInt("step_stride", 70)

    // 步长设置
    fun updatestride_from_height(stride_from_height: Boolean) {
        PreferencesUtil.saveValue("stride_from_height", stride_from_height)
        Global.stride_from_height = stride_from_height
    }

    /**
     * Defaults to true, so a fresh install treats the stride as calculated from height.
     */
    fun getstride_from_height(): Boolean = PreferencesUtil.getBoolean("stride_from_height", true)

    // 天数
    fun saveLastStepDay(day: Long) {
        PreferencesUtil.saveValue("last_step_day", day)
        Global.last_step_day = day
    }

    fun getLastStepDay(): Long {
        Logger.e("get last stepday")
        // Returns 0 when no day has been saved, after logging the read at error level.
        return PreferencesUtil.getLong("last_step_day", 0)
    }

    // 上次计步器传感器步数
    fun savepreviousReceiverStep(step: Int) {
        // Only persisted; unlike the other setters it updates no Global field.
        PreferencesUtil.saveValue("previousReceiverStep", step)
    }

    fun getPreviousReceiverStep(): Int = PreferencesUtil.getInt("previousReceiverStep",0)

    // 提醒设置
    fun updateReminderHour(hour: Int) {
        PreferencesUtil.saveValue("reminder_hour", hour)
        Global.reminder_hour = hour
    }

    fun getReminderHour(): Int = PreferencesUtil.getInt("reminder_hour", 18)

    fun updateReminderMinute(minute: Int) {
        PreferencesUtil.saveValue("reminder_minute", minute)
        Global.reminder_minute = minute
    }

    fun getReminderMinute(): Int = PreferencesUtil.getInt("reminder_minute", 0)

    fun updateIsReminder(flag: Boolean) {
        PreferencesUtil.saveValue("is_reminder", flag)
        Global.reminder = flag
    }

    fun getIsReminder(): Boolean = PreferencesUtil.getBoolean("is_reminder", false)

    fun getIsPause(): Boolean = PreferencesUtil.getBoolean("is_pause", false)

    fun updateIsPause(flag: Boolean) {
        PreferencesUtil.saveValue("is_pause", flag)
        // The "is_pause" key feeds Global.stepServicePause, not a field named after the key.
        Global.stepServicePause = flag
    }

    fun updateReminderWeek(weeks: String) {
        PreferencesUtil.saveValue("reminder_week_index", weeks)
        Global.reminder_week_index = weeks
    }

    /**
     * The default lists all seven indexes 0 to 6 as one comma-separated string, so reminders cover
     * every day until changed.
     */
    fun getReminderWeek(): String = PreferencesUtil.getString("reminder_week_index", "0,1,2,3,4,5,6")

    // 通知
    fun updateNotification(flag: Boolean) {
        PreferencesUtil.saveValue("is_notification", flag)
        Global.notification = flag
    }

    fun getNotification(): Boolean = PreferencesUtil.getBoolean("is_notification", true)

    fun updateLastReportTime(time: Long) {
        PreferencesUtil.saveValue("last_report_time", time)
        Global.last_report_time = time
    }

    fun getLastReportTime(): Long = PreferencesUtil.getLong("last_report_time", 0L)

}
