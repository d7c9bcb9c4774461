// Plain stand-in for the analytics service (com.dotools.umlibrary): sends nothing anywhere; it
// only keeps whether it was started and the user's answer to the privacy agreement.
package com.dotools.umlibrary

import android.content.Context

object UMPostUtils {
    var isInit = false
    /** null until the user has answered the privacy agreement. */
    var policyGranted: Boolean? = null

    fun preInit(context: Context, key: String, channel: String) {}

    fun init(context: Context) {
        isInit = true
    }

    fun onEvent(context: Context, event: String) {}

    fun onEventMap(context: Context, event: String, map: Map<String, String>) {}

    fun submitPolicyGrant(context: Context, granted: Boolean) {
        policyGranted = granted
    }

    fun onActivityResume(context: Context) {}

    fun onActivityPause(context: Context) {}

    fun onPageStart(page: String) {}

    fun onPageEnd(page: String) {}
}
