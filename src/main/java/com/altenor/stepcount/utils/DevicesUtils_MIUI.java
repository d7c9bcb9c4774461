/*
 * Detects the vendor system by reading its version-name property through reflection, since
 * SystemProperties is not in the public SDK; a blank value or any failure means no.
 */
package com.altenor.stepcount.utils;

import android.text.TextUtils;

public class DevicesUtils_MIUI {

    /** MIUI sets the system property ro.miui.ui.version.name. */
    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}
