package com.altenor.stepcount.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.SplashActivity
import com.altenor.stepcount.pages.settingPage.SettingModel
import com.altenor.stepcount.utils.TimeUtils
import java.util.Calendar

/**
 * The daily report reminder. StepService calls check() once a minute; it posts the notification
 * at the saved time on a chosen weekday, once that day. last_report_time is kept in epoch ms.
 */
object ReportReminder {
    const val CHANNEL_ID = "report_reminder"
    const val NOTIFY_ID = 2

    // 检查被延后几分钟时仍然提醒
    private const val LATE_MINUTES = 5

    /**
     * True when the reminder is on, the day of [now] is in reminder_week_index (0 = Monday ...
     * 6 = Sunday), the time is from the saved hour:minute to LATE_MINUTES after it, and nothing
     * was posted that day yet.
     */
    private fun isDue(now: Long): Boolean {
        if (!Global.reminder) return false
        val cal = Calendar.getInstance()
        cal.timeInMillis = now
        val weekIndex = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val days = Global.reminder_week_index.split(",").mapNotNull { it.trim().toIntOrNull() }
        if (weekIndex !in days) return false
        val minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) -
                (Global.reminder_hour * 60 + Global.reminder_minute)
        if (minutes < 0 || minutes >= LATE_MINUTES) return false
        return Global.last_report_time <= 0 ||
                TimeUtils.getYYMMDD(Global.last_report_time / 1000) != TimeUtils.getYYMMDD(now / 1000)
    }

    /**
     * Posts the reminder when it is due and remembers the day.
     */
    fun check(context: Context, now: Long) {
        if (!isDue(now)) return
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.report_channel_name)).build()
        )
        val intent = Intent(context, SplashActivity::class.java)
        intent.putExtra("isReportReminder", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_reminder)
            .setContentTitle(context.getString(R.string.report_notify_title))
            .setContentText(context.getString(R.string.report_notify_content))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent, StepService.pendingFlags()))
            .build()
        manager.notify(NOTIFY_ID, notification)
        SettingModel().updateLastReportTime(now)
    }
}
