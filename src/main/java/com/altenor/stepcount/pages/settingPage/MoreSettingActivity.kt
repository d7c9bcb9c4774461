/*
 * Shows a two-row settings list for gender and step length. onCreate attaches a vertical
 * RecyclerView to the nested adapter. That adapter's onBindViewHolder fills each row from Global
 * and sets its click action: the gender row opens a drop-down whose choice is written through
 * SettingModel, and the step-length row starts StepLengthActivity. onResume calls
 * notifyDataSetChanged, so a value changed on that other screen is redrawn when the user comes
 * back.
 */
package com.altenor.stepcount.pages.settingPage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.pages.mainPage.BaseActivity
import com.altenor.stepcount.utils.Utils
import com.altenor.stepcount.widgets.CustomPopupWindow

class MoreSettingActivity : BaseActivity() {
    private val toolbar: Toolbar by lazy {findViewById<Toolbar>(R.id.toolbar)}
    private val sticky_layout: StickyHeaderLayout by lazy {findViewById<StickyHeaderLayout>(R.id.sticky_layout)}
    private val rv_list: RecyclerView by lazy {findViewById<RecyclerView>(R.id.rv_list)}
    var listAdapter: adapter? = null

    /**
     * Holds the views of one item_pref_drop_down row; init hides the icon and shows the
     * description, and its !! calls throw if the layout lacks iv_icon or tv_description.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_title: TextView? =itemView.findViewById<TextView >(R.id.tv_title)
        var tv_description: TextView? =itemView.findViewById<TextView >(R.id.tv_description)
        var tv_value: TextView? =itemView.findViewById<TextView >(R.id.tv_value)
        var iv_drop_down: ImageView? =itemView.findViewById<ImageView>(R.id.iv_drop_down)
        var iv_icon: ImageView? =itemView.findViewById<ImageView>(R.id.iv_icon)
        var view: View? = itemView

        init {
            this.iv_icon!!.visibility = View.GONE
            this.tv_description!!.visibility = View.VISIBLE
        }
    }

    /**
     * Row count is fixed by getItemCount and row content is chosen by position, so list holds only
     * the popup choices and not one entry per row.
     */
    class adapter(var context: Context) : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Popup entries are read from string resources once, when the adapter is built, in
         * male-then-female order.
         */
        var list = arrayListOf<String>(
            context.getString(R.string.male),
            context.getString(R.string.female)
        )
        var mSettingModel: SettingModel = SettingModel()


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_pref_drop_down, parent, false)
            return ViewHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Position 0 is the gender row and 1 the step-length row; any other position binds
            // nothing, and getItemCount never produces one.
            when (position) {
                0 -> {
                    holder.tv_title!!.setText(R.string.gender)
                    holder.tv_description!!.setText(R.string.gender_desc)
                    holder.tv_value!!.setText(Utils.convertGenderStr(Global.gender))
                    holder.view!!.setOnClickListener {
                        // A new popup is built on every click and anchored under the value text,
                        // so no popup state is kept between clicks.
                        val window = CustomPopupWindow(context, list)
                        window.apply {
                            showAsDropDown(holder.tv_value, 40, 0, 3)
                            setItemClick {
                                mSettingModel.updateGender(it)
                                // The row re-reads Global.gender after updateGender instead of
                                // echoing the picked item, so it shows what SettingModel stored.
                                holder.tv_value!!.text = Utils.convertGenderStr(Global.gender)
                            }
                        }
                    }
                }
                1 -> {
                    holder.tv_title!!.setText(R.string.step_length_ins_title)
                    holder.tv_description!!.setText(R.string.height_desc)
                    // With a stride of 65 this shows "65 cm".
                    holder.tv_value!!.setText("${Global.step_stride}"+" cm")
                    holder.view!!.setOnClickListener {
                        context.startActivity(Intent(context, StepLengthActivity::class.java))
                    }
                }
                else -> {}
            }

        }

        override fun getItemCount(): Int {
            return 2
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_list)
        toolbar.setTitle(R.string.more_settings)
        toolbar.setNavigationIcon(R.drawable.ic_backarrow)
        toolbar.setNavigationOnClickListener { finish() }

        val layoutManage = LinearLayoutManager(this)
        layoutManage.orientation = LinearLayoutManager.VERTICAL //默认为vertical
        rv_list.setLayoutManager(layoutManage)
        listAdapter = adapter(this)
        rv_list.setAdapter(listAdapter)

    }

    override fun onResume() {
        super.onResume()
        // Rebinds both rows so a stride edited in StepLengthActivity appears on return;
        // listAdapter is null only if this runs before onCreate assigns it.
        listAdapter?.notifyDataSetChanged()

        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

}
