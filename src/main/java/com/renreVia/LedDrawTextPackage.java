/*
 * Registers one bridge module and one view manager with React Native, both built from the same
 * application context, so JS can both render LedDrawTextView and call LedDrawTextModule.
 */
package com.renreVia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class LedDrawTextPackage  implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new LedDrawTextModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new LedDrawTextViewManager(reactContext));
    }

}
