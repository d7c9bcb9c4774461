/*
 * Shows the daily report card: the date, this week's step sum and average read from Global, and
 * buttons to open reminder settings or history, share a screenshot, or close. initView runs from
 * onCreate and calls ReportPresenter().initAllData() before reading the Global fields, so the
 * labels show whatever values that call leaves there. Sharing goes through ScreenShotTask, which
 * captures cl_main with getBitmapByView on the UI thread, then saves the bitmap with BitmapUtils
 * and passes its uri to ShareUtils.
 */
package com.altenor.stepcount.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.historyPage.HistoryActivity
import com.altenor.stepcount.pages.reportPage.ReportPresenter
import com.altenor.stepcount.pages.settingPage.ReminderActivity
import com.altenor.stepcount.utils.BitmapUtils
import com.altenor.stepcount.utils.ShareUtils
import com.altenor.stepcount.utils.TimeUtils

class ReportDialog (context: Activity ): Dialog(context) {

    private val cl_main: ConstraintLayout by lazy { findViewById(R.id.cl_main) }
    private val iv_down_bg: ImageView by lazy { findViewById(R.id.iv_down_bg) }
    private val tv_yesterday_step: TextView by lazy { findViewById(R.id.tv_yesterday_step) }
    private val tv_steps: TextView by lazy { findViewById(R.id.tv_steps) }
    private val tv_weekly_average: TextView by lazy { findViewById(R.id.tv_weekly_average) }
    private val tv_yesterday_date: TextView by lazy { findViewById(R.id.tv_yesterday_date) }
    private val tv_reminder_settings: TextView by lazy { findViewById(R.id.tv_reminder_settings) }
    private val tv_history: TextView by lazy { findViewById(R.id.tv_history) }
    private val tv_share: TextView by lazy { findViewById(R.id.tv_share) }
    private val close: TextView by lazy { findViewById(R.id.close) }
    private var mAct: Activity? =context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_daily_report)
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {
        // getYMD receives epoch seconds, so the milliseconds are divided by 1000; 5,000 ms becomes
        // 5.
        tv_yesterday_date.text=TimeUtils.getYMD(System.currentTimeMillis()/1000)
        ReportPresenter().initAllData()
        tv_yesterday_step.text=Global.sCurWeekStepsSum.toString()
        // The text is the localized prefix, a space, the average and a fixed unit suffix, so an
        // average of 4200 ends in " 4200 步".
        tv_weekly_average.text=mAct!!.getString(R.string.weekly_average)+" "+ Global.sCurWeekStepsAvg+" 步"

        close.setOnClickListener {
                dismiss()
        }



        tv_reminder_settings.setOnClickListener {
            mAct?.startActivity(Intent(mAct, ReminderActivity::class.java))
        }
        tv_history.setOnClickListener {
            mAct?.startActivity(Intent(mAct, HistoryActivity::class.java))
        }
        tv_share.setOnClickListener {
                // Each tap starts a new task instance, because an AsyncTask can be executed only
                // once.
                ScreenShotTask().execute()
        }
        // Logged once per initView call, which happens when the dialog is created.
        UMPostUtils.onEvent(mAct!!,"reportday_dialog_show")
    }



    /**
     * Width and height come from the view's last layout, and a zero size makes createBitmap throw,
     * so call this only after the view is measured. RGB_565 uses 2 bytes per pixel with no alpha,
     * so a 1080×1500 card takes 3,240,000 bytes.
     */
    fun getBitmapByView(view: View): Bitmap? {
        val bitmap = Bitmap.createBitmap(view.width, view
            .height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        return bitmap
    }



    // Renders the report card into a bitmap and shares it through the system share sheet.
    inner class ScreenShotTask : AsyncTask<String, Int, Bitmap>() {
        /**
         * Set in onPreExecute and read in doInBackground, which passes it on to onPostExecute.
         */
        private var bitmap: Bitmap? = null

        override fun onPreExecute() {
            // Runs on the UI thread, where the card is also drawn.
            Toast.makeText(mAct, R.string.taking_screenshot, Toast.LENGTH_LONG)
                .show()
            bitmap = getBitmapByView(cl_main)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Bitmap {
            return bitmap!!
        }

        override fun onPostExecute(result: Bitmap) {
            val uri = BitmapUtils.saveBitmap(result, "reportscreenshot")
            ShareUtils.Builder(mAct).setContentType("image/*").setShareFileUri(uri)
                .setTitle(mAct!!.getString(R.string.achievements)).build().shareBySystem()
            // Frees the pixel memory after the share call, so result must not be used past this
            // line.
            result.recycle()
            super.onPostExecute(result)
        }
    }
}
