// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * The array that reaches native code from JS: numbers, booleans, strings, null and nested arrays.
 * JS numbers are doubles; getInt truncates them.
 */
public class ReadableNativeArray implements ReadableArray {
    protected final List<Object> values = new ArrayList<>();

    protected ReadableNativeArray() {
    }

    /** The host's conversion of a JS list; nested lists become arrays too. */
    public ReadableNativeArray(List<?> jsValues) {
        for (Object value : jsValues) {
            values.add(value instanceof List ? new ReadableNativeArray((List<?>) value) : value);
        }
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        Object value = values.get(index);
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableArray) return ReadableType.Array;
        return ReadableType.Map;
    }

    /** The host's conversion back to a JS list. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(value instanceof ReadableNativeArray ? ((ReadableNativeArray) value).toArrayList() : value);
        }
        return list;
    }
}
