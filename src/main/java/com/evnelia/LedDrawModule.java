/*
 * Lets script code drive the LED view marked main: setColor writes one LED into its colors grid,
 * the step setters set the shift and turn that the view's timer applies on each tick, and the two
 * pixel methods sample an image or a video's first frame into a flat RGB list sized to the view's
 * map. The target is the static currentView, which LedDrawViewManager sets on main=true and clears
 * when that view is dropped.
 */
package com.evnelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Bridge module whose methods act on the one view last given main=true. While no such view
 * exists, each method does nothing, or rejects its promise.
 */
public class LedDrawModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private Map<Integer, LedDrawView> tag_view_cache = new HashMap<Integer, LedDrawView>();
    public static LedDrawView currentView;

    public LedDrawModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "LedDrawModule";
    }

    @ReactMethod
    public void setColor(int r, int g, int b, int row, int column) {
        if(currentView == null)
            return;
        // Cells outside the map are skipped. The view's next unpaused tick copies colors into
        // displayColors, so the change appears then.
        if(column< currentView.mapWidth && row< currentView.mapHeight) {
            // Stores an opaque ARGB colour at the row and column. Channels are expected in 0..255. A
            // red of 0x31 makes the view take this LED's colour from the effect frames.
            currentView.colors[row][column] = (0xFF << 24) | (r << 16) | (g << 8) | b;
        }
    }


    @ReactMethod
    public void setxStep(float value){
        if(currentView == null)
            return;
        // Divided by 10, so a value of 5 moves the picture half a cell on each 25 ms tick.
        currentView.stepX = value / 10;
    }


    @ReactMethod
    public void setStep(ReadableArray param){
        if(currentView == null)
            return;
        // Array order is y, x, rotation: [20, 5, 30] moves the picture 2 rows and half a column
        // and turns it 15 degrees per tick.
        currentView.stepY = (float)param.getDouble(0) / 10;
        currentView.stepX = (float)param.getDouble(1) / 10;
        currentView.stepRotate = (float)param.getDouble(2) / 2;
    }

    @ReactMethod
    public void setyStep(float value){
        if(currentView == null)
            return;
        currentView.stepY = value / 10;
    }

    @ReactMethod
    public void setRotateStep(float value){
        if(currentView == null)
            return;
        currentView.stepRotate = value / 2;
    }

    @ReactMethod
    public void getImagePixel(String uri, Promise promise) {
        try {
            if(currentView == null) {
                promise.reject("err", "No main view");
                return;
            }
            Log.e("fp", uri);
            // A failed decode leaves bitmap null, so pixelsOf throws and the catch rejects the
            // promise.
            InputStream in_s = reactContext.getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap bitmap = BitmapFactory.decodeStream(in_s);
            in_s.close();
            promise.resolve(pixelsOf(bitmap));
        }catch (Exception ex){
            promise.reject(ex);
        }
    }

    /**
     * Samples the top-left mapWidth by mapHeight pixels without scaling, row by row, as red,
     * green, blue. A 21 by 21 map gives 1323 numbers, the same layout set_rgb_param takes. An
     * image smaller than the map makes getPixel throw, which the callers turn into a rejection.
     */
    private String pixelsOf(Bitmap bitmap) {
        JSONArray array = new JSONArray();
        for(int row = 0;row< currentView.mapHeight;row++)
            for(int column = 0;column< currentView.mapWidth;column++) {
                int color = bitmap.getPixel(column, row);
                array.put(Color.red(color));
                array.put(Color.green(color));
                array.put(Color.blue(color));
            }
        return array.toString();
    }

    /**
     * Resolves the video's first frame, scaled to the map size, as getImagePixel resolves an image.
     */
    @ReactMethod
    public void getVideoPixel(String url, Promise promise) {
        try {
            if(currentView == null) {
                promise.reject("err", "No main view");
                return;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(reactContext, Uri.parse(url));
            Bitmap frame = retriever.getFrameAtTime(0);
            retriever.release();
            // Unlike getImagePixel, the frame is first scaled to exactly one pixel per LED, with
            // filtering.
            promise.resolve(pixelsOf(Bitmap.createScaledBitmap(frame, currentView.mapWidth, currentView.mapHeight, true)));
        }catch (Exception ex){
            promise.reject(ex);
        }
    }
}
