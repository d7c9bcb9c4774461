/*
 * Declares the MVP contract for the today page: the view receives StepsBean updates, and the
 * presenter starts, pauses and stops the step service and registers or unregisters its broadcast
 * receiver, each call taking a Context.
 */
package com.altenor.stepcount.pages.todayPage

import android.content.Context
import com.altenor.stepcount.bean.StepsBean
import com.altenor.stepcount.pages.mainPage.IBaseView

interface TodayContract {
    interface View : IBaseView<TodayPresenter> {
        // 更新UI
        fun updateUI(bean: StepsBean?)

    }

    interface Presenter {
        /**
         * 开始计步服务
         */
        fun startService(context: Context, isPauseToStart: Boolean)

        /**
         * 计步服务进入暂停状态
         */
        fun pauseService(context: Context)

        /**
         * 停止计步服务
         */
        fun stopService(context: Context)

        /**
         * 注册广播
         */
        fun registerReceiver(context: Context)

        /**
         * 注销广播
         */
        fun unRegisterReceiver(context: Context)

    }
}
