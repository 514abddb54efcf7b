/*
 * Exposes two promise-based calls to JavaScript. One copies bytes loaded through ResourceCache
 * into a new app-private file and resolves with that file's name. The other deletes such a file by
 * name.
 */
package com.garnobex;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.FileOutputStream;

import resource.cache.ResourceCache;

public class LedEffectModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public LedEffectModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "LedEffectModule";
    }

    @ReactMethod
    public void removeEffect(String filename, Promise promise) {
        try {
            // The boolean returned by deleteFile is ignored, so the promise resolves "ok" even
            // when no file existed.
            reactContext.deleteFile(filename);
            promise.resolve("ok");
        } catch (Exception e) {
            Log.e("removeEffect err", e.getMessage());
            promise.reject("err", e.getMessage());
        }
    }

    @ReactMethod
    public void saveEffect(String source, Promise promise) {
        // The current time plus a random fraction makes the new name unlikely to clash with an
        // earlier save.
        String savePath = "save" + System.currentTimeMillis() + Math.random();
        byte[] data = ResourceCache.loadBytes(source, reactContext);
        try (FileOutputStream fos = reactContext.openFileOutput(savePath, Context.MODE_PRIVATE)) {
            fos.write(data);
            Log.e("saveEffect", savePath);
            promise.resolve(savePath);
        } catch (Exception e) {
            // Removes any partly written file, so a failed save leaves no file behind under a name
            // the caller never received.
            reactContext.deleteFile(savePath);
            Log.e("saveEffect err", e.getMessage());
            promise.reject("err", e.getMessage());
        }
    }
}
