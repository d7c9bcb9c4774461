// Plain stand-in for the analytics service (com.dotools.umlibrary): sends nothing anywhere; it
// only records its state (init, policy grant, event names, the page in front) so tests can see it.
package com.dotools.umlibrary

import android.content.Context

object UMPostUtils {
    var appKey: String = ""
    var channel: String = ""
    var isInit = false
    /** null until the user has answered the privacy agreement. */
    var policyGranted: Boolean? = null
    /** Names of the events recorded, oldest first. */
    val events: MutableList<String> = ArrayList()
    /** The activity or page now in front, or null. */
    var currentPage: String? = null

    fun preInit(context: Context, key: String, channel: String) {
        appKey = key
        this.channel = channel
    }

    fun init(context: Context) {
        isInit = true
    }

    fun onEvent(context: Context, event: String) {
        events.add(event)
    }

    fun onEventMap(context: Context, event: String, map: Map<String, String>) {
        events.add(event)
    }

    fun submitPolicyGrant(context: Context, granted: Boolean) {
        policyGranted = granted
    }

    fun onActivityResume(context: Context) {
        currentPage = context.javaClass.simpleName
    }

    fun onActivityPause(context: Context) {
        if (currentPage == context.javaClass.simpleName) currentPage = null
    }

    fun onPageStart(page: String) {
        currentPage = page
    }

    fun onPageEnd(page: String) {
        if (currentPage == page) currentPage = null
    }
}
