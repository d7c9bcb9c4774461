/*
 * Sets up process-wide state for the step counter when the application starts. onCreate stores the
 * instance, configures the logger and SugarContext, copies saved settings into Global and restores
 * today's previous receiver step count. It then calls UMPostUtils.preInit with the key and channel
 * from ChannelMgr, and starts third-party SDKs only once the agreement flag has been cleared.
 * Finally it registers a process lifecycle observer and keeps that observer's nowShowActivityName
 * set to the activity most recently created or resumed.
 */
package com.altenor.stepcount

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.dotools.dtcommon.utils.ChannelMgr
import com.dotools.dtcommon.utils.TimeUtils
import com.dotools.umlibrary.UMPostUtils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.orm.SugarContext
import com.altenor.stepcount.pages.settingPage.SettingModel
import com.altenor.stepcount.utils.PreferencesUtil
import com.altenor.stepcount.utils.Utils

class StepApp : Application() {
    var settingModel: SettingModel = SettingModel()
    /**
     * Built lazily on first use, in initSplashProcessLife, so one instance is both registered with
     * ProcessLifecycleOwner and updated by the activity callbacks.
     */
    private val lifecycleObserver by lazy{
        ProcessLifecycleObserver(this@StepApp).apply {
            limitName = arrayOf("SplashActivity", "FullVideoActivity", "TTFsEpVkActivity","TTFsVkActivity", "TTDelegateActivity", "TTLPActivity","Stub_Standard_Portrait_Activity",
                "WXEntryActivity")
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Set first, so anything run by the later steps in onCreate can already use
        // StepApp.instance.
        instance = this

        init()
        initPreviousStep()
        UMPostUtils.preInit(this, ChannelMgr.getUmengKey(this),
                ChannelMgr.getUmengChannel(this))

        // A missing key reads as true, so on a fresh install the SDKs stay off until something
        // stores false under isFirstAgreement.
        val isFirstAgreement: Boolean = PreferencesUtil.getBoolean("isFirstAgreement", true)
        if (!isFirstAgreement) {
            Utils.initThirdSdk(this)
        }

        initSplashProcessLife()

    }

    fun initPreviousStep() {
        var previousReceiverStep = settingModel.getPreviousReceiverStep()
        // Compares the last save time with the current time in seconds, and a missing lastsavetime
        // reads as 0. When they are not the same day, the count is cleared both in Global and in
        // storage, so a new day starts from 0.
        var sameDay = TimeUtils.checkSameDay(PreferencesUtil.getLong("lastsavetime", 0L), System.currentTimeMillis() / 1000)
        if (sameDay) {
            Global.sPreviousReceiverStep = previousReceiverStep
        } else {
            Global.sPreviousReceiverStep = 0
            settingModel.savepreviousReceiverStep(0)

        }
    }

    private fun init() {

        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("stepcount")
                .build()

        // isLoggable returns false for every priority and tag, so this adapter prints nothing.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        SugarContext.init(this)

        // Init Data Model
        Global.sCurDayStepList = ArrayList()

        initUserInfo()
        initConfig()

    }


    /**
     * Copies each stored setting into a Global field once at startup, so the rest of the app reads
     * them from there.
     */
    private fun initConfig() {
        Global.height = settingModel.getHeight()
        Global.weight = settingModel.getWeight()

        Global.goal = settingModel.getGoal()
        Global.step_stride = settingModel.getStepStride()
        Global.gender = settingModel.getGender()
        Global.stride_from_height = settingModel.getstride_from_height()
        Global.sensitivity = settingModel.getSensitivity()
        Global.last_step_day = settingModel.getLastStepDay()
        Global.reminder_hour = settingModel.getReminderHour()
        Global.reminder_minute = settingModel.getReminderMinute()
        Global.reminder = settingModel.getIsReminder()
        Global.reminder_week_index = settingModel.getReminderWeek()
        Global.notification = settingModel.getNotification()
        Global.last_report_time = settingModel.getLastReportTime()
        Global.stepServicePause = settingModel.getIsPause()


    }


    /**
     * 判断是否是主进程
     */
    private fun isMainProcess(application: Context): Boolean {
        val packageName = application.applicationContext.packageName
        return packageName == getCurrentProcessName(application)
    }

    /**
     * Scans the running processes for this pid. If several match, the last one wins. If none
     * match, the initial value is returned.
     */
    private fun getCurrentProcessName(application: Context): String {
        var processName = ""
        val pid = android.os.Process.myPid()
        val manager = application.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }
        return processName
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated environments, so on real devices this close
        // is not reached.
        SugarContext.terminate()
    }

    fun initUserInfo() {
    }
    /**
     * 注册进程生命周期观察者，并记录当前显示的 Activity
     **/
    private fun initSplashProcessLife() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Both create and resume overwrite nowShowActivityName, so it holds whichever activity
            // was created or resumed last. localClassName is relative to the package name.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Log.e("onActivityCreated", activity.localClassName)
                lifecycleObserver.nowShowActivityName=activity.localClassName

            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {

                Log.e("onActivityResumed", activity.localClassName)

                lifecycleObserver.nowShowActivityName=activity.localClassName

            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }
    /**
     * instance is typed as Application, so callers need a cast to reach StepApp members such as
     * settingModel.
     */
    companion object {
        var umengChannel: String = ""
        var instance: Application? = null
        var isFullVideoIng: Boolean = false


    }
}
