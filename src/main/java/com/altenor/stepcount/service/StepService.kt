/*
 * Each start command or refresh broadcast re-runs refreshState, which listens to a sensor unless
 * counting is paused. Readings pass through onStepCounter or onAccelerometer to
 * startNewDayIfNeeded and addSteps, which grow the last segment in the shared list, save it and
 * broadcast. A minute tick on the main looper starts a new day after midnight and checks the
 * reminder. saveDay writes a day's row in full when a later day begins and when the service is
 * destroyed.
 */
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
 * Foreground service counting today's steps (step counter, else accelerometer) into
 * Global.sCurDayStepList, saved through TodayModel and broadcast as ACTION_STEP. It also checks
 * the daily report reminder and the date once a minute.
 */
class StepService : Service(), SensorEventListener {
    private val mTodayModel = TodayModel()
    private val mSettingModel = SettingModel()
    private val mHandler = Handler(Looper.getMainLooper())
    private var mSensorManager: SensorManager? = null
    /**
     * Keeps repeated refreshes from registering the listener twice. It is false after a pause or a
     * failed registration, so the next refresh tries again.
     */
    private var isListening = false

    // 加速度计步状态
    private var isAboveThreshold = false
    private var lastAccelStepTime = 0L

    private val mRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = refreshState()
    }

    private val mReminderRunnable = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            // 过了零点即开始新的一天，不等下一次传感器读数
            if (startNewDayIfNeeded(now)) notifyChange()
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
        // Goes to the foreground right away, as a service started with startForegroundService
        // must.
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
        // A killed service is recreated with a null intent, and onCreate restores today's list
        // from the database.
        return START_STICKY
    }

    override fun onDestroy() {
        mSensorManager?.unregisterListener(this)
        mHandler.removeCallbacks(mReminderRunnable)
        unregisterReceiver(mRefreshReceiver)
        // 退出前保存未到保存间隔的步数
        saveDay(Global.last_step_day)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** Listens while counting (the step counter, else the accelerometer), not while paused. */
    private fun refreshState() {
        val sm = mSensorManager
        // While paused the listener is dropped, so no readings arrive. Resuming registers it again
        // because isListening is false.
        if (Global.isStepServicePause()) {
            sm?.unregisterListener(this)
            isListening = false
        } else if (sm != null && !isListening) {
            val counter = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            val sensor = counter ?: sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // The accelerometer uses the faster SENSOR_DELAY_GAME rate, as each step is found as a
            // separate peak in its samples.
            isListening = sensor != null && sm.registerListener(this, sensor,
                if (counter != null) SensorManager.SENSOR_DELAY_NORMAL else SensorManager.SENSOR_DELAY_GAME)
        }
        // Notifies even without a change, so the notification switches between the paused and
        // counting texts.
        notifyChange()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        val v = event.values
        // The counter gives steps since boot in values[0]; the accelerometer's three axes are
        // reduced to their magnitude.
        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) onStepCounter(v[0].toInt(), now)
        else onAccelerometer(sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]), now)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /** Steps since boot: adds those since the baseline; at 0, a new day or paused only re-baselines. */
    private fun onStepCounter(value: Int, now: Long) {
        val base = Global.sPreviousReceiverStep
        val newDay = startNewDayIfNeeded(now)
        // The baseline moves on every new reading, also while paused or on a new day, so those
        // steps are not added later.
        if (base != value) {
            Global.sPreviousReceiverStep = value
            mSettingModel.savepreviousReceiverStep(value)
        }
        if (newDay) notifyChange()
        if (newDay || Global.isStepServicePause() || base == 0) return
        // 读数小于基准值说明设备重启过，计数从0重新开始
        val steps = if (value >= base) value - base else value
        if (steps > 0) addSteps(steps, now)
    }

    /**
     * A step is a rise of the magnitude (m/s²) above 14 at sensitivity 0 down to 10.5 at 5, at
     * most one every MIN_STEP_INTERVAL_MS.
     */
    private fun onAccelerometer(magnitude: Float, now: Long) {
        // Sensitivity 3 gives 14 − 2.1 = 11.9; values outside 0 to 5 are clamped.
        val threshold = 14f - 0.7f * Global.getSensitivity().coerceIn(0, 5)
        // Only a rise counts. The magnitude must drop below threshold − HYSTERESIS, which is 10.9
        // at 11.9, before another rise can count.
        if (!isAboveThreshold && magnitude > threshold) {
            isAboveThreshold = true
            // A rise too soon after the last step, or while paused, still sets isAboveThreshold,
            // so that peak is never counted.
            if (now - lastAccelStepTime >= MIN_STEP_INTERVAL_MS && !Global.isStepServicePause()) {
                lastAccelStepTime = now
                startNewDayIfNeeded(now)
                addSteps(1, now)
            }
        } else if (isAboveThreshold && magnitude < threshold - HYSTERESIS) {
            isAboveThreshold = false
        }
    }

    /** On the first reading of a later day saves the earlier day's row and starts today empty. */
    private fun startNewDayIfNeeded(now: Long): Boolean {
        val day = today(now)
        if (Global.last_step_day == day) return false
        // The earlier day is saved before the list is cleared; when last_step_day is 0 or less,
        // nothing is written.
        saveDay(Global.last_step_day)
        Global.sCurDayStepList = ArrayList()
        // SettingModel mirrors the day into Global.last_step_day, so later readings see it as
        // today.
        mSettingModel.saveLastStepDay(day)
        return true
    }

    /** Adds to the last segment, or a new one after a new hour or a WALK_GAP_MS pause. */
    private fun addSteps(steps: Int, now: Long) {
        val list = Global.sCurDayStepList
        var seg = list.lastOrNull()
        // isNewSegment measures the gap from the last step, begin_time plus cost_ms. A last step
        // at 10:05:00 and this one at 10:06:30 are 90 s apart, over WALK_GAP_MS. A step at
        // 10:59:50 followed by one at 11:00:05 also starts a new segment, so each segment stays
        // within one hour.
        if (seg == null || isNewSegment(seg, now)) {
            seg = StepsBean()
            seg.begin_time = now
            list.add(seg)
        } else {
            // cost_ms is the span from the segment's start to the latest step.
            seg.cost_ms = (now - seg.begin_time).toFloat()
        }
        // Stride is in centimetres, so 10 steps at 70 give 7 m.
        val distance = steps * Global.step_stride / 100f
        seg.steps += steps
        seg.distance += distance
        // Calories grow by weight × metres × 1.036: 60 × 7 × 1.036 ≈ 435, about 0.435 kcal.
        seg.calories += Global.weight * distance * 1.036f
        // TodayModel may hold back this write for its interval; saveDay writes the rest at a day
        // change or in onDestroy.
        mTodayModel.saveTodayData()
        notifyChange()
    }

    // 同一小时的不同天之间必然隔了超过 WALK_GAP_MS
    private fun isNewSegment(seg: StepsBean, now: Long): Boolean =
        now - (seg.begin_time + seg.cost_ms.toLong()) > WALK_GAP_MS || hourOf(seg.begin_time) != hourOf(now)

    private fun hourOf(time: Long) = Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.HOUR_OF_DAY)

    private fun buildNotification(): Notification {
        val intent = Intent(this, SplashActivity::class.java).putExtra("isStepNotifi", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val content = if (Global.isStepServicePause()) getString(R.string.step_notify_paused)
            else getString(R.string.step_notify_content, Global.sCurDayStepList.sumOf { it.steps })
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_goals)
            .setContentTitle(getString(R.string.step_notify_title))
            .setContentText(content)
            .setOngoing(true)
            .setShowWhen(false)
            .setContentIntent(PendingIntent.getActivity(this, NOTIFY_ID, intent, pendingFlags()))
            .build()
    }

    /** Shows today's steps in the notification and tells the page. */
    private fun notifyChange() {
        NotificationManagerCompat.from(this).notify(NOTIFY_ID, buildNotification())
        // setPackage keeps the broadcast inside the app, matching the not-exported receivers.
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

        /** Tells a running service that the pause flag or today's data changed. */
        fun refresh(context: Context) {
            context.sendBroadcast(Intent(ACTION_REFRESH).setPackage(context.packageName))
        }

        /** Day key yyyyMMdd as a number, the form kept in Global.last_step_day. */
        fun today(now: Long = System.currentTimeMillis()): Long = TimeUtils.getYYMMDD(now / 1000).toLong()

        /** Writes the segments in memory as the given day's row, without TodayModel's interval. */
        fun saveDay(date: Long) {
            // An empty list writes nothing, so a stored row for that day is left as it is.
            if (date <= 0 || Global.sCurDayStepList.isEmpty()) return
            // The shared list is serialized as is, the JSON list that ReportPresenter parses back.
            StepsInfo().apply { this.date = date.toInt(); info = Gson().toJson(Global.sCurDayStepList) }.save()
        }

        /**
         * FLAG_IMMUTABLE is added from API 23, where it exists; FLAG_UPDATE_CURRENT makes a reused
         * PendingIntent take the new extras.
         */
        fun pendingFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }
}
