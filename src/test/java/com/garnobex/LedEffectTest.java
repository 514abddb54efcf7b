/*
 * Exercises LedEffectView playing effect files built by AppHost.effect: each test sets props,
 * settles the loading threads, draws the view and samples cell centres. It covers the plain,
 * rounded, shape and layout styles, which of two racing sources shows, masks of type 2, type 3 and
 * the clock mask, LedEffectModule saving and removing a private copy, and LedEffectMeta reading a
 * header and dropping data whose length doesn't match.
 */
package com.garnobex;

import android.graphics.Bitmap;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LedEffectTest extends AppHost {
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = -1, CYAN = 0xFF00FFFF;
    private static final int[] PICTURE = {RED, GREEN, BLUE, WHITE, CYAN, 0xFFFF00FF, 0xFFFFFF00, 0xFF808080};

    /** The colour at the centre of each cell of a grid of the given size, row by row. */
    private static int[] cells(Bitmap bitmap, int columns, int rows) {
        int[] colors = new int[columns * rows];
        for (int i = 0; i < colors.length; i++) {
            // Multiplying before dividing keeps the centres exact: 80 px over 8 columns puts
            // column c at (2c + 1) × 80 / 16, that is 5, 15, 25 and so on.
            colors[i] = bitmap.getPixel((i % columns * 2 + 1) * bitmap.getWidth() / columns / 2,
                    (i / columns * 2 + 1) * bitmap.getHeight() / rows / 2);
        }
        return colors;
    }

    @Test
    public void playsTheSourceAsCellsRoundRectsShapesOrLayoutPoints() throws Exception {
        // Point record 0: a 1/8 × 1/8 shape at the centre; record 1: one as round as it can be at
        // a quarter of the width; the others stay unplaced.
        byte[] points = {(byte) 0x80, 0, (byte) 0x80, 0, 0x20, 0, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0x40, 0, (byte) 0x80, 0, 0x20, 0, 0x20, 0, 0, 0, (byte) 0xFF, (byte) 0xFF};
        // Frame 0 is PICTURE and frame 1 all cyan; only LEDs 0 and 1 get point records.
        LedEffectView view = view("LedEffectView",
                "source", effect(4, 2, points, PICTURE, filled(8, CYAN)).getPath());
        settle();
        Bitmap plain = draw(view, 80, 40);
        assertArrayEquals(PICTURE, cells(plain, 4, 2));
        // Plain cells fill to the corner, so (1, 1) is LED 0's red.
        assertEquals(RED, plain.getPixel(1, 1));

        set(view, "effectStyle", true);
        Bitmap rounded = draw(view, 80, 40);
        assertArrayEquals(PICTURE, cells(rounded, 4, 2));
        // effectStyle rounds the cells, emptying that corner while every centre keeps its colour.
        assertEquals(0, rounded.getPixel(1, 1));

        set(view, "customStyle", true);
        Bitmap shapes = draw(view, 80, 40);
        // customStyle moves LED 0's shape to the middle, so (10, 10), its grid cell, is empty.
        assertEquals(RED, shapes.getPixel(40, 20));
        assertEquals(0, shapes.getPixel(10, 10));
        // A 10 × 5 shape whose corners meet is a circle 5 across.
        assertEquals(GREEN, shapes.getPixel(20, 20));
        assertEquals(0, shapes.getPixel(24, 20));

        set(view, "realLayout", list(105, 52));
        Bitmap layout = draw(view, 80, 40);
        // A two-number layout puts blue at (40, 10) and again leaves (10, 10) empty.
        assertEquals(BLUE, layout.getPixel(40, 10));
        assertEquals(0, layout.getPixel(10, 10));

        set(view, "realLayout", list(), "customStyle", false, "effectStyle", false, "paused", false);
        // With styles and layout cleared and playback running, the corner turns cyan once frame 1
        // shows.
        waitFor(() -> draw(view, 80, 40).getPixel(10, 10) == CYAN);
    }

    @Test
    public void showsTheSourceSetLastAndNothingForAnEffectWithNoFrameSize() throws Exception {
        LedEffectView view = view("LedEffectView");
        // The red source is set first but loads last; green, set last, is what shows.
        setOvertaken(view, "source", effect(4, 2, null, filled(8, RED)), effect(4, 2, null, filled(8, GREEN)));
        assertArrayEquals(filled(8, GREEN), cells(draw(view, 80, 40), 4, 2));

        set(view, "source", effect(0, 2, null, filled(25, RED)).getPath());
        settle();
        // An effect of width 0 has no frame size, so every cell draws transparent.
        assertArrayEquals(new int[8], cells(draw(view, 80, 40), 4, 2));
    }

    @Test
    public void type2MaskShowsSourceWhereItsBitIsSetAndSource1Elsewhere() throws Exception {
        // maskParam is type 2, six numbers, then one byte per row of 8 LEDs; each 0x0F sets the
        // low four bits, putting source in columns 0 to 3 and source1 in columns 4 to 7.
        LedEffectView view = view("LedEffectView", "source", effect(8, 4, null, filled(32, RED)).getPath(),
                "source1", effect(8, 4, null, filled(32, GREEN)).getPath(),
                "maskParam", list(2, 8, 0, 4, 0, 0, 0, 0x0F, 0x0F, 0x0F, 0x0F));
        settle();
        int[] colors = cells(draw(view, 80, 40), 8, 4);
        for (int i = 0; i < 32; i++) assertEquals(i % 8 < 4 ? RED : GREEN, colors[i]);
        set(view, "source1", effect(0, 2, null, filled(25, GREEN)).getPath());
        settle();
        colors = cells(draw(view, 80, 40), 8, 4);
        // source1 with no frame size leaves the unmasked cells empty instead of green.
        for (int i = 0; i < 32; i++) assertEquals(i % 8 < 4 ? RED : 0, colors[i]);

        set(view, "maskParam", list(2, 8, 0, 4, 0, 0, 0, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F));
        // A fifth row byte makes the mask the wrong length, so it is dropped.
        assertNull(view.maskBytes);
        set(view, "maskParam", list(3, 0, 0, 0, 0, 0, 0, 0, 0));
        // A type-3 mask too short for its LED triplets is dropped as well.
        assertNull(view.maskBytes);
    }

    @Test
    public void type3MaskShowsItsPictureWithThe31CellsFromTheEffect() throws Exception {
        // Type 3: four header values, then one RGB triplet per LED of the 4 × 2 map.
        int[] mask = new int[4 + 8 * 3];
        mask[0] = 3;
        for (int i = 0; i < 8; i++) {
            // LEDs 0 and 5 get red byte 0x31 and show the effect's colour even though their blue
            // byte is set too; the rest show plain blue.
            mask[4 + i * 3] = i == 0 || i == 5 ? 0x31 : 0;
            mask[4 + i * 3 + 2] = 255;
        }
        LedEffectView view = view("LedEffectView", "source", effect(4, 2, null, PICTURE).getPath(), "maskParam", list(mask));
        settle();
        int[] colors = cells(draw(view, 80, 40), 4, 2);
        for (int i = 0; i < 8; i++) assertEquals(i == 0 || i == 5 ? PICTURE[i] : BLUE, colors[i]);
    }

    @Test
    public void clockMaskLightsTheDigitsOfTheCurrentTime() throws Exception {
        // 29 digit masks of 4 bytes: mask k lights LED k alone.
        byte[] mask = new byte[1 + 29 * 4];
        mask[0] = 6;
        // Mask k gets bit k % 8 of its byte k / 8, so on the 8 × 4 grid it lights LED k alone; k =
        // 10 sets bit 2 of its second byte.
        for (int k = 0; k < 29; k++) mask[1 + k * 4 + k / 8] = (byte) (1 << (k % 8));
        LedEffectView view = view("LedEffectView", "source", effect(8, 4, null, filled(32, WHITE)).getPath(),
                "clockMaskParam", Base64.getEncoder().encodeToString(mask));
        settle();
        Calendar now;
        int[] colors;
        // Reads the time, draws, and repeats if the minute changed meanwhile, so the drawing and
        // the expected digits share one minute.
        do {
            now = Calendar.getInstance();
            colors = cells(draw(view, 80, 40), 8, 4);
        } while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        int[] expected = new int[32];
        // Digit masks come in blocks: hour tens 0 to 2, hour units 3 to 12, minute tens 13 to 18,
        // minute units 19 to 28; at 14:37 LEDs 1, 7, 16 and 26 light.
        for (int lit : new int[]{hour / 10, 3 + hour % 10, 13 + minute / 10, 19 + minute % 10}) expected[lit] = WHITE;
        assertArrayEquals(expected, colors);
    }

    @Test
    public void saveEffectStoresACopyThatWorksAsASourceAndRemoveEffectDeletesIt() throws Exception {
        LedEffectModule module = module("LedEffectModule");
        File file = effect(4, 2, null, PICTURE);
        Result saved = new Result();
        module.saveEffect(file.getPath(), saved);
        String name = (String) saved.value;
        // The name is a bare file in the app's private files, the kind of source ResourceCache
        // opens through getFileStreamPath.
        assertTrue(name.startsWith("save"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(app.getFileStreamPath(name).toPath()));
        LedEffectView view = view("LedEffectView", "source", name);
        settle();
        assertArrayEquals(PICTURE, cells(draw(view, 80, 40), 4, 2));

        Result removed = new Result();
        module.removeEffect(name, removed);
        assertEquals("ok", removed.value);
        // removeEffect resolves "ok" and deletes that file.
        assertFalse(app.getFileStreamPath(name).exists());

        Result rejected = new Result();
        // A path that doesn't exist is rejected instead of saved.
        module.saveEffect(new File(app.getCacheDir(), "none").getPath(), rejected);
        assertNotNull(rejected.error);
    }

    @Test
    public void metaReadsTheHeaderAndGivesNoDataForAWrongLength() {
        byte[] data = effectData(4, 2, null, PICTURE, PICTURE);
        data[6] = 51;
        data[7] = (byte) 255;
        LedEffectMeta meta = new LedEffectMeta(data);
        assertEquals(2, meta.frameCount);
        assertEquals(80, meta.durationMillis);
        // One frame is 8 LEDs × 4 RGBA bytes = 32.
        assertEquals(32, meta.frameBytes);
        assertEquals(1, meta.scale, 1e-6);
        assertEquals(2, meta.minScale, 1e-6);
        assertEquals(8, meta.gapScale, 1e-6);
        assertEquals(1, meta.maskFrameLen);
        // The meta keeps the given array itself, not a copy.
        assertTrue(meta.data == data);

        // Cutting one frame's 32 bytes leaves a length that doesn't match the header, so the meta
        // reports no frames and no data; so do 99 zero bytes and a width of 0.
        LedEffectMeta cut = new LedEffectMeta(Arrays.copyOf(data, data.length - 32));
        assertEquals(0, cut.frameCount);
        assertNull(cut.data);
        assertNull(new LedEffectMeta(new byte[99]).data);
        assertNull(new LedEffectMeta(effectData(0, 2, null, filled(25, RED))).data);
    }
}
