package com.altenor.stepcount

import android.app.Application
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.altenor.stepcount.pages.SplashActivity

/**
 * Hot start: when the process comes back to the foreground, shows the splash again, unless the
 * activity showing is one of limitName (compared by simple class name).
 */
class ProcessLifecycleObserver(private val app: Application) : LifecycleObserver {
    var limitName: Array<String> = arrayOf()
    var nowShowActivityName: String = ""
    private var isBackground = false

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        isBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        if (!isBackground) return
        isBackground = false
        if (nowShowActivityName.substringAfterLast('.') in limitName) return
        app.startActivity(Intent(app, SplashActivity::class.java)
            .putExtra("isIcon", false)
            .putExtra("front_activity_name", nowShowActivityName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
