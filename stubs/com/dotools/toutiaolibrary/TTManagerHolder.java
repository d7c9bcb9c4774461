// Plain stand-in for the ad SDK holder (com.dotools.toutiaolibrary): loads no ad SDK; it only
// records that the app asked for the start, so the splash goes on without waiting.
package com.dotools.toutiaolibrary;

import android.content.Context;

public class TTManagerHolder {
    private static volatile boolean sInitSuccess = false;

    public static void doInit(Context context) {
        sInitSuccess = context != null;
    }

    public static boolean getInitSuccess() {
        return sInitSuccess;
    }
}
