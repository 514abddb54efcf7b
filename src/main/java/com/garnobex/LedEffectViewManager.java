/*
 * Maps React props onto LedEffectView. The two source props each load gzip data on a background
 * thread and hand a parsed LedEffectMeta to the view on the main thread. The other props are set
 * directly on the view or passed to its setters. The constructor stores the context in a static
 * field used by dpToPx and the loaders, so a manager must exist before either runs.
 */
package com.garnobex;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Objects;

import resource.cache.ResourceCache;

public class LedEffectViewManager extends SimpleViewManager<LedEffectView> {

    public static final String REACT_CLASS = "LedEffectView";
    /**
     * Static, so the context from the most recently built manager serves every view and every
     * dpToPx call.
     */
    private static ReactApplicationContext mCallerContext;
    /**
     * -1 marks the density as not yet read; the first dpToPx call caches it here.
     */
    public static float scale = -1;


    public LedEffectViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    /**
     * Multiplies by screen density, so at density 2.0, 8 dp becomes 16 px. The density is read
     * only once, so later changes are not picked up.
     */
    public static float dpToPx(float dp) {
        if (scale == -1) {
            scale = mCallerContext.getResources().getDisplayMetrics().density;
        }
        return dp * scale;
    }

    @Override
    protected LedEffectView createViewInstance(ThemedReactContext reactContext) {
        return new LedEffectView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void onDropViewInstance(LedEffectView view) {
        super.onDropViewInstance(view);
        // Stops the view's timer once React drops it, so the timer doesn't keep running for a view
        // that is gone.
        view.stopTimer();
    }

    @ReactProp(name = "source")
    public void setSource(final LedEffectView view, final String source) {
        // Decoding runs off the UI thread. The result is posted to the main looper because views
        // may only change there. Null bytes post null, which clears the current effect. A result
        // whose source is no longer the view's is dropped, so a slow load can't replace a newer one.
        view.source = source;
        new Thread(new Runnable() {
            public void run() {
                byte[] bytes = ResourceCache.loadGzipBytes(source, mCallerContext);

                if (bytes != null) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (Objects.equals(source, view.source)) {
                                view.setLedEffectMeta(new LedEffectMeta(bytes));
                            }
                        }
                    });
                } else {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (Objects.equals(source, view.source)) {
                                view.setLedEffectMeta(null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @ReactProp(name = "source1")
    public void setSource1(final LedEffectView view, final String source) {
        // Works the same way as setSource, but for the second effect slot. Results are checked
        // against view.source1, so loads for the two slots never overwrite each other.
        view.source1 = source;
        new Thread(new Runnable() {
            public void run() {
                byte[] bytes = ResourceCache.loadGzipBytes(source, mCallerContext);
                if (bytes != null) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (Objects.equals(source, view.source1)) {
                                view.setLedEffectMeta1(new LedEffectMeta(bytes));
                            }
                        }
                    });
                } else {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (Objects.equals(source, view.source1)) {
                                view.setLedEffectMeta1(null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The "effectStyle" prop sets roundRectMode.
     */
    @ReactProp(name = "effectStyle")
    public void setEffectStyle(LedEffectView view, boolean roundRectMode) {
        view.roundRectMode = roundRectMode;
    }

    @ReactProp(name = "customStyle")
    public void setCustomStyle(LedEffectView view, boolean circleMode) {
        view.circleMode = circleMode;
    }

    @ReactProp(name = "paused")
    public void setPaused(LedEffectView view, boolean paused) {
        // Pausing goes through the view's setter rather than a plain field, so the view can act on
        // the change.
        view.setPaused(paused);
    }

    @ReactProp(name = "maskParam")
    public void setMaskParam(LedEffectView view, ReadableArray param) {
        // The mask parameters arrive as a raw array and are passed to the view unchanged;
        // clockMaskParam below arrives as a string.
        view.setMaskParam(param);
    }

    @ReactProp(name = "clockMaskParam")
    public void setClockMaskParam(LedEffectView view, String param) {
        view.setClockMaskParam(param);
    }

    @ReactProp(name = "realLayout")
    public void setLayout(LedEffectView view, ReadableArray layout) {
        // The realLayout prop is routed to setLayout as an untouched array.
        view.setLayout(layout);
    }
}
