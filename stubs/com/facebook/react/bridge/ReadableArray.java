// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** A JS array as native code reads it. */
public interface ReadableArray {
    int size();

    int getInt(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableType getType(int index);
}
