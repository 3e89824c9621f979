/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. A DataMap is a key-value
 * map of the item's fields.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> mValues = new HashMap<>();

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    /** Null when absent or not a String. */
    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** 0 when absent or not an int. */
    public int getInt(String key) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** 0 when absent; an int value is widened. */
    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public Asset getAsset(String key) {
        Object value = mValues.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.mValues.putAll(mValues);
        return copy;
    }
}
