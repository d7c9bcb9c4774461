/*
 * Launches SplashActivity as the launcher would and follows where it leads: the agreement dialog
 * on first launch, the profile page after agreeing, nowhere after declining, and MainActivity for
 * a returning user. runSplash() advances the main looper five seconds, enough for the splash to
 * start its next activity.
 */
package com.altenor.stepcount

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.altenor.stepcount.pages.SplashActivity
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.pages.settingPage.ProfileActivity
import com.altenor.stepcount.utils.PreferencesUtil
import com.dotools.dtcommon.privacy.AgreementDialog
import com.dotools.toutiaolibrary.TTManagerHolder
import com.dotools.umlibrary.UMPostUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    private fun runSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun firstLaunchAgreeSavesFlagStartsSdksAndOpensProfile() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        // Agreeing saves isFirstAgreement as false, initialises both SDK holders and records
        // consent as granted.
        dialog.okButton.performClick()
        assertFalse(PreferencesUtil.getBoolean("isFirstAgreement", true))
        assertTrue(UMPostUtils.isInit)
        assertTrue(TTManagerHolder.getInitSuccess())
        assertEquals(true, UMPostUtils.policyGranted)
        runSplash()
        assertEquals(ProfileActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstLaunchDeclineReportsRefusalAndStays() {
        val splash = launch()
        (ShadowDialog.getLatestDialog() as AgreementDialog).cancelButton.performClick()
        // Declining records consent as false and leaves the flag unset, so the dialog returns next
        // launch.
        assertEquals(false, UMPostUtils.policyGranted)
        runSplash()
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(PreferencesUtil.getBoolean("isFirstAgreement", true))
    }

    /** Also the README's start command: saves a PNG of each screen under target/screens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun laterLaunchRunsToMainScreen() {
        TestSupport.returningUser()
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        shot(splash, "1-splash")
        runSplash()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity gets isSplash true and the report-reminder and half-splash extras false.
        assertTrue(next.getBooleanExtra("isSplash", false))
        assertFalse(next.getBooleanExtra("isReportReminder", true))
        assertFalse(next.getBooleanExtra("isShowHalfSplash", true))
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestSupport.idle()
        shot(main, "2-main")
    }

    /**
     * Needs a laid-out window, since a zero width or height makes createBitmap throw; overwrites
     * any same-named file under target/screens.
     */
    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
