/*
 * Shows the rate-the-app dialog and sends the user to this package's page in the market app.
 */
package com.altenor.stepcount.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.altenor.stepcount.R

object DialogUtils {
    /** Asks for a rating; the positive button opens the app's page in the market. */
    fun showAppMarketDialog(activity: Activity) {
        // A finishing activity can no longer host a dialog window, so nothing is shown.
        if (activity.isFinishing) return
        MaterialDialog.Builder(activity)
            .content(R.string.rate_app_content)
            .positiveText(R.string.rate_app_ok)
            .negativeText(R.string.btn_cancel)
            .onPositive { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without an app that handles market: links, the start throws; the error is only
                // logged and nothing else opens.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            .show()
    }
}
