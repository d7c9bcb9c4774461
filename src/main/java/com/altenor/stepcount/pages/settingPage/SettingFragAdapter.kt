/*
 * Builds the rows of a settings list in a RecyclerView with a fixed count of twelve positions:
 * position 0 is the optional header view or a row left unbound, and positions 1 to 11 each get a
 * title, icon and click action chosen by a when on the position. The goal, sensitivity and weight
 * rows open a popup or dialog. Their save callbacks write the new value into the row's text and
 * pass it to SettingModel, so the shown value and the stored one change together. Other rows start
 * activities, open dialogs or send analytics events through UMPostUtils. getItemViewType returns
 * the position itself, so each holder is created for a single row.
 */
package com.altenor.stepcount.pages.settingPage

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.dotools.dtcommon.privacy.AgreementActivity
import com.dotools.dtcommon.privacy.PrivacyPolicyActivity
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.dialog.FirstPermissionDialog
import com.altenor.stepcount.dialog.SensibilityDialog
import com.altenor.stepcount.dialog.WeightDialog
import com.altenor.stepcount.utils.Utils
import com.altenor.stepcount.widgets.CustomPopupWindow
import java.util.Locale

/**
 * The context is nullable, but most click handlers and save callbacks dereference it with !!, so
 * it must be non-null by the time a row is clicked.
 */
class SettingFragAdapter(context: Context?) : RecyclerView.Adapter<SettingFragAdapter.item>() {
    var mContext: Context? = null
    private val TYPE_NORMAL = 1
    /**
     * Value 0 matches what getItemViewType returns for position 0, so onBindViewHolder's check
     * against it skips only that row.
     */
    private var TYPE_HEADER = 0
    private var mHeaderView: View? = null
    /**
     * Created in init and written only from the goal, sensitivity and weight save callbacks below.
     */
    var mSettingModel: SettingModel
    /**
     * Filled once by initGoalData with 80 step goals and handed to the goal popup as its choices.
     */
    var mGoalList: ArrayList<String> = ArrayList()
    var mLanguageList: ArrayList<String>  = ArrayList()

    fun getTYPE_HEADER(): Int {
        return TYPE_HEADER
    }

    fun getTYPE_NORMAL(): Int {
        return TYPE_NORMAL
    }

    /**
     * Starts at 500 and adds 500 while the value is at most 40000, giving "500", "1000", …
     * "40000", which is 80 strings.
     */
    private fun initGoalData() {
        var i = 500
        do {
            mGoalList.add("" + i)
            i += 500
        } while (i <= 40000)
    }

    init {
        mContext = context
        mSettingModel = SettingModel()
        initGoalData()
    }

    private fun initLanguage() {
        mLanguageList.add("简体中文")
        mLanguageList.add("日本语")
        mLanguageList.add("English")
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): item {
        // The second parameter receives the view type from getItemViewType despite its name. The
        // header view is used only when one is set and the type is 0; otherwise row 0 also
        // inflates the normal item layout.
        return if (mHeaderView != null && position == getTYPE_HEADER()) {
            item(mHeaderView!!)
        } else item(LayoutInflater.from(parent.context).inflate(R.layout.item_pref_drop_down, parent, false))
    }

    override fun getItemCount(): Int {
        // The count stays 12 whether or not a header is set, so positions run 0 to 11 and the when
        // in onBindViewHolder covers 1 to 11.
        return 12
    }

    /**
     * Hour 0 becomes "00" and other hours are not padded, while minutes below 10 get a leading
     * zero. For example, hour 7 and minute 5 give "7:05", and hour 0 and minute 0 give "00:00".
     * When Global.reminder is false the result is "关".
     */
    fun getReminderTime(): String {
        return if (Global.reminder) ((if (Global.reminder_hour == 0) "00" else Global.reminder_hour.toString()) + ":"
                + if (Global.reminder_minute != 0) {
            (if (Global.reminder_minute < 10) "0" + Global.reminder_minute else Global.reminder_minute.toString())
        } else "00") else "关"
    }

    fun setHeaderView(headerView: View) {
        // onCreateViewHolder returns this view for view type 0.
        this.mHeaderView = headerView
        notifyItemInserted(0)
    }

    fun getHeaderView(): View? {
        return mHeaderView
    }

    /**
     * Both branches return 0 for position 0 and the position otherwise, so every row has its own
     * type. Holders are therefore never recycled between rows, which matters because rows set
     * views to GONE and never reset them.
     */
    override fun getItemViewType(position: Int): Int {
        if (mHeaderView == null) {
            return if (position == 0) {
                getTYPE_HEADER()
            } else position
        }
        return position
    }

    /**
     * 获取位置
     */
    fun getRealPosition(holder: RecyclerView.ViewHolder): Int {
        // Uses layoutPosition and subtracts 1 only when a header is set. For example, with a
        // header, layout position 3 gives 2.
        val position = holder.layoutPosition
        return if (mHeaderView == null) position else position - 1
    }

    override fun onBindViewHolder(v: item, position: Int) {
        // Position 0 always returns here, whether or not it shows the header.
        if (getItemViewType(position) == TYPE_HEADER) return else {
            when (position) {
                1 -> {
                    v.tv_title.setText(R.string.goal_ins_title)
                    // Reads Global.goal at bind time, so the text reflects the global only when
                    // this row is rebound.
                    v.tv_value.setText(Global.goal.toString())
                    v.iv_icon.setBackgroundResource(R.drawable.ic_goals)
                    v.iv_drop_down.setOnClickListener {
                        val window = CustomPopupWindow(mContext, mGoalList)
                        window.showAsDropDown(v.tv_value, 40, 0, 3)
                        // Choices come only from mGoalList, which holds digit strings only, so
                        // toInt cannot fail here.
                        window.setItemClick { string: String ->
                            v.tv_value.setText(string)
                            mSettingModel.updateGoal(string.toInt())
                            UMPostUtils.onEventMap(mContext!!, "objective_step_number", mapOf("objective_step_number" to string))
                        }
                    }
                }
                2 -> {
                    v.tv_title.setText(R.string.sensitivity)
                    // Global.sensitivity is truncated to Int before Utils.convertSensitivity turns
                    // it into display text.
                    v.tv_value.setText(Utils.convertSensitivity(Global.sensitivity.toInt()))
                    v.iv_icon.setBackgroundResource(R.drawable.ic_sensitivity)
                    v.tv_description.visibility = View.VISIBLE
                    v.tv_description.setText(R.string.sensitivity_desc)
                    v.iv_drop_down.setOnClickListener { _ ->
                        SensibilityDialog(mContext!!, object : SensibilityDialog.OnClick {
                            // The same Int from the dialog goes both to the row's text and to
                            // SettingModel, so the two stay in step.
                            override fun SaveClick(value: Int) {
                                v.tv_value.setText(Utils.convertSensitivity(value))
                                mSettingModel.updateSensitivity(value)
                                UMPostUtils.onEventMap(mContext!!, "sensitivty", mapOf("sensitivty" to value.toString()))
                            }
                        }).show()
                    }
                }
                3 -> {
                    v.tv_title.setText(R.string.weight)
                    // The Float is concatenated as is, so a weight of 60.0 shows as "60.0 kg".
                    v.tv_value.setText("" + Global.weight + " kg")
                    v.iv_icon.setBackgroundResource(R.drawable.ic_weight)
                    v.tv_description.visibility = View.VISIBLE
                    v.tv_description.setText(R.string.weight_desc)
                    v.iv_drop_down.setOnClickListener { _ ->
                        WeightDialog(mContext!!, object : WeightDialog.OnClick {
                            override fun SaveClick(value: Float) {
                                v.tv_value.setText("" + value + " kg")
                                mSettingModel.updateWeight(value)
                            }
                        }).show()
                    }
                }
                4 -> {
                    v.tv_title.setText(R.string.more_settings)
                    v.tv_value.visibility = View.GONE
                    v.iv_drop_down.visibility = View.GONE
                    v.iv_icon.setBackgroundResource(R.drawable.ic_more_settings)
                    // With the value and drop-down hidden, the whole row root is the click target.
                    v.item.setOnClickListener { _ -> mContext!!.startActivity(Intent(mContext, MoreSettingActivity::class.java)) }
                }
                5 -> {
                    // The string resource is wrapped in <u> tags so Html.fromHtml renders the
                    // title underlined.
                    v.tv_title.text = Html.fromHtml("<u>" + mContext!!.getString(R.string.how_to_fix_issue) + "</u>")
                    v.tv_value.visibility = View.GONE
                    v.iv_drop_down.visibility = View.GONE
                    v.iv_icon.setBackgroundResource(R.drawable.ic_reminder)
                    v.item.setOnClickListener { _ -> FirstPermissionDialog(mContext!!).show() }
                }
                6 -> {
                    v.tv_title.text = "提醒"
                    // Computed from Global only when this row binds, so a changed reminder shows
                    // after the list is refreshed.
                    v.tv_value.text = getReminderTime()
                    v.tv_description.text = "每天"
                    v.iv_icon.setBackgroundResource(R.drawable.ic_reminder)
                    v.item.setOnClickListener { _ -> mContext!!.startActivity(Intent(mContext, ReminderActivity::class.java)) }
                }
                7 -> {
                    v.tv_title.text = "说明"
                    v.iv_icon.setBackgroundResource(R.drawable.ic_intro)
                    v.iv_drop_down.visibility = View.GONE
                    v.item.setOnClickListener { _ ->
                        if (mContext != null) mContext?.startActivity(Intent(mContext, InstructionActivity::class.java))
                        UMPostUtils.onEvent(mContext!!, "click_explain")
                    }
                }
                8 -> {
                    v.tv_title.setText("意见反馈")
                    v.iv_icon.setBackgroundResource(R.drawable.ic_feedback)
                    v.iv_drop_down.visibility = View.GONE
                    // Opens an email draft through the dtcommon helper, with a fixed recipient and
                    // subject prefix.
                    v.item.setOnClickListener { _ -> com.dotools.dtcommon.utils.Utils.sendEmail(mContext!!, "feedback@mail.example", "意见反馈：") }
                }
                9 -> {
                    v.tv_title.setText("隐私权限")
                    v.iv_icon.setBackgroundResource(R.drawable.ic_privacy)
                    v.iv_drop_down.visibility = View.GONE
                    v.item.setOnClickListener { _ -> if (mContext != null) mContext!!.startActivity(Intent(mContext, PrivacyPolicyActivity::class.java)) }
                }
                10 -> {
                    v.tv_title.setText("用户声明")
                    v.iv_icon.setBackgroundResource(R.drawable.ic_privacy)
                    v.iv_drop_down.visibility = View.GONE
                    v.item.setOnClickListener { _ -> if (mContext != null) mContext!!.startActivity(Intent(mContext, AgreementActivity::class.java)) }
                }
                11 -> {
                    // This row has no click listener and hides its value, so it only shows the
                    // title text.
                    v.tv_title.setText("备案号:京ICP备18060885号-18A")
                    v.iv_icon.setBackgroundResource(R.drawable.ic_privacy)
                    v.iv_drop_down.visibility = View.GONE
                    v.tv_value.visibility = View.GONE
                }
            }
        }
    }

    /**
     * API 17 and above set the locale through setLocale, and older versions assign the field. From
     * API 24 the locale is also set as a LocaleList, while older versions push the configuration
     * into the existing Resources with updateConfiguration.
     */
    private fun setLanguage(locale: Locale) {
        val resources: Resources = mContext!!.resources
        val configuration: Configuration = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(LocaleList(locale))
            mContext!!.createConfigurationContext(configuration)
        } else {
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    class item(v: View) : RecyclerView.ViewHolder(v) {
        // Views may be absent in the header layout, so these keep the platform type
        var tv_title = v.findViewById<TextView>(R.id.tv_title)
        var iv_icon = v.findViewById<ImageView>(R.id.iv_icon)
        var iv_drop_down = v.findViewById<ImageView>(R.id.iv_drop_down)
        var tv_value = v.findViewById<TextView>(R.id.tv_value)
        var tv_description = v.findViewById<TextView>(R.id.tv_description)
        var sc_button = v.findViewById<SwitchCompat>(R.id.sc_button)
        /**
         * The root view of the row, used for the row-wide click listeners in onBindViewHolder.
         */
        var item: View = v
    }
}
