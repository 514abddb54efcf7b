// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

/** Base of the native modules; the host calls their @ReactMethod methods. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
