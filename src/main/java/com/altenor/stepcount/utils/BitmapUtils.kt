package com.altenor.stepcount.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.altenor.stepcount.StepApp
import java.io.File
import java.io.FileOutputStream

/**
 * Screenshots for sharing: joins two captures into one image and saves an image as a PNG file.
 */
object BitmapUtils {

    /**
     * One bitmap with head drawn above body; as wide as the wider one, the narrower one's side
     * left white.
     */
    fun toHeadBodyBitmap(head: Bitmap, body: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(
            Math.max(head.width, body.width),
            head.height + body.height,
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(head, 0f, 0f, null)
        canvas.drawBitmap(body, 0f, head.height.toFloat(), null)
        return result
    }

    /**
     * Writes the bitmap as name.png into the app's external files folder (its cache folder when
     * there is no external storage) and returns the file's path. A file of that name is replaced.
     */
    fun saveBitmap(bitmap: Bitmap, name: String): String {
        val app = StepApp.instance!!
        val dir = app.getExternalFilesDir(null) ?: app.cacheDir
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
