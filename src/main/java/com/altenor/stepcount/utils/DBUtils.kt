package com.altenor.stepcount.utils

import android.content.Context
import com.altenor.stepcount.Global
import com.altenor.stepcount.pages.todayPage.TodayModel
import com.orm.SchemaGenerator
import com.orm.SugarDb
import com.orm.util.ManifestHelper

/**
 * The database an earlier install left on the device.
 */
class DBUtils {
    fun checkDBexist(context: Context): Boolean =
        context.getDatabasePath(ManifestHelper.getDatabaseName(context)).exists()

    /**
     * Carries that data over: tables missing from the old database are created, and today's
     * stored steps continue as today's count.
     */
    fun extendsDBandShare(context: Context) {
        SchemaGenerator(context).createDatabase(SugarDb(context).db)
        TodayModel().todayData?.let { Global.sCurDayStepList = it }
    }
}
