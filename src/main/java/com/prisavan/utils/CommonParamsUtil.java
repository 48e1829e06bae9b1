/*
 * Gathers device and client facts into a new map of strings on each call, together with fixed
 * platform and source fields, for adding to request parameters. Values that cannot be found become
 * fixed text instead of null: "NONE" when there is no network and "" for an unknown version name.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.prisavan.App;

import java.util.HashMap;
import java.util.UUID;

/**
 * Client and device fields the backend takes with each login and request.
 */
public class CommonParamsUtil {
    /**
     * An ANDROID_ID equal to this value is handled like a missing one.
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    public static HashMap<String, String> getCommonParams(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("from", "androidapp");
        // The id comes from App.getDeviceId, not from this class's getDeviceId.
        map.put("uuid", App.getDeviceId(context));
        map.put("mobiletype", Build.BRAND + " " + Build.MODEL);
        map.put("mobileos", "Android " + Build.VERSION.RELEASE);
        map.put("resolution", getResolution(context));
        map.put("networkmode", getNetworkMode(context));
        map.put("version", getVersionName(context));
        return map;
    }

    public static HashMap<String, String> commonParams(Context context) {
        return getCommonParams(context);
    }

    /** ANDROID_ID, or a random id where the device has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without a usable ANDROID_ID, each call makes a new random 32-hex-digit id, so two calls
        // can return different ids.
        if (id == null || id.isEmpty() || BAD_ANDROID_ID.equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }

    /** "width*height" in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, "1080*2340" for a display 1080 pixels wide and 2340 high.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** "WIFI", "MOBILE", ... or "NONE". */
    public static String getNetworkMode(Context context) {
        String type = NetworkUtils.getNetworkType(context);
        return type == null ? "NONE" : type;
    }

    private static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
