/*
 * Keeps two values in the private "user_prefs" file: a first-run flag that reads true until
 * setFirstRun stores false, and a device id that reads as an empty string until setDeviceId stores
 * one.
 */
package com.selmeno.lingoscroll.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The first-run flag and the id of this device's Device object.
 */
public class UserPrefs {
    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isFirstRun(Context c) {
        return prefs(c).getBoolean("firstRun", true);
    }

    public static void setFirstRun(Context c) {
        prefs(c).edit().putBoolean("firstRun", false).apply();
    }

    public static String getDeviceId(Context c) {
        return prefs(c).getString("deviceId", "");
    }

    public static void setDeviceId(Context c, String id) {
        prefs(c).edit().putString("deviceId", id).apply();
    }
}
