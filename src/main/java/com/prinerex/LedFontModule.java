/*
 * Registers a native module named LedFontModule that keeps its React context but offers JavaScript
 * no methods of its own.
 */
package com.prinerex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class LedFontModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public LedFontModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "LedFontModule";
    }
}
