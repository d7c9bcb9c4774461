package com.altenor.stepcount

import android.os.Looper
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.bean.StepsInfo
import com.altenor.stepcount.utils.PreferencesUtil
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** Shared set-up: a returning user's preferences, stored days, and letting the main looper run. */
object TestSupport {
    fun returningUser() {
        PreferencesUtil.saveValue("isFirstAgreement", false)
        PreferencesUtil.saveValue("isFirstStart", false)
        PreferencesUtil.saveValue("isShowPermissionDialog", true)
    }

    /** Stores one day (yyyyMMdd) as one segment of [steps] begun at [hour]; 70 cm stride, 70 kg. */
    fun storeDay(date: String, steps: Int, hour: Int = 9) {
        val begin = SimpleDateFormat("yyyyMMddHH", Locale.CHINA).parse(date + "%02d".format(hour))!!.time
        val bean = StepsBean().apply {
            this.steps = steps
            distance = steps * 0.7f
            calories = 70 * distance * 1.036f
            cost_ms = steps * 500f
            begin_time = begin
        }
        StepsInfo().apply { this.date = date.toInt(); info = Gson().toJson(arrayListOf(bean)) }.save()
    }

    fun idle(seconds: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
