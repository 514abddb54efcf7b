/*
 * Creates DrawTextView instances for the LedDrawTextView component and maps each React prop onto a
 * setter or field of the view. The main prop also publishes the view to
 * LedDrawTextModule.currentView, and onDropViewInstance undoes that, so the module reaches at most
 * one view at a time. The two background props load gzip resources by name on worker threads. They
 * then apply the resulting LedEffectMeta on the main looper, checked against the name last stored
 * in the view.
 */
package com.renreVia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garnobex.LedEffectMeta;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Objects;

import resource.cache.ResourceCache;

public class LedDrawTextViewManager extends SimpleViewManager<DrawTextView> {

    /**
     * Must match the component name that JS requests; getName returns it.
     */
    public static final String REACT_CLASS = "LedDrawTextView";

    /**
     * The application context, not a view's themed context, is what the background loaders pass to
     * ResourceCache.
     */
    private ReactApplicationContext mCallerContext;

    public LedDrawTextViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    protected DrawTextView createViewInstance(ThemedReactContext reactContext) {
        return new DrawTextView(reactContext);
    }


    @Override
    public void onDropViewInstance(DrawTextView view) {
        super.onDropViewInstance(view);
        // Stops the view's timer when React drops the view, so timer work ends with it, and
        // stops the module from acting on it.
        view.stopTimer();
        // The reference is cleared only if it still points at this view. Dropping a non-main view,
        // or one that a later main view has replaced, leaves the current target in place.
        if (LedDrawTextModule.currentView == view) {
            LedDrawTextModule.currentView = null;
        }
        Log.e("onDr", "onDropViewInstance");
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "fontSize")
    public void setFontSize(DrawTextView view, final int fontSize) {
        view.setFontSize(fontSize);
    }

    @ReactProp(name = "stringParamAttr")
    public void set_stringParamAttr(DrawTextView view, final ReadableArray stringParamAttr) {
        view.set_stringParamAttr(stringParamAttr);
    }

    @ReactProp(name = "font")
    public void set_font(DrawTextView view, final String font) {
        view.set_font(font);
    }

    @ReactProp(name = "main")
    public void set_main(DrawTextView view, boolean main) {
        view.set_main(main);
        // Setting main to false does not clear currentView. A view stays the module's target until
        // another view sets main to true or this view is dropped.
        if (main) {
            LedDrawTextModule.currentView = view;
        }
    }

    @ReactProp(name = "devices_num")
    public void set_devices_num(DrawTextView view, int devices_num) {
        view.set_devices_num(devices_num);
    }

    @ReactProp(name = "map_height")
    public void set_map_height(DrawTextView view, int map_height) {
        view.set_map_height(map_height);
    }

    @ReactProp(name = "map_width")
    public void set_map_width(DrawTextView view, int map_width) {
        view.set_map_width(map_width);
    }

    @ReactProp(name = "border")
    public void setBorder(DrawTextView view, final float border) {
        view.setBorder(border);
    }

    @ReactProp(name = "background")
    public void setBackground(final DrawTextView view, final String name) {
        // Loading runs on a worker thread so reading the resource does not block the UI thread.
        // Each change of the prop starts a new thread, and a load that a later one has overtaken
        // is dropped.
        view.background = name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread, and a null result clears the effect instead of
                // building one.
                final byte[] bgBytes = ResourceCache.loadGzipBytes(name, mCallerContext);

                if (bgBytes != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: the prop changes to A, then to B. If A's load finishes
                            // after B was stored, view.background is B, so A's bytes are ignored.
                            // Objects.equals also matches when both names are null.
                            if (Objects.equals(name, view.background)) {
                                view.setLedEffectMeta(new LedEffectMeta(bgBytes));
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Objects.equals(name, view.background)) {
                                view.setLedEffectMeta(null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as setBackground, but it tracks background1 and fills the second effect slot
     * through setLedEffectMeta1. The two props load independently, so neither cancels the other.
     */
    @ReactProp(name = "background1")
    public void setBackground1(final DrawTextView view, final String name) {
        // The name is stored before the thread starts, so the check on the main looper always
        // compares against the newest name.
        view.background1 = name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] bgBytes = ResourceCache.loadGzipBytes(name, mCallerContext);

                if (bgBytes != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Objects.equals(name, view.background1)) {
                                view.setLedEffectMeta1(new LedEffectMeta(bgBytes));
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Objects.equals(name, view.background1)) {
                                view.setLedEffectMeta1(null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @ReactProp(name = "paused")
    public void setPaused(final DrawTextView view, final boolean paused) {
        // The flag is assigned directly as a field, with no setter call; a removed prop arrives as
        // false.
        view.paused = paused;
    }

    @ReactProp(name = "xStep")
    public void setXStep(final DrawTextView view, final int xStep) {
        view.setXStep(xStep);
    }

    @ReactProp(name = "tapX")
    public void setTapX(final DrawTextView view, final double tapX) {
        // The tap position is passed on unchanged as a double.
        view.setSelectIndexByTapX(tapX);
    }

}
