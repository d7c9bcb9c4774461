/*
 * Hosts the app's three main tabs and sets up the step service, the permission request and the
 * launch prompts around them. onCreate builds the tabs, the pager and the floating-menu actions in
 * initView, then asks TodayPresenter to load today's data. On the first launch it shows an intro
 * dialog, and dismissing that dialog starts the activity-recognition permission request. One
 * TodayPresenter is shared by the Today fragment, the reset and quit actions, and the service
 * starts in onStart and after a permission grant. Intent extras from onCreate or onNewIntent
 * decide whether a delayed half-screen interaction is shown.
 */
package com.altenor.stepcount.pages.mainPage

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.dotools.dtcommon.utils.PermissionAlertPopWin
import com.dotools.dtcommon.utils.PopwindowsManager
import com.dotools.umlibrary.UMPostUtils
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.tabs.TabLayout
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.StepApp
import com.altenor.stepcount.dialog.FirstPermissionDialog
import com.altenor.stepcount.dialog.QuitDialog
import com.altenor.stepcount.dialog.ReportDialog
import com.altenor.stepcount.pages.achievementsPage.AchievementsActivity
import com.altenor.stepcount.pages.historyPage.HistoryActivity
import com.altenor.stepcount.pages.reportPage.ReportListFrag
import com.altenor.stepcount.pages.settingPage.SettingFrag
import com.altenor.stepcount.pages.todayPage.TodayFrag
import com.altenor.stepcount.pages.todayPage.TodayPresenter
import com.altenor.stepcount.utils.DialogUtils
import com.altenor.stepcount.utils.InteractionADUtils
import com.altenor.stepcount.utils.PreferencesUtil
import com.tools.permissions.library.DOPermissions

class MainActivity : BaseActivity(),
    TabLayout.OnTabSelectedListener , DOPermissions.DOPermissionsCallbacks{

    /**
     * Assigned once in initView and holds the three fragments in tab order.
     */
    private var mAdapter: MainPagerAdapter? = null

    /**
     * Tab titles in the same order as the fragment list built in initView. Index 0 is the page
     * that keeps the floating menu visible and that back navigation returns to.
     */
    private val mTitles = arrayOf("今天", "报告", "更多")
    /**
     * Created in onCreate before initView, because initView hands it to TodayFrag with a non-null
     * assertion.
     */
    private var mTodayPresenter: TodayPresenter? = null
    private val root by lazy { findViewById<RelativeLayout>(R.id.root) }
    private val tab_layout by lazy { findViewById<TabLayout>(R.id.tab_layout) }
    private val view_pager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val ll_snack_container by lazy { findViewById<LinearLayout>(R.id.ll_snack_container) }
    private val fam_menu by lazy { findViewById<FloatingActionMenu>(R.id.fam_menu) }
    private val fab_quit by lazy { findViewById<FloatingActionButton>(R.id.fab_quit) }
    private val fab_reset by lazy { findViewById<FloatingActionButton>(R.id.fab_reset) }
    private val fab_historys by lazy { findViewById<FloatingActionButton>(R.id.fab_historys) }
    private val fab_badges by lazy { findViewById<FloatingActionButton>(R.id.fab_badges) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mTodayPresenter = TodayPresenter()
        initView()
        initData()
        // setShowPermissionDialog runs right after show, so the intro dialog, and the permission
        // prompt its dismissal leads to, appear only once through this path.
        if (!mTodayPresenter!!.isShowPermissionDialog()) {
            val mDialog = FirstPermissionDialog(this)
            mDialog.setOnDismissListener {
                checkPermission()
            }
            mDialog.show()
            mTodayPresenter!!.setShowPermissionDialog()
        }
        mTodayPresenter?.registerReceiver(this)
        // After one second the launch counter is incremented. The market dialog then shows on
        // every counted launch from the second onward: 0 becomes 1 (no dialog), and on the next
        // launch 1 becomes 2 (dialog).
        Handler().postDelayed({
            PreferencesUtil.saveValue(
                "run_time",
                1 + PreferencesUtil.getInt("run_time", 0)
            )
            if (PreferencesUtil.getInt("run_time", 0) >= 2) {
                DialogUtils.showAppMarketDialog(
                    this@MainActivity
                )
            }
        }, 1000)
        // The launching intent can also ask for the half-screen interaction, the same way
        // onNewIntent does.
        showHalfSplash()
    }

    /**
     * Acts only on Android 10 (Q) and above, where activity recognition is a runtime permission,
     * and only while it is not yet granted. Agreeing in the popup closes it and starts the system
     * request, whose result arrives in onRequestPermissionsResult. Below Q nothing is asked.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DOPermissions.getInstance().hasPermission(this, *pers)) {
            PopwindowsManager.getInstance().showPermissionPopWin(this,
                "计步器功能需要申请健身运动权限，请点击开启!",
                object : PermissionAlertPopWin.onClickCallback {
                    override fun onClickAgree() {
                        PopwindowsManager.getInstance().dismissPermissionPopWin()
                        DOPermissions.getInstance()
                            .getPermissions(this@MainActivity, "计步器功能需要申请健身运动权限，请点击开启!",
                                REQUEST_CODE_ONEKEY,
                                *pers)
                    }
                })
        }
    }

    /**
     * Set true in onResume and false in onPause. It is read when the delayed half-screen callback
     * runs, so the helper sees the foreground state at that moment.
     */
    private var isActivityShow = false
    private var isSplash = false
    /**
     * Refreshed from the current intent each time showHalfSplash runs.
     */
    private var isShowHalfSplash = false
    private fun initData() {
        mTodayPresenter?.initTodayTimeData()
    }

    private fun initView() {
        //设置Tab标题
        for (i in mTitles.indices) {
            // One tab per title. setupWithViewPager below repopulates the tabs from the adapter's
            // page titles.
            tab_layout.addTab(tab_layout.newTab())
            val tab: TabLayout.Tab = tab_layout.getTabAt(i)!!
            tab.text = mTitles[i]
        }
        //创建三个fragment
        val todayFrag = TodayFrag()
        val reportListFrag = ReportListFrag()
        val settingFrag = SettingFrag()
        val list = listOf(todayFrag, reportListFrag, settingFrag)
        // Gives the Today page the same presenter that the reset, quit and service calls in this
        // activity use.
        todayFrag.setPresenter(mTodayPresenter!!)
        mAdapter = MainPagerAdapter(list, supportFragmentManager)
        //设置Tab标题
        mAdapter!!.setTitle(mTitles)
        //ViewPager加载适配器
        view_pager.offscreenPageLimit = 2
        // With an offscreen limit of 2, all three pages stay alive, so the listener below can call
        // the fragment instances it captured directly.
        view_pager.adapter = mAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Refreshes the page that became selected. Positions follow the list order: 0 is
            // Today, 1 is reports, 2 is settings. Only the report page also logs an analytics
            // event.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        todayFrag.updateGoal()
                    }
                    1 -> {
                        reportListFrag.updateUI()
                        UMPostUtils.onEvent(this@MainActivity, "click_report")
                    }
                    2 -> {
                        settingFrag.updateUI()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Tapping outside the expanded floating menu collapses it.
        fam_menu.setClosedOnTouchOutside(true)
        tab_layout.setupWithViewPager(view_pager, true)

        // This activity's onTabSelected shows or hides the floating menu depending on the tab.
        tab_layout.addOnTabSelectedListener(this)

        fab_badges.setOnClickListener {
            startActivity(Intent(this, AchievementsActivity::class.java))
        }
        fab_historys.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        // Reset asks for confirmation first. Only on confirm does the presenter reset the data,
        // the Today UI get rebuilt at once and the menu collapse. The analytics event fires on
        // every tap, before the user answers.
        fab_reset.setOnClickListener {
            MaterialDialog.Builder(this)
                .content(getString(R.string.reset_step_confirm_content))
                .positiveText(R.string.reset)
                .negativeText(R.string.btn_cancel)
                .onPositive { dialog, which ->
                    mTodayPresenter?.dataReset(this)
                    todayFrag.initUI()//reset后直接调用更新UI
                    fam_menu.close(true)
                }
                .show()
            UMPostUtils.onEvent(this@MainActivity, "click_reset")
        }
        // The first quit press shows QuitDialog and clears the flag immediately. Later presses
        // therefore quit without asking, even if that first dialog was cancelled.
        fab_quit.setOnClickListener {
            //判断是否第一次点击退出，第一次才弹出提示
            if (PreferencesUtil.getBoolean("isFirstQuitDialog", true)) {
                val dialog = QuitDialog(this, object : QuitDialog.OnClick {
                    override fun OkClick() {
                        quitFun()
                    }
                })
                dialog.show()
                PreferencesUtil.saveValue("isFirstQuitDialog", false)
            } else {
                quitFun()
            }
        }
    }

    /**
     * Unlike back navigation, which leaves the service alone here, this path asks the presenter to
     * stop the service before finishing.
     */
    fun quitFun() {
        UMPostUtils.onEvent(this@MainActivity, "click_close")
        mTodayPresenter?.stopService(this@MainActivity)
        finish()
    }

    /**
     * Starts the service on every start unless Global reports it as paused. On Q and above the
     * permission must already be granted, otherwise onPermissionsGranted starts it later. Below Q
     * it starts without a check.
     */
    override fun onStart() {
        super.onStart()
        if (!Global.isStepServicePause()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DOPermissions.getInstance()
                    .hasPermission(
                        this,
                        *pers
                    )
            ) {
                mTodayPresenter?.startService(this, true)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                mTodayPresenter?.startService(this, true)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onCreate.
        mTodayPresenter?.unRegisterReceiver(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * The floating menu is visible only on the Today tab (position 0).
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (tab.position != 0) {
            fam_menu.visibility = View.GONE
        } else {
            fam_menu.visibility = View.VISIBLE
        }
    }

    /**
     * Back from any other page returns to Today first; the default back behaviour runs only from
     * Today.
     */
    override fun onBackPressed() {
        if (view_pager.currentItem != 0) {
            view_pager.currentItem = 0
        } else {
            super.onBackPressed()
        }
    }

    /**
     * setIntent makes later intent reads, such as the one in showHalfSplash, see the new extras
     * instead of the launching ones.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent != null && intent.getBooleanExtra("isReportReminder", false)) {
            ReportDialog(this).show()
        }
        if (intent!=null){
            isSplash=intent.getBooleanExtra("isSplash",false)
        }
        showHalfSplash()
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        isActivityShow=true
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
        isActivityShow=false
    }
    /**
     * Picks one of two fixed position ids depending on whether the app's channel string matches a
     * specific value.
     */
    private fun getPosid(): String {
        if (StepApp.umengChannel == "huawei") return "954220188"
        return "950144510"
    }

    private var mHandler = Handler()
    /**
     * When the current intent sets isShowHalfSplash, schedules the interaction after 500 ms.
     */
    private fun showHalfSplash() {
        if (intent != null) isShowHalfSplash = intent.getBooleanExtra("isShowHalfSplash", false)
        if (isShowHalfSplash) {
            Log.e("HalfScreenAD", "showHalfInteraction")
            mHandler.postDelayed({ InteractionADUtils.showHalfInteraction(this,"MainActivity",getPosid(),isActivityShow) }, 500)
        }
    }

    /**
     * Checked in checkPermission and onStart, and requested in checkPermission.
     */
    private val pers = arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.getInstance().setRequestPermission(this, requestCode, permissions, grantResults)
    }

    /**
     * The request code given to getPermissions in checkPermission; onPermissionsGranted does not
     * check it.
     */
    private val REQUEST_CODE_ONEKEY = 111
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Starts the service as soon as the permission is granted, covering the Q-and-above case
        // that onStart skipped.
        mTodayPresenter?.startService(this, true)
    }

    /**
     * On denial nothing starts, and checkPermission is called only from the first-launch dialog,
     * so this class makes no further prompt.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

}
