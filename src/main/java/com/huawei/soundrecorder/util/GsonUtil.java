/*
 * Thin static wrappers around one shared Gson and one JsonParser. They turn objects into JSON
 * text, and JSON text back into a typed bean, a string map or a JsonObject. A JsonSyntaxException
 * is logged and reported as a null result instead of being thrown.
 */
package com.huawei.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonUtil {
    private static Gson gson = null;
    private static JsonParser jsonParser = null;

    static {
        // Both fields start as null, so these checks always pass and each instance is created
        // once, when the class loads.
        if (gson == null) {
            gson = new Gson();
        }

        if (null == jsonParser) {
            jsonParser = new JsonParser();
        }
    }

    public static <T> String gsonString(T object) {
        String gsonString = null;
        if (gson != null) {
            try {
                gsonString = gson.toJson(object);
            } catch (JsonSyntaxException e) {
                HwLog.info("GsonUtil", "json parse err!!!");
            }
        }
        return gsonString;
    }

    public static <T> T gsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            try {
                // A malformed string throws JsonSyntaxException and yields null, and Gson also
                // returns null for a null string.
                t = gson.fromJson(gsonString, cls);
            } catch (JsonSyntaxException e) {
                HwLog.info("GsonUtil", "json parse err!!!");
            }
        }
        return t;
    }

    public static Map<String, String> gsonToMaps(String gsonString) {
        Map<String, String> map = null;
        if (gson != null) {
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type,
                // which a plain Map.class would lose.
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                map = gson.fromJson(gsonString, type);
            } catch (JsonSyntaxException e) {
                HwLog.info("GsonUtil", "json parse err!!!");
            }
        }
        return map;
    }

    /**
     * jsonString转object
     *
     * @param jsonString json字符串
     * @return JsonObject
     */
    public static JsonObject gsonToObject(String jsonString) {
        if (jsonParser != null) {
            try {
                JsonElement jsonElement = jsonParser.parse(jsonString);
                // A top-level array or primitive makes getAsJsonObject throw
                // IllegalStateException, which this catch does not handle.
                return jsonElement.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                HwLog.info("GsonUtil", "json parse err!!!");
            }
        }
        return null;
    }
}
