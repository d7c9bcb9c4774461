/*
 * Decides at launch whether to show a first-run profile setup, then collects gender, height and
 * weight before opening MainActivity. onCreate skips straight to MainActivity unless this is a
 * first start with no existing database. The setup uses two stages in one layout, gender_layout
 * and then profile_layout, which the shared button moves forward and back moves in reverse. Height
 * and weight are held in fields seeded from Global and changed by dialog callbacks, and saveConfig
 * writes them through SettingModel only when the user taps start.
 */
package com.altenor.stepcount.pages.settingPage

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.dialog.HeightDialog
import com.altenor.stepcount.dialog.WeightDialog
import com.altenor.stepcount.pages.mainPage.BaseActivity
import com.altenor.stepcount.pages.mainPage.MainActivity
import com.altenor.stepcount.utils.DBUtils
import com.altenor.stepcount.utils.Utils

class ProfileActivity : BaseActivity() {
    private val button: Button by lazy {
        findViewById<Button>(R.id.button)
    }
    private val gender_layout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.gender_layout)
    }
    private val iv_female: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_female)
    }
    private val iv_female_check: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_female_check)
    }
    private val iv_male: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_male)
    }
    private val iv_male_check: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_male_check)
    }
    private val profile_layout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.profile_layout)
    }
    private val height_layout: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.height_layout)
    }
    internal val height_value: TextView by lazy{
        findViewById<TextView>(R.id.height_value)
    }
    private val weight_layout: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.weight_layout)
    }
    internal val weight_value: TextView by lazy {
        findViewById<TextView>(R.id.weight_value)
    }

    var settingModel = SettingModel()
    /**
     * Seeded from Global when the activity is constructed; these hold the pending values until
     * saveConfig writes them.
     */
    var weight: Float = Global.weight
    var height: Int = Global.height

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        if (Utils.isFirstStart()) {
            Log.e("ttyy", "第一次运行")
            // The first-start mark is set here, before setup is finished, and not in saveConfig.
            Utils.setFirstStart()
            // An existing database means a returning user: migrate it and skip the profile setup
            if (dbUtils.checkDBexist(this)) {
                Log.e("ttyy", "老用户第一次运行")
                // With an existing database, its data is carried over and the profile steps are
                // skipped.
                dbUtils.extendsDBandShare(this)

                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // This also runs on the paths that have just called finish(), so listeners get wired on an
        // activity that is closing.
        initView()
    }

    private fun initView() {
        iv_female.setOnClickListener {
            iv_female_check.visibility = View.VISIBLE
            iv_male_check.visibility = View.INVISIBLE
            // Either gender pick shows the button, which is what lets the user move on to the
            // profile stage.
            button.visibility = View.VISIBLE
            UMPostUtils.onEvent(this, "click_woman")
        }
        iv_male.setOnClickListener {
            iv_female_check.visibility = View.INVISIBLE
            iv_male_check.visibility = View.VISIBLE
            button.visibility = View.VISIBLE
            UMPostUtils.onEvent(this, "click_man")
        }
        // One button drives both stages: on the gender stage it swaps to profile_layout and
        // relabels itself start; on the profile stage it saves and opens MainActivity.
        button.setOnClickListener {
            if (gender_layout.visibility == View.VISIBLE) {
                profile_layout.visibility = View.VISIBLE
                gender_layout.visibility = View.GONE
                button.setText(R.string.start)
                UMPostUtils.onEvent(this, "click_next")
            } else if (profile_layout.visibility == View.VISIBLE) {
                saveConfig()
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                UMPostUtils.onEvent(this, "click_star")
            }
        }
        // The initial text is the bare number, while the dialog callbacks add a unit, for example
        // 60.0 first and then "60.5 kg" after a save.
        weight_value.text = weight.toString()
        weight_layout.setOnClickListener {
            WeightDialog(this, object : WeightDialog.OnClick {
                override fun SaveClick(value: Float) {
                    weight_value.text = "$value kg"
                    weight = value
                }
            }).show()
        }
        height_value.text = height.toString()
        height_layout.setOnClickListener {
            HeightDialog(this, object : HeightDialog.OnClick {
                override fun SaveClick(value: Int) {
                    height_value.text = "$value cm"
                    height = value
                }
            }).show()
        }
    }

    fun saveConfig() {
        // Gender is read back from which check mark is visible; if the female mark is not visible,
        // for example when nothing was tapped, the male literal is stored.
        val gender = if (iv_female_check.visibility == View.VISIBLE) "女" else "男"
        settingModel.updateGender(gender)
        settingModel.updateHeight(height)
        settingModel.updateWeight(weight)
    }

    /**
     * Back on the profile stage returns to the gender stage; super is never called, so back does
     * not leave this screen.
     */
    override fun onBackPressed() {
        if (gender_layout.visibility == View.GONE) {
            gender_layout.visibility = View.VISIBLE
            profile_layout.visibility = View.GONE
            button.setText(R.string.pg_next)
        }

    }

    /**
     * Initialized while the activity is constructed, so it is ready when onCreate uses it even
     * though it is declared further down.
     */
    private var dbUtils = DBUtils()

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }
}
