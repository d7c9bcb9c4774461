// Plain stand-in for the ad switch service (com.dotools.switchmodel): no ad is switched on and
// the splash manager reports that no ad came.
package com.dotools.switchmodel

import android.content.Context
import com.dotools.switchmodel.splash.SMSplash

class SMHolder private constructor() {
    val splash = SMSplash()

    /** Whether the ad at position is switched on: never, as this stand-in serves no ads. */
    fun isOpen(context: Context, position: String): Boolean = false

    companion object {
        private val holder: SMHolder by lazy { SMHolder() }

        fun getInstance(): SMHolder = holder
    }
}
