// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** The JS type of an array entry. */
public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
