/*
 * Shows this week's step and calorie badges and can share a screenshot of them. On create it reads
 * every stored day from ReportModel, parses each day's JSON info into StepsBean entries and adds
 * them up into one total per day. It then groups those days into weeks and computes each week's
 * sums and averages. If the last week is the current week, showAchievements uses that week's step
 * and calorie sums to update the badges. The share menu runs ScreenShotTask: it draws the two
 * scroll views on the UI thread, joins them in the background, then saves the image and shares it.
 * initCurWeekData must fill mCurWeekData before showAchievements reads it.
 */
package com.altenor.stepcount.pages.achievementsPage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altenor.stepcount.R
import com.altenor.stepcount.bean.ReportBean
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.bean.StepsInfo
import com.altenor.stepcount.pages.mainPage.BaseActivity
import com.altenor.stepcount.pages.reportPage.ReportModel
import com.altenor.stepcount.utils.BitmapUtils
import com.altenor.stepcount.utils.ShareUtils
import com.altenor.stepcount.utils.TimeUtils
import com.altenor.stepcount.widgets.ProgressView

import java.util.ArrayList

class AchievementsActivity : BaseActivity(){

    /**
     * Every view field is looked up lazily, so none of them may be read before setContentView in
     * onCreate has inflated the layout.
     */
    private val toolbar: Toolbar by lazy{findViewById<Toolbar>(R.id.toolbar)}

    private val sv_keep_full: ScrollView by lazy{findViewById<ScrollView>(R.id.sv_keep_full)}
    private val head_area: LinearLayout by lazy{findViewById<LinearLayout>(R.id.head_area)}
    private val head_layout: RelativeLayout by lazy{findViewById<RelativeLayout>(R.id.head_layout)}
    private val iv_head_progressview: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_head_progressview)}
    private val iv_head_badge_icon : ImageView by lazy{findViewById<ImageView>(R.id.iv_head_badge_icon)}
    private val tv_head_badge_text_1: TextView by lazy{findViewById<TextView>(R.id.tv_head_badge_text_1)}
    private val tv_head_badge_text_2: TextView by lazy{findViewById<TextView>(R.id.tv_head_badge_text_2)}
    private val tv_head_badge_text_3: TextView by lazy{findViewById<TextView>(R.id.tv_head_badge_text_3)}

    private val sv_content: ScrollView by lazy{findViewById<ScrollView>(R.id.sv_content)}
    private val common_area: LinearLayout by lazy{findViewById<LinearLayout>(R.id.common_area)}

    private val tv_weekly_steps: TextView by lazy{findViewById<TextView>(R.id.tv_weekly_steps)}
    private val tv_steps_date_range: TextView by lazy{findViewById<TextView>(R.id.tv_steps_date_range)}
    private val iv_badge_step_progressview_1: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_badge_step_progressview_1)}
    private val iv_badge_step_icon_1: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_step_icon_1)}
    private val tv_badge_step_1: TextView by lazy{findViewById<TextView>(R.id.tv_badge_step_1)}
    private val iv_badge_step_progressview_2: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_badge_step_progressview_2)}
    private val iv_badge_step_icon_2: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_step_icon_2)}
    private val tv_badge_step_2: TextView by lazy{findViewById<TextView>(R.id.tv_badge_step_2)}
    private val iv_badge_step_progressview_3: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_badge_step_progressview_3)}
    private val iv_badge_step_icon_3: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_step_icon_3)}
    private val tv_badge_step_3: TextView by lazy{findViewById<TextView>(R.id.tv_badge_step_3)}
    private val iv_badge_step_progressview_4: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_badge_step_progressview_4)}
    private val iv_badge_step_icon_4: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_step_icon_4)}
    private val tv_badge_step_4: TextView by lazy{findViewById<TextView>(R.id.tv_badge_step_4)}
    private val iv_badge_step_progressview_5: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_badge_step_progressview_5)}
    private val iv_badge_step_icon_5: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_step_icon_5)}
    private val tv_badge_step_5: TextView by lazy{findViewById<TextView>(R.id.tv_badge_step_5)}
    private val iv_badge_step_progressview_6: ProgressView by lazy{findViewById<ProgressView>(R.id.iv_badge_step_progressview_6)}
    private val iv_badge_step_icon_6: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_step_icon_6)}
    private val tv_badge_step_6: TextView by lazy{findViewById<TextView>(R.id.tv_badge_step_6)}

    private val tv_weekly_calories: TextView by lazy{findViewById<TextView>(R.id.tv_weekly_calories)}
    private val tv_calories_date_range: TextView by lazy{findViewById<TextView>(R.id.tv_calories_date_range)}

    private val iv_badge_calories_1: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_calories_1)}
    private val tv_badge_calories_1: TextView by lazy{findViewById<TextView>(R.id.tv_badge_calories_1)}
    private val iv_badge_calories_2: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_calories_2)}
    private val tv_badge_calories_2: TextView by lazy{findViewById<TextView>(R.id.tv_badge_calories_2)}
    private val iv_badge_calories_3: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_calories_3)}
    private val tv_badge_calories_3: TextView by lazy{findViewById<TextView>(R.id.tv_badge_calories_3)}
    private val iv_badge_calories_4: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_calories_4)}
    private val tv_badge_calories_4: TextView by lazy{findViewById<TextView>(R.id.tv_badge_calories_4)}
    private val iv_badge_calories_5: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_calories_5)}
    private val tv_badge_calories_5: TextView by lazy{findViewById<TextView>(R.id.tv_badge_calories_5)}
    private val iv_badge_calories_6: ImageView by lazy{findViewById<ImageView>(R.id.iv_badge_calories_6)}
    private val tv_badge_calories_6: TextView by lazy{findViewById<TextView>(R.id.tv_badge_calories_6)}

    /**
     * Source of the stored day records; initCurWeekData reads all of them on each call.
     */
    var mReportModel=ReportModel()
    var mStepsList = ArrayList<StepsInfo>()
    /**
     * One ReportBean per week, in the order its first day appears in mStepsList; rebuilt on each
     * initCurWeekData call.
     */
    var mWeekList = ArrayList<ReportBean>()
    /**
     * The current week's totals, or null when there is no stored data or the newest week is not
     * this week.
     */
    var mCurWeekData: ReportBean?=null
    var mGson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievements)

        toolbar.setTitle(R.string.achievements)
        toolbar.setNavigationIcon(R.drawable.ic_backarrow)
        toolbar.inflateMenu(R.menu.menu_share)
        // The listener returns true for every item, so it consumes all menu clicks; only
        // menu_share does anything.
        toolbar.setOnMenuItemClickListener { it: MenuItem? ->
            when(it?.itemId){
                R.id.menu_share-> {
                    shareAchievements()
                }
            }
            true
        }
        toolbar.setNavigationOnClickListener { finish() }

        // The current time is passed in seconds, which is the unit getYYMMDD is given elsewhere
        // here as well. The resulting week label is the same one initCurWeekData compares against.
        tv_steps_date_range.text = TimeUtils.getThisWeekDate(TimeUtils.getYYMMDD(System.currentTimeMillis()/1000))

        // When this is null, showAchievements is skipped and every badge keeps its state from the
        // layout.
        mCurWeekData = initCurWeekData()
        if (mCurWeekData!=null){
            showAchievements()
        }

        // Installs a VM policy built with no detections, which replaces whatever VM policy was
        // active.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    /**
     * Runs two independent ladders, one for calories and one for steps. Each ladder checks its
     * largest threshold first, so exactly one branch applies and the earned badges always form a
     * prefix, starting at badge 1.
     */
    private fun showAchievements(){

        // Both sums come from the last week built by initCurWeekData; callers must ensure
        // mCurWeekData is not null.
        val sum_steps = mCurWeekData!!.sum_steps
        // The calorie thresholds below apply to the sum after division by 1000. For example, a
        // stored sum of 2,600,000 becomes 2600. That value fails the 5000 and 3500 tests, passes
        // 2000, and so makes badges 1 to 4 opaque.
        val sum_calories = mCurWeekData!!.sum_calories.div(1000)

        // Only alpha is changed, and only raised to 1.0. Badges that were not reached keep their
        // layout alpha, and a week below 250 lights none.
        if(sum_calories>=5000f){
            iv_badge_calories_1.alpha = 1.0f
            iv_badge_calories_2.alpha = 1.0f
            iv_badge_calories_3.alpha = 1.0f
            iv_badge_calories_4.alpha = 1.0f
            iv_badge_calories_5.alpha = 1.0f
            iv_badge_calories_6.alpha = 1.0f
        }else if(sum_calories>=3500f){
            iv_badge_calories_1.alpha = 1.0f
            iv_badge_calories_2.alpha = 1.0f
            iv_badge_calories_3.alpha = 1.0f
            iv_badge_calories_4.alpha = 1.0f
            iv_badge_calories_5.alpha = 1.0f
        }else if(sum_calories>=2000f){
            iv_badge_calories_1.alpha = 1.0f
            iv_badge_calories_2.alpha = 1.0f
            iv_badge_calories_3.alpha = 1.0f
            iv_badge_calories_4.alpha = 1.0f
        }else if(sum_calories>=1000f){
            iv_badge_calories_1.alpha = 1.0f
            iv_badge_calories_2.alpha = 1.0f
            iv_badge_calories_3.alpha = 1.0f
        }else if(sum_calories>=500f){
            iv_badge_calories_1.alpha = 1.0f
            iv_badge_calories_2.alpha = 1.0f
        }else if(sum_calories>=250f){
            iv_badge_calories_1.alpha = 1.0f
        }

        // The step thresholds are 5000, 10000, 15000, 50000, 80000 and 120000. Each branch shows
        // the steps still missing to the next threshold and gives every earned badge its icon. It
        // also shows only the progress view of the next badge. Progress is a share of the whole
        // threshold, not of the gap from the previous one. For example, 12,000 steps lands in the
        // 15000 branch: 3000 steps are missing, progress is 80, badges 1 and 2 get icons and
        // progress view 3 is shown.
        if(sum_steps<5000){
            tv_head_badge_text_1.text = getString(R.string.next_badge_description, (5000-sum_steps).toString())
            // Float division followed by toInt truncates the result. For example, 2,499 / 5000 ×
            // 100 = 49.98, which becomes 49.
            val result = (sum_steps/5000f*100).toInt()
            iv_head_progressview.progress = result
            iv_badge_step_progressview_1.progress = result
            iv_badge_step_progressview_1.visibility = View.VISIBLE
            iv_badge_step_progressview_2.visibility = View.GONE
            iv_badge_step_progressview_3.visibility = View.GONE
            iv_badge_step_progressview_4.visibility = View.GONE
            iv_badge_step_progressview_5.visibility = View.GONE
            iv_badge_step_progressview_6.visibility = View.GONE
        }else if(sum_steps<10000){
            tv_head_badge_text_1.text = getString(R.string.next_badge_description, (10000-sum_steps).toString())
            val result = (sum_steps/10000f*100).toInt()
            iv_badge_step_icon_1.setBackgroundResource(R.drawable.vector_ic_badge_1)
            iv_badge_step_progressview_2.progress = result
            iv_head_progressview.progress = result
            iv_badge_step_progressview_1.visibility = View.GONE
            iv_badge_step_progressview_2.visibility = View.VISIBLE
            iv_badge_step_progressview_3.visibility = View.GONE
            iv_badge_step_progressview_4.visibility = View.GONE
            iv_badge_step_progressview_5.visibility = View.GONE
            iv_badge_step_progressview_6.visibility = View.GONE
        }else if(sum_steps<15000){
            tv_head_badge_text_1.text = getString(R.string.next_badge_description,(15000-sum_steps).toString())
            val result = (sum_steps/15000f*100).toInt()
            iv_head_progressview.progress = result
            iv_badge_step_icon_1.setBackgroundResource(R.drawable.vector_ic_badge_1)
            iv_badge_step_progressview_1.visibility = View.GONE
            iv_badge_step_icon_2.setBackgroundResource(R.drawable.vector_ic_badge_2)
            iv_badge_step_progressview_2.visibility = View.GONE
            iv_badge_step_progressview_3.visibility = View.VISIBLE
            iv_badge_step_progressview_3.progress = result
            iv_badge_step_progressview_4.visibility = View.GONE
            iv_badge_step_progressview_5.visibility = View.GONE
            iv_badge_step_progressview_6.visibility = View.GONE
        }else if(sum_steps<50000){
            tv_head_badge_text_1.text = getString(R.string.next_badge_description, (50000-sum_steps).toString())
            val result = (sum_steps/50000f*100).toInt()
            iv_head_progressview.progress = result
            iv_badge_step_icon_1.setBackgroundResource(R.drawable.vector_ic_badge_1)
            iv_badge_step_progressview_1.visibility = View.GONE
            iv_badge_step_icon_2.setBackgroundResource(R.drawable.vector_ic_badge_2)
            iv_badge_step_progressview_2.visibility = View.GONE
            iv_badge_step_progressview_3.visibility = View.GONE
            iv_badge_step_icon_3.setBackgroundResource(R.drawable.vector_ic_badge_3)
            iv_badge_step_progressview_4.visibility = View.VISIBLE
            iv_badge_step_progressview_4.progress = result
            iv_badge_step_progressview_5.visibility = View.GONE
            iv_badge_step_progressview_6.visibility = View.GONE
        }else if(sum_steps<80000){
            tv_head_badge_text_1.text = getString(R.string.next_badge_description, (80000-sum_steps).toString())
            val result = (sum_steps/80000f*100).toInt()
            iv_head_progressview.progress = result
            iv_badge_step_icon_1.setBackgroundResource(R.drawable.vector_ic_badge_1)
            iv_badge_step_progressview_1.visibility = View.GONE
            iv_badge_step_icon_2.setBackgroundResource(R.drawable.vector_ic_badge_2)
            iv_badge_step_progressview_2.visibility = View.GONE
            iv_badge_step_progressview_3.visibility = View.GONE
            iv_badge_step_icon_3.setBackgroundResource(R.drawable.vector_ic_badge_3)
            iv_badge_step_progressview_4.visibility = View.GONE
            iv_badge_step_icon_4.setBackgroundResource(R.drawable.vector_ic_badge_4)
            iv_badge_step_progressview_5.progress = result
            iv_badge_step_progressview_5.visibility = View.VISIBLE
            iv_badge_step_progressview_6.visibility = View.GONE
        }else if(sum_steps<120000){
            tv_head_badge_text_1.text = getString(R.string.next_badge_description, (120000-sum_steps).toString())
            val result = (sum_steps/120000f*100).toInt()
            iv_head_progressview.progress = result
            iv_badge_step_icon_1.setBackgroundResource(R.drawable.vector_ic_badge_1)
            iv_badge_step_progressview_1.visibility = View.GONE
            iv_badge_step_icon_2.setBackgroundResource(R.drawable.vector_ic_badge_2)
            iv_badge_step_progressview_2.visibility = View.GONE
            iv_badge_step_icon_3.setBackgroundResource(R.drawable.vector_ic_badge_3)
            iv_badge_step_progressview_3.visibility = View.GONE
            iv_badge_step_icon_4.setBackgroundResource(R.drawable.vector_ic_badge_4)
            iv_badge_step_progressview_4.visibility = View.GONE
            iv_badge_step_icon_5.setBackgroundResource(R.drawable.vector_ic_badge_5)
            iv_badge_step_progressview_5.visibility = View.GONE
            iv_badge_step_progressview_6.progress = result
            iv_badge_step_progressview_6.visibility = View.VISIBLE
        }else if(sum_steps>=120000){
            tv_head_badge_text_1.text = getString(R.string.complete_all_badge)
            iv_badge_step_icon_1.setBackgroundResource(R.drawable.vector_ic_badge_1)
            iv_badge_step_progressview_1.visibility = View.GONE
            iv_badge_step_icon_2.setBackgroundResource(R.drawable.vector_ic_badge_2)
            iv_badge_step_progressview_2.visibility = View.GONE
            iv_badge_step_icon_3.setBackgroundResource(R.drawable.vector_ic_badge_3)
            iv_badge_step_progressview_3.visibility = View.GONE
            iv_badge_step_icon_4.setBackgroundResource(R.drawable.vector_ic_badge_4)
            iv_badge_step_progressview_4.visibility = View.GONE
            iv_badge_step_icon_5.setBackgroundResource(R.drawable.vector_ic_badge_5)
            iv_badge_step_progressview_5.visibility = View.GONE
            iv_badge_step_icon_6.setBackgroundResource(R.drawable.vector_ic_badge_6)
            iv_badge_step_progressview_6.visibility = View.GONE
            iv_head_badge_icon.setBackgroundResource(R.drawable.vector_ic_badge_6)
            iv_head_progressview.visibility = View.GONE
        }
    }

    /**
     * Builds mWeekList from every stored record and returns the current week, or null. Days are
     * merged into a week only while consecutive records share a week label. A label that comes
     * back after a different one starts a second ReportBean for the same week.
     */
    fun initCurWeekData(): ReportBean? {
        mStepsList = mReportModel.getAllData()!!
        mWeekList = ArrayList()
        var lastWeekInfo = ""
        var curreportBean: ReportBean? = null
        for (stepsInfo in mStepsList) {
            val weekInfo = TimeUtils.getThisWeekDate(stepsInfo.date.toString())
            // The info string holds a JSON array of StepsBean entries for that day. countDayData
            // folds them into one per-day total.
            val jsonpday: ArrayList<StepsBean> = mGson.fromJson(stepsInfo.info, object : TypeToken<ArrayList<StepsBean?>?>() {}.type)
            // The result is null only when the parsed list is null. Otherwise it is a fresh bean
            // holding the day's sums.
            val countdayitem: StepsBean? = countDayData(jsonpday)
            if (weekInfo != lastWeekInfo) {
                curreportBean = ReportBean()
                countdayitem?.setDate(stepsInfo.date.toString())
                // type_title and time both receive the week label. The final check compares
                // against time.
                curreportBean.type_title = TimeUtils.getThisWeekDate(stepsInfo.date.toString())
                curreportBean.dayList.add(countdayitem)
                curreportBean.time=weekInfo
                mWeekList.add(curreportBean)
                lastWeekInfo = weekInfo
            } else {
                countdayitem?.setDate(stepsInfo.date.toString())
                // The day joins the week most recently added to mWeekList.
                curreportBean?.dayList?.add(countdayitem)
            }
        }

        //计算每一周的总和与平均值
        for (i in 0 until mWeekList.size){
            // Each day entry is dereferenced with !!, so a null day total added above would throw
            // here.
            for (j in 0 until mWeekList[i].dayList.size){
                mWeekList[i].sum_steps+=mWeekList[i].dayList[j]!!.steps
                mWeekList[i].sum_calories+=mWeekList[i].dayList[j]!!.calories
                mWeekList[i].sum_cost_ms+=mWeekList[i].dayList[j]!!.cost_ms
                mWeekList[i].sum_distance+=mWeekList[i].dayList[j]!!.distance
            }
            // Averages divide by the number of stored days in the week, not by seven. For example,
            // 3 days totalling 9000 steps give ave_steps 3000. Every week has at least one day, so
            // the divisor is never zero.
            mWeekList[i].ave_calories=mWeekList[i].sum_calories.div(mWeekList[i].dayList.size)
            mWeekList[i].ave_steps=mWeekList[i].sum_steps.div(mWeekList[i].dayList.size)
            mWeekList[i].ave_cost_ms=mWeekList[i].sum_cost_ms.div(mWeekList[i].dayList.size)
            mWeekList[i].ave_distance=mWeekList[i].sum_distance.div(mWeekList[i].dayList.size)
        }
        // The last stored week counts only when it is this week; otherwise no badge is lit.
        return if(mWeekList.size>0 && mWeekList[mWeekList.size-1].time == TimeUtils.getThisWeekDate(TimeUtils.getYYMMDD(System.currentTimeMillis()/1000))) mWeekList[mWeekList.size-1] else null
    }

    /**
     * Adds steps, cost_ms, calories and distance across all of the day's entries into a new
     * StepsBean. An empty list returns the new bean with nothing added, and a null list returns
     * null.
     */
    private fun countDayData(stepsBeans: ArrayList<StepsBean>?): StepsBean?
    {
        if (stepsBeans == null) {
            return null
        }
        val countdaystep = StepsBean()
        val size = stepsBeans.size
        for (i in 0 until size) {
            countdaystep.setSteps(
                countdaystep.getSteps() + stepsBeans[i].steps
            )
            countdaystep.setCost_ms(
                countdaystep.getCost_ms() + stepsBeans[i].cost_ms
            )
            countdaystep.setCalories(
                countdaystep.getCalories() + stepsBeans[i].calories
            )
            countdaystep.setDistance(
                countdaystep.getDistance() + stepsBeans[i].distance
            )
        }
        return countdaystep
    }

    private fun shareAchievements(){
        // Each tap starts a new task, which takes fresh screenshots.
        ScreenShotTask().execute()
    }

    /**
     * Declared inner so that it can reach the activity's views, its context and getBitmapByView.
     */
    inner class ScreenShotTask: AsyncTask<String, Int, Bitmap>(){
        /**
         * Both bitmaps are assigned in onPreExecute, which AsyncTask runs before doInBackground.
         * They are therefore set before they are read.
         */
        private lateinit var bitmap_head: Bitmap
        private lateinit var bitmap_body: Bitmap

        override fun onPreExecute() {
            Toast.makeText(this@AchievementsActivity,R.string.taking_screenshot, Toast.LENGTH_LONG).show()
            // The live views are drawn here, on the UI thread; only the combining runs in the
            // background.
            bitmap_head = getBitmapByView(sv_keep_full)
            bitmap_body = getBitmapByView(sv_content)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): Bitmap {
            // BitmapUtils places the head image above the body image. Both sources are recycled
            // right after, so they must not be used once this call returns.
            val bitmap_combine = BitmapUtils.toHeadBodyBitmap(bitmap_head, bitmap_body)
            bitmap_head.recycle()
            bitmap_body.recycle()
            return bitmap_combine
        }

        override fun onPostExecute(result: Bitmap) {
            // The bitmap is saved under the name "sharescreenshot", and only the returned path is
            // given to the share builder. The bitmap is then recycled once the share has been
            // started.
            val path = BitmapUtils.saveBitmap(result, "sharescreenshot")
            ShareUtils.Builder(this@AchievementsActivity)
                .setContentType("image/*")
                .setShareFileUri(path)
                .setTitle(getString(R.string.achievements))
                .build()
                .shareBySystem()
            result.recycle()
            super.onPostExecute(result)
        }
    }

    /**
     * Draws a ScrollView's full content into a new bitmap. The height is the sum of the children's
     * heights, so content scrolled out of view is included. The width is the ScrollView's own. For
     * example, one child of height 2400 in a 1080-wide view gives a 1080×2400 bitmap. RGB_565
     * stores no alpha and uses 2 bytes per pixel. If the view has not been laid out and either
     * size is 0, Bitmap.createBitmap throws.
     */
    fun getBitmapByView(scrollView: ScrollView): Bitmap{
        var h = 0
        for (i in 0 until scrollView.childCount) {
            h += scrollView.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(
            scrollView.width,
            h,
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        return bitmap
    }

    override fun onResume() {
        super.onResume()
        // UMPostUtils receives matching resume and pause calls, tied to this activity's lifecycle.
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }
}
