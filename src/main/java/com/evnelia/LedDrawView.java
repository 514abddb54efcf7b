/*
 * Draws a grid of LEDs and animates it. Colours enter through colors, either from rgb_param or
 * from the module's setColor. Once unpaused, a java.util.Timer fires every 25 ms: it advances the
 * effect frame, runs updateLeds to rotate and scroll colors into displayColors, and posts a
 * redraw. The drawable then paints displayColors in one of three ways: as circles at realLayout
 * points, as a ring grid filtered by showMap, or, for views not marked main, as filled cells.
 * Changing the map size reallocates all three grids and reapplies rgbParam.
 */
package com.evnelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import android.widget.ImageView;

import com.garnobex.LedEffectMeta;
import com.facebook.react.bridge.ReadableArray;

import java.util.Timer;
import java.util.TimerTask;

public class LedDrawView extends ImageView {
    public LedEffectMeta effectMeta = null;
    /** The background last set; LedDrawViewManager drops a load that a later one has overtaken. */
    public String background;
    /**
     * Grid size in LEDs. The arrays below are sized from these, so they must be reallocated
     * together, which set_map_height and set_map_width do.
     */
    public int mapHeight = 21;
    public int mapWidth = 21;
    /**
     * Source colours as ARGB, indexed [row][column]. updateLeds only reads them and never writes
     * them.
     */
    public int[][] colors = new int[21][21];
    public ReadableArray showMap;
    public ReadableArray rgbParam;
    private ReadableArray realLayout;
    /**
     * Accumulated shift in cells and rotation in degrees. Each tick adds the step fields and wraps
     * the result to one map width, height or full turn.
     */
    public float offsetX = 0;
    public float offsetY = 0;
    public float angle = 0;
    public float stepX = 0;
    public float stepY = 0;
    public float stepRotate = 0;
    /**
     * Scratch grid holding colors after rotation, before the wrap-around shift is applied.
     */
    public int[][] rotatedColors = new int[mapHeight][mapWidth];
    /**
     * The grid that draw reads. It is rebuilt on each tick, so it stays all zero, with no LED
     * filled, until the view is first unpaused.
     */
    public int[][] displayColors = new int[mapHeight][mapWidth];
    public boolean main;
    private Paint paint = new Paint();
    /**
     * Index of the current effect frame. The timer advances it and setLedEffectMeta resets it.
     */
    private int frame = 0;
    /**
     * Starts true, so the timer does nothing until the paused prop turns it off.
     */
    public  boolean paused = true;
    private Drawable drawable;
    private Timer timer;
    private Paint gridPaint = new Paint();

    /**
     * Builds displayColors from colors using the current offsets and angle, then advances them by
     * one step. A step of zero resets its accumulated value, so clearing a step snaps that motion
     * back to the start instead of freezing it partway.
     */
    private void updateLeds() {
        if (stepX == 0) {
            offsetX = 0;
        }
        if (stepY == 0) {
            offsetY = 0;
        }
        if (stepRotate == 0) {
            angle = 0;
        }

        // With no rotation and no shift, a plain copy replaces the sampling below.
        if (angle == 0 && offsetY == 0 && offsetX == 0) {
            for (int row = 0; row < mapHeight; row++) {
                for (int column = 0; column < mapWidth; column++) {
                    displayColors[row][column] = colors[row][column];
                }
            }
        } else {
            float rad = (float) (angle * Math.PI) / 180.0f;
            final float cosAngle = (float) Math.cos(rad);
            final float sinAngle = (float) Math.sin(rad);
            // The division is done on integers before the float conversion: width 21 gives center
            // 10, and width 20 gives 9, not 9.5.
            final float centerX = (mapWidth - 1) / 2;
            final float centerY = (mapHeight - 1) / 2;
            // Each destination cell reads the source at its own position rotated by angle about
            // the center, so every cell gets a colour and no gaps appear.
            for (int x = 0; x < mapWidth; x++) {
                for (int y = 0; y < mapHeight; y++) {
                    final float _x = x - centerX;
                    final float _y = y - centerY;
                    int xx = Math.round(_x * cosAngle - _y * sinAngle + centerX);
                    int yy = Math.round(_x * sinAngle + _y * cosAngle + centerY);

                    // Positions rotated past an edge are clamped, so the corners repeat edge LEDs
                    // instead of wrapping.
                    xx = Math.max(0, xx);
                    xx = Math.min(mapWidth - 1, xx);
                    yy = Math.max(0, yy);
                    yy = Math.min(mapHeight - 1, yy);
                    rotatedColors[y][x] = colors[yy][xx];
                }
            }
            for (int row = 0; row < mapHeight; row++) {
                for (int column = 0; column < mapWidth; column++) {
                    // The shift wraps around. With width 21 and offsetX 2.4, column 1 gives
                    // round(-1.4) = -1. Java's % keeps the sign, so -1 % 21 = -1, and the
                    // correction below turns it into 20.
                    int xx = Math.round(column - offsetX);
                    xx = xx % mapWidth;
                    int yy = Math.round(row - offsetY);
                    yy = yy % mapHeight;
                    if (xx < 0)
                        xx += mapWidth;
                    if (yy < 0)
                        yy += mapHeight;

                    displayColors[row][column] = rotatedColors[yy][xx];
                }
            }
        }
        // Offsets advance after sampling, so each tick shows the values reached by the previous
        // tick.
        offsetX = offsetX + stepX;
        offsetY = offsetY + stepY;
        angle = angle + stepRotate;

        // Float % keeps the sign, so negative steps give negative offsets, which the wrap above
        // already handles.
        offsetX %= mapWidth;
        offsetY %= mapHeight;
        angle %= 360;
    }

    public LedDrawView(Context context) {
        super(context);

        drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                int frameOffset = 0;
                if(effectMeta != null)
                {
                    // Byte index of the current frame in the effect data. The header and pointNum
                    // entries of BYTES_PER_POINT come first, then frameBytes for each earlier
                    // frame.
                    frameOffset = LedEffectMeta.HEADER_BYTES + effectMeta.pointNum * LedEffectMeta.BYTES_PER_POINT + effectMeta.frameBytes * frame;
                }
                // For example, a canvas 209 high with 21 rows gives 210 / 21 = 10 px per row.
                int heightSize = canvas.getHeight() + 1;
                int widthSize = canvas.getWidth() + 1;
                float cellHeight = (float) heightSize / mapHeight;
                float cellWidth = (float) widthSize / mapWidth;
                float halfCellHeight = cellHeight / 2;
                float halfCellWidth = cellWidth / 2;
                // Rings fill the whole cell, and the filled dot uses 80 percent of that radius, so
                // part of the ring stays visible around it.
                float outlineRadius = Math.min(halfCellHeight, halfCellWidth);
                float dotRadius = Math.min(halfCellHeight, halfCellWidth) * 0.8f;
                if(main) {
                    paint.setAntiAlias(true);
                    if(realLayout != null) {
                        // Each pair is an LED position in a 0..209 space scaled to the canvas, and
                        // every 10 units map to one grid cell. For example, x1 = 105 is drawn at
                        // 105 * widthSize / 209 and coloured from column 10.
                        float layoutRadius = (float)(outlineRadius / 1.5);
                        for(int i=0;i<realLayout.size();i+=2)
                        {
                            int x1 = realLayout.getInt(i);
                            int y1 = realLayout.getInt(i+1);
                            float px = (float) (x1 * widthSize/209.0);
                            float py = (float) (y1 * heightSize/209.0);
                            int col = x1 / 10;
                            int row = y1 / 10;

                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(4f);
                            paint.setColor((0xFF << 24) | (0x99 << 16) | (0x99 << 8) | 0x99);
                            canvas.drawCircle(px, py, layoutRadius, paint);

                            // Shifting out the alpha byte leaves only the RGB bits, so black LEDs
                            // such as 0xFF000000 get no fill.
                            if(displayColors[row][col] << 8 != 0) {
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(0);
                                // A red channel of 0x31 marks a pixel whose colour comes from the effect frames
                                if ((displayColors[row][col] & 0x00FF0000) == 0x00310000) {
                                    if (effectMeta != null) {
                                        // Four bytes per pixel, in red, green, blue, alpha order,
                                        // laid out row by row with frameWidth as the stride.
                                        int ptr = frameOffset + (effectMeta.frameWidth * row + col) * 4;
                                        if (ptr < effectMeta.data.length)
                                            paint.setARGB(effectMeta.data[ptr + 3] & 0xFF, effectMeta.data[ptr] & 0xFF, effectMeta.data[ptr + 1] & 0xFF, effectMeta.data[ptr + 2] & 0xFF);
                                    } else {
                                        paint.setColor(0);
                                    }
                                } else
                                    paint.setColor(displayColors[row][col]);
                                canvas.drawCircle(px, py, layoutRadius, paint);
                            }
                        }
                    }
                    else
                    {
                        for (int y = 0; y < mapHeight; y++) {
                            for (int x = 0; x < mapWidth; x++) {
                                // showMap holds one entry per LED in row-major order. A 1, or no
                                // showMap at all, marks the LED as shown, and it gets a solid gray
                                // ring unless it is flagged for effect colours.
                                if (showMap == null || (showMap != null && showMap.getInt(x + y * mapWidth) == 1)) {
                                    if ((displayColors[y][x] & 0x00FF0000) != 0x00310000) {
                                        paint.setStyle(Paint.Style.STROKE);
                                        paint.setStrokeWidth(4f);
                                        paint.setColor((0xFF << 24) | (0x99 << 16) | (0x99 << 8) | 0x99);
                                        canvas.drawCircle(x * cellWidth + halfCellWidth, y * cellHeight + halfCellHeight, outlineRadius, paint);
                                    }
                                } else {
                                    // A hidden LED that still carries a colour gets a dashed ring
                                    // from gridPaint.
                                    if (displayColors[y][x] << 8 != 0) {
                                        canvas.drawCircle(x * cellWidth + halfCellWidth, y * cellHeight + halfCellHeight, outlineRadius, gridPaint);
                                    }
                                }
                                if(displayColors[y][x] << 8 != 0) {
                                    paint.setStyle(Paint.Style.FILL);
                                    paint.setStrokeWidth(0);
                                    if ((displayColors[y][x] & 0x00FF0000) == 0x00310000) {
                                        if (effectMeta != null) {
                                            int ptr = frameOffset + (effectMeta.frameWidth * y + x) * 4;
                                            if (ptr < effectMeta.data.length)
                                                paint.setARGB(effectMeta.data[ptr + 3] & 0xFF, effectMeta.data[ptr] & 0xFF, effectMeta.data[ptr + 1] & 0xFF, effectMeta.data[ptr + 2] & 0xFF);
                                        } else {
                                            paint.setColor(0);
                                        }
                                    } else
                                        paint.setColor(displayColors[y][x]);
                                    canvas.drawCircle(x * cellWidth + halfCellWidth, y * cellHeight + halfCellHeight, dotRadius, paint);
                                }
                            }
                        }
                    }
                }
                else {
                    // Views not marked main fill whole cells without antialiasing and draw no
                    // rings.
                    paint.setAntiAlias(false);
                    for(int y=0;y<mapHeight;y++) {
                        for(int x=0;x<mapWidth;x++) {
                            if(displayColors[y][x] << 8 != 0) {
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(0);
                                if ((displayColors[y][x] & 0x00FF0000) == 0x00310000) {
                                    if (effectMeta != null) {
                                        int ptr = frameOffset + (effectMeta.frameWidth * y + x) * 4;
                                        if (ptr < effectMeta.data.length)
                                            paint.setARGB(effectMeta.data[ptr + 3] & 0xFF, effectMeta.data[ptr] & 0xFF, effectMeta.data[ptr + 1] & 0xFF, effectMeta.data[ptr + 2] & 0xFF);
                                    } else {
                                        paint.setColor(0);
                                    }
                                } else
                                    paint.setColor(displayColors[y][x]);
                                canvas.drawRect(cellWidth * x, cellHeight * y, cellWidth * (x + 1), cellHeight * (y + 1), paint);
                            }
                        }
                    }
                }
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                // Translucent, because unlit LEDs leave the background visible.
                return PixelFormat.TRANSLUCENT;
            }
        };
        setImageDrawable(drawable);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The catch keeps one failed tick from ending the Timer thread, which would stop
                // all later ticks.
                try {
                    if (paused)
                        return;
                    if (effectMeta != null) {
                        // Frames loop: with 30 frames, frame 29 is followed by frame 0.
                        frame++;
                        frame %= effectMeta.frameCount;
                    }
                    updateLeds();

                    // This runs on the timer's own thread, so it uses postInvalidate rather than
                    // invalidate.
                    postInvalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // The period is (long)(1 / 40 * 1000) = 25 ms, about 40 ticks a second, starting at once.
        timer.scheduleAtFixedRate(task, 0, (long) (1f / 40 * 1000));
        gridPaint.setARGB(255, 0x99, 0x99, 0x99);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);
        // Dashes of 5 px on and 5 px off, used for the rings around hidden LEDs.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    /**
     * Applies rgbParam only when it holds exactly three values per LED, 1323 for a 21 by 21 map.
     * Otherwise colors stays as it is, which right after a resize means all zero. Color.rgb makes
     * every LED it sets fully opaque.
     */
    private void loadRgbParam() {
        if (rgbParam == null)
            return;
        if (rgbParam.size() != mapWidth * mapHeight * 3)
            return;
        for(int i=0;i<mapHeight;i++) {
            for(int j=0;j<mapWidth;j++) {
                int rValue = rgbParam.getInt((i * mapWidth + j) * 3);
                int gValue = rgbParam.getInt((i * mapWidth + j) * 3 + 1);
                int bValue = rgbParam.getInt((i * mapWidth + j) * 3 + 2);
                colors[i][j] = Color.rgb(rValue, gValue, bValue);
            }
        }
    }

    public void stopTimer()
    {
        // Clearing timer makes a second call do nothing.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setLedEffectMeta(LedEffectMeta meta)
    {
        // A meta without data has no frames, so it counts as no effect.
        effectMeta = meta != null && meta.data != null ? meta : null;
        // The frame index restarts at 0, so it starts within the new effect's frames.
        frame = 0;
    }

    public void setRealLayout(ReadableArray array)
    {
        // The draw loop reads coordinates in pairs, so an odd-length array is treated as no layout
        // and the ring grid is drawn instead.
        if(array == null || (array.size() % 2) != 0)
            array=null;
        realLayout = array;
    }

    /**
     * Replacing the arrays discards colours set through setColor; only rgbParam is reapplied.
     */
    public void set_map_height(int param) {
        mapHeight = param;
        rotatedColors = new int[mapHeight][mapWidth];
        displayColors = new int[mapHeight][mapWidth];
        colors = new int[mapHeight][mapWidth];
        loadRgbParam();
    }

    /**
     * When both sizes change, rgbParam fits only after the second call, so the size check skips
     * the reload on the first call.
     */
    public void set_map_width(int param) {
        mapWidth = param;

        rotatedColors = new int[mapHeight][mapWidth];
        displayColors = new int[mapHeight][mapWidth];
        colors = new int[mapHeight][mapWidth];
        loadRgbParam();
    }
    public void set_rgb_param(ReadableArray param) {
        Log.e("set_rgb_param", "set_rgb_param " + mapHeight);
        rgbParam = param;
        loadRgbParam();
    }

    public void set_show_map(ReadableArray param) {
        showMap = param;
    }

    /**
     * Uses the same scaling and y, x, rotation order as the module's setStep. Arrays of any other
     * length are ignored.
     */
    public void set_step_param(ReadableArray param) {
        if(param.size() == 3)
        {
            stepY = (float) param.getDouble(0) / 10;
            stepX = (float) param.getDouble(1) / 10;
            stepRotate = (float) param.getDouble(2) / 2;
        }
    }
}
