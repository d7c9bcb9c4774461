package com.altenor.stepcount.bean;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

/**
 * One row per day: date as yyyyMMdd, info as the JSON list of that day's StepsBean segments.
 * date is unique, so saving the same day again replaces its row.
 */
public class StepsInfo extends SugarRecord {
    @Unique
    public int date;
    public String info;

    public StepsInfo() {
    }
}
