// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.modules.core;

/** Holds the JS module through which native code emits device events. */
public class DeviceEventManagerModule {
    /** Attached by the host to its ReactApplicationContext. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
