/*
 * Exercises LedDrawView and LedDrawModule the way the app does. AppHost creates each view with
 * JS-style props, show unpauses it until a tick has copied colors into displayColors, and draw
 * renders it into a bitmap whose pixels are checked at cell corners, edges and centres. The module
 * test checks that calls reach only the last view still marked main, and that they do nothing or
 * reject once that view is dropped. Effect backgrounds come from gzipped files built by
 * AppHost.effect, and setOvertaken makes an earlier load finish after a later one.
 */
package com.evnelia;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.react.bridge.ReadableNativeArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LedDrawTest extends AppHost {
    /**
     * WHITE is -1, that is 0xFFFFFFFF; GREY is the outline the dot style gives a present LED.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = -1, GREY = 0xFF999999;
    /** A 4 × 2 map: red, green, blue, black, then black, black, black, white. */
    private static final int[] RGB = {255, 0, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 255};
    /**
     * Eight opaque colours in row order, one per LED of a 4 × 2 map, used both as effect frames
     * and as image pixels.
     */
    private static final int[] PICTURE = {RED, GREEN, BLUE, WHITE, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFF00, 0xFF808080};

    /** Unpauses the view until a tick has shown its colours, then pauses it again. */
    private void show(LedDrawView view) throws InterruptedException {
        set(view, "paused", false);
        // deepEquals compares the colour rows by value; plain equals would compare the outer
        // arrays by identity and never match.
        waitFor(() -> Arrays.deepEquals(view.displayColors, view.colors));
        set(view, "paused", true);
        Thread.sleep(50);
    }

    @Test
    public void drawsRgbParamAsSquaresOrWhenMainAsDotsOnTheShownMap() throws Exception {
        // Without main the LEDs draw as full squares; list turns the ints into doubles, as JS
        // numbers arrive.
        LedDrawView view = view("LedDrawView", "map_width", 4, "map_height", 2, "rgb_param", list(RGB));
        show(view);
        // At 160 × 80 each cell is 40 px square, so x 1, 41, 81 and 121 sit just inside the
        // top-left corners of columns 0 to 3, and y 41 inside row 1.
        Bitmap squares = draw(view, 160, 80);
        assertEquals(RED, squares.getPixel(1, 1));
        assertEquals(GREEN, squares.getPixel(41, 1));
        assertEquals(BLUE, squares.getPixel(81, 1));
        // A black LED leaves the pixel transparent (0), not opaque black.
        assertEquals(0, squares.getPixel(121, 1));
        assertEquals(WHITE, squares.getPixel(121, 41));

        set(view, "main", true, "show_map", list(1, 1, 1, 1, 0, 1, 1, 1));
        // As main dots, (20, 20) is the centre of LED 0, (0, 20) its left edge in grey outline,
        // and (1, 1) the corner outside the dot.
        Bitmap dots = draw(view, 160, 80);
        assertEquals(RED, dots.getPixel(20, 20));
        assertEquals(GREY, dots.getPixel(0, 20));
        assertEquals(0, dots.getPixel(1, 1));
        assertEquals(WHITE, dots.getPixel(140, 60));
        // A present unlit LED keeps its outline; an absent one shows nothing.
        assertEquals(GREY, dots.getPixel(40, 60));
        // show_map entry 4 is 0, so LED 4 at row 1, column 0 is absent, while (40, 60) falls on
        // the edge of LED 5, which is black but present.
        assertEquals(0, dots.getPixel(0, 60));
    }

    @Test
    public void drawsLedsAtRealLayoutPositions() throws Exception {
        // realLayout takes its numbers in pairs; with this four-number layout white shows at (30,
        // 10) and red at (2, 2), while (184, 158), the white LED's grid cell in column 3, row 1 of
        // 52.5 × 105 px cells, stays empty.
        LedDrawView view = view("LedDrawView", "map_width", 4, "map_height", 2, "rgb_param", list(RGB),
                "main", true, "realLayout", list(30, 10, 0, 0));
        show(view);
        Bitmap bitmap = draw(view, 210, 210);
        assertEquals(WHITE, bitmap.getPixel(30, 10));
        assertEquals(RED, bitmap.getPixel(2, 2));
        assertEquals(0, bitmap.getPixel(184, 158));

        // An odd length is no layout: the grid is drawn.
        set(view, "realLayout", list(30, 10, 0));
        assertEquals(WHITE, draw(view, 210, 210).getPixel(184, 158));
    }

    @Test
    public void stepParamScrollsAndRotatesWhileUnpaused() throws Exception {
        // No map size is set, so rgb_param is sized for a 21 × 21 grid; the one red LED is row 5,
        // column 10, its red byte at (5 × 21 + 10) × 3 = 345.
        int[] rgb = new int[21 * 21 * 3];
        rgb[(5 * 21 + 10) * 3] = 255;
        LedDrawView view = view("LedDrawView", "rgb_param", list(rgb), "step_param", list(0, 10, 0));
        Thread.sleep(100);
        // The view starts paused, so after 100 ms nothing has reached displayColors.
        assertEquals(0, view.displayColors[5][10]);

        set(view, "paused", false);
        // Once unpaused, the red LED moves one column right, to [5][11].
        waitFor(() -> view.displayColors[5][11] == RED);
        set(view, "step_param", list(0, 0));
        // A two-number step_param leaves stepX at the 1 that (0, 10, 0) set; setxStep below shows
        // ten units per cell, 5 giving 0.5.
        assertEquals(1, view.stepX, 0);

        set(view, "step_param", list(0, 0, 20));
        // A third value of 20 rotates the picture, so the wait ends when red shows in any row
        // other than row 5.
        waitFor(() -> {
            for (int row = 0; row < 21; row++) {
                if (row != 5 && Arrays.stream(view.displayColors[row]).anyMatch(color -> color == RED)) return true;
            }
            return false;
        });
    }

    @Test
    public void paintsLedsMarkedRed31WithTheBackgroundEffect() throws Exception {
        int[] marked = new int[4 * 2 * 3];
        // Every LED gets red byte 0x31 with green and blue 0, which marks all eight for the
        // background effect's colour.
        for (int i = 0; i < marked.length; i += 3) marked[i] = 0x31;
        LedDrawView view = view("LedDrawView", "map_width", 4, "map_height", 2, "rgb_param", list(marked),
                "background", effect(4, 2, null, PICTURE).getPath());
        settle();
        show(view);
        Bitmap bitmap = draw(view, 40, 20);
        // At 40 × 20 the cells are 10 px, so (i % 4 × 10 + 5, i / 4 × 10 + 5) is the centre of LED
        // i; i = 5 gives (15, 15).
        for (int i = 0; i < 8; i++) {
            assertEquals(PICTURE[i], bitmap.getPixel(i % 4 * 10 + 5, i / 4 * 10 + 5));
        }

        set(view, "background", "missing");
        settle();
        // "missing" has no slash, is no private file and no URI that opens, so no effect metadata
        // is kept.
        assertNull(view.effectMeta);

        // The red effect loads through a slow content URI and finishes after the picture, yet LED
        // 7 still shows the picture's colour, so the prop set later wins.
        setOvertaken(view, "background", effect(4, 2, null, filled(8, RED)), effect(4, 2, null, PICTURE));
        assertEquals(PICTURE[7], draw(view, 40, 20).getPixel(35, 15));
        set(view, "background", effect(0, 2, null, filled(25, RED)).getPath());
        settle();
        assertEquals(0, draw(view, 40, 20).getPixel(35, 15));
    }

    @Test
    public void moduleActsOnTheLastMainViewOrNotAtAll() throws Exception {
        LedDrawModule module = module("LedDrawModule");
        LedDrawView first = view("LedDrawView", "map_width", 4, "map_height", 2, "main", true);
        LedDrawView last = view("LedDrawView", "map_width", 4, "map_height", 2, "main", true);
        set(first, "main", false);
        // setColor takes red, green, blue, row, column: row 1, column 3 becomes 0xFF010203, while
        // row 2 lies outside a 2-row map and the second call must not throw.
        module.setColor(1, 2, 3, 1, 3);
        module.setColor(1, 2, 3, 2, 0);
        assertEquals(0xFF010203, last.colors[1][3]);
        assertEquals(0, first.colors[1][3]);
        // x and y steps are stored divided by ten and rotation by two: 5 gives 0.5, 10 gives 1, 4
        // gives 2.
        module.setxStep(5);
        module.setyStep(10);
        module.setRotateStep(4);
        assertEquals(0.5, last.stepX, 0);
        assertEquals(1, last.stepY, 0);
        assertEquals(2, last.stepRotate, 0);
        // setStep's array runs y, x, rotation: (20, 0, 8) gives stepY 2, stepX 0, stepRotate 4.
        module.setStep(new ReadableNativeArray(list(20, 0, 8)));
        assertEquals(0, last.stepX, 0);
        assertEquals(2, last.stepY, 0);
        assertEquals(4, last.stepRotate, 0);

        // With no main view left, setColor and setxStep are ignored (stepX stays at the 0 setStep
        // left) and both pixel readers reject with code "err".
        drop(last);
        module.setColor(1, 2, 3, 0, 0);
        module.setxStep(5);
        assertEquals(0, last.stepX, 0);
        Result image = new Result();
        module.getImagePixel("file:///none.png", image);
        Result video = new Result();
        module.getVideoPixel("file:///none.mp4", video);
        assertEquals("err", image.error);
        assertEquals("err", video.error);
    }

    /**
     * Writes the bitmap as a lossless PNG in the app's cache, so its colours read back exactly.
     */
    private File png(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("image", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Scales PICTURE up so each LED becomes a scale × scale block; scale 2 gives an 8 × 4 bitmap.
     */
    private static Bitmap picture(int scale) {
        Bitmap bitmap = Bitmap.createBitmap(4 * scale, 2 * scale, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4 * scale; x++) {
            for (int y = 0; y < 2 * scale; y++) bitmap.setPixel(x, y, PICTURE[y / scale * 4 + x / scale]);
        }
        return bitmap;
    }

    /**
     * PICTURE as RGB triplets, row by row, alpha dropped; 0xFF808080 ends it as 128, 128, 128.
     */
    private static final String PICTURE_JSON =
            "[255,0,0,0,255,0,0,0,255,255,255,255,0,255,255,255,0,255,255,255,0,128,128,128]";

    @Test
    public void getImagePixelResolvesRgbRowByRowAndRejectsASmallerImage() throws Exception {
        view("LedDrawView", "map_width", 4, "map_height", 2, "main", true);
        String uri = Uri.fromFile(png(picture(1))).toString();
        Result result = new Result();
        ((LedDrawModule) module("LedDrawModule")).getImagePixel(uri, result);
        assertEquals(PICTURE_JSON, result.value);

        // A newer main view of 4 × 3 takes over, and the 4 × 2 image has too few rows for it.
        view("LedDrawView", "map_width", 4, "map_height", 3, "main", true);
        Result rejected = new Result();
        ((LedDrawModule) module("LedDrawModule")).getImagePixel(uri, rejected);
        assertNotNull(rejected.error);
    }

    @Test
    public void getVideoPixelResolvesTheFirstFrameScaledToTheMap() throws Exception {
        view("LedDrawView", "map_width", 4, "map_height", 2, "main", true);
        Uri video = Uri.fromFile(new File(app.getCacheDir(), "video.mp4"));
        // Robolectric's shadow serves the 8 × 4 picture as the frame at time 0 for this URI;
        // scaled to 4 × 2 it yields the same JSON as the image.
        ShadowMediaMetadataRetriever.addFrame(app, video, 0, picture(2));
        Result result = new Result();
        ((LedDrawModule) module("LedDrawModule")).getVideoPixel(video.toString(), result);
        assertEquals(PICTURE_JSON, result.value);

        Result rejected = new Result();
        ((LedDrawModule) module("LedDrawModule")).getVideoPixel("file:///none.mp4", rejected);
        // With a main view present, a missing video rejects with the Throwable itself, not with
        // the code string used when no view is main.
        assertTrue(rejected.error instanceof Exception);
    }
}
