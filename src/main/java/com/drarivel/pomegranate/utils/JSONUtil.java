package com.drarivel.pomegranate.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转 (Gson)
 */
public class JSONUtil {
    private static final Gson gson = new Gson();

    /**
     * type may be a Class or a TypeToken's type (for generic lists).
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String objectToJson(Object obj) {
        return gson.toJson(obj);
    }
}
