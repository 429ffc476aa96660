/*
 * Stores and reads values in one private SharedPreferences file. Writes go through apply: the
 * in-memory value changes at once and reaches disk in the background. Objects and lists are turned
 * into JSON text with fastjson before storage and parsed back on read, so only types fastjson can
 * map both ways round-trip. The getters return fixed fallbacks for absent keys instead of
 * throwing.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value store in SharedPreferences. Objects and lists are kept as JSON text.
 */
public class DataUtils {

    /**
     * Renaming this file leaves earlier stored values behind in the old file.
     */
    private static final String PREF_NAME = "healthcloud_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // A get right after this sees the new value, although the disk write may still be pending.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when absent.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns -1 when absent.
     */
    public static int getInt(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * Returns null when absent or empty.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        // Both a missing key and a stored empty string give null before fastjson is called.
        if (json == null || json.length() == 0) {
            return null;
        }
        // Malformed JSON is not caught here; the parser's exception reaches the caller.
        return JSON.parseObject(json, clazz);
    }

    public static void putObject(Context context, String key, Object value) {
        // Overwrites any earlier value under the key; it is read back through getObject.
        putString(context, key, JSON.toJSONString(value));
    }

    /**
     * Returns an empty list when absent or empty.
     */
    public static <T> List<T> loadList(Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        // parseArray can itself return null, which the next line also turns into an empty list.
        List<T> list = json == null || json.length() == 0 ? null : JSON.parseArray(json, clazz);
        // Copying into a new ArrayList gives callers a list they can add to and remove from.
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    public static <T> void saveList(Context context, String key, List<T> list) {
        // The list is stored as one JSON array string, read back by loadList.
        putString(context, key, JSON.toJSONString(list));
    }
}
