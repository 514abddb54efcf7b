/*
 * Exposes a React Native bridge module whose methods all work through one static view reference.
 * The view manager sets that reference when a view's main prop turns true and clears it when that
 * view is dropped.
 */
package com.renreVia;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

/**
 * Forwards JS calls to whichever view last set the main prop. While no such view exists, every
 * method does nothing, or rejects its promise.
 */
public class LedDrawTextModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    /**
     * Static, so every module instance shares it. It is written only by LedDrawTextViewManager, in
     * set_main and onDropViewInstance.
     */
    public static DrawTextView currentView;

    public LedDrawTextModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "LedDrawTextModule";
    }

    @ReactMethod
    public void getData(final Promise promise) {
        if (currentView != null) {
            // The view settles the promise itself; this module rejects only the case with no view,
            // using code er.
            currentView.getPixelData(promise);
            return;
        }
        promise.reject("er", "No main view");
    }

    @ReactMethod
    public void backSpace () {
        if (currentView != null) {
            currentView.removeLast();
        }
    }

    @ReactMethod
    public void clear () {
        if (currentView != null) {
            currentView.clear();
        }
    }

    @ReactMethod
    public void addText (String text) {
        Log.e("tes", "addText");
        if (currentView != null) {
            currentView.appendText(text);
        }
    }

    @ReactMethod
    public void addLogo (ReadableArray json) {
        Log.e("tes", "addText");
        if (currentView != null) {
            // The JS array is passed on as a ReadableArray, and the view decides how its entries
            // are read.
            currentView.appendArray(json);
        }
    }

    @ReactMethod
    public void getStringParam(Promise promise) {
        if (currentView != null) {
            // Same pattern as getData: the view resolves the promise, and a missing view is
            // rejected with code er.
            currentView.getParams(promise);
            return;
        }
        promise.reject("er", "No main view");
    }

}
