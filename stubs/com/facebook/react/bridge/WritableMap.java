// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** An object that native code fills for JS. */
public interface WritableMap {
    void putInt(String key, int value);

    void putArray(String key, ReadableArray value);
}
