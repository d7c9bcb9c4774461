/*
 * Lets the user edit the step stride, either typed in by steps of 1 cm or calculated from height.
 * step_length holds the pending stride, and the switch marks whether it follows height. Every edit
 * path makes the confirm button visible, and its isShown state then serves as the unsaved-changes
 * flag. Leaving by the toolbar arrow or the back key asks whether to save when that flag is set.
 * saveConfig writes the stride and switch state through SettingModel, which also updates Global.
 * The one exception is a height change, which is saved as soon as the height dialog reports it.
 */
package com.altenor.stepcount.pages.settingPage

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.dialog.HeightDialog
import com.altenor.stepcount.pages.mainPage.BaseActivity
import com.altenor.stepcount.utils.StepsUtils

class StepLengthActivity : BaseActivity() {

    /**
     * Read from Global once, when the activity is constructed; edits change only this copy until
     * saveConfig runs.
     */
    var step_length: Int = Global.step_stride
    var mSettingModel = SettingModel()

    private val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private val tv_step_length: TextView by lazy {
        findViewById<TextView>(R.id.tv_step_length)
    }

    private val v_step_length_line: View by lazy {
        findViewById<View>(R.id.v_step_length_line)
    }

    private val iv_step_length_decrease: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_step_length_decrease)
    }

    private val iv_step_length_increase: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_step_length_increase)
    }

    private val tv_height_info: TextView by lazy {
        findViewById<TextView>(R.id.tv_height_info)
    }

    private val sc_button: SwitchCompat by lazy {
        findViewById<SwitchCompat>(R.id.sc_button)
    }

    private val ad_layout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ad_layout)
    }

    private val ll_stride_not_reasonable_alert: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_stride_not_reasonable_alert)
    }

    private val tv_confirm_button: TextView by lazy {
        findViewById<TextView>(R.id.tv_confirm_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_length)
        toolbar.setTitle(R.string.step_length_ins_title)
        toolbar.setNavigationIcon(R.drawable.ic_backarrow)
        toolbar.setNavigationOnClickListener {
            // True only after an edit has made the confirm button VISIBLE.
            if (tv_confirm_button.isShown) {
                MaterialDialog.Builder(this).negativeText(R.string.btn_cancel)
                    .positiveText(R.string.btn_confirm_save)
                    .content(R.string.save_changes)
                    .onPositive { dialog, which ->
                        saveConfig()
                        dialog.dismiss()
                        finish()
                    }
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                        // Calls the base class's onBackPressed directly, skipping this class's
                        // override, so the save prompt is not shown a second time.
                        super.onBackPressed()
                    }
                    .show()
            } else {
                finish()
            }
        }

        // Set before the listener is attached, so the initial state fires no recalculation.
        sc_button.isChecked = Global.stride_from_height
        tv_step_length.text = "${Global.step_stride}"

        // Only turning the switch on recalculates. Turning it off, including when the +/- buttons
        // do so, leaves step_length unchanged.
        sc_button.setOnCheckedChangeListener { button, b ->
            if (b) {
                // 开启开关时按身高重新计算步长
                step_length = StepsUtils.countStepStride(Global.height)
                tv_step_length.text = "${step_length} cm"
                tv_confirm_button.visibility = View.VISIBLE
            }
        }
        // Formats the height as underlined, colored HTML and places it in the step_length_calc_by
        // string resource.
        var content = Html.fromHtml(getString(
            R.string.step_length_calc_by,
            "<u><font color=\"#5cb86f\">${Global.height}cm</font></u>"
        ))
        tv_height_info.text = content
        tv_step_length.text = "${step_length} cm"

        // The value already matches the one set earlier, so the listener attached above receives
        // no change event.
        sc_button.isChecked = Global.stride_from_height

        tv_height_info.setOnClickListener {
            HeightDialog(
                this, object :
                    HeightDialog.OnClick {
                    override fun SaveClick(value: Int) {
                        // Persisted at once and copied into Global.height, so cancelling the save
                        // prompt later does not undo the new height.
                        mSettingModel.updateHeight(value)
                        // Reads Global.height, which updateHeight has just set to the new value.
                        content = Html.fromHtml(getString(
                            R.string.step_length_calc_by,
                            "<u><font color=\"#5cb86f\">${Global.height}cm</font></u>"
                        ))
                        tv_height_info.text = content
                        // The stride follows the new height only while calculation from height is
                        // on.
                        if (sc_button.isChecked) {
                            step_length = StepsUtils.countStepStride(Global.height)
                            tv_step_length.text = "${step_length} cm"
                            tv_confirm_button.visibility = View.VISIBLE
                        }
                    }
                }).show()
        }

        // Example: with step_length 70, one tap gives 71 cm and turns the switch off, so the
        // manual value is not replaced by a height-based one.
        iv_step_length_increase.setOnClickListener {
            step_length += 1
            tv_step_length.text = "${step_length} cm"
            sc_button.isChecked = false
            tv_confirm_button.visibility = View.VISIBLE
        }
        iv_step_length_decrease.setOnClickListener {
            step_length -= 1
            tv_step_length.text = "${step_length} cm"
            // Unchecking fires the switch listener with false, which changes nothing.
            sc_button.isChecked = false
            tv_confirm_button.visibility = View.VISIBLE
        }

        tv_confirm_button.setOnClickListener {
            // Saves before the analytics event so the reported value is the one just stored.
            saveConfig()
            UMPostUtils.onEventMap(
                this,
                "step_length_number",
                mapOf("step_length_number" to step_length.toString())
            )
            finish()
        }
    }

    fun saveConfig() {
        // Stores the stride first, then whether it follows height, using the switch's current
        // state.
        mSettingModel.updateStepStride(step_length)
        mSettingModel.updatestride_from_height(sc_button.isChecked)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the pause call below to report this screen's visibility to analytics.
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onBackPressed() {
        // Uses the same unsaved-changes check as the toolbar arrow. A positive answer saves before
        // leaving, and a negative answer leaves without saving.
        if (tv_confirm_button.isShown) {
            MaterialDialog.Builder(this).negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_confirm_save)
                .content(R.string.save_changes)
                .onPositive { dialog, which ->
                    saveConfig()
                    dialog.dismiss()
                    super.onBackPressed()
                }
                .onNegative { dialog, which ->
                    dialog.dismiss()
                    super.onBackPressed()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }
}
