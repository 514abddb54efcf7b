// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A context that reaches the JS side. The host attaches each JS module it serves; an instance is
 * active once it has attached one.
 */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new ConcurrentHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public <T> void attachJSModule(Class<T> jsInterface, T module) {
        jsModules.put(jsInterface, module);
    }

    public boolean hasActiveReactInstance() {
        return !jsModules.isEmpty();
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(jsModules.get(jsInterface));
    }
}
