/*
 * Null-tolerant lookups on an org.json object. Each returns a fallback instead of throwing when
 * the object or name is null or empty, the key is absent, or the value cannot be read as the
 * requested type.
 */
package com.velvevan.dmt.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Falls back to "" and logs the parsed value at debug level.
     */
    public static String getString(JSONObject jsonObject, String name) {
        String str = "";

        if (jsonObject != null && name != null && !name.isEmpty()) {
            try {
                str = jsonObject.has(name) ? jsonObject.getString(name) : "";
                Logger.debug("解析工具❤❤❤❤❤❤❤❤❤❤❤", "getString: 解析工具类解析成功。。。。。。。。。。。。。。。" + str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Falls back to null, for example when the key holds a string instead of an array, since
     * getJSONArray throws and the exception is caught.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String name) {
        JSONArray jsonArray=null;
        if (jsonObject != null && name != null && !name.isEmpty()) {
            try {
                jsonArray = jsonObject.has(name) ? jsonObject.getJSONArray(name) : null;
                Logger.debug("解析工具❤❤❤❤❤❤❤❤❤❤❤", "getJsonArray: 解析工具类解析成功。。。。。。。。。。。。。。。");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Follows the same rules as getJsonArray, returning null unless the value is a JSON object.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String name){
        JSONObject child = null;
        if (jsonObject != null && name != null && !name.isEmpty()) {
            try {
                child = jsonObject.has(name) ? jsonObject.getJSONObject(name) : null;
                Logger.debug("解析工具❤❤❤❤❤❤❤❤❤❤❤", "getJsonObject: 解析工具类解析成功。。。。。。。。。。。。。。。");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return child;
    }
}
