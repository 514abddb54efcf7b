/*
 * Makes LedFontView available to React Native as the LedFontView component, creating one view per
 * mounted instance and passing each JavaScript prop straight to the matching view setter.
 */
package com.prinerex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class LedFontViewManager extends SimpleViewManager<LedFontView> {
    public static final String REACT_CLASS = "LedFontView";
    private ReactApplicationContext mCallerContext;

    public LedFontViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    /**
     * Each component gets its own view; the themed context is a ReactContext, as LedFontView's
     * constructor requires.
     */
    @Override
    protected LedFontView createViewInstance(ThemedReactContext reactContext) {
        return new LedFontView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
    /**
     * The border only changes dot insets, so no glyphs are rebuilt.
     */
    @ReactProp(name = "border")
    public void setBorder(LedFontView view, float border) {
        view.setBorder(border);
    }
    @ReactProp(name = "fontSize")
    public void setFontSize(LedFontView view, int fontSize) {
        view.setFontSize(fontSize);
    }
    /**
     * Text drawn before the font finishes loading uses the monospace fallback.
     */
    @ReactProp(name = "font")
    public void set_font(LedFontView view, String fontName) {
        view.set_font(fontName);
    }
    @ReactProp(name = "map_height")
    public void set_map_height(LedFontView view, int map_height) {
        view.set_map_height(map_height);
    }
    @ReactProp(name = "map_width")
    public void set_map_width(LedFontView view, int map_width) {
        view.set_map_width(map_width);
    }
    /**
     * Until this array arrives, the other props only store their values and nothing is drawn.
     */
    @ReactProp(name = "stringParamAttr")
    public void set_stringParamAttr(LedFontView view, ReadableArray stringParamAttr) {
        view.set_stringParamAttr(stringParamAttr);
    }
}
