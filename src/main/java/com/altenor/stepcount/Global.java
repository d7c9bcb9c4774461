/*
 * Static fields with no locking, shared by the pages and StepService. StepService and
 * TodayPresenter replace sCurDayStepList and reset the sensor baseline, and the service adds
 * segments to that list. ReportPresenter writes the all-records and current-week totals that other
 * pages read.
 */
package com.altenor.stepcount;

import com.altenor.stepcount.bean.StepsBean;

import java.util.ArrayList;

/**
 * In-memory copy of the settings and of today's counting state. StepApp fills it from
 * SettingModel at start-up, and each SettingModel update mirrors its value here.
 */
public class Global {
    // 用户信息
    public static int height;
    public static float weight;
    public static int gender;
    public static int step_stride;
    public static boolean stride_from_height;

    // 计步设置
    public static int goal;
    public static int sensitivity;
    public static boolean stepServicePause;
    /**
     * Day key yyyyMMdd as a number. When it is zero or less, StepService.saveDay writes nothing.
     */
    public static long last_step_day;

    // 提醒设置
    public static boolean reminder;
    public static int reminder_hour;
    public static int reminder_minute;
    /**
     * Weekday indices joined by commas, 0 for Monday to 6 for Sunday.
     */
    public static String reminder_week_index = "";
    public static boolean notification;
    public static long last_report_time;

    // 计步状态：今日分段列表与传感器基准值
    public static ArrayList<StepsBean> sCurDayStepList = new ArrayList<>();
    /**
     * Last step-counter reading. At 0, the next reading only becomes the baseline.
     */
    public static int sPreviousReceiverStep;
    public static int sShowCurSteps;
    public static String sShowCurCalories = "0.00";

    // 全部记录的合计（更多页头部）与本周合计（每日报告）
    public static int goal_Step;
    public static float goal_Distance;
    public static float goal_Calories;
    public static int sCurWeekStepsSum;
    public static int sCurWeekStepsAvg;

    public static int getGoal() {
        return goal;
    }

    public static int getSensitivity() {
        return sensitivity;
    }

    public static boolean isStepServicePause() {
        return stepServicePause;
    }

    /**
     * Returns the shared list itself, not a copy, so a kept reference misses a replacement made at
     * a new day or a reset.
     */
    public static ArrayList<StepsBean> getSCurDayStepList() {
        return sCurDayStepList;
    }

    public static void setSShowCurSteps(int steps) {
        sShowCurSteps = steps;
    }

    public static String getSShowCurCalories() {
        return sShowCurCalories;
    }

    public static void setSShowCurCalories(String calories) {
        sShowCurCalories = calories;
    }
}
