/*
 * Shows today's steps, goal, distance, calories and walking time with a wave progress view, and
 * lets the user start or pause counting. The presenter arrives through setPresenter, which also
 * registers this fragment as its callback; it must be set before onCreateView so that initUI can
 * load the first data. Later data comes in through updateUI. Tapping the start area calls
 * updateStepStatus, which swaps the button visibility and the wave animation, and then asks the
 * presenter to start or pause the service.
 */
package com.altenor.stepcount.pages.todayPage

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dotools.umlibrary.UMPostUtils
import com.altenor.stepcount.Global
import com.altenor.stepcount.R
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.pages.settingPage.InstructionActivity
import com.altenor.stepcount.utils.TimeUtils
import com.tools.permissions.library.DOPermissions

import me.itangqi.waveloadingview.WaveLoadingView

class TodayFrag : Fragment(), TodayContract.View {

    var step_count: TextView? = null
    var step_goal: TextView? = null
    var waveLoadingView: WaveLoadingView? = null
    var data_distance: TextView? = null
    var data_calorie: TextView? = null
    var data_walking_time: TextView? = null
    var btn_start: LinearLayout? = null
    var btn_pause: LinearLayout? = null
    var btn_pause_text_icon: ImageView? = null
    var start_layout: RelativeLayout? = null
    var pause_text: TextView? = null

    var mPresenter: TodayPresenter? = null
    /**
     * Holds the bean last passed to updateUI; it is an empty StepsBean until data arrives.
     */
    var mStepBean: StepsBean = StepsBean()

    /**
     * lastAnimSteps is the step count that last triggered the scale animation, and isAnimationIng
     * is true while that animation runs; together they stop updateUI from restarting the animation
     * on every update.
     */
    var lastAnimSteps = 0
    var isAnimationIng = false
    var mAnimation: Animation? = null

    /**
     * updateStepStatus checks this permission only on API 29 and later.
     */
    private val pers = arrayOf(
        Manifest.permission.ACTIVITY_RECOGNITION,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_today, container, false)

        // The fields allow null, but later lines dereference these views with !!, so frag_today
        // must contain every one of these ids.
        step_count = view.findViewById(R.id.step_count)
        step_goal = view.findViewById(R.id.step_goal)
        waveLoadingView = view.findViewById(R.id.waveLoadingView)
        data_distance = view.findViewById(R.id.data_distance)
        data_calorie = view.findViewById(R.id.data_calorie)
        data_walking_time = view.findViewById(R.id.data_walking_time)
        btn_pause_text_icon = view.findViewById(R.id.btn_pause_text_icon)
        btn_start = view.findViewById(R.id.btn_start)
        btn_pause = view.findViewById(R.id.btn_pause)
        start_layout = view.findViewById(R.id.start_layout)
        pause_text = view.findViewById(R.id.pause_text)

        start_layout!!.setOnClickListener {
            // 开始计步
            if (btn_start!!.visibility == View.VISIBLE) {

                updateStepStatus(true)
                // true tells the presenter that this start resumes from a pause.
                mPresenter!!.startService(requireContext(), true)
            } else {
                // 暂停计步
                updateStepStatus(false)
                if (isAdded && mPresenter != null) {
                    mPresenter!!.pauseService(requireActivity())
                }
            }
        }

        initUI()


        //点击跳转到说明界面
        waveLoadingView!!.setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, InstructionActivity::class.java))
        })

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows the running state unless Global reports the step service as paused.
        updateStepStatus(!Global.isStepServicePause())
    }

    /**
     * 开始or暂停计步 的UI显示
     */
    fun updateStepStatus(startParam: Boolean) {
        var isStart = startParam
        // On API 29 and later, lacking the activity-recognition permission forces the paused look
        // even when startParam is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val hasPer = DOPermissions.getInstance().hasPermission(requireContext(), *pers)
            if (!hasPer) {
                //没有权限
                isStart = false
            }
        }

        if (isStart) {
            btn_pause!!.visibility = View.VISIBLE
            btn_start!!.visibility = View.GONE
            if (pause_text != null) {
                pause_text!!.visibility = View.INVISIBLE
            }
            waveLoadingView!!.startAnimation()
            // Each switch also reports a click_open or click_pause analytics event.
            UMPostUtils.onEvent(requireActivity(), "click_open")
        } else if (!isStart) {
            btn_pause!!.visibility = View.GONE
            btn_start!!.visibility = View.VISIBLE
            if (pause_text != null) {
                pause_text!!.visibility = View.VISIBLE
            }
            waveLoadingView!!.pauseAnimation()
            UMPostUtils.onEvent(requireActivity(), "click_pause")
        }
    }


    fun initUI() {
        // Without a presenter nothing is loaded, and the views keep their layout defaults until
        // updateUI is called.
        if (mPresenter == null) return
        val stepsBean = if (mPresenter != null) mPresenter!!.initTodayData() else null
        updateUI(stepsBean!!)
    }


    override fun updateUI(bean: StepsBean?) {
        if (bean == null) {
            return
        }
        mStepBean = bean
        val curSteps = mStepBean.getSteps()
        // The shown step count, and the formatted calories below, are also pushed to Global.
        Global.setSShowCurSteps(curSteps)
        if (step_count != null) {
            step_count!!.text = curSteps.toString()
        }
        if (step_goal != null) {
            step_goal!!.text = "目标:" + Global.getGoal().toString() + ""
        }
        if (data_distance != null) {
            // Distance and calories are divided by 1000 and formatted with two decimals, so a
            // distance of 1500.0 shows as 1.50.
            data_distance!!.text = String.format("%.2f", mStepBean.getDistance() / 1000)
        }
        val calorie = String.format("%.2f", mStepBean.getCalories() / 1000)
        Global.setSShowCurCalories(calorie)
        if (data_calorie != null) {
            data_calorie!!.text = Global.getSShowCurCalories()
        }
        if (data_walking_time != null) {
            data_walking_time!!.text = TimeUtils.getHHMMbyMS(mStepBean.getCost_ms())
        }

        if (waveLoadingView != null) {
            // Progress is a truncated percentage of the goal: 3000 steps with a goal of 6000 gives
            // 3000f / 6000 * 100 = 50.
            waveLoadingView!!.setProgressValue((curSteps.toFloat() / Global.getGoal() * 100).toInt())
        }

        // The animation plays only when the count has changed and no animation is running. A
        // change that arrives mid-animation is not recorded, so the first update after the
        // animation ends with a different count animates.
        if (lastAnimSteps != curSteps && !isAnimationIng) {
            lastAnimSteps = curSteps
            startStepLoadingAnimation()
        }
    }

    private fun startStepLoadingAnimation() {
        // There is no animation while the service is paused or the fragment has no activity.
        if (Global.isStepServicePause()) {
            //不动画
            return
        }
        if (activity == null) {
            return
        }
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.waveload_scale)
        if (mAnimation != null) {
            mAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    isAnimationIng = true
                }

                override fun onAnimationEnd(animation: Animation?) {
                    isAnimationIng = false
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
        // The scale animation is attached to the wave view and started; its listener sets
        // isAnimationIng on start and clears it on end.
        waveLoadingView!!.setAnimation(mAnimation)
        if (mAnimation != null) {
            mAnimation!!.start()
        }
    }

    /**
     * Refreshes only the goal label and leaves the other fields and the progress value unchanged.
     */
    fun updateGoal() {
        if (step_goal != null) {
            step_goal!!.text = "目标:" + Global.getGoal().toString() + ""
        }
    }


    /**
     * Also registers this fragment with the presenter as its callback; initUI loads nothing unless
     * this ran first.
     */
    override fun setPresenter(presenter: TodayPresenter) {
        mPresenter = presenter
        mPresenter?.setTodayCallBack(this)
    }

}
