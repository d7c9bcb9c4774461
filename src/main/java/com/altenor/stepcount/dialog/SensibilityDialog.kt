/*
 * Shows a dialog that lets the user pick a sensitivity level on a seek bar and hands the chosen
 * value to a caller-supplied callback. In onCreate, the layout is inflated, the root's height is
 * capped at the screen height, and the bar is seeded from Global.getSensitivity(). Releasing the
 * bar updates the sensitivity field and the value label. The confirm button passes the bar's
 * progress to OnClick.SaveClick and closes the dialog, leaving any storing of the value to the
 * callback.
 */
package com.altenor.stepcount.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.internal.MDButton
import com.afollestad.materialdialogs.internal.MDRootLayout
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.settingPage.SettingModel

class SensibilityDialog(context: Context, onClick: OnClick) : Dialog(context) {
    var settingModel: SettingModel = SettingModel()
    /**
     * These lazy lookups resolve on first access, so none may be read before setContentView in
     * onCreate; initView is only called after it.
     */
    private val md_root: MDRootLayout by lazy { findViewById<MDRootLayout>(R.id.md_root) }
    private val md_titleFrame: LinearLayout by lazy { findViewById<LinearLayout>(R.id.md_titleFrame) }
    private val md_icon: ImageView by lazy { findViewById<ImageView>(R.id.md_icon) }
    private val md_title: TextView by lazy { findViewById<TextView>(R.id.md_title) }
    private val tv_seek_bar_low: TextView by lazy { findViewById<TextView>(R.id.tv_seek_bar_low) }
    private val tv_seek_bar_value: TextView by lazy { findViewById<TextView>(R.id.tv_seek_bar_value) }
    private val tv_seek_bar_high: TextView by lazy { findViewById<TextView>(R.id.tv_seek_bar_high) }
    private val sb_seek_bar: SeekBar by lazy { findViewById<SeekBar>(R.id.sb_seek_bar) }
    private val md_buttonDefaultNeutral: MDButton by lazy { findViewById<MDButton>(R.id.md_buttonDefaultNeutral) }
    private val md_buttonDefaultNegative: MDButton by lazy { findViewById<MDButton>(R.id.md_buttonDefaultNegative) }
    private val md_buttonDefaultPositive: MDButton by lazy { findViewById<MDButton>(R.id.md_buttonDefaultPositive) }
    private var mContext: Context = context
    /**
     * The default of 3 is replaced in onCreate by the stored value, and is then updated each time
     * a drag on the bar ends.
     */
    var sensitivity = 3

    var onClick: OnClick? = onClick

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_dialog_sensibility)
        // MDRootLayout caps its height at maxHeight, which only MaterialDialog sets otherwise.
        md_root.setMaxHeight(context.resources.displayMetrics.heightPixels)
        setCanceledOnTouchOutside(true)
        sensitivity = Global.getSensitivity()
        initView()
    }

    private fun initView() {
        md_title.setText(R.string.sensitivity)
        md_buttonDefaultPositive.setText(R.string.btn_confirm_save)
        md_buttonDefaultPositive.setOnClickListener {
            // Reads the bar's own progress rather than the sensitivity field, so the saved value
            // is whatever position the bar shows.
            onClick!!.SaveClick(sb_seek_bar.progress)
            dismiss()
        }
        md_buttonDefaultNegative.setText(R.string.btn_cancel)
        md_buttonDefaultNegative.setOnClickListener { dismiss() }
        // The bar is seeded before the listener is attached, so this initial value fires no
        // listener callback and leaves the label unchanged.
        sb_seek_bar.progress = sensitivity
        sb_seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                //progress为当前值
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //记录结束位置并显示
                sensitivity = seekBar!!.progress
                // Releasing the bar at 5 sets the label to the sensitivity string, a space and
                // "5".
                tv_seek_bar_value.setText(context.getString(R.string.sensitivity) + " " + sensitivity)
            }
        })
    }

    /**
     * Implemented by the caller to receive the confirmed seek bar value.
     */
    interface OnClick {
        fun SaveClick(value: Int)
    }

}
