package com.drarivel.pomegranate.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.drarivel.pomegranate.App;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 本地存储：应用默认的 SharedPreferences，对象以 Gson 转成 JSON 字符串保存。
 */
public class PreferenceUtil {
    private static final Gson gson = new Gson();

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(App.context);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * Null when nothing (or an empty string) is stored under key.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * For generic types, e.g. new TypeToken&lt;List&lt;String&gt;&gt;() {}.getType().
     */
    public static Object getObject(String key, Type type) {
        String json = getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    /**
     * Stores obj as JSON; null stores "null", which reads back as null.
     */
    public static void putObject(String key, Object obj) {
        putString(key, gson.toJson(obj));
    }
}
