/*
 * Small helpers for the screens: gender and number formatting, a first-start flag kept in
 * PreferencesUtil, third-party SDK start-up, and jumps to vendor battery and auto-start screens.
 * Each jump goes through startOrDetails, which opens the app's details settings instead when the
 * wanted screen is not on the device.
 */
package com.altenor.stepcount.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.altenor.stepcount.StepApp;
import com.dotools.toutiaolibrary.TTManagerHolder;
import com.dotools.umlibrary.UMPostUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class Utils {

    /** 1 is 男, 0 is 女. */
    public static int convertGenderInt(String gender) {
        // Any value other than "女", null included, counts as 1.
        return "女".equals(gender) ? 0 : 1;
    }

    /**
     * 0 gives 女; every other number gives 男.
     */
    public static String convertGenderStr(int gender) {
        return gender == 0 ? "女" : "男";
    }

    public static String convertSensitivity(int sensitivity) {
        return String.valueOf(sensitivity);
    }

    public static String floatFormat(float value) {
        // Two decimals, e.g. 3.456f gives 3.46.
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /** Thousands separated, e.g. 12345 gives 12,345. */
    public static String parseNumber(int number) {
        return new DecimalFormat("#,###").format(number);
    }

    /** 20261217 gives 12月17日. */
    public static String yyyyMMddConvertMMdd(String yyyyMMdd) {
        // Characters 4-5 are the month and 6-7 the day; parseInt drops leading zeros, so 20260105
        // gives 1月5日. A string shorter than 8 characters throws.
        return Integer.parseInt(yyyyMMdd.substring(4, 6)) + "月" + Integer.parseInt(yyyyMMdd.substring(6, 8)) + "日";
    }

    public static boolean isFirstStart() {
        // Reads true until setFirstStart has saved false.
        return PreferencesUtil.INSTANCE.getBoolean("isFirstStart", true);
    }

    public static void setFirstStart() {
        PreferencesUtil.INSTANCE.saveValue("isFirstStart", false);
    }

    /** Starts the third-party SDKs, once the user has agreed to the privacy terms. */
    public static void initThirdSdk(Context context) {
        UMPostUtils.INSTANCE.init(context);
        TTManagerHolder.doInit(context);
        StepApp.Companion.setUmengChannel(com.dotools.dtcommon.utils.ChannelMgr.getUmengChannel(context));
    }

    /** MIUI's protect-app (battery saver) screen for this app. */
    public static void jumpProtectIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        startOrDetails(context, intent);
    }

    /** The vendor's auto-start screen. */
    public static void jumpAutoStartIntent(Context context) {
        Intent intent = new Intent();
        // Matched by lowercased manufacturer name; an unmatched maker leaves the intent with
        // neither component nor action.
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (maker.contains("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else if (maker.contains("oppo")) {
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else if (maker.contains("vivo")) {
            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
        }
        startOrDetails(context, intent);
    }

    /** Starts the vendor screen, or the app's details settings where the device lacks it. */
    static void startOrDetails(Context context, Intent intent) {
        // && binds before ||, so this falls back when the intent is empty, or when no installed
        // activity resolves it, e.g. a vendor screen this device lacks.
        if (intent.getComponent() == null && intent.getAction() == null
                || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        // Callers may pass a context that is not an activity, and starting an activity from one
        // needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
