/*
 * Plays LED animation frames as an ImageView drawing, optionally blended with a second effect or a
 * mask. A 25 ms timer thread advances frame counters while not paused and calls postInvalidate.
 * Each draw then runs drawLeds, whose first step, updatePixels, fills the ARGB grid `pixels` for
 * the current frame. It mixes in the mask chosen by setMaskParam or setClockMaskParam. Colours are
 * then painted as point-layout circles, per-point shapes, rounded cells or plain rectangles.
 * setLedEffectMeta must come before drawing, since it allocates `pixels` at the frame size; both
 * meta setters reset frame counters, offsets and rotation.
 */
package com.garnobex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import android.widget.ImageView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Base64;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LedEffectView extends ImageView {
    private Timer timer;
    /**
     * Static, so every instance shares these values; frame pixel data starts after this header
     * plus one ledStride-byte record per point.
     */
    public static int dataOffset = LedEffectMeta.HEADER_BYTES;//每帧数据偏移
    public static int ledStride = LedEffectMeta.BYTES_PER_POINT;//每个led点补字节

    /**
     * Drawable whose draw delegates to drawLeds; alpha and colour filters are ignored and it
     * reports itself as translucent.
     */
    private Drawable frameDrawable = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawLeds(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    /**
     * The timer starts at once, but with `paused` initially true its ticks do nothing until
     * setPaused(false).
     */
    public LedEffectView(ThemedReactContext context) {
        super(context);
        setImageDrawable(frameDrawable);
        timer = new Timer();
        // Runs on the Timer's own thread every 25 ms, so it uses postInvalidate rather than
        // invalidate; the actual redraw happens later on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (paused) {
                        return;
                    }
                    // Each effect keeps its own counter wrapped by its own frameCount, so a
                    // primary of 10 frames and a secondary of 4 loop independently.
                    if (ledEffectMeta != null && ledEffectMeta.data != null) {
                        frameIndex++;
                        frameIndex %= ledEffectMeta.frameCount;
                    }
                    if (secondaryEffectMeta != null && secondaryEffectMeta.data != null) {
                        frameIndex1++;
                        frameIndex1 %= secondaryEffectMeta.frameCount;
                    }
                    postInvalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 25);
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so after this the view no longer
     * animates.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private int frameIndex = 0;
    private int frameIndex1 = 0;
    /**
     * Public and also set through setPaused; the timer thread reads it on every tick.
     */
    public boolean paused = true;
    public boolean circleMode = false;
    public boolean roundRectMode = false;
    private LedEffectMeta ledEffectMeta = null;
    private LedEffectMeta secondaryEffectMeta = null;
    /**
     * The sources last set; LedEffectViewManager drops a load that a later one has overtaken.
     */
    public String source;
    public String source1;

    /**
     * Row-major ARGB colours, rows = frameHeight and columns = frameWidth, allocated by
     * setLedEffectMeta and rewritten on each draw.
     */
    int[][] pixels;


    private Paint paint = new Paint();

    /**
     * Builds the current frame into `pixels`; with a mask set, only the branch for maskBytes[0]
     * runs and the method returns without the unmasked copy at the end.
     */
    public void updatePixels() {
        // A meta without data has no frames to show.
        if (ledEffectMeta == null || ledEffectMeta.data == null) {
            return;
        }
        int rows = ledEffectMeta.frameHeight;
        int columns = ledEffectMeta.frameWidth;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Clearing first means any cell that no branch writes (out-of-range data, clear
                // mask bit without a secondary, unknown mask type) draws as transparent black.
                pixels[i][j] = 0;
            }
        }
        int maskFrameLen = ledEffectMeta.maskFrameLen;
        byte[] data = ledEffectMeta.data;
        // Wrapping again keeps the index inside the current meta's frameCount even before the
        // timer's next tick.
        frameIndex %= ledEffectMeta.frameCount;
        int pointNum = ledEffectMeta.pointNum;
        // Frame k starts at k*frameBytes past the header and point table; e.g. frame 2 with
        // frameBytes 400 starts at 800 + dataOffset + pointNum*ledStride.
        int index = frameIndex * ledEffectMeta.frameBytes + dataOffset + pointNum * ledStride;
        byte[] secondaryData = null;
        int index1 = 0;
        if (maskBytes != null) {
            // Type 2: bytes 1–2 and 3–4 give mask width and height little-endian, bytes 5 and 6
            // scroll speeds in tenths of a cell per draw, and the bitmap follows from byte 7.
            if (maskBytes[0] == 2) {
                secondaryData = null;
                index1 = 0;
                if (secondaryEffectMeta != null && secondaryEffectMeta.data != null) {
                    secondaryData = secondaryEffectMeta.data;
                    frameIndex1 = frameIndex1 % secondaryEffectMeta.frameCount;
                    index1 = frameIndex1 * secondaryEffectMeta.frameBytes + dataOffset + secondaryEffectMeta.pointNum * ledStride;
                }
                // Bytes are signed, so speeds range from -12.8 to 12.7 cells per draw; a zero
                // speed also snaps that axis's accumulated offset back to 0.
                float offsetX1 = (float) (maskBytes[5] / 10.0);
                float offsetY1 = (float) (maskBytes[6] / 10.0);
                if (offsetX1 == 0) {
                    offsetX = 0;
                }
                if (offsetY1 == 0) {
                    offsetY = 0;
                }
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columns; j++) {
                        // The mask tiles the frame: with offsetX 2.4 and mask width 8, column 0
                        // reads round(-2.4) % 8 = -2, corrected to mask column 6.
                        int maskRow = Math.round(i - offsetY) % maskHeight;
                        int maskColumn = Math.round(j - offsetX) % maskWidth;
                        if (maskRow < 0) {
                            maskRow += maskHeight;
                        }
                        if (maskColumn < 0) {
                            maskColumn += maskWidth;
                        }
                        int index2 = maskRow * maskWidth + maskColumn;
                        // Mask bits are packed least-significant bit first, starting at byte 7.
                        byte maskPixel = (byte) (maskBytes[7 + index2 / 8] >> (index2 % 8) & 1);
                        // Each frame pixel is 4 bytes in R, G, B, A order, repacked here as an
                        // Android ARGB int.
                        index2 = (i * columns + j) * 4 + index;
                        if (maskPixel != 0) {
                            if (index2 + 3 < data.length) {
                                pixels[i][j] = ((data[index2 + 3] & 0xFF) << 24)
                                        | ((data[index2 + 0] & 0xFF) << 16)
                                        | ((data[index2 + 1] & 0xFF) << 8)
                                        | ((data[index2 + 2] & 0xFF) << 0);
                            }
                        } else if (secondaryData != null) {
                            index2 = (i * columns + j) * 4 + index1;
                            if (index2 + 3 < secondaryData.length) {
                                pixels[i][j] = ((secondaryData[index2 + 3] & 0xFF) << 24)
                                        | ((secondaryData[index2 + 0] & 0xFF) << 16)
                                        | ((secondaryData[index2 + 1] & 0xFF) << 8)
                                        | ((secondaryData[index2 + 2] & 0xFF) << 0);
                            }
                        }
                    }
                }
                // Offsets advance once per draw, not per timer tick, and wrap at the mask size so
                // they stay small.
                offsetX += offsetX1;
                offsetY += offsetY1;
                offsetX %= maskWidth;
                offsetY %= maskHeight;
            } else if (maskBytes[0] == 3) {
                float offsetY1 = (float) (maskBytes[1] / 10.0);
                float offsetX1 = (float) (maskBytes[2] / 10.0);
                float rotationAngle1 = (float) (maskBytes[3] / 2.0);
                if (offsetX1 == 0) {
                    this.offsetX = 0;
                }
                if (offsetY1 == 0) {
                    this.offsetY = 0;
                }
                if (rotationAngle1 == 0) {
                    this.rotationAngle = 0;
                }
                // The image must be exactly rows*columns*3 bytes after the 4-byte header, else the
                // frame is left cleared; e.g. 16×16 needs 772 bytes in total.
                if ((maskBytes.length - 4) != rows * columns * 3) {
                    return;
                }
                int[][] pixels1 = new int[rows][columns];
                float radian = (float) (rotationAngle * Math.PI) / 180f;
                int centerRow = (rows - 1) / 2;
                int centerCol = (columns - 1) / 2;
                float cosTheta = (float) Math.cos(radian);
                float sinTheta = (float) Math.sin(radian);
                // Nearest-neighbour rotation about the grid centre: each destination cell takes
                // the colour at its rotated source cell, clamped to the edge, so corners repeat
                // border colours.
                for (int i1 = 0; i1 < columns; i1++) {
                    for (int j1 = 0; j1 < rows; j1++) {
                        int transformedX = i1 - centerCol;
                        int transformedY = j1 - centerRow;
                        int i = Math.round(transformedX * cosTheta - transformedY * sinTheta + centerCol);
                        int j = Math.round(transformedX * sinTheta + transformedY * cosTheta + centerRow);
                        if (i < 0) {
                            i = 0;
                        }
                        if (i >= columns) {
                            i = columns - 1;
                        }
                        if (j < 0) {
                            j = 0;
                        }
                        if (j >= rows) {
                            j = rows - 1;
                        }
                        // Mask colours are forced fully opaque, whatever alpha the effect data
                        // has.
                        pixels1[j1][i1] = 255 << 24 | ((maskBytes[4 + (j * columns + i) * 3] & 0xFF) << 16) | ((maskBytes[4 + (j * columns + i) * 3 + 1] & 0xFF) << 8) | ((maskBytes[4 + (j * columns + i) * 3 + 2] & 0xFF) << 0);
                    }
                }
                // The rotated image is then shifted by the accumulated offsets with wrap-around,
                // the same way as the type 2 mask.
                for (int i1 = 0; i1 < rows; i1++) {
                    for (int j1 = 0; j1 < columns; j1++) {
                        int sourceX = Math.round(i1 - this.offsetY) % rows;
                        int sourceY = Math.round(j1 - this.offsetX) % columns;
                        if (sourceX < 0) {
                            sourceX += rows;
                        }
                        if (sourceY < 0) {
                            sourceY += columns;
                        }
                        pixels[i1][j1] = pixels1[sourceX][sourceY];
                    }
                }
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columns; j++) {
                        // Only cells whose red channel equals 49 are replaced by the effect
                        // frame's pixel; every other cell keeps the mask colour.
                        if ((pixels[i][j] & 0x00FF0000) == 49 << 16) {
                            int index2 = (i * columns + j) * 4 + index;
                            if (index2 + 3 < data.length) {
                                pixels[i][j] = ((data[index2 + 3] & 0xFF) << 24)
                                        | ((data[index2 + 0] & 0xFF) << 16)
                                        | ((data[index2 + 1] & 0xFF) << 8)
                                        | ((data[index2 + 2] & 0xFF) << 0);
                            }
                        }
                    }
                }
                // Offsets wrap at the frame size and the angle at 360 degrees, after the frame has
                // been drawn with the previous values.
                offsetX += offsetX1;
                offsetY += offsetY1;
                rotationAngle += rotationAngle1;
                offsetX %= columns;
                offsetY %= rows;
                rotationAngle %= 360.0f;
            } else if (maskBytes[0] == 6) {
                // 叠加时、分各位数字的位图
                byte[] timeMask = new byte[maskFrameLen];
                // Expects one type byte plus 29 bitmaps of maskFrameLen bytes each; any other
                // length shows the whole frame unmasked.
                if ((maskBytes.length - 1) == maskFrameLen * 29) {
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // The %3 and %6 keep the tens digits inside their blocks of 3 and 6 bitmaps.
                    int hourTens = hour / 10 % 3;
                    int hourUnits = hour % 10;
                    int minuteTens = minute / 10 % 6;
                    int minuteUnits = minute % 10;
                    // Each digit picks a bitmap from its own block: at 14:37 the offsets are
                    // 1*L+1, 7*L+1, 16*L+1 and 26*L+1, with L = maskFrameLen.
                    int offset = hourTens * maskFrameLen + maskFrameLen * 0 + 1;
                    for (int i = 0; i < maskFrameLen; i++) {
                        // OR-ing the four bitmaps lets each digit light its own cells without
                        // erasing the others.
                        timeMask[i] |= maskBytes[i + offset];
                    }
                    offset = hourUnits * maskFrameLen + maskFrameLen * 3 + 1;
                    for (int i = 0; i < maskFrameLen; i++) {
                        timeMask[i] |= maskBytes[i + offset];
                    }
                    offset = minuteTens * maskFrameLen + maskFrameLen * 13 + 1;
                    for (int i = 0; i < maskFrameLen; i++) {
                        timeMask[i] |= maskBytes[i + offset];
                    }
                    offset = minuteUnits * maskFrameLen + maskFrameLen * 19 + 1;
                    for (int i = 0; i < maskFrameLen; i++) {
                        timeMask[i] |= maskBytes[i + offset];
                    }
                } else {
                    for (int i = 0; i < maskFrameLen; i++) {
                        timeMask[i] = (byte) 255;
                    }
                }
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columns; j++) {
                        int arrayIndex = (i * columns + j);
                        // Bits are read least-significant first, with cell (i, j) at bit i*columns
                        // + j.
                        byte maskPixel = (byte) (timeMask[arrayIndex / 8] >> (arrayIndex % 8) & 1);
                        int index2 = (arrayIndex) * 4 + index;
                        if (maskPixel != 0 && index2 + 3 < data.length) {
                            pixels[i][j] = ((data[index2 + 3] & 0xFF) << 24)
                                    | ((data[index2 + 0] & 0xFF) << 16)
                                    | ((data[index2 + 1] & 0xFF) << 8)
                                    | ((data[index2 + 2] & 0xFF) << 0);
                        }
                    }
                }
            }
            return;
        }
        // Without a mask, every cell with data in range is copied straight from the current frame.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int index2 = (i * columns + j) * 4 + index;
                if (index2 + 3 < data.length) {
                    pixels[i][j] = ((data[index2 + 3] & 0xFF) << 24)
                            | ((data[index2 + 0] & 0xFF) << 16)
                            | ((data[index2 + 1] & 0xFF) << 8)
                            | ((data[index2 + 2] & 0xFF) << 0);
                }
            }
        }
    }

    public float offsetX = 0;
    public float offsetY = 0;

    public float rotationAngle = 0;

    public int[] pos = null;

    /**
     * Four render paths, tried in order: point layout, circleMode, roundRectMode, then plain
     * rectangles.
     */
    public void drawLeds(Canvas canvas) {
        if (ledEffectMeta == null) {
            return;
        }
        updatePixels();
        int rows = ledEffectMeta.frameHeight;
        int columns = ledEffectMeta.frameWidth;
        // Cell size uses dimension+1, so a 99-pixel-wide canvas with 10 columns gives 10-pixel
        // cells.
        float deltaY = (canvas.getHeight() + 1) / (float) rows;
        float deltaX = (canvas.getWidth() + 1) / (float) columns;
        // Needs at least one x,y pair plus the trailing reference width and height, so an even
        // length above 2.
        if (pos != null && pos.length > 2 && pos.length % 2 == 0) {
            paint.setAntiAlias(true);
            int mapWidth = pos[pos.length - 2];
            int mapHeight = pos[pos.length - 1];
            for (int i = 0; i < pos.length - 2; i = i + 2) {
                // Points are scaled from the reference space to the canvas; with reference 210, x
                // = 105 lands at half the canvas width.
                float x = (float) pos[i] / mapWidth * (canvas.getWidth() + 1);
                float y = (float) pos[i + 1] / mapHeight * (canvas.getHeight() + 1);

                // The grid cell whose colour a point shows comes from its scaled position, wrapped
                // into range.
                int j = (int) (y / (canvas.getHeight() + 1) * rows) % rows;
                int i1 = (int) (x / (canvas.getWidth() + 1) * columns) % columns;

                // 设置画笔样式为描边
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(2);
                // A light-grey 2-pixel outline is drawn first, then the fill one pixel smaller
                // sits inside it.
                canvas.drawCircle(x, y, deltaX / 3f, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pixels[j][i1]);
                canvas.drawCircle(x, y, deltaX / 3f - 1f, paint);
            }
            return;
        }
        if (circleMode) {
            paint.setAntiAlias(true);  // 抗锯齿，更加柔和的图形
            int rx;
            int ry;
            int rw;
            int rh;
            float radius;
            float strokeWidth;
            byte[] data = ledEffectMeta.data;
            int pointNum = ledEffectMeta.pointNum;

            // Each of the first pointNum cells, in row-major order, has its own 16-byte record:
            // big-endian 16-bit x, y, width, height, stroke width and radius, then stroke R, G, B,
            // A.
            for (int i1 = 0; i1 < pointNum; i1++) {
                int j = i1 / columns;
                int i = i1 % columns;
                int color = pixels[j][i];
                // Shifting out the alpha byte skips cells whose RGB is all zero, whatever their
                // alpha.
                if ((color << 8) == 0) continue;
                int index = dataOffset + ledStride * i1;
                rx = ((data[index+0] & 0xFF) << 8) | (data[index + 1] & 0xFF);
                ry = ((data[index+2] & 0xFF) << 8) | (data[index + 3] & 0xFF);
                // A point whose x and y are both 0 is not drawn.
                if(rx == 0 && ry == 0){
                    continue;
                }
                rw = ((data[index+4] & 0xFF) << 8) | (data[index + 5] & 0xFF);
                rh = ((data[index+6] & 0xFF) << 8) | (data[index + 7] & 0xFF);
                strokeWidth = ((data[index+8] & 0xFF) << 8) | (data[index + 9] & 0xFF);
                radius = ((data[index+10] & 0xFF) << 8) | (data[index + 11] & 0xFF);
                int r = (data[index+12] & 0xFF);
                int g = (data[index+13] & 0xFF);
                int b = (data[index+14] & 0xFF);
                int a = (data[index+15] & 0xFF);
                // Coordinates run from 0 to 0xffff across the canvas; x 0x8000 on a
                // 1079-pixel-wide canvas gives 32768*1080/65535 = 540.
                rx = rx * (canvas.getWidth() + 1) / 0xffff;
                ry = ry * (canvas.getHeight() + 1) / 0xffff;
                rw = rw * (canvas.getWidth() + 1) / 0xffff;
                rh = rh * (canvas.getHeight() + 1) / 0xffff;
                int minSize = Math.min(rw, rh);
                strokeWidth = strokeWidth * rh / 0xffff;
                radius = radius * minSize / 0xffff;
                // Brightness is (R+G+B) weighted by alpha, divided by 765, giving 0 to 1; white at
                // full alpha gives 1.
                float brightness = (float) ((((color & 0xFF) + ((color >> 8) & 0xFF) + ((color >> 16) & 0xFF)) * ((color >> 24) & 0xFF)) / 255.0) / 765f;
                // Shape size grows linearly with brightness, from minScale when dark to minScale +
                // gapScale when at full brightness.
                float targetScale = brightness * ledEffectMeta.gapScale + ledEffectMeta.minScale;
                float rectW = rw * targetScale;
                float rectH = rh * targetScale;
                float realRadius = targetScale * radius;
                float minRectSize = Math.min(rectW, rectH);

                // The stroke uses the record's own colour, while the fill uses the frame colour.
                if (strokeWidth != 0) {
                    // 设置画笔样式为描边
                    paint.setARGB(a, r, g, b);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    // A corner radius of at least half the shorter side is drawn as a circle of
                    // that half-size.
                    if (realRadius >= minRectSize / 2f) {
                        canvas.drawCircle(rx, ry, minRectSize / 2f, paint);
                    } else {
                        canvas.drawRoundRect(rx - rectW / 2f, ry - rectH / 2f, rx + rectW / 2f, ry + rectH / 2f, realRadius, realRadius, paint);
                    }
                }

                //填充颜色
                paint.setColor(color);
                paint.setStrokeWidth(0);
                // 设置画笔样式为填充
                paint.setStyle(Paint.Style.FILL);

                if (realRadius >= minRectSize / 2f) {
                    canvas.drawCircle(rx, ry, minRectSize / 2f, paint);
                } else {
                    canvas.drawRoundRect(rx - rectW / 2f, ry - rectH / 2f, rx + rectW / 2f, ry + rectH / 2f, realRadius, realRadius, paint);
                }
            }
        } else if (roundRectMode) {
            paint.setAntiAlias(true);  // 抗锯齿，更加柔和的图形
            // Each cell is inset on every side by deltaX*MIN_SCALE_STEP, and its corners are
            // rounded by deltaX*GAP_SCALE_STEP.
            float step = deltaX * LedEffectMeta.MIN_SCALE_STEP;
            float radius = deltaX * LedEffectMeta.GAP_SCALE_STEP;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    if ((pixels[i][j] << 8) == 0) continue;
                    paint.setColor(pixels[i][j]);
                    canvas.drawRoundRect(j * deltaX + step, i * deltaY + step, (j + 1) * deltaX - step, (i + 1) * deltaY - step, radius, radius, paint);
                }
            }
        } else {
            // Anti-aliasing is turned off here, since the previous modes leave it on in the shared
            // paint.
            paint.setAntiAlias(false);
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    if ((pixels[i][j] << 8) == 0) continue;
                    paint.setColor(pixels[i][j]);
                    canvas.drawRect(deltaX * j, deltaY * i, deltaX * (j + 1), deltaY * (i + 1), paint);
                }
            }
        }
    }

    public byte[] maskBytes;

    /**
     * Accepts only type 6 data; java.util.Base64 needs API 26, so on older versions the call has
     * no effect.
     */
    public void setClockMaskParam(String base64) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            byte[] array = Base64.getDecoder().decode(base64);
            int type = array[0];
            if (type == 6) {
                this.maskBytes = array;
            } else {
                Log.e("ww","wdwdw");
            }
        }
    }

    /**
     * Values are read as flat x,y pairs; 210 and 210 are appended as the reference width and
     * height that drawLeds divides by.
     */
    public void setLayout(ReadableArray readableArray) {
        int[] layout = new int[readableArray.size() + 2];
        for (int i = 0; i < readableArray.size(); i++) {
            layout[i] = readableArray.getInt(i);
        }
        // 末尾两项为坐标参考宽高
        layout[layout.length - 2] = 210;
        layout[layout.length - 1] = 210;
        pos = layout;
    }


    public void setMaskParam(ReadableArray readableArray) {
        // Fewer than 10 entries clears the mask, so the frame is drawn unmasked.
        if (readableArray.size() < 10) {
            this.maskBytes = null;
            return;
        }
        byte[] bytes = new byte[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            // Each int is truncated to a byte, so 256 becomes 0 and 200 reads back as -56.
            bytes[i] = (byte) readableArray.getInt(i);
        }

        if (bytes[0] == 2) {
            Log.e("LedEffectView", "bytes[1]" + bytes[1] + " bytes[2] & 0xFF << 8:" + ((bytes[2] & 0xFF) << 8));
            int mask_width = (bytes[1] & 0xFF) + ((bytes[2] & 0xFF) << 8);
            int mask_height = (bytes[3] & 0xFF) + ((bytes[4] & 0xFF) << 8);
            Log.e("LedEffectView", "setMaskParam:" + "mask_width = " + mask_width + " mask_height:" + mask_height);
            // The bitmap must hold exactly ceil(w*h/8) bytes after the 7-byte header: a 10×10 mask
            // needs 13 bytes, 20 in total.
            if (bytes.length - 7 == (int) Math.ceil((double) (mask_width * mask_height) / 8.0f)) {
                maskBytes = bytes;
                maskWidth = mask_width;
                maskHeight = mask_height;
            } else {
                maskBytes = null;
            }
        } else if (bytes[0] == 3) {
            // Type 3 is stored without a size check here; updatePixels checks it against the frame
            // size on each draw.
            this.maskBytes = bytes;
            Log.e("LedEffectView", "bytes[0] == 3");
        } else {
            this.maskBytes = null;
        }
    }

    /**
     * Set only together with a type 2 mask; updatePixels uses them as moduli for that mask.
     */
    public int maskWidth = 0;
    public int maskHeight = 0;

    /**
     * Allocates a fresh pixel grid for the new frame size, and resets all animation state so the
     * effect restarts from frame 0.
     */
    public void setLedEffectMeta(LedEffectMeta ledEffectMeta) {
        this.ledEffectMeta = ledEffectMeta;
        if (ledEffectMeta != null) {
            int rows = ledEffectMeta.frameHeight;
            int columns = ledEffectMeta.frameWidth;
            this.pixels = new int[rows][columns];
        }
        frameIndex = 0;
        frameIndex1 = 0;
        offsetX = 0;
        offsetY = 0;
        rotationAngle = 0;
    }

    /**
     * Does not allocate pixels; the secondary effect is read only through type 2 masks and at the
     * primary's cell positions.
     */
    public void setLedEffectMeta1(LedEffectMeta secondaryEffectMeta) {
        this.secondaryEffectMeta = secondaryEffectMeta;
        frameIndex = 0;
        frameIndex1 = 0;
        offsetX = 0;
        offsetY = 0;
        rotationAngle = 0;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
