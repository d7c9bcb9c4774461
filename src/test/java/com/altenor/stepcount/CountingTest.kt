/*
 * Drives step counting end to end: start() opens MainActivity, service() builds StepService from
 * the intent that activity started, and feed() pushes sensor readings that the page, the stored
 * StepsInfo rows and the notification must reflect. The order start, service, feed matters,
 * because service() reads the intent start() left and feed() reaches only listeners the service
 * registered. All helpers share the shadow sensor manager and the sensor field, so another sensor
 * type must be set before start().
 */
package com.altenor.stepcount

import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.altenor.stepcount.bean.StepsInfo
import com.altenor.stepcount.dialog.FirstPermissionDialog
import com.altenor.stepcount.dialog.QuitDialog
import com.altenor.stepcount.pages.SplashActivity
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.pages.todayPage.TodayModel
import com.altenor.stepcount.service.StepService
import com.altenor.stepcount.utils.PreferencesUtil
import com.dotools.dtcommon.utils.PopwindowsManager
import me.itangqi.waveloadingview.WaveLoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CountingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the app's sensor manager; start() registers sensor on it and feed() sends events
     * through it.
     */
    private val sm = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val today = StepService.today().toString()
    /**
     * A var so the accelerometer test can swap the sensor type before start() registers it.
     */
    private var sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build()

    @Before
    fun user() = TestSupport.returningUser()

    /**
     * Grants ACTIVITY_RECOGNITION unless granted is false, registers the sensor, and opens
     * MainActivity with the isSplash extra set.
     */
    private fun start(granted: Boolean = true): MainActivity {
        if (granted) shadowOf(app).grantPermissions(ACTIVITY_RECOGNITION)
        sm.addSensor(sensor)
        return Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("isSplash", true)).setup().get()
    }

    /**
     * Fails on the non-null assertion unless start() started a service; delivers that intent with
     * flags 0 and start id 1.
     */
    private fun service() = Robolectric.buildService(StepService::class.java, shadowOf(app).nextStartedService!!).create().startCommand(0, 1)

    /**
     * Each value goes into values[0] with the other axes zero, and the looper idles after each so
     * the reading shows before the next.
     */
    private fun feed(vararg v: Float) = v.forEach {
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(it, 0f, 0f)).build())
        TestSupport.idle()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun todayRows() = StepsInfo.find(StepsInfo::class.java, "date=?", today).size

    @Test
    fun countsToTodayPageStoresRowAndNotifies() {
        TestSupport.storeDay(today, 500)
        Global.goal = 1200
        val main = start()
        assertEquals("500", main.text(R.id.step_count))
        // 00:04 matches 500 steps at 120 a minute, 4.17 minutes, the same rate as the history
        // figures.
        assertEquals("00:04", main.text(R.id.data_walking_time))
        val svc = service().get()
        // The first reading, 1000, only sets a baseline; 1100 adds 100 to the stored 500, giving
        // 600.
        feed(1000f, 1100f)
        assertEquals(StepService.NOTIFY_ID, shadowOf(svc).lastForegroundNotificationId)
        // 600 steps at 0.7 m is 0.42 km, and 0.42 × 70 × 1.036 = 30.4584 shows as 30.46 kcal; the
        // wave is 600/1200 = 50.
        assertEquals(listOf("600", "0.42", "30.46"), listOf(R.id.step_count, R.id.data_distance, R.id.data_calorie).map { main.text(it) })
        assertEquals(50, main.findViewById<WaveLoadingView>(R.id.waveLoadingView).progressValue)
        // Still one row after several readings, so the service updates today's row rather than
        // adding rows.
        assertEquals(1, todayRows())
        assertEquals(600, TodayModel().todayData!!.sumOf { it.steps })
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(StepService.NOTIFY_ID)
        assertEquals("今天已走 600 步", shadowOf(n).contentText)
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("isStepNotifi", false))
    }

    @Test
    fun newDayStartsAtZeroKeepingYesterday() {
        val main = start()
        service()
        feed(1000f, 1100f)
        val yesterday = StepService.today(System.currentTimeMillis() - 86_400_000)
        Global.last_step_day = yesterday
        // The reading at the day change counts nothing: 1200 shows 0 and 1250 shows 50, while
        // yesterday's row keeps the 100 steps from 1000 to 1100.
        feed(1200f)
        assertEquals("0", main.text(R.id.step_count))
        feed(1250f)
        assertEquals("50", main.text(R.id.step_count))
        val row = StepsInfo.find(StepsInfo::class.java, "date=?", yesterday.toString()).single()
        assertTrue(row.info.contains("\"steps\":100"))
    }

    @Test
    fun midnightStartsNewDayBeforeNextReading() {
        val main = start()
        service()
        feed(1000f, 1250f)
        // The app reads the real clock: the day it counted becomes yesterday, then the minute check runs
        val yesterday = StepService.today(System.currentTimeMillis() - 86_400_000)
        Global.last_step_day = yesterday
        TestSupport.idle(60)
        // No reading follows the day change, so this 0 comes from the periodic check alone;
        // yesterday keeps 1250 − 1000 = 250.
        assertEquals("0", main.text(R.id.step_count))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(StepService.NOTIFY_ID)
        assertEquals("今天已走 0 步", shadowOf(n).contentText)
        assertTrue(StepsInfo.find(StepsInfo::class.java, "date=?", yesterday.toString()).single().info.contains("\"steps\":250"))
    }

    @Test
    fun pauseStopsCountingAndIsRememberedStartResumes() {
        val main = start()
        val svc = service()
        feed(1000f, 1100f)
        // Pausing makes the 1300 reading count nothing and saves is_pause as true.
        main.click(R.id.start_layout)
        TestSupport.idle()
        feed(1300f)
        assertEquals("100", main.text(R.id.step_count))
        assertTrue(PreferencesUtil.getBoolean("is_pause", false))
        // A fresh MainActivity honours the saved pause: it starts no service and shows the start
        // button.
        val again = start()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.btn_start).visibility)
        again.click(R.id.start_layout)
        // The same controller takes the new start intent as start id 2. The first reading after
        // resuming is a new baseline, so 1400 adds nothing and 1450 adds 50.
        svc.withIntent(shadowOf(app).nextStartedService!!).startCommand(0, 2)
        feed(1400f, 1450f)
        assertEquals("150", again.text(R.id.step_count))
    }

    @Test
    fun resetDeletesTodayRowAndCountsFromZero() {
        TestSupport.storeDay(today, 500)
        val main = start()
        service()
        // Confirming deletes today's row and shows 0; counting restarts from a new baseline, so
        // 1000 to 1010 gives 10.
        main.click(R.id.fab_reset)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(0, todayRows())
        assertEquals("0", main.text(R.id.step_count))
        feed(1000f, 1010f)
        assertEquals("10", main.text(R.id.step_count))
    }

    @Test
    fun quitAsksFirstTimeOnlyStopsServiceAndFinishes() {
        var main = start()
        main.click(R.id.fab_quit)
        val dialog = ShadowDialog.getLatestDialog() as QuitDialog
        dialog.findViewById<View>(R.id.tv_confirm_button).performClick()
        assertTrue(main.isFinishing)
        main = start()
        // The second quit finishes without asking, so only one QuitDialog is ever shown; each quit
        // stops StepService, hence two stop intents.
        main.click(R.id.fab_quit)
        assertTrue(main.isFinishing)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is QuitDialog })
        repeat(2) { assertEquals(StepService::class.java.name, shadowOf(app).nextStoppedService.component!!.className) }
    }

    @Test
    fun quitDialogCloseKeepsAppRunning() {
        val main = start()
        main.click(R.id.fab_quit)
        val dialog = ShadowDialog.getLatestDialog() as QuitDialog
        dialog.findViewById<View>(R.id.tv_cancel_button).performClick()
        assertFalse(dialog.isShowing || main.isFinishing)
        assertNull(shadowOf(app).nextStoppedService)
    }

    @Test
    fun permissionGuideThenPopupThenGrantStartsCounting() {
        // With permission denied, pause_text shows and no service starts until the guide dialog
        // and the permission popup are both passed.
        PreferencesUtil.saveValue("isShowPermissionDialog", false)
        val main = start(granted = false)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pause_text).visibility)
        assertNull(shadowOf(app).nextStartedService)
        (ShadowDialog.getLatestDialog() as FirstPermissionDialog).dismiss()
        TestSupport.idle()
        PopwindowsManager.getInstance().permissionPopWin.agreeButton.performClick()
        val req = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(ACTIVITY_RECOGNITION), req.requestedPermissions.toList())
        shadowOf(app).grantPermissions(ACTIVITY_RECOGNITION)
        // Delivering the granted result starts StepService, which service() then needs.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        service()
        feed(1000f, 1020f)
        assertEquals("20", main.text(R.id.step_count))
    }

    @Test
    fun guideRowsOpenSettingsFallingBackToAppDetails() {
        // With notifications disabled the guide hides row 1, and rows 2 and 3 each open the
        // app-details settings screen.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val dialog = FirstPermissionDialog(start()).apply { show() }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tr_row_1).visibility)
        for (row in listOf(R.id.tr_row_2, R.id.tr_row_3)) {
            dialog.findViewById<View>(row).performClick()
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        }
        dialog.findViewById<View>(R.id.tv_confirm_button).performClick()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun accelerometerCountsByTheSensitivityThreshold() {
        sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        val main = start()
        service()
        // At sensitivity 0 the x-axis drop from 12 to 9.8 counts no step; at 5 the same pair
        // counts one.
        Global.sensitivity = 0
        feed(12f, 9.8f)
        assertEquals("0", main.text(R.id.step_count))
        Global.sensitivity = 5
        feed(12f, 9.8f)
        assertEquals("1", main.text(R.id.step_count))
    }
}
