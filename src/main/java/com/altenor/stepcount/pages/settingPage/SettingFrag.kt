/*
 * Shows the settings screen as a vertical list whose adapter carries a header summarizing
 * calories, distance and steps. onCreateView builds the adapter, then setHeader inflates the
 * header, keeps its three text views and hands it to the adapter. updateUI later fills those views
 * from Global values and refreshes the list, while onResume and onPause report the page's start
 * and end to UMPostUtils under "Setting".
 */
package com.altenor.stepcount.pages.settingPage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.historyPage.HistoryActivity
import com.altenor.stepcount.pages.reportPage.ReportPresenter

class SettingFrag : Fragment() {

    var mAdapter: SettingFragAdapter? = null

    var data_kcal: TextView? = null
    var data_distance: TextView? = null
    var data_step: TextView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.frag_setting, container, false)
        val rv = root.findViewById<RecyclerView>(R.id.setting_list)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        rv.layoutManager = layoutManager
        mAdapter = SettingFragAdapter(context)
        // Must follow adapter creation, since setHeader dereferences mAdapter with !!, and the
        // header is given to the adapter before the adapter is set on the list.
        setHeader(rv)
        rv.adapter = mAdapter
        return root
    }


    fun setHeader(view: RecyclerView) {
        val navInfo = LayoutInflater.from(context)
            .inflate(R.layout.item_pref_step_info_report, view, false)
        data_kcal = navInfo.findViewById(R.id.data_kcal)
        data_distance = navInfo.findViewById(R.id.data_distance)
        data_step = navInfo.findViewById(R.id.data_step)
        // The "more" link in the header opens HistoryActivity.
        navInfo.findViewById<TextView>(R.id.tv_more).setOnClickListener {
            startActivity(Intent(requireContext(), HistoryActivity::class.java))
        }
        mAdapter!!.setHeaderView(navInfo)
    }


    fun updateUI() {
        // mAdapter is set only in onCreateView, alongside the three header views, so this guard
        // makes calls before the view exists do nothing and keeps the !! below from failing.
        if (mAdapter != null) {
            ReportPresenter().initAllData()
            data_kcal!!.text =
                String.format("%.2f", Global.goal_Calories / 1000f)
            data_distance!!.text =
                String.format("%.2f", Global.goal_Distance / 1000f)
            data_step!!.text = Global.goal_Step.toString()
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onPageStart("Setting")
        // Redraws the rows each time the page resumes.
        mAdapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onPageEnd("Setting")
    }
}
