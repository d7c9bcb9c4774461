/*
 * Shows the stored step reports as a vertical list with dividers, fed by an adapter built over the
 * fragment's own presenter. Calling updateUI later swaps in a new adapter over that same presenter
 * to refresh the list.
 */
package com.altenor.stepcount.pages.reportPage

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altenor.stepcount.R

class ReportListFrag : Fragment() {
    var mListView: RecyclerView? = null
    var mReportPresenter = ReportPresenter()
    var mReportAdapter : ReportAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_report_list, container, false)
        mListView = view.findViewById(R.id.chart_list)

        val layoutManager = LinearLayoutManager(context)
        mListView!!.layoutManager = layoutManager
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        mListView!!.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        mReportAdapter = ReportAdapter(mReportPresenter)
        mListView!!.adapter = mReportAdapter

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Builds a new adapter rather than notifying the old one, so every row is bound again from the
     * presenter. Before onCreateView has run, mListView is null and the safe call makes this do
     * nothing.
     */
    fun updateUI(){
        mReportAdapter = ReportAdapter(mReportPresenter)
        mListView?.adapter = mReportAdapter
    }
}
