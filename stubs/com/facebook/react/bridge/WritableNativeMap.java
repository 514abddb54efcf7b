// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

import java.util.HashMap;

/** The map that Arguments.createMap gives native code to fill. */
public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> values = new HashMap<>();

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    /** The host's conversion to a JS object. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        values.forEach((key, value) -> map.put(key,
                value instanceof ReadableNativeArray ? ((ReadableNativeArray) value).toArrayList() : value));
        return map;
    }
}
