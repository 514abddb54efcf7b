/*
 * Renders a grid of square LED bricks for a React Native view, in one of two modes chosen by
 * selectIndex. In edit mode (selectIndex >= 0), a row of glyph bitmaps is shown in white with a
 * blue cursor column, and append, remove and clear change it at the cursor. Glyphs come from pixel
 * arrays or from single characters drawn with the current typeface. Calling setSelectIndexByTapX
 * with x of 0 or less packs the glyphs into one scroll bitmap and starts a 25 ms timer that
 * advances effect frames and redraws, and each draw shifts the text by xStep. In play mode, colors
 * come from two frame-based effects, and width changes reach JavaScript as changeWidth events,
 * sent only by the instance marked main.
 */
package com.renreVia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.widget.ImageView;

import com.garnobex.LedEffectMeta;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import resource.cache.ResourceCache;

public class DrawTextView 
    extends ImageView
{
    /**
     * Cast from the constructor's context, so the view must be created with a ReactContext; it is
     * used for events, density and font loading.
     */
    private final ReactContext reactContext;
    /**
     * Colors lit pixels of the scroll bitmap in play mode; when it is null, lit pixels fall
     * through to ledEffect1 like the unlit ones.
     */
    public LedEffectMeta ledEffect = null;
    /**
     * Colors every pixel that ledEffect does not, normally the unlit background.
     */
    private LedEffectMeta ledEffect1 = null;
    /**
     * The backgrounds last set; LedDrawTextViewManager drops a load that a later one has overtaken.
     */
    public String background;
    public String background1;
    /**
     * Frame indexes into the two effects; the timer advances them and draw wraps them back to 0
     * once they reach frameCount.
     */
    public int ledFrame = 0;
    public int ledFrame1 = 0;
    /**
     * Built by rebuildBitmap from the glyphs laid side by side with blank gap columns; play mode
     * reads it only as lit or unlit per pixel.
     */
    private Bitmap scrollBitmap;
    /**
     * Current scroll shift in brick columns and rows, kept fractional; draw rounds it when
     * sampling and adds xStep and yStep after each frame.
     */
    public float scrollX = 0;
    public float scrollY = 0;
    public float scrollOffsetY = 0;
    /**
     * Scroll added per draw, in columns.
     */
    public float xStep = 0;
    public float yStep = 0;
    public float scrollOffset = 0;
    /**
     * -1 means play mode with no cursor; 0 to bitmaps.size() is the gap holding the cursor, where
     * 0 is before the first glyph and bitmaps.size() after the last.
     */
    public int selectIndex = -1;
    private Paint paint = new Paint();
    /**
     * Column count of the laid-out text: 1 for the leading gap plus each glyph's width plus one
     * gap after it; editing refuses new glyphs once it passes 1000.
     */
    private int totalWidth = 1;
    /**
     * Parallel to params: index i holds the rendered glyph of params entry i, which is either a
     * pixel array or a one-character string.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int fontSize = 12;
    /**
     * Inset in pixels on each side of every brick, leaving a visible gap between neighbours.
     */
    private float border = 1;
    public boolean paused = false;
    /**
     * Grid size in bricks; mapWidth is the canvas a character is drawn on, mapHeight the height of
     * every glyph and the number of brick rows drawn.
     */
    private int mapWidth = 21;
    private int mapHeight = 21;
    /**
     * How many grids the text spans; rebuildBitmap pads the scroll bitmap to mapWidth times this.
     */
    private int devicesNum = 1;
    /**
     * Source list for reloadParams, each element a pixel array or a string.
     */
    private ReadableArray stringParam;
    /**
     * Display width in pixels; play mode stops drawing columns beyond it.
     */
    private int screenWidth  = -1;
    private boolean main = false;

    private List<Object> params = new ArrayList<>();

    /**
     * Font for textToBitmap, with monospace used while it is null; set_font replaces it on the
     * main thread.
     */
    public Typeface typeface;
    private String font;

    /**
     * Width of the whole display in pixels, not of this view.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Field initializers run before this body, so ledDrawable already exists when it is installed;
     * anti-aliasing is off so brick edges stay sharp.
     */
    public DrawTextView(Context context) {
        super(context);
        reactContext = (ReactContext) context;
        setImageDrawable(ledDrawable);
        paint.setAntiAlias(false);
        screenWidth = getScreenWidth();
    }

    /**
     * Paints the whole grid on every invalidate; alpha and color filter calls are ignored.
     */
    private Drawable ledDrawable = new Drawable() {
        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
        @Override
        public void draw(Canvas canvas) {
            // byte offset of the current frame inside each effect's data
            int frameOffset = 0;
            int frameOffset1 = 0;
            if (ledEffect != null) {
                // Resets a frame index that is past the end, for example after a shorter effect
                // was set.
                if (ledFrame >= ledEffect.frameCount) {
                    ledFrame = 0;
                }
                // Skips the header and the per-point block, then whole frames of frameBytes each;
                // inside a frame each pixel takes 4 bytes in R, G, B, A order.
                frameOffset = LedEffectMeta.HEADER_BYTES + ledFrame * ledEffect.frameBytes + ledEffect.pointNum * LedEffectMeta.BYTES_PER_POINT;
            }
            if (ledEffect1 != null) {
                if (ledFrame1 >= ledEffect1.frameCount) {
                    ledFrame1 = 0;
                }
                frameOffset1 = LedEffectMeta.HEADER_BYTES + ledFrame1 * ledEffect1.frameBytes+ ledEffect1.pointNum * LedEffectMeta.BYTES_PER_POINT;
            }
            // Bricks are square: one row is the canvas height over mapHeight and columns use the
            // same size, so 210 px over 21 rows gives 10 px bricks.
            float brickHeight = (1f * canvas.getHeight()) / mapHeight;


            // Play mode: sample the scroll bitmap with wraparound, color each brick from an
            // effect, then advance the scroll.
            if (selectIndex < 0 && scrollBitmap != null) {
                // With no step on an axis, the shift on that axis is held at 0.
                if (xStep == 0) {
                    scrollX = 0;
                }
                if (yStep == 0) {
                    scrollY = 0;
                }
                for (int x = 0; x < scrollBitmap.getWidth(); x++) {
                    // Stops once the next column would start beyond the display or the canvas.
                    if (x*brickHeight > screenWidth ||   x*brickHeight > canvas.getWidth()) {
                        break;
                    }
                    for (int y = 0; y < scrollBitmap.getHeight(); y++) {
                        paint.setStyle(Paint.Style.FILL);
                        int a_ = 0, r = 0, g = 0, b = 0;
                        // Brick (x, y) shows source pixel (x - scroll) modulo the bitmap size, and
                        // Java's % keeps the sign, so negatives are raised by one size. Example:
                        // width 30, scrollX 2.4, x 0 gives round(-2.4) = -2, then 28, so content
                        // moves right as scrollX grows.
                        int yy = (Math.round((y - scrollY)) % scrollBitmap.getHeight());
                        int xx = (Math.round((x - scrollX)) % scrollBitmap.getWidth());
                        if (yy < 0) {
                            yy = (yy + scrollBitmap.getHeight());
                        }
                        if (xx < 0) {
                            xx = (xx + scrollBitmap.getWidth());
                        }
                        // The effect is indexed by brick position, not by source pixel, and tiled
                        // by frameWidth and frameHeight, so the text scrolls across a fixed color
                        // pattern.
                        if (scrollBitmap.getPixel(xx, yy) != 0 && ledEffect!=null) {
                            // A pixel whose bytes lie past the data keeps alpha 0 and is not
                            // drawn.
                            if (frameOffset + (x % ledEffect.frameWidth + (y % ledEffect.frameHeight)* ledEffect.frameWidth ) * 4 < ledEffect.data.length) {
                                a_ = (0xFF & ledEffect.data[frameOffset + (x % ledEffect.frameWidth + (y % ledEffect.frameHeight)* ledEffect.frameWidth ) * 4 + 3]);
                                r = (0xFF & ledEffect.data[frameOffset + (x % ledEffect.frameWidth + (y % ledEffect.frameHeight)* ledEffect.frameWidth ) * 4 + 0]);
                                g = (0xFF & ledEffect.data[frameOffset + (x % ledEffect.frameWidth + (y % ledEffect.frameHeight)* ledEffect.frameWidth ) * 4 + 1]);
                                b = (0xFF & ledEffect.data[frameOffset + (x % ledEffect.frameWidth + (y % ledEffect.frameHeight)* ledEffect.frameWidth ) * 4 + 2]);
                            }
                        } else if (ledEffect1 != null) {
                            if (frameOffset1 + (x % ledEffect1.frameWidth + (y % ledEffect1.frameHeight)* ledEffect1.frameWidth ) * 4 < ledEffect1.data.length) {
                                a_ = (0xFF & ledEffect1.data[frameOffset1 + (x % ledEffect1.frameWidth + (y % ledEffect1.frameHeight)* ledEffect1.frameWidth ) * 4 + 3]);
                                r = (0xFF & ledEffect1.data[frameOffset1 + (x % ledEffect1.frameWidth + (y % ledEffect1.frameHeight)* ledEffect1.frameWidth ) * 4 + 0]);
                                g = (0xFF & ledEffect1.data[frameOffset1 + (x % ledEffect1.frameWidth + (y % ledEffect1.frameHeight)* ledEffect1.frameWidth ) * 4 + 1]);
                                b = (0xFF & ledEffect1.data[frameOffset1 + (x % ledEffect1.frameWidth + (y % ledEffect1.frameHeight)* ledEffect1.frameWidth ) * 4 + 2]);
                            }
                        }
                        // Alpha 0 draws nothing, so pixels with no effect color stay empty.
                        if (a_!=0) {
                            paint.setARGB(a_, r, g, b);
                        	canvas.drawRect(new RectF(border + x*brickHeight, border + y*brickHeight, (x + 1)*brickHeight - border, (y + 1)*brickHeight - border), paint);
                        }
                    }
                }
                // Advancing here ties scroll speed to redraws, which the timer triggers every 25
                // ms; the float % keeps the shift within one bitmap size.
                scrollX += xStep;
                scrollY += yStep;
                scrollX %= scrollBitmap.getWidth();
                scrollY %= scrollBitmap.getHeight();

                return;
            }
            
            // Edit mode: the cursor fills a gap column in blue, leaving out the top and bottom
            // rows; gap 0 is column 0.
            for (int y = 0; y < mapHeight; y++) {
                paint.setStyle(Paint.Style.FILL);
                if (selectIndex == 0 && y > 0 && y < mapHeight -1) { // 光标
                	paint.setARGB(255, 0, 0, 255);
                    canvas.drawRect(new RectF(0 * brickHeight, y * brickHeight, (0 + 1) * brickHeight, (y + 1) * brickHeight), paint);               	
                }
            }
            // Column 0 is the leading gap, so glyphs start at column 1, matching rebuildBitmap and
            // the items table in setSelectIndexByTapX.
            int x = 1;
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                for (int col = 0; col < bitmap.getWidth(); col++) {
                    for (int row = 0; row < bitmap.getHeight(); row++) {
                        paint.setStyle(Paint.Style.FILL);
                        
                        // Any non-zero pixel shows as white; a zero pixel paints a fully
                        // transparent color, which leaves the brick empty.
                        int aa = bitmap.getPixel(col, row);
                        if (aa != 0) {
                        	aa = Color.WHITE;
                        }
			            paint.setColor(aa);
                        canvas.drawRect(new RectF(x*brickHeight + border, row*brickHeight + border, (x + 1)*brickHeight - border, (row + 1)*brickHeight - border), paint);
                    }
                    x++;
                }
                // Each glyph is followed by its gap column, where the cursor shows when
                // selectIndex is i + 1.
                for (int y = 0; y < mapHeight; y++) {
                    paint.setStyle(Paint.Style.FILL);
                    if (selectIndex == (i + 1) && y > 0 && y < mapHeight -1) { // 光标
                    	paint.setARGB(255, 0, 0, 255);
                        canvas.drawRect(new RectF(x * brickHeight, y * brickHeight, (x + 1) * brickHeight, (y + 1) * brickHeight), paint);               	
                    }
                }
                x++; 
                
            }
        }
    };

	/**
	 * Rounds to nearest by adding 0.5 before truncating: 3 dp at density 2.75 gives 8.25 + 0.5,
	 * truncated to 8.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Same rounding in the other direction: 8 px at density 2.75 gives about 2.91 + 0.5, truncated
	 * to 3.
	 */
	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}


    /**
     * Inserts one pixel-array glyph at the cursor and moves the cursor past it, only in edit mode
     * and while totalWidth is at most 1000. The scroll bitmap is rebuilt later, for example when
     * setSelectIndexByTapX enters play mode.
     */
    public void appendArray(ReadableArray stringArray) {
        if (selectIndex < 0 || totalWidth > 1000) {
            return;
        }
        if (stringArray.size() < 0) {
            return;
        }
        Bitmap bitmap = arrayToBitmap(stringArray);
        // bitmaps and params are inserted at the same index so they stay parallel.
        bitmaps.add(selectIndex, bitmap);
        params.add(selectIndex, stringArray);
        totalWidth += (bitmap.getWidth() + 1);

        selectIndex++;
        emitEvent("changeWidth", totalWidth);
        postInvalidate();
    }

    /**
     * Inserts each character as its own glyph at the cursor. The 1000 limit is checked before each
     * character, so the last one added can take totalWidth past it; substring splits by UTF-16
     * unit.
     */
    public void appendText(String string) {
        if (selectIndex < 0 || totalWidth > 1000) {
            return;
        }
        for(int i = 0; i < string.length(); i++) { // 最多1个字符
            if (totalWidth > 1000) {
            	break;
            }
            String a = string.substring(i, i + 1);
            Bitmap bitmap = textToBitmap(a);
            bitmaps.add(selectIndex, bitmap);
            params.add(selectIndex, a);
            totalWidth += (bitmap.getWidth() + 1);

            selectIndex++;
        }
        emitEvent("changeWidth", totalWidth);
        postInvalidate();
    }

    /**
     * Empties the text: in play mode selectIndex stays -1, otherwise the cursor returns to gap 0,
     * and rebuildBitmap then gives a blank bitmap mapWidth * devicesNum columns wide.
     */
    public void clear() {
        bitmaps.clear();
        params.clear();
        if (selectIndex >= 0) {
        	selectIndex = 0;
        }
        totalWidth = 1;
        rebuildBitmap();

        emitEvent("changeWidth", totalWidth);
        postInvalidate();
    }

    /**
     * Deletes the glyph just left of the cursor, as a backspace does, not the last in the list; it
     * does nothing at gap 0 or in play mode.
     */
    public void removeLast() {
    	if (selectIndex <= 0) {
    		return;
    	}
        Bitmap bitmap = bitmaps.get(selectIndex - 1);
        bitmaps.remove(selectIndex - 1);
        params.remove(selectIndex - 1);
        // Subtracts the same width + 1 that insertion added.
        totalWidth -= (bitmap.getWidth() + 1);

        emitEvent("changeWidth", totalWidth);
        selectIndex--;
        postInvalidate();
    }



    // The first element is the glyph width, the rest are its pixels row by row.
    public Bitmap arrayToBitmap(ReadableArray stringCharArray) {        
        // Element i (from 1) lands at column (i - 1) % sw and row (i - 1) / sw, so with sw 3
        // element 5 goes to column 1, row 1; rows at or past mapHeight are dropped.
        int sw = stringCharArray.getInt(0);
        int h = stringCharArray.size() / sw;
        // The canvas is mapHeight tall whatever row count the array holds.
        Bitmap b = Bitmap.createBitmap(sw, mapHeight, Bitmap.Config.ARGB_8888);
        for (int i = 1; i < stringCharArray.size(); i++) {
            int x = (i -1) % sw;
            int y = (i -1) / sw;
            int value = stringCharArray.getInt(i);
            if (x >= sw || y >= mapHeight) {
                continue;
            }
            // Only the value 1 lights a pixel; any other value leaves it blank.
            if (value == 1) {
                b.setPixel(x, y, Color.WHITE);
            } else {
                b.setPixel(x, y, 0);
            }
        }
        // The glyph is cropped to the span from its leftmost to its rightmost lit column.
        int right = 0, left = sw - 1;
        for (int x = 0; x < sw; x++) {
            boolean lit = false;
            for (int y = 0; y < mapHeight; y++) {
                int a = b.getPixel(x, y);
                Log.e("te", "a" + a);
                if (a != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                left = x;
                break;
            }
        }
        for (int x = sw - 1; x >= 0; x--) {
            boolean lit = false;
            for (int y = 0; y < mapHeight; y++) {
                if (b.getPixel(x, y) != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                right = x;
                break;
            }
        }

        int width = right - left + 1;  // 字符宽度
        // If no column is lit, right stays 0 and left stays sw - 1, so width = 2 - sw. For
        // example, sw 8 gives -6 (sw 2 gives 0), which is replaced by one blank column at 4, so a
        // space keeps a width of 1.
        if (width < 1) {
            width = 1;
            left =  sw / 2;
        }
        // Keeps the crop rectangle inside the bitmap, using the same one-column fallback.
        if (left + width > sw) {
            width = 1;
            left = sw / 2;
        }
        // Returns only the cropped columns, at full grid height.
        return Bitmap.createBitmap(b, left, 0, width, mapHeight);
    }

    /**
     * Draws one string in white with the current typeface and fontSize on a mapWidth by mapHeight
     * canvas, then crops it to its lit columns the same way as arrayToBitmap; anything wider than
     * mapWidth is cut off.
     */
    public Bitmap textToBitmap(String c) {
        Bitmap b = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setTypeface( typeface != null ?typeface: Typeface.MONOSPACE);
        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        Paint.FontMetrics fontMetrics= paint.getFontMetrics();     
        // Centers the font's top-to-bottom span on the grid's middle, with top negative: mapHeight
        // 21, top -11 and bottom 3 give 10.5 + 5.5 - 1.5 = 14.5, truncated to 14.
        int baseLineY = (int) (mapHeight/2.0 - fontMetrics.top/2   - fontMetrics.bottom/2);
        Log.e("baselineY", "baselineY " + baseLineY  + " top " + fontMetrics.top +  " bottom " + fontMetrics.bottom);
        canvas.drawText(c, 0, baseLineY, paint);

        int right = 0, left = mapWidth - 1;
        for (int x = 0; x < mapWidth; x++) {
            boolean lit = false;
            for (int y = 0; y < mapHeight; y++) {
                int a = b.getPixel(x, y);
                Log.e("te", "a" + a);
                if (a != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                left = x;
                break;
            }
        }
        for (int x = mapWidth - 1; x >= 0; x--) {
            boolean lit = false;
            for (int y = 0; y < mapHeight; y++) {
                if (b.getPixel(x, y) != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                right = x;
                break;
            }
        }

        // A blank character such as a space has no lit column, giving width 2 - mapWidth, which is
        // replaced by one blank column at mapWidth / 2.
        int width = right - left + 1;  // 字符宽度
        if (width < 1) {
            width = 1;
            left =  mapWidth / 2;
        }
        if (left + width > mapWidth) {
            width = 1;
            left = mapWidth / 2;
        }
        return Bitmap.createBitmap(b, left, 0, width, mapHeight);
    }

    /**
     * Returns the scroll bitmap as width, height and a row-major list of 1 for lit and 0 for empty
     * pixels. When no bitmap exists yet, a one-column blank one is created first; any exception
     * rejects with code er.
     */
    public void getPixelData(Promise promise) {
        try {
            WritableMap res = Arguments.createMap();

            if (scrollBitmap == null) {
                scrollBitmap = Bitmap.createBitmap(1, mapHeight, Bitmap.Config.ARGB_8888);
            }

            res.putInt("width", scrollBitmap.getWidth());
            res.putInt("height", scrollBitmap.getHeight());
            WritableArray pixels = Arguments.createArray();
            for (int y = 0; y < scrollBitmap.getHeight(); y++) {
                for (int x = 0; x < scrollBitmap.getWidth(); x++) {
                    int a = scrollBitmap.getPixel(x, y);
                    if (a != 0) {
                        pixels.pushInt(1);
                    } else {
                        pixels.pushInt(0);
                    }
                }
            }
            res.putArray("data", pixels);

            promise.resolve(res);
        } catch(Exception e) {
            e.printStackTrace();
            promise.reject("er", e.getMessage());
        }
    }

    /**
     * Returns the glyph sources in display order, pixel arrays as int lists and characters as
     * strings. The class is compared exactly, so an array of another ReadableArray class is only
     * logged and left out.
     */
    public void getParams(Promise promise) {
        try {
            WritableArray res = Arguments.createArray();
            for (int i = 0; i < params.size(); i++) {
                if (params.get(i).getClass() == ReadableNativeArray.class) {
                    WritableArray ledArr = Arguments.createArray();
                    ReadableArray array = (ReadableArray) params.get(i);
                    for (int j = 0; j< array.size(); j++) {
                        ledArr.pushInt(array.getInt(j));
                    }
                    res.pushArray(ledArr);
                } else if (params.get(i).getClass() == String.class) {
                    res.pushString((String) params.get(i));
                } else {
                    Log.e("DrawText", "stringParam.get(i).getClass() null " + params.get(i).getClass());
                }

            }
            promise.resolve(res);
        } catch(Exception e) {
            e.printStackTrace();
            promise.reject("er", e.getMessage());
        }
    }

    /**
     * Converts dp to whole pixels; it takes effect at the next redraw.
     */
    public void setBorder(float border) {
        this.border = dpToPx(reactContext,  border);
    }

    /**
     * Glyphs are re-rendered at the new size only when reloadParams runs in play mode.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        reloadParams();
    }

    /**
     * Resets both frame counters and the horizontal scroll, so the new effect starts from its
     * first frame.
     */
    public void setLedEffectMeta(LedEffectMeta ledEffectMeta) {
        // A meta without data has no frames, so it counts as no effect.
        ledEffect = ledEffectMeta != null && ledEffectMeta.data != null ? ledEffectMeta : null;
        ledFrame = 0;
        ledFrame1 = 0;
        scrollX = 0;
    }

    /**
     * Same resets as setLedEffectMeta, for the effect that colors the remaining pixels.
     */
    public void setLedEffectMeta1(LedEffectMeta ledEffectMeta) {
        ledFrame = 0;
        ledFrame1 = 0;
        ledEffect1 = ledEffectMeta != null && ledEffectMeta.data != null ? ledEffectMeta : null;
        scrollX = 0;
    }

    /**
     * An x of 0 or less enters play mode: cursor off, scroll bitmap rebuilt and timer started. A
     * positive x puts the cursor in the gap nearest the tap. In both cases the old timer is
     * cancelled and frames restart from 0; in edit mode the new timer is never scheduled, so
     * frames stop advancing.
     */
    public void setSelectIndexByTapX(double x) {
        ledFrame = 0;
        ledFrame1 = 0;
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
        this.timer = new Timer();
        // Runs on the timer's own thread; postInvalidate queues the redraw for the UI thread.
        // While paused it only holds scrollX at 0 and skips the redraw.
        this.timerTask = new TimerTask(){
            public void run() {
                try {
                    if (DrawTextView.this.paused) {
                        scrollX = 0;
                        return;
                    }
                    ledFrame++;
                    if (ledEffect != null) {
                        ledFrame %= ledEffect.frameCount;
                    }
                    ledFrame1++;
                    if (ledEffect1 != null) {
                        ledFrame1 %= ledEffect1.frameCount;
                    }
                    DrawTextView.this.postInvalidate();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (x <= 0) {
        	selectIndex = -1;
            scrollX = 0;
            rebuildBitmap();
            this.timer.scheduleAtFixedRate(this.timerTask ,  0 , 25);
        } else {
            // Converts the tap to brick columns, treating x as dp: the view height in dp over
            // mapHeight is one brick's width in dp.
            x =  x/(1.0*pxToDp(reactContext, getHeight()) / mapHeight);
            if (selectIndex == -1) {
                // Coming from play mode, this distance exceeds the 99999 threshold below, so no
                // gap matches and the cursor stays at the end, bitmaps.size().
                x = 1000000;
            }
            // items[i] is the column of gap i: glyph widths 5 and 3 give [0, 6, 10], and a tap at
            // 7.5 columns picks gap 1 with distance 1.5; the <= sends a tie to the later gap.
            int[] items = new int[bitmaps.size()+ 1];
            items[0] = 0;
            for (int i = 0; i < bitmaps.size(); i++) {
                items[i + 1] =  items[i]  + 1 + bitmaps.get(i).getWidth();
            }
            selectIndex = bitmaps.size();
            double value = 99999;
            for (int i = 0; i < items.length; i++) {
                if (Math.abs(items[i] - x) <= value) {
                    value = Math.abs(items[i] - x);
                    selectIndex = i;
                }
            }
            Log.e("cursorIndex", selectIndex + "");
        }
        postInvalidate();
    }

    /**
     * Scroll speed in tenths of a column per redraw, so 5 gives 0.5.
     */
    public void setXStep(int x) {
        xStep = (x/10f);
    }

    /**
     * A count of 0 is read as 1 device, and the scroll bitmap is rebuilt with the new minimum
     * width.
     */
    public void set_devices_num(int n) {
        if (n == 0) {
            n = 1;
        }
        devicesNum = n;
        rebuildBitmap();
    }

    /**
     * The typeface loads off the main thread. The field and the bitmaps are changed only on the
     * main looper, and only for the font last set. On failure the exception is printed and the
     * typeface is unchanged.
     */
    public void set_font(String key) {
        font = key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Typeface obj = ResourceCache.loadTypeface(key, reactContext);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (Objects.equals(key, font)) {
                                typeface = obj;
                                reloadParams();
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Becoming main sends the current width at once, so JavaScript learns the width this instance
     * already has.
     */
    public void set_main(boolean val) {
        main = val;
        if (main) {
            emitEvent("changeWidth", totalWidth);
        }
    }

    /**
     * Only in play mode are glyphs rebuilt at the new height; in edit mode the existing glyphs
     * keep their old size.
     */
    public void set_map_height(int h) {
        mapHeight = h;
        reloadParams();
    }

    /**
     * Sets the canvas used for characters and the scroll bitmap's minimum width, applied through
     * reloadParams.
     */
    public void set_map_width(int w) {
        mapWidth = w;
        reloadParams();
    }

    /**
     * The stored list is reused by later font or grid changes, as long as play mode is on.
     */
    public void set_stringParamAttr(ReadableArray stringParam) {
        this.stringParam = stringParam;
        reloadParams();
    }

    private TimerTask timerTask;
    private Timer timer;
    /**
     * Stops frame advance and timed redraws; the next setSelectIndexByTapX creates a new timer.
     */
    public void stopTimer() {
        if (timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }





    /**
     * Lays glyphs out exactly as edit mode draws them, with column 0 and one column after each
     * glyph left blank. Example: mapWidth 21, 2 devices and totalWidth 30 give 42 columns, the
     * last 12 blank, so scrolling text passes through a gap.
     */
    public void rebuildBitmap() {
        int w = Math.max(totalWidth, mapWidth * devicesNum);
        scrollBitmap = Bitmap.createBitmap(w, mapHeight, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < mapHeight; y++) {
            scrollBitmap.setPixel(0, y, 0);
        }
        int x = 1;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            for (int col = 0; col < bitmap.getWidth(); col++) {
                for (int row = 0; row < bitmap.getHeight(); row++) {
                    int aa = bitmap.getPixel(col, row);
                    // Copies as many rows as the glyph has, which equals mapHeight at the time the
                    // glyph was made.
                    scrollBitmap.setPixel(x, row, aa);
                }
                x++;
            }
            for (int y = 0; y < mapHeight; y++) {
                scrollBitmap.setPixel(x, y, 0);
            }
            x++;
        }
    }

        
    /**
     * Sends a device event to JavaScript only from the main instance and only while a React
     * instance is active; otherwise the event is dropped.
     */
    public void emitEvent(String eventName, Object data) {
        if (!main) {
            return;
        }
        if (!this.reactContext.hasActiveReactInstance())
        {
            return;
        }
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }


    /**
     * Rebuilds every glyph from stringParam, only in play mode: arrays become one glyph each,
     * strings one glyph per character, and other elements are skipped. Afterwards the scroll
     * bitmap is rebuilt, the width sent and the scroll reset to the start.
     */
    public void reloadParams() {
        if (selectIndex < 0 && this.stringParam != null) { // 光标无效时可以修改文本
            this.bitmaps.clear();
            this.params.clear();
            this.totalWidth = 1;
            for (int i = 0; i < this.stringParam.size(); i++) {
                // More than one element means a width plus at least one pixel.
                if (this.stringParam.getType(i) == ReadableType.Array && this.stringParam.getArray(i).size() > 1) {
                    Bitmap bitmap = arrayToBitmap(this.stringParam.getArray(i));
                    this.bitmaps.add(bitmap);
                    this.params.add(this.stringParam.getArray(i));
                    this.totalWidth += (bitmap.getWidth() + 1);
                    continue;
                }
                if (this.stringParam.getType(i) == ReadableType.String) {
                    String string = this.stringParam.getString(i);
                    for(int j = 0; j < string.length(); j++) { // 最多1个字符
                        String c = string.substring(j, j + 1);
                        Bitmap bitmap = textToBitmap(c);
                        this.bitmaps.add(bitmap);
                        this.params.add(c);
                        this.totalWidth += (bitmap.getWidth() + 1);
                    }
                }
            }
            rebuildBitmap();
            emitEvent("changeWidth", this.totalWidth);
            Log.e("setParam ok",  "total a" + this.totalWidth);
            scrollX = 0;
            scrollY = 0;
            scrollOffsetY = 0;
        } 
    }
}
