/*
 * Shows a weight picker dialog and reports the chosen weight through a callback. The dialog has a
 * whole-kilogram wheel from 15 to 300, a single-digit tenths wheel and a fixed "kg" label, all
 * starting from Global.weight. onCreate inflates the layout before initView runs, which the lazy
 * view fields rely on. Saving joins the two wheels into one Float, hands it to OnClick, logs an
 * analytics event and dismisses the dialog; cancel only dismisses it.
 */
package com.altenor.stepcount.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.afollestad.materialdialogs.internal.MDButton
import com.afollestad.materialdialogs.internal.MDRootLayout
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.settingPage.SettingModel

open class WeightDialog constructor(context: Context, onClick: OnClick) :
    Dialog(context) {

    interface OnClick {
        /**
         * Receives kilograms with one decimal place, e.g. wheels at 72 and 5 give 72.5.
         */
        fun SaveClick(value: Float)
    }

    var settingModel: SettingModel = SettingModel()
    /**
     * These lookups resolve on first use, so they must only be touched after setContentView in
     * onCreate. Before that, findViewById finds nothing.
     */
    private val md_root: MDRootLayout by lazy {
        this.findViewById(R.id.md_root)
    }
    private val md_titleFrame: LinearLayout by lazy {
        this.findViewById(R.id.md_titleFrame)
    }
    private val md_icon: ImageView by lazy {
        this.findViewById(R.id.md_icon)
    }
    private val md_title: TextView by lazy {
        this.findViewById(R.id.md_title)
    }
    private val tv_content: TextView by lazy {
        this.findViewById(R.id.tv_content)
    }
    private val ll_main_area: LinearLayout by lazy {
        this.findViewById(R.id.ll_main_area)
    }
    private val npv_number1: NumberPickerView by lazy {
        this.findViewById(R.id.npv_number1)
    }
    private val tv_text1: TextView by lazy {
        this.findViewById(R.id.tv_text1)
    }
    private val npv_number2: NumberPickerView by lazy {
        this.findViewById(R.id.npv_number2)
    }
    private val tv_text2: TextView by lazy {
        this.findViewById(R.id.tv_text2)
    }
    private val npv_number3: NumberPickerView by lazy {
        this.findViewById(R.id.npv_number3)
    }
    private val md_buttonDefaultNeutral: MDButton by lazy {
        this.findViewById(R.id.md_buttonDefaultNeutral)
    }
    private val md_buttonDefaultNegative: MDButton by lazy {
        this.findViewById(R.id.md_buttonDefaultNegative)
    }
    private val md_buttonDefaultPositive: MDButton by lazy {
        this.findViewById(R.id.md_buttonDefaultPositive)
    }
    /**
     * The default of 70 is replaced by Global.weight in onCreate before any picker reads it.
     */
    var weight: Float = 70f
    private var mContext: Context? = context
    var onClick: OnClick? = onClick

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_dialog_weight)
        // MDRootLayout caps its height at maxHeight, which only MaterialDialog sets otherwise.
        md_root.setMaxHeight(context.resources.displayMetrics.heightPixels)
        setCanceledOnTouchOutside(true)
        // This must come before initView, because both wheels take their starting positions from
        // weight.
        weight = Global.weight
        initView()
    }

    private fun initView() {
        md_title.setText(R.string.weight)
        md_buttonDefaultPositive.setText(R.string.btn_confirm_save)
        md_buttonDefaultPositive.setOnClickListener {
            // The tenths wheel is scaled in double arithmetic and then narrowed, e.g. 72 + 5 * 0.1
            // = 72.5.
            val f: Float = (npv_number1.value + npv_number2.value * 0.1).toFloat()
            // The callback must be non-null here; a null one throws before the event is logged or
            // the dialog dismissed.
            onClick!!.SaveClick(f)
            UMPostUtils.onEventMap(mContext!!, "weight", mapOf("weight" to f.toString()))
            dismiss()
        }
        md_buttonDefaultNegative.setText(R.string.btn_cancel)
        md_buttonDefaultNegative.setOnClickListener {
            dismiss()
        }
        // Labels "15" to "300" for the whole-kilogram picker
        var st = Array(286, { "" })
        // The array holds 300 - 15 + 1 = 286 entries, and index num - 15 puts "15" at 0 and "300"
        // at 285.
        var num = 15
        while (num < 301) {
            st.set(num - 15, num.toString())
            num++
        }
        npv_number1.setDisplayedValues(st)
        npv_number1.setMinValue(15)
        npv_number1.setMaxValue(300)
        // toInt drops the fraction, so 72.5 selects 72.
        npv_number1.value = weight.toInt()
        npv_number2.setDisplayedValues(arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"))
        npv_number2.setMinValue(0)
        npv_number2.setMaxValue(9)
        // The fractional digits become the tenths position, e.g. 72.5 gives "5", which becomes 5.
        npv_number2.value = getNumber(weight).toInt()
        npv_number3.setDisplayedValues(arrayOf("kg"))
    }

    // Digits after the decimal point in the float's string form
    fun getNumber(kg: Float): String {
        // For 70f the string "70.0" splits into "70" and "0", so this returns "0".
        val list: List<String> = kg.toString().split(".")
        return list[1]
    }

}
