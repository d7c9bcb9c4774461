/*
 * Shows the dialog_quit_safe layout and passes a confirm tap to the caller through the OnClick
 * callback, while the cancel view or a touch outside just cancels. The view fields are looked up
 * lazily, so the first lookup happens in onCreate after setContentView.
 */
package com.altenor.stepcount.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.altenor.stepcount.R

class QuitDialog(context: Context, onClick: OnClick) : Dialog(context ) {
    var onClick: OnClick? = onClick
    /**
     * Lazy lookups resolve on first access, which must come after setContentView in onCreate.
     */
    private val iv_icon: ImageView by lazy { findViewById(R.id.iv_icon) }
    private val tv_cancel_button: ImageView by lazy { findViewById(R.id.tv_cancel_button) }
    private val tv_prompt: TextView by lazy { findViewById(R.id.tv_prompt) }
    private val tv_confirm_button: TextView by lazy { findViewById(R.id.tv_confirm_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quit_safe)
        setCanceledOnTouchOutside(true)
        tv_cancel_button.setOnClickListener { cancel() }

        // A confirm tap does not dismiss the dialog; the callback decides, and a null onClick
        // makes the tap do nothing.
        tv_confirm_button.setOnClickListener {
            onClick?.OkClick()
        }
    }

    interface OnClick {
        fun OkClick()
    }
}
