/*
 * Shows a first-run guide with up to three setting rows and walks the user through them in order.
 * initView hides any row that needs no action and marks it done up front. Each row tap or confirm
 * press then calls one of the three setting methods, which sets that step's flag, shows its check
 * mark and launches the setting. Confirm opens the first unfinished step and dismisses the dialog
 * only once all three flags are true.
 */
package com.altenor.stepcount.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.altenor.stepcount.R
import com.altenor.stepcount.utils.DevicesUtils
import com.altenor.stepcount.utils.DevicesUtils_MIUI
import com.altenor.stepcount.utils.Utils

class FirstPermissionDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    /**
     * Each flag turns true once its step is opened or skipped; confirm reads all three to pick the
     * next step or to dismiss.
     */
    var isRow_1_Click = false
    var isRow_2_Click = false
    var isRow_3_Click = false
    private var tv_cancel_button : ImageView? = null //取消
    private var tv_sub_title: TextView? = null //描述
    private var tr_row_1: TableRow? = null //保护设置
    private var iv_protect_app_check: ImageView? = null //保护设置
    private var tr_row_2: TableRow? = null //自启动设置
    private var iv_auto_start_check: ImageView? = null //自启动设置
    private var tr_row_3: TableRow? = null //通知设置
    private var iv_notifi_check: ImageView? = null //通知设置
    private var tv_confirm_button: TextView? = null //确认
    private val mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_first_guide)
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {
        tv_cancel_button = findViewById(R.id.tv_cancel_button)
        tv_sub_title = findViewById(R.id.tv_sub_title)
        tr_row_1 = findViewById(R.id.tr_row_1)
        iv_protect_app_check = findViewById(R.id.iv_protect_app_check)
        tr_row_2 = findViewById(R.id.tr_row_2)
        iv_auto_start_check = findViewById(R.id.iv_auto_start_check)
        tr_row_3 = findViewById(R.id.tr_row_3)
        iv_notifi_check = findViewById(R.id.iv_notifi_check)
        tv_confirm_button = findViewById(R.id.tv_confirm_button)
        // Puts the app name into the sub-title format string.
        tv_sub_title?.text = mContext.getString(R.string.pg_permission_dialog_sub_title, mContext.getString(R.string.app_name))
        tv_cancel_button?.setOnClickListener { dismiss() }
        // Row 1 shows only when isMIUI() is true; otherwise its flag is preset so confirm never
        // opens that step.
        if (DevicesUtils_MIUI.isMIUI()) {
            tr_row_1?.visibility = View.VISIBLE
        } else {
            isRow_1_Click = true
            tr_row_1?.visibility = View.GONE
        }

        // With notifications already enabled, row 3 is hidden and counted as done; row 2 is never
        // preset, so confirm always opens it at least once.
        if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
            tr_row_3?.visibility =  View.GONE
            isRow_3_Click = true
        } else {
            tr_row_3?.visibility =  View.VISIBLE
        }

        tr_row_1?.setOnClickListener {
            settingProtectApp()
        }
        tr_row_2?.setOnClickListener {
            settingAutoStart()
        }

        tr_row_3?.setOnClickListener {
            settingNofication()
        }

        // Confirm moves one step per press. Example: not MIUI and notifications off gives press 1
        // settingAutoStart, press 2 settingNofication, press 3 dismiss.
        tv_confirm_button?.setOnClickListener {
            if (!isRow_1_Click) {
                settingProtectApp()
            } else if (!isRow_2_Click) {
                settingAutoStart()
            } else if (!isRow_3_Click) {
                settingNofication()
            } else if (isRow_1_Click && isRow_2_Click && isRow_3_Click) {
                dismiss()
            }
        }

    }

    override fun onClick(v: View) {

    }

    fun settingProtectApp() {
        // The flag is set before the all-done check below, so whichever step finishes last
        // switches the confirm label.
        isRow_1_Click = true
        iv_protect_app_check?.setImageResource(R.drawable.vector_ic_check)
        Utils.jumpProtectIntent(getContext())
        if (isRow_1_Click && isRow_2_Click && isRow_3_Click) {
            // Only the label changes here; the dialog closes on the next confirm press.
            tv_confirm_button?.setText(R.string.abc_action_mode_done)
        }
    }

    fun settingAutoStart() {
        isRow_2_Click = true
        iv_auto_start_check?.setImageResource(R.drawable.vector_ic_check)
        Utils.jumpAutoStartIntent(getContext())
        if (isRow_1_Click && isRow_2_Click && isRow_3_Click) {
            tv_confirm_button?.setText(R.string.abc_action_mode_done)
        }
    }

    fun settingNofication() {
        isRow_3_Click = true
        iv_notifi_check?.setImageResource(R.drawable.vector_ic_check)
        // mContext is cast to Activity here, so the dialog must be built with an Activity context
        // when this step can run.
        DevicesUtils.openNoticePermission(mContext as Activity)
        if (isRow_1_Click && isRow_2_Click && isRow_3_Click) {
            tv_confirm_button?.setText(R.string.abc_action_mode_done)
        }
    }


    init {
        mContext = context
    }
}
