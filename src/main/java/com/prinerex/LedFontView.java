/*
 * Draws a row of text or hand-made dot maps as an LED matrix, where each lit source pixel becomes
 * a white square inset by the border width. The content array set from JavaScript holds dot maps,
 * whose first number is their width, or strings, whose characters are rendered with the loaded
 * typeface. updateBitmap turns each entry into a glyph trimmed of blank side columns.
 * rebuildBitmap then joins the glyphs into fontBitmap with a blank column at the left edge and
 * after every glyph, and the inner drawable scales that bitmap to the view height. Every setter
 * except setBorder rebuilds at once, and a font change reaches the same rebuild after its
 * background load.
 */
package com.prinerex;

import android.content.Context;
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

import com.renreVia.DrawTextView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import resource.cache.ResourceCache;

public class LedFontView extends ImageView {
    private final ReactContext reactContext;
    private Paint paint = new Paint();
    /**
     * Text size in pixels for characters rendered through Paint; dot maps ignore it.
     */
    private int fontSize = 12;
    private float border = 1;
    /**
     * map_height is the row count of every glyph and sets the dot scale, while map_width bounds
     * only rendered text, since dot maps carry their own width.
     */
    private int map_width = 21;
    private int map_height = 21;
    private List<Bitmap> bitmapList = new ArrayList<>();
    private Bitmap fontBitmap;
    public Typeface typeface;
    /**
     * Latest requested font name; a finished load is applied only if its name still equals this.
     */
    private String font;
    private ReadableArray stringParamAttr;
    /**
     * Width fontBitmap needs: one leading blank column plus each glyph's width and its trailing
     * gap, so it must match bitmapList when rebuildBitmap runs.
     */
    private int bitmapWidth = 1;
    public LedFontView(Context context) {
        super(context);
        // The context must be a ReactContext or this cast throws; the themed context React Native
        // passes to views is one.
        reactContext = (ReactContext) context;
        paint.setAntiAlias(false);
        // The drawable field is declared below, but as an instance initializer it is already set
        // before this constructor body runs.
        setImageDrawable(drawable);
    }
    private Drawable drawable = new Drawable() {

        @Override
        public void draw(Canvas canvas) {
            // Fits map_height dots into the view height: a 210-pixel canvas with 21 rows gives
            // 10-pixel cells.
            float scale = (float) canvas.getHeight() / map_height;

            if (fontBitmap != null) {
                float offsetX = 0;
                float fontWidth = fontBitmap.getWidth() * scale;
                // Narrower content is centered; wider content starts at the left, and columns
                // whose left edge passes the right side are skipped below.
                if (fontWidth < canvas.getWidth()) {
                    offsetX = (canvas.getWidth() - fontWidth) / 2;
                }
                for (int i = 0; i < fontBitmap.getWidth(); i++) {
                    for (int j = 0; j < fontBitmap.getHeight(); j++) {
                        float left = i * scale;
                        float top = j * scale;
                        if (left + offsetX > canvas.getWidth()) {
                            break;
                        }
                        if (fontBitmap.getPixel(i, j) != 0) {
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.WHITE);
                            // The cell shrinks by border on all four sides, so a 10-pixel cell
                            // with border 1 paints an 8-pixel square and leaves gaps between dots.
                            RectF rectF = new RectF(left + border + offsetX, top + border, scale * (i + 1) - border + offsetX, scale * (j + 1) - border);
                            canvas.drawRect(rectF, paint);
                        }
                    }
                }
            }

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Unlit cells are never painted, so whatever is behind the view shows through.
            return PixelFormat.TRANSLUCENT;
        }
    };

    /**
     * Reads a dot map whose element 0 is its width and whose other elements are row-major 0/1
     * values: for [3, 0,1,0, 1,1,1], row 0 is 010 and row 1 is 111. Rows beyond map_height are
     * dropped, and missing rows stay blank.
     */
    public Bitmap buildGlyph(ReadableArray readableArray) {
        int map_width_temp = readableArray.getInt(0);
        int map_height_temp = readableArray.size() / map_width_temp;
        Bitmap bitmap = Bitmap.createBitmap(map_width_temp, map_height, Bitmap.Config.ARGB_8888);
        for (int i = 1; i < readableArray.size(); i++) {
            int x = (i - 1) % map_width_temp;
            int y = (i - 1) / map_width_temp;
            int pixel = readableArray.getInt(i);
            if (x < map_width_temp && y < map_height) {
                // Only exactly 1 lights a dot; any other number leaves the pixel transparent.
                if (pixel == 1) {
                    bitmap.setPixel(x, y, Color.WHITE);
                } else {
                    bitmap.setPixel(x, y, 0);
                }
            }
        }
        //剪切白边
        int leftMargin = map_width_temp - 1;
        int rightMargin = 0;
        // Finds the first column from the left holding any non-transparent pixel; if none does,
        // leftMargin stays at the last column.
        for (int i = 0; i < map_width_temp; i++) {
            boolean lit = false;
            for (int j = 0; j < map_height; j++) {
                int pixel = bitmap.getPixel(i, j);
                Log.e("te", "a" + pixel);
                if (pixel != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                leftMargin = i;
                break;
            }
        }


        // The same scan from the right; rightMargin stays 0 when every column is blank.
        for (int i = map_width_temp - 1; i >= 0; i--) {
            boolean lit = false;
            for (int j = 0; j < map_height; j++) {
                int pixel = bitmap.getPixel(i, j);
                if (pixel != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                rightMargin = i;
                break;
            }
        }

        int glyph_width = rightMargin - leftMargin + 1;
        // An all-blank map leaves leftMargin=w-1 and rightMargin=0. For w=21 the width is -19 (0
        // for w=2), so one blank middle column (10) is kept and a space still takes width.
        if (glyph_width < 1) {
            glyph_width = 1;
            leftMargin = map_width_temp / 2;
        }
        // Keeps the crop rectangle inside the source bitmap, since Bitmap.createBitmap rejects a
        // region past its edge.
        if (leftMargin + glyph_width > map_width_temp) {
            glyph_width = 1;
            leftMargin = map_width_temp / 2;
        }

        // The glyph keeps all map_height rows, which rebuildBitmap relies on when copying into
        // fontBitmap.
        return Bitmap.createBitmap(bitmap, leftMargin, 0, glyph_width, map_height);
    }

    /**
     * Draws one string at the left edge of a map_width by map_height bitmap and trims its blank
     * side columns; text wider than map_width is cut at the bitmap edge.
     */
    public Bitmap renderText(String text) {
        Bitmap bitmap = Bitmap.createBitmap(map_width, map_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        // With anti-aliasing off no half-transparent edge pixels appear, so each drawn pixel
        // becomes a full dot.
        mPaint.setAntiAlias(false);
        // Falls back to monospace until set_font has delivered a typeface.
        mPaint.setTypeface(typeface != null ? typeface : Typeface.MONOSPACE);
        mPaint.setTextSize(fontSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float top = fontMetrics.top; //为基线到字体上边框的距离
        float bottom = fontMetrics.bottom; //为基线到字体下边框的距离
        // Puts the middle of the top-to-bottom metric box on the bitmap's middle: with map_height
        // 21, top -11 and bottom 3 this gives 10.5 + 5.5 - 1.5 = 14.5, truncated to 14.
        int baseLineY = (int) (map_height / 2.0 - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        Log.e("baselineY", "baselineY " + baseLineY + " top " + top + " bottom " + bottom);
        canvas.drawText(text, 0, baseLineY, mPaint);


        //剪切白边
        int leftMargin = map_width - 1;
        int rightMargin = 0;
        for (int i = 0; i < map_width; i++) {
            boolean lit = false;
            for (int j = 0; j < map_height; j++) {
                int pixel = bitmap.getPixel(i, j);
                Log.e("te", "a" + pixel);
                if (pixel != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                leftMargin = i;
                break;
            }
        }


        for (int i = map_width - 1; i >= 0; i--) {
            boolean lit = false;
            for (int j = 0; j < map_height; j++) {
                int pixel = bitmap.getPixel(i, j);
                if (pixel != 0) {
                    lit = true;
                    break;
                }
            }
            if (lit) {
                rightMargin = i;
                break;
            }
        }

        int glyph_width = rightMargin - leftMargin + 1;
        // Blank text such as a space leaves the margins crossed and is reduced to one middle
        // column, as in buildGlyph.
        if (glyph_width < 1) {
            glyph_width = 1;
            leftMargin = map_width / 2;
        }
        if (leftMargin + glyph_width > map_width) {
            glyph_width = 1;
            leftMargin = map_width / 2;
        }

        return Bitmap.createBitmap(bitmap, leftMargin, 0, glyph_width, map_height);
    }

    /**
     * Lays out bitmapList left to right: for glyph widths 3 and 2, bitmapWidth is 8, glyphs fill
     * columns 1-3 and 5-6, and columns 0, 4 and 7 stay blank.
     */
    public void rebuildBitmap() {
        fontBitmap = Bitmap.createBitmap(bitmapWidth, map_height, Bitmap.Config.ARGB_8888);
        int bitMapX = 1;
        for (int i = 0; i < map_height; i++) {
            fontBitmap.setPixel(0, i, 0);
        }
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bitmap=bitmapList.get(i);
            for (int j = 0; j < bitmap.getWidth(); j++) {
                for (int k = 0; k < bitmap.getHeight(); k++) {
                    int pixel = bitmap.getPixel(j,k);
                    fontBitmap.setPixel(bitMapX, k, pixel);
                }
                bitMapX = bitMapX + 1;
            }
            for (int k = 0; k < map_height; k++) {
                fontBitmap.setPixel(bitMapX, k, 0);
            }
            bitMapX = bitMapX + 1;
        }
    }
    public void updateBitmap() {
        // Without content nothing is built, so size and font setters called earlier only store
        // their values.
        if (stringParamAttr == null) {
            return;
        }
        bitmapList.clear();
        bitmapWidth = 1;
        // Arrays with more than one element become dot-map glyphs, and strings become one glyph
        // per UTF-16 char; any other entry is skipped and takes no width.
        for (int i = 0; i < stringParamAttr.size(); i++) {
            if (stringParamAttr.getType(i) == ReadableType.Array && stringParamAttr.getArray(i).size() > 1) {
                Bitmap bitmap = buildGlyph(stringParamAttr.getArray(i));
                bitmapList.add(bitmap);
                bitmapWidth = bitmapWidth + bitmap.getWidth() + 1;
            } else if (stringParamAttr.getType(i) == ReadableType.String) {
                String str=stringParamAttr.getString(i);
                for (int j=0;j<str.length();j++) {
                    String substring = str.substring(j,j+1);
                    Bitmap bitmap = renderText(substring);
                    bitmapList.add(bitmap);
                    bitmapWidth = bitmapWidth + bitmap.getWidth() + 1;
                }
            }
        }
        rebuildBitmap();
        // Asks for a redraw so the drawable repaints from the new fontBitmap.
        postInvalidate();
    }

    public void setBorder(float value) {
        // Only stores the value; it shows at the next draw without rebuilding the bitmap.
        border = DrawTextView.dpToPx(reactContext, value);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        updateBitmap();
    }

    public void set_font(String fontName) {
        // Each call starts its own loading thread. Only the last call's load is applied.
        font = fontName;
        // The load runs off the UI thread, and its result is posted to the main looper so the
        // typeface is applied and the bitmap rebuilt on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Typeface mTypeface = ResourceCache.loadTypeface(fontName, reactContext);
                    Handler mainThread = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Drops a stale load: if another font was requested meanwhile, font no
                            // longer equals fontName.
                            if (Objects.equals(fontName, font)) {
                                typeface = mTypeface;
                                updateBitmap();
                            }
                        }
                    };
                    mainThread.post(myRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void set_map_height(int map_height) {
        // Changes the rows of every glyph and the dot scale, so all content is rebuilt.
        this.map_height = map_height;
        updateBitmap();
    }

    public void set_map_width(int map_width) {
        this.map_width = map_width;
        updateBitmap();
    }

    public void set_stringParamAttr(ReadableArray stringParamAttr) {
        this.stringParamAttr = stringParamAttr;
        updateBitmap();
    }

}
