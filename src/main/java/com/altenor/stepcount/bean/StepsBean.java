package com.altenor.stepcount.bean;

/**
 * One counting segment of a day (stored as JSON in StepsInfo.info), or a day's total when the
 * segments are summed. begin_time is when the segment began (epoch ms), so reports can put its
 * steps in their hour. distance is in metres, calories in calories (kcal x 1000), cost_ms in ms.
 */
public class StepsBean {
    private int steps;
    private float distance;
    private float calories;
    private float cost_ms;
    private long begin_time;
    private String date;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public float getCost_ms() {
        return cost_ms;
    }

    public void setCost_ms(float cost_ms) {
        this.cost_ms = cost_ms;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
