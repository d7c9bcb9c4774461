// Replacement for the unserved dtcommon library (com.dotools.dtcommon): date helpers.
package com.dotools.dtcommon.utils;

import java.util.Calendar;

public class TimeUtils {

    /** True when both times (epoch seconds) fall on the same local calendar day. */
    public static boolean checkSameDay(long firstSeconds, long secondSeconds) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstSeconds * 1000L);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondSeconds * 1000L);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
