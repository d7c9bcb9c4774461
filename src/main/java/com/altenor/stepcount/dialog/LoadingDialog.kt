/*
 * Shows a loading message on a transparent window that an outside touch cannot close. onCreate
 * clears the window background, inflates the layout, blocks outside-touch dismissal and writes msg
 * into its text view.
 */
package com.altenor.stepcount.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView

import com.altenor.stepcount.R

class LoadingDialog(context: Context, var msg: String) : Dialog(context) {
    var callback: DialogCallBack? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        // msg is read only here, so changing it after creation does not update the text.
        findViewById<TextView>(R.id.msgText).text = msg
    }

    interface DialogCallBack {
        fun onOk()
    }

}
