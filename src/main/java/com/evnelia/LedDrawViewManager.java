package com.evnelia;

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

/**
 * Exposes LedDrawView to JavaScript as "LedDrawView" and forwards each prop to a setter on the
 * view.
 */
public class LedDrawViewManager extends SimpleViewManager<LedDrawView> {
    public static final String REACT_CLASS = "LedDrawView";
    private ReactApplicationContext mCallerContext;

    public LedDrawViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LedDrawView createViewInstance(ThemedReactContext reactContext) {
        return new LedDrawView(reactContext);
    }

    @ReactProp(name="realLayout")
    public void setRealLayout(LedDrawView view, ReadableArray array) {
        view.setRealLayout(array);
    }

    @ReactProp(name="show_map")
    public void set_show_map(LedDrawView view, ReadableArray array) {
        view.set_show_map(array);
    }

    @ReactProp(name="rgb_param")
    public void set_rgb_param(LedDrawView view, ReadableArray array) {
        view.set_rgb_param(array);
    }

    @ReactProp(name="paused")
    public void setPaused(LedDrawView view, boolean paused) {
        view.paused = paused;
    }

    /**
     * Loads and unzips the effect on a worker thread so the UI thread never waits on it. The view
     * is only touched on the main thread. If the load returns null, the effect is cleared and LEDs
     * marked for the effect are painted transparent. A load that a later background has
     * overtaken is dropped.
     */
    @ReactProp(name="background")
    public void setBackground(final LedDrawView view, final String param) {
        view.background = param;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = ResourceCache.loadGzipBytes(param, mCallerContext);
                if(bytes != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // setLedEffectMeta also restarts playback at frame 0.
                            if(Objects.equals(param, view.background))
                                view.setLedEffectMeta(new LedEffectMeta(bytes));
                        }
                    });
                }
                else
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if(Objects.equals(param, view.background))
                                view.setLedEffectMeta(null);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Resizing reallocates every colour grid, which drops colours set so far. rgb_param is then
     * reapplied if its length fits the new size.
     */
    @ReactProp(name = "map_width")
    public void set_map_width(LedDrawView view, int param) {
        view.set_map_width(param);
    }

    @ReactProp(name="map_height")
    public void set_map_height(LedDrawView view, int param) {
        view.set_map_height(param);
    }

    /**
     * Only true changes the module's target. Setting false leaves LedDrawModule.currentView
     * pointing at this view.
     */
    @ReactProp(name="main")
    public void setMain(LedDrawView view, boolean v) {
        view.main = v;
        if(v)
            LedDrawModule.currentView = view;
    }

    @ReactProp(name="step_param")
    public void set_step_param(LedDrawView view, ReadableArray array) {
        view.set_step_param(array);
    }

    /**
     * Cancels the animation timer so it stops updating and invalidating the dropped view, and
     * stops the module from acting on it.
     */
    @Override
    public void onDropViewInstance(final LedDrawView view) {
        super.onDropViewInstance(view);

        view.stopTimer();
        if(LedDrawModule.currentView == view)
            LedDrawModule.currentView = null;
        Log.e("onDr", "onDropViewInstance");
    }
}
