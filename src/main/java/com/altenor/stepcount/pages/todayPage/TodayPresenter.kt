package com.altenor.stepcount.pages.todayPage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.altenor.stepcount.Global
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.pages.settingPage.SettingModel
import com.altenor.stepcount.service.StepService
import com.altenor.stepcount.utils.PreferencesUtil
import com.altenor.stepcount.utils.TimeUtils

/**
 * Today page presenter: loads and resets today's segments, starts, pauses and stops StepService,
 * and hands the day's total to the view whenever the service broadcasts a change.
 */
class TodayPresenter : TodayContract.Presenter {
    private var mView: TodayContract.View? = null
    private val mTodayModel = TodayModel()
    private val mSettingModel = SettingModel()
    private var isRegistered = false

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mView?.updateUI(initTodayData())
        }
    }

    fun setTodayCallBack(view: TodayContract.View) {
        mView = view
    }

    /**
     * Loads today's stored segments, so a restart continues today's count. The list in memory is
     * kept when it already holds today (the service may have steps not yet saved). A new day
     * starts empty with the next sensor reading as its baseline.
     */
    fun initTodayTimeData() {
        val today = StepService.today()
        if (Global.last_step_day == today && Global.sCurDayStepList.isNotEmpty()) return
        // 跨天时先保存前一天在内存中的数据
        if (Global.last_step_day != today) StepService.saveDay(Global.last_step_day)
        Global.sCurDayStepList = mTodayModel.todayData ?: ArrayList()
        if (Global.last_step_day != today) {
            Global.sPreviousReceiverStep = 0
            mSettingModel.savepreviousReceiverStep(0)
            mSettingModel.saveLastStepDay(today)
        }
    }

    /**
     * Today's total, summed over the segments; all zero when nothing was counted.
     */
    fun initTodayData(): StepsBean {
        val total = StepsBean()
        for (bean in Global.sCurDayStepList) {
            total.steps += bean.steps
            total.distance += bean.distance
            total.calories += bean.calories
            total.cost_ms += bean.cost_ms
        }
        total.date = TimeUtils.getYYMMDD(System.currentTimeMillis() / 1000)
        return total
    }

    /**
     * Deletes today's row and starts the day again at 0; the next reading becomes the baseline.
     */
    fun dataReset(context: Context) {
        mTodayModel.delTodayData()
        Global.sCurDayStepList = ArrayList()
        Global.sPreviousReceiverStep = 0
        mSettingModel.savepreviousReceiverStep(0)
        StepService.refresh(context)
    }

    fun isShowPermissionDialog(): Boolean = PreferencesUtil.getBoolean(KEY_PERMISSION_DIALOG, false)

    fun setShowPermissionDialog() {
        PreferencesUtil.saveValue(KEY_PERMISSION_DIALOG, true)
    }

    /**
     * Clears the pause and starts the service. A start out of the paused state re-baselines, so
     * the steps taken while paused are not counted.
     */
    override fun startService(context: Context, isPauseToStart: Boolean) {
        if (isPauseToStart && Global.isStepServicePause()) {
            Global.sPreviousReceiverStep = 0
            mSettingModel.savepreviousReceiverStep(0)
        }
        mSettingModel.updateIsPause(false)
        ContextCompat.startForegroundService(context, Intent(context, StepService::class.java))
    }

    override fun pauseService(context: Context) {
        mSettingModel.updateIsPause(true)
        StepService.refresh(context)
    }

    override fun stopService(context: Context) {
        context.stopService(Intent(context, StepService::class.java))
    }

    override fun registerReceiver(context: Context) {
        if (isRegistered) return
        val filter = IntentFilter(StepService.ACTION_STEP)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(mReceiver, filter)
        }
        isRegistered = true
    }

    override fun unRegisterReceiver(context: Context) {
        if (!isRegistered) return
        context.unregisterReceiver(mReceiver)
        isRegistered = false
    }

    companion object {
        private const val KEY_PERMISSION_DIALOG = "isShowPermissionDialog"
    }
}
