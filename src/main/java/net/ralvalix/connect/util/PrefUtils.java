/*
 * Wraps private SharedPreferences access. Every getter and setter except the four-argument
 * setString uses the file named by BuildConfig.USER_PREF_NAME. All writes use apply, so they
 * return before the data reaches disk, while later reads in the same process already see the new
 * value.
 */
package net.ralvalix.connect.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.ralvalix.connect.base.BuildConfig;

/**
 * SharedPreferences 工具：三参数的方法都用文件 "bokaiyun"（BuildConfig.USER_PREF_NAME），
 * 四参数的 setString 用指定的文件
 */
public class PrefUtils {

    private static SharedPreferences getPref(Context ctx, String prefName) {
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getPref(ctx, BuildConfig.USER_PREF_NAME).getString(key, defValue);
    }

    public static void setString(Context ctx, String key, String value) {
        setString(ctx, BuildConfig.USER_PREF_NAME, key, value);
    }

    /**
     * Writes to a caller-named file; the three-argument setString forwards here with the default
     * file name.
     */
    public static void setString(Context ctx, String prefName, String key, String value) {
        getPref(ctx, prefName).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getPref(ctx, BuildConfig.USER_PREF_NAME).getBoolean(key, defValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        getPref(ctx, BuildConfig.USER_PREF_NAME).edit().putBoolean(key, value).apply();
    }
}
