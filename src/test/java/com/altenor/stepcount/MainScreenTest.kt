/*
 * Checks MainActivity's shell: its three tabs and their pager pages, the floating menu hidden off
 * the first tab, back returning to the first tab, the rating dialog from the second creation, and
 * the splash shown on return from the background. setUp() runs the returning-user setup before
 * each test.
 */
package com.altenor.stepcount

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.altenor.stepcount.pages.SplashActivity
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.pages.reportPage.ReportListFrag
import com.altenor.stepcount.pages.settingPage.SettingFrag
import com.altenor.stepcount.pages.todayPage.TodayFrag
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.returningUser()

    @Test
    fun tabsMenuAndBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        val menu = main.findViewById<FloatingActionMenu>(R.id.fam_menu)
        assertEquals(listOf("今天", "报告", "更多"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pages = (0..2).map { pager.adapter!!.instantiateItem(pager, it).javaClass }
        assertEquals(listOf(TodayFrag::class.java, ReportListFrag::class.java, SettingFrag::class.java), pages)
        // On the third tab the menu hides; back moves to the first tab instead of leaving, and the
        // menu shows again.
        tabs.getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
        assertEquals(View.GONE, menu.visibility)
        main.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, menu.visibility)
    }

    @Test
    fun ratingDialogFromSecondCreationOpensMarket() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.idle()
        // The first creation shows no rating dialog; the second does, and its positive button
        // opens the app's market page.
        assertTrue(ShadowDialog.getShownDialogs().none { it is MaterialDialog })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.idle()
        val dialog = ShadowDialog.getShownDialogs().last { it is MaterialDialog } as MaterialDialog
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.altenor.stepcount"), market.data)
    }

    @Test
    fun hotStartShowsSplashUnlessListedActivityShows() {
        // Sets up the process lifecycle provider so stopping and restarting the only activity
        // counts as leaving and returning to the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.idle()
        shadowOf(app).clearNextStartedActivities()
        main.pause().stop()
        TestSupport.idle()
        main.start().resume()
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(false, splash.getBooleanExtra("isIcon", true))
        // The splash is marked as not launched from the icon and told the front activity, named
        // relative to the app package.
        assertEquals("pages.mainPage.MainActivity", splash.getStringExtra("front_activity_name"))

        // Here SplashActivity comes to the front before MainActivity stops, so it is the one that
        // leaves and returns, and nothing is started.
        main.pause()
        val listed = Robolectric.buildActivity(SplashActivity::class.java).setup()
        main.stop()
        TestSupport.idle()
        shadowOf(app).clearNextStartedActivities()
        listed.pause().stop()
        TestSupport.idle()
        listed.start().resume()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
