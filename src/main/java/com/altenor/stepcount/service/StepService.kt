package com.altenor.stepcount.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.bean.StepsInfo
import com.altenor.stepcount.pages.SplashActivity
import com.altenor.stepcount.pages.settingPage.SettingModel
import com.altenor.stepcount.pages.todayPage.TodayModel
import com.altenor.stepcount.utils.TimeUtils
import java.util.Calendar
import kotlin.math.sqrt

/**
 * Foreground service that counts today's steps: TYPE_STEP_COUNTER against the stored baseline,
 * or accelerometer peaks where there is no step counter. Steps go into today's segments in
 * Global.sCurDayStepList, are saved through TodayModel and broadcast as ACTION_STEP. It also
 * checks the daily report reminder once a minute.
 */
class StepService : Service(), SensorEventListener {
    private val mTodayModel = TodayModel()
    private val mSettingModel = SettingModel()
    private val mHandler = Handler(Looper.getMainLooper())
    private var mSensorManager: SensorManager? = null
    private var isListening = false

    // 加速度计步状态
    private var isAboveThreshold = false
    private var lastAccelStepTime = 0L

    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshState()
        }
    }

    private val mReminderRunnable = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            ReportReminder.check(this@StepService, now)
            // 对齐到下一分钟
            mHandler.postDelayed(this, 60_000L - now % 60_000L)
        }
    }

    override fun onCreate() {
        super.onCreate()
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.step_channel_name)).build()
        )
        // 服务被系统重启时内存中没有今日数据，先从数据库读回
        if (Global.sCurDayStepList.isEmpty() && Global.last_step_day == today()) {
            Global.sCurDayStepList = mTodayModel.todayData ?: ArrayList()
        }
        startForeground(NOTIFY_ID, buildNotification())
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val filter = IntentFilter(ACTION_REFRESH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mRefreshReceiver, filter)
        }
        mHandler.post(mReminderRunnable)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        refreshState()
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterSensor()
        mHandler.removeCallbacks(mReminderRunnable)
        unregisterReceiver(mRefreshReceiver)
        // 退出前保存未到保存间隔的步数
        saveDay(Global.last_step_day)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Listens while counting, stops listening while paused; updates the notification and the page.
     */
    private fun refreshState() {
        if (Global.isStepServicePause()) unregisterSensor() else registerSensor()
        updateNotification()
        sendStepBroadcast()
    }

    private fun registerSensor() {
        val sm = mSensorManager ?: return
        if (isListening) return
        val counter = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        isListening = if (counter != null) {
            sm.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            val accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            accel != null && sm.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    private fun unregisterSensor() {
        if (!isListening) return
        mSensorManager?.unregisterListener(this)
        isListening = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        when (event.sensor.type) {
            Sensor.TYPE_STEP_COUNTER -> onStepCounter(event.values[0].toInt(), now)
            Sensor.TYPE_ACCELEROMETER -> onAccelerometer(event.values[0], event.values[1], event.values[2], now)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * A step counter reading (steps since boot). The steps since the baseline are added to today;
     * a baseline of 0, a new day or the paused state only take the reading as the new baseline.
     */
    fun onStepCounter(value: Int, now: Long) {
        val base = Global.sPreviousReceiverStep
        if (startNewDayIfNeeded(now)) {
            saveBaseline(value)
            updateNotification()
            sendStepBroadcast()
            return
        }
        if (Global.isStepServicePause() || base == 0) {
            saveBaseline(value)
            return
        }
        // 读数小于基准值说明设备重启过，计数从0重新开始
        val steps = if (value >= base) value - base else value
        saveBaseline(value)
        if (steps > 0) addSteps(steps, now)
    }

    /**
     * An accelerometer sample (m/s²). A step is a rise of the magnitude above the threshold set by
     * the sensitivity, at most one every MIN_STEP_INTERVAL_MS.
     */
    fun onAccelerometer(x: Float, y: Float, z: Float, now: Long) {
        val magnitude = sqrt(x * x + y * y + z * z)
        val threshold = accelThreshold(Global.getSensitivity())
        if (!isAboveThreshold && magnitude > threshold) {
            isAboveThreshold = true
            if (now - lastAccelStepTime >= MIN_STEP_INTERVAL_MS && !Global.isStepServicePause()) {
                lastAccelStepTime = now
                startNewDayIfNeeded(now)
                addSteps(1, now)
            }
        } else if (isAboveThreshold && magnitude < threshold - HYSTERESIS) {
            isAboveThreshold = false
        }
    }

    /**
     * On the first reading of a later day, saves the earlier day's row as it ended and starts
     * today empty. Returns true when a new day was started.
     */
    private fun startNewDayIfNeeded(now: Long): Boolean {
        val day = today(now)
        if (Global.last_step_day == day) return false
        saveDay(Global.last_step_day)
        Global.sCurDayStepList = ArrayList()
        mSettingModel.saveLastStepDay(day)
        return true
    }

    private fun saveBaseline(value: Int) {
        if (Global.sPreviousReceiverStep == value) return
        Global.sPreviousReceiverStep = value
        mSettingModel.savepreviousReceiverStep(value)
    }

    /**
     * Adds steps to the last segment, or to a new one when the hour changed or walking paused
     * longer than WALK_GAP_MS. cost_ms is the time from the segment's first step to its last.
     */
    private fun addSteps(steps: Int, now: Long) {
        val list = Global.sCurDayStepList
        var seg = list.lastOrNull()
        if (seg == null || isNewSegment(seg, now)) {
            seg = StepsBean()
            seg.begin_time = now
            list.add(seg)
        } else {
            seg.cost_ms = (now - seg.begin_time).toFloat()
        }
        val distance = steps * Global.step_stride / 100f
        seg.steps += steps
        seg.distance += distance
        seg.calories += Global.weight * distance * 1.036f
        mTodayModel.saveTodayData()
        updateNotification()
        sendStepBroadcast()
    }

    private fun isNewSegment(seg: StepsBean, now: Long): Boolean {
        if (now - (seg.begin_time + seg.cost_ms.toLong()) > WALK_GAP_MS) return true
        val begin = Calendar.getInstance()
        begin.timeInMillis = seg.begin_time
        val cur = Calendar.getInstance()
        cur.timeInMillis = now
        return begin.get(Calendar.HOUR_OF_DAY) != cur.get(Calendar.HOUR_OF_DAY)
                || begin.get(Calendar.DAY_OF_YEAR) != cur.get(Calendar.DAY_OF_YEAR)
    }

    private fun todaySteps(): Int = Global.sCurDayStepList.sumOf { it.steps }

    private fun buildNotification(): Notification {
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra("isStepNotifi", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val content = if (Global.isStepServicePause()) getString(R.string.step_notify_paused)
            else getString(R.string.step_notify_content, todaySteps())
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_goals)
            .setContentTitle(getString(R.string.step_notify_title))
            .setContentText(content)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setContentIntent(PendingIntent.getActivity(this, NOTIFY_ID, intent, pendingFlags()))
            .build()
    }

    private fun updateNotification() {
        NotificationManagerCompat.from(this).notify(NOTIFY_ID, buildNotification())
    }

    private fun sendStepBroadcast() {
        sendBroadcast(Intent(ACTION_STEP).setPackage(packageName))
    }

    companion object {
        const val ACTION_STEP = "com.altenor.stepcount.action.STEP"
        const val ACTION_REFRESH = "com.altenor.stepcount.action.STEP_REFRESH"
        const val CHANNEL_ID = "step_count"
        const val NOTIFY_ID = 1
        private const val MIN_STEP_INTERVAL_MS = 250L
        private const val WALK_GAP_MS = 60_000L
        private const val HYSTERESIS = 1f

        /**
         * Peak threshold in m/s² for an accelerometer step: 14 at sensitivity 0 down to 10.5 at
         * 5 (the seek bar's range), so a higher sensitivity counts gentler steps.
         */
        fun accelThreshold(sensitivity: Int): Float = 14f - 0.7f * sensitivity.coerceIn(0, 5)

        /**
         * Tells a running service that the pause flag or today's data changed; does not start it.
         */
        fun refresh(context: Context) {
            context.sendBroadcast(Intent(ACTION_REFRESH).setPackage(context.packageName))
        }

        /** Day key yyyyMMdd as a number, the form kept in Global.last_step_day. */
        fun today(now: Long = System.currentTimeMillis()): Long = TimeUtils.getYYMMDD(now / 1000).toLong()

        /**
         * Writes the segments in memory as the row of the given day (the day they belong to),
         * without TodayModel's save interval. Nothing is written for an empty list or no day.
         */
        fun saveDay(date: Long) {
            if (date <= 0 || Global.sCurDayStepList.isEmpty()) return
            val entity = StepsInfo()
            entity.date = date.toInt()
            entity.info = Gson().toJson(Global.sCurDayStepList)
            entity.save()
        }

        fun pendingFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }
}
