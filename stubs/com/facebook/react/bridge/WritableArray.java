// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** An array that native code fills for JS. */
public interface WritableArray extends ReadableArray {
    void pushInt(int value);

    void pushString(String value);

    void pushArray(ReadableArray array);
}
