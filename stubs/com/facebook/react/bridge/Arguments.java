// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** Makes the arrays and maps that native code hands to JS. */
public class Arguments {
    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
