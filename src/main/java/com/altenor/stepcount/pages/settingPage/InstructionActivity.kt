/*
 * Shows a help screen with a toolbar whose back arrow closes the activity, above a vertical list
 * of ten instruction entries that can fold and unfold. The nested adapter takes each row's icon,
 * title and body text from three parallel resource arrays by row position, and the ViewHolder
 * caches the row's views. Tapping a row's header shows or hides its body. The analytics resume and
 * pause calls are paired with the activity's own onResume and onPause.
 */
package com.altenor.stepcount.pages.settingPage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.R
import com.altenor.stepcount.dialog.FirstPermissionDialog
import com.altenor.stepcount.pages.mainPage.BaseActivity

class InstructionActivity : BaseActivity() {
    /**
     * These views are looked up on first use, so they must not be read before setContentView in
     * onCreate has attached the layout.
     */
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val instruction_list: RecyclerView by lazy { findViewById(R.id.instruction_list) }
    private val ad_layout : LinearLayout by lazy { findViewById(R.id.ad_layout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions)
        toolbar.setTitle(R.string.instructions)
        toolbar.setNavigationIcon(R.drawable.ic_backarrow)
        toolbar.setNavigationOnClickListener { finish() }

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        instruction_list.layoutManager = linearLayoutManager

        instruction_list.adapter = adapter(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    /**
     * A null itemView throws at once because of the !!. Each child view is looked up once here, so
     * binding never has to search the row layout again.
     */
    class ViewHolder (itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        var iv_icon: ImageView?
        var tv_title: TextView?
        var iv_fold: ImageView?
        var tv_value: TextView?
        var tv_action: TextView?
        var ll_content: LinearLayout?
        var ll_head: LinearLayout?

        init {
            iv_icon = this.itemView.findViewById(R.id.iv_icon)
            tv_title = this.itemView.findViewById(R.id.tv_title)
            iv_fold = this.itemView.findViewById(R.id.iv_fold)
            tv_value = this.itemView.findViewById(R.id.tv_value)
            tv_action = this.itemView.findViewById(R.id.tv_action)
            ll_content = this.itemView.findViewById(R.id.ll_content)
            ll_head = this.itemView.findViewById(R.id.ll_head)
        }
    }

    /**
     * The three arrays are parallel: index i of each holds the icon, title and body for row i. An
     * entry added to one array must also be added to the other two, at the same index.
     */
    class adapter(var context: Context) : RecyclerView.Adapter<ViewHolder>() {
        private val mIconList = arrayOf(
            R.drawable.vector_ic_intro_how_to,
            R.drawable.vector_ic_intro_stops_counting,
            R.drawable.vector_ic_intro_shake_steps,
            R.drawable.vector_ic_intro_drive_steps,
            R.drawable.vector_ic_intro_accuracy,
            R.drawable.vector_ic_intro_placement_suggestion,
            R.drawable.vector_ic_intro_battery_saving,
            R.drawable.vector_ic_intro_privacy,
            R.drawable.vector_ic_intro_calories,
            R.drawable.vector_ic_intro_step_goal
        )

        private val mTitleList = arrayOf(
            R.string.how_to_ins_title,
            R.string.stop_counting_ins_title,
            R.string.shake_phone_title,
            R.string.in_car_steps_ins_title,
            R.string.accuracy_ins_title,
            R.string.placement_ins_title,
            R.string.battery_saving_ins_title,
            R.string.privacy_ins_title,
            R.string.calories_distance_time_ins_title,
            R.string.goal_ins_title
        )

        private val mContentList = arrayOf(
            R.string.how_to_ins_content,
            R.string.stop_counting_ins_content,
            R.string.shake_phone_content,
            R.string.in_car_steps_ins_content,
            R.string.accuracy_ins_content,
            R.string.placement_ins_content,
            R.string.battery_saving_ins_content,
            R.string.privacy_ins_content,
            R.string.calories_distance_time_ins_content,
            R.string.goal_ins_content
        )
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pref_instruction, parent, false))
        }

        /**
         * Every bind resets the row to its folded state with a down arrow. So a recycled row never
         * keeps the open state of the entry it last showed.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.iv_icon!!.setImageResource(mIconList[position])
            holder.tv_title!!.setText(mTitleList[position])
            holder.tv_value!!.setText(mContentList[position])
            // Only the body of row 1 reacts to a tap, by opening FirstPermissionDialog. On every
            // other row the listener does nothing.
            holder.tv_value!!.setOnClickListener {
                when(position) {
                    1 -> {
                        FirstPermissionDialog(context).show()
                    }
                }
            }

            holder.tv_action!!.visibility = View.GONE

            holder.iv_fold!!.setImageResource(R.drawable.vector_ic_intro_arrow_down)

            // With itemCount 10, row 9 is folded as INVISIBLE, which keeps its space in the
            // layout, while rows 0 to 8 are folded as GONE and take no space.
            if (position == itemCount-1)
                holder.ll_content!!.visibility = View.INVISIBLE
            else
                holder.ll_content!!.visibility = View.GONE

            // The row counts as open only when the body is VISIBLE, so an INVISIBLE last row
            // unfolds on the first tap. The listener uses the position from this bind, which
            // matches the row because the list never changes.
            holder.ll_head!!.setOnClickListener {
                if (holder.ll_content!!.visibility == View.VISIBLE) {
                    if (position == itemCount-1)
                        holder.ll_content!!.visibility = View.INVISIBLE
                    else
                        holder.ll_content!!.visibility = View.GONE
                    holder.iv_fold!!.setImageResource(R.drawable.vector_ic_intro_arrow_down)
                }
                else {
                    holder.ll_content!!.visibility = View.VISIBLE
                    holder.iv_fold!!.setImageResource(R.drawable.vector_ic_intro_arrow_up)
                }
            }
        }

        /**
         * The count is fixed and must equal the length of all three arrays. A larger count would
         * make onBindViewHolder index past the end of the arrays.
         */
        override fun getItemCount(): Int {
            return 10
        }
    }
}
