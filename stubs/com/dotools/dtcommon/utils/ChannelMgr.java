// Replacement for the unserved dtcommon library (com.dotools.dtcommon): reads the analytics key
// and channel from the application's meta-data in AndroidManifest.xml.
package com.dotools.dtcommon.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelMgr {

    /** The UMENG_APPKEY meta-data, or "" when it is absent. */
    public static String getUmengKey(Context context) {
        return getMetaData(context, "UMENG_APPKEY");
    }

    /** The UMENG_CHANNEL meta-data, or "" when it is absent. */
    public static String getUmengChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    @SuppressWarnings("deprecation") // the value may be a String or a number, as aapt stores it
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
