/*
 * Static wrappers that turn objects into JSON and back through one shared Gson; the Type overloads
 * carry generic types that a Class cannot express.
 */
package com.belrerio.mema.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * Gson instances are thread-safe, so this one default-configured instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static String beanToJson(Object bean) {
        return GSON.toJson(bean);
    }

    public static <T> T json2Bean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** For generic types, e.g. new TypeToken<List<X>>(){}.getType(). */
    public static <T> T json2Bean(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T json2Bean(JsonElement json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T json2Bean(JsonElement json, Type type) {
        return GSON.fromJson(json, type);
    }
}
