package com.altenor.stepcount.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class DevicesUtils {

    /** The app's notification settings, or its details settings where those are missing. */
    public static void openNoticePermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        Utils.startOrDetails(activity, intent);
    }
}
