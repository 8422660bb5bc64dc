/*
 * Reads and writes the app's private "yyt_config" SharedPreferences through the application
 * context from MyApplication. Each call fetches the preferences again, and each write commits
 * synchronously.
 */
package com.calvario.yyt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvario.yyt.AppConfig;
import com.calvario.yyt.MyApplication;

/**
 * 应用配置（SharedPreferences）读写。
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "yyt_config";

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app. MyApplication.getContext() must
        // be ready before any call.
        return MyApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        // commit() writes to disk before it returns, so a read right after this call sees the new
        // value.
        getPreferences().edit().putString(key, value).commit();
    }

    /** 是否自动登录 */
    public static void setAutoLogin(boolean autoLogin) {
        getPreferences().edit().putBoolean(AppConfig.IS_AUTO_LOGIN, autoLogin).commit();
    }
}
