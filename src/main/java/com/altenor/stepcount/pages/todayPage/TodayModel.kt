/*
 * Reads, deletes and saves today's step records. Each database row holds one JSON string, keyed by
 * today's date from TimeUtils.getYYMMDD. todayData parses the first matching row back into a
 * StepsBean list and returns null when there is no row or parsing fails. saveTodayData serializes
 * Global's current-day list and limits how often it writes using a timestamp in seconds, stored in
 * preferences under lastsavetime.
 */
package com.altenor.stepcount.pages.todayPage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.altenor.stepcount.Global
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.bean.StepsInfo
import com.altenor.stepcount.utils.PreferencesUtil
import com.altenor.stepcount.utils.TimeUtils

class TodayModel {
    private var mGson = Gson()
    /**
     * Minimum gap between saves, in seconds.
     */
    private val saveInterval: Int


    var lastSaveTime: Long = 0

    init {
        saveInterval = 2
    }

    // 获取今日数据
    val todayData: ArrayList<StepsBean>?
        get() {

            var list: ArrayList<StepsBean>? = null

            // Any failure is caught and leaves list null, including the case where no row exists
            // for today and the [0] index throws.
            try {
                val s = StepsInfo.find(
                    StepsInfo::class.java,
                    "date=?",
                    TimeUtils.getYYMMDD((System.currentTimeMillis() / 1000))
                )[0].info
                list = mGson.fromJson(s, object : TypeToken<ArrayList<StepsBean?>?>() {}.type)
                Logger.e(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000) + ":" + s)
            } catch (e: Exception) {
                e.toString()
            }
            return list
        }

    // 删除数据库中今日数据
    fun delTodayData() {
        // Looks up today's first row and deletes it by id; a missing row throws and is ignored.
        try {
            val stepsInfo =
                StepsInfo.find(
                    StepsInfo::class.java,
                    "date=?", TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000)
                )[0]
            val id = stepsInfo.getId()
            StepsInfo.findById(StepsInfo::class.java, id).delete()
        } catch (ignored: Exception) {
        }
    }


    // 以 saveInterval 为间隔保存数据
    fun saveTodayData() {
        lastSaveTime = PreferencesUtil.getLong("lastsavetime", 0L)
        // Saves only when more than saveInterval seconds have passed: with the last save at 100, a
        // call at 102 is skipped and one at 103 saves.
        if (System.currentTimeMillis() / 1000 - lastSaveTime > saveInterval) {
            val list = mGson.toJson(Global.getSCurDayStepList())
            // The date string is parsed to an Int for the date column; parseInt throws if the
            // string is not numeric.
            val date = Integer.parseInt(TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000))

            val entity = StepsInfo()
            entity.date = date
            entity.info = list
            entity.save()
            Logger.e("saveTodayData")
            PreferencesUtil.saveValue("lastsavetime", System.currentTimeMillis() / 1000)
        }
    }


}
