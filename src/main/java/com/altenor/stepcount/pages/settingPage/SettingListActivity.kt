/*
 * Shows a screen titled with the more_settings string, with a toolbar whose back icon finishes the
 * activity and a vertical RecyclerView with divider lines backed by a SettingAdapter. onPause and
 * onResume report the activity to UMPostUtils. onResume also redraws every row, so values changed
 * in screens opened from this list appear on return.
 */
package com.altenor.stepcount.pages.settingPage

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.mainPage.BaseActivity

class SettingListActivity : BaseActivity() {
    /**
     * Each lazy lookup resolves on first access, which must come after setContentView; onCreate
     * calls initView only after setting the layout.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) as Toolbar }
    private val sticky_layout by lazy { findViewById<StickyHeaderLayout>(R.id.sticky_layout) as StickyHeaderLayout }
    private val rv_list by lazy { findViewById<RecyclerView>(R.id.rv_list) as RecyclerView }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_list)
        initView()
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.more_settings))
        toolbar.setNavigationIcon(R.drawable.md_nav_back)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val linearLayoutManager = LinearLayoutManager(this)
        rv_list.layoutManager = linearLayoutManager
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rv_list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rv_list.adapter = SettingAdapter()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        // onResume runs after onCreate, so on first start the adapter is already set. The full
        // refresh makes each row rebind and reread the values it shows.
        if (rv_list.adapter != null) rv_list.adapter!!.notifyDataSetChanged()
    }
}
