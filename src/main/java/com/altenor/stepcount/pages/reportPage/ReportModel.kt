/*
 * Reads every saved StepsInfo record, sorted by date from oldest to newest, and copies them into a
 * new ArrayList for the caller.
 */
package com.altenor.stepcount.pages.reportPage

import com.altenor.stepcount.bean.StepsInfo

class ReportModel {
    fun getAllData() : ArrayList<StepsInfo>
    {
        val allData: ArrayList<StepsInfo> = arrayListOf()
        val data = StepsInfo.listAll(StepsInfo::class.java, "date asc")
        for (i in 0 until data.size){
            allData.add(data[i])
        }
        return allData
    }
}
