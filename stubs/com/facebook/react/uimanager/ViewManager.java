// Stand-in for React Native's Java API (the host of these packages, which can't run here).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Creates the views of one JS component and applies its props. Props are applied in the map's
 * order, each through the setter whose @ReactProp name matches; a prop without one is ignored.
 */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T viewToUpdate, Map<String, ?> props) {
        for (Map.Entry<String, ?> prop : props.entrySet()) {
            for (Method setter : getClass().getMethods()) {
                ReactProp reactProp = setter.getAnnotation(ReactProp.class);
                if (reactProp == null || !reactProp.name().equals(prop.getKey())) continue;
                try {
                    setter.invoke(this, viewToUpdate, fromJS(prop.getValue(), setter.getParameterTypes()[1]));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Error while updating prop " + prop.getKey(), e);
                }
            }
        }
    }

    /** A JS number becomes the setter's number type, a JS list a ReadableNativeArray. */
    private static Object fromJS(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class) return number.intValue();
            if (type == float.class) return number.floatValue();
            if (type == double.class) return number.doubleValue();
        }
        if (value instanceof List) return new ReadableNativeArray((List<?>) value);
        return value;
    }

    public void onDropViewInstance(T view) {
    }
}
