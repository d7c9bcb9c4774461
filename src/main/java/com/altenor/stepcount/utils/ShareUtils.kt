package com.altenor.stepcount.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import java.io.File

/**
 * Shares a file through the system share sheet. Built with ShareUtils.Builder(activity), then
 * shareBySystem() opens the chooser. Nothing happens without an activity.
 */
class ShareUtils private constructor(
    private val activity: Activity?,
    private val contentType: String,
    private val filePath: String?,
    private val title: String
) {

    fun shareBySystem() {
        val act = activity ?: return
        // The file goes as a file:// URI, which an app targeting N and later may only hand on under
        // an empty VM policy (AchievementsActivity sets one too; the daily report relies on this).
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = contentType
        if (filePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath)))
        }
        act.startActivity(Intent.createChooser(intent, title))
    }

    class Builder(private val activity: Activity?) {
        private var contentType = "*/*"
        private var shareFileUri: String? = null
        private var title = ""

        fun setContentType(contentType: String): Builder {
            this.contentType = contentType
            return this
        }

        /** The path of the file to share, as BitmapUtils.saveBitmap returns it. */
        fun setShareFileUri(path: String): Builder {
            this.shareFileUri = path
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun build(): ShareUtils {
            return ShareUtils(activity, contentType, shareFileUri, title)
        }
    }
}
