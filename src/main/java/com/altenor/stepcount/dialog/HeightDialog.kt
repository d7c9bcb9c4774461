/*
 * Lets the user pick a height in centimetres from a number wheel and hands the choice back through
 * the OnClick callback. onCreate inflates the layout, seeds height from Global.height and then
 * calls initView, which fills the wheel, selects the current height and wires the buttons. The
 * views are looked up lazily, so none may be touched before setContentView runs. Save passes the
 * picked value to SaveClick, logs it as an analytics event and closes the dialog.
 */
package com.altenor.stepcount.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.carbswang.android.numberpickerview.library.NumberPickerView

import com.afollestad.materialdialogs.internal.MDButton
import com.afollestad.materialdialogs.internal.MDRootLayout
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R

class HeightDialog(context: Context,  onClick: OnClick) : Dialog(context) {
    private val md_root: MDRootLayout by lazy { findViewById<MDRootLayout>(R.id.md_root) }
    private val md_titleFrame: LinearLayout by lazy { findViewById<LinearLayout>(R.id.md_titleFrame) }
    private val md_icon: ImageView by lazy { findViewById<ImageView>(R.id.md_icon) }
    private val md_title: TextView by lazy { findViewById<TextView>(R.id.md_title) }
    private val tv_content: TextView by lazy { findViewById<TextView>(R.id.tv_content) }
    private val ll_main_area: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_main_area) }
    private val npv_number1: NumberPickerView by lazy { findViewById<NumberPickerView>(R.id.npv_number1) }
    private val tv_text1: TextView by lazy { findViewById<TextView>(R.id.tv_text1) }
    private val npv_number2: NumberPickerView by lazy { findViewById<NumberPickerView>(R.id.npv_number2) }
    private val tv_text2: TextView by lazy { findViewById<TextView>(R.id.tv_text2) }
    private val npv_number3: NumberPickerView by lazy { findViewById<NumberPickerView>(R.id.npv_number3) }
    private val md_buttonDefaultNeutral: MDButton by lazy { findViewById<MDButton>(R.id.md_buttonDefaultNeutral) }
    private val md_buttonDefaultNegative: MDButton by lazy { findViewById<MDButton>(R.id.md_buttonDefaultNegative) }
    private val md_buttonDefaultPositive: MDButton by lazy { findViewById<MDButton>(R.id.md_buttonDefaultPositive) }

    /**
     * The default of 170 is replaced by Global.height in onCreate before the wheel reads it.
     */
    var height: Int = 170
    private val mContext: Context
    var onClick: OnClick
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_dialog_height)
        // MDRootLayout caps its height at maxHeight, which only MaterialDialog sets otherwise.
        md_root.setMaxHeight(context.resources.displayMetrics.heightPixels)
        setCanceledOnTouchOutside(true)
        // Must run before initView, which selects this value on the wheel.
        height = Global.height
        initView()
    }

    private fun initView() {
        md_title.setText(R.string.height)
        md_buttonDefaultPositive.setText(R.string.btn_confirm_save)
        md_buttonDefaultPositive.setOnClickListener {
            val value = npv_number1.getValue()
            onClick.SaveClick(value)
            // The event map carries the saved value as a string under the key height.
            UMPostUtils.onEventMap(
                mContext,
                "height", mapOf("height" to value.toString())
                )
            dismiss()
        }
        md_buttonDefaultNegative.setText(R.string.btn_cancel)
        md_buttonDefaultNegative.setOnClickListener { dismiss() }
        //设置显示的内容
        val liOne: Array<String?> = arrayOfNulls(226)
        var num = 0
        for (i in 25..250) {
            liOne[num++] = i.toString()
        }
        npv_number1.setDisplayedValues(liOne)
        // Min and max match the labels, so value 25 shows the first label and getValue returns the
        // height in centimetres directly.
        npv_number1.minValue = 25
        npv_number1.maxValue = 250
        npv_number1.value =  height
        // Only the first wheel and the unit column are used; the second wheel stays hidden.
        npv_number2.visibility = View.GONE
        //设置显示的内容
        npv_number3.setDisplayedValues(arrayOf("cm"))
    }

    /**
     * Implemented by the caller to receive the saved height in centimetres.
     */
    interface OnClick {
        fun SaveClick(value: Int)
    }

    init {
        mContext = context
        this.onClick = onClick
    }
}
