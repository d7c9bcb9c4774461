package com.altenor.stepcount.bean;

import java.util.ArrayList;

/**
 * A report period (day, week or month): its title and key, its days (or a day's segments) in
 * dayList, and the sums and averages over them.
 */
public class ReportBean {
    public String type_title = "";
    public String time = "";
    public ArrayList<StepsBean> dayList = new ArrayList<>();

    public int sum_steps;
    public float sum_calories;
    public float sum_cost_ms;
    public float sum_distance;

    public int ave_steps;
    public float ave_calories;
    public float ave_cost_ms;
    public float ave_distance;
}
