package com.altenor.stepcount.utils

import android.app.Activity
import android.util.Log
import com.dotools.switchmodel.SMHolder

/**
 * The half-screen interstitial ad after a splash: shown only while the activity is in front and
 * the ad switch service has it on.
 */
object InteractionADUtils {
    fun showHalfInteraction(activity: Activity, pageName: String, posId: String, isActivityShow: Boolean): Boolean {
        val show = isActivityShow && !activity.isFinishing && SMHolder.getInstance().isOpen(activity, "interaction")
        Log.e("HalfScreenAD", "$pageName $posId show=$show")
        return show
    }
}
