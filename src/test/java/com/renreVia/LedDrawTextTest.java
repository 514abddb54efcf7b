/*
 * Exercises the text view and LedDrawTextModule: text scrolls across devices_num copies of the
 * map, coloured by one effect where lit and another elsewhere; taps and module calls edit the text
 * and emit changeWidth events; getData and getStringParam read the main view back.
 */
package com.renreVia;

import android.graphics.Bitmap;

import com.facebook.react.bridge.ReadableNativeArray;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LedDrawTextTest extends AppHost {
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

    /**
     * Samples the centre of each 10-px column on the second 10-px row, at y 15.
     */
    private static int[] row(Bitmap bitmap) {
        int[] colors = new int[bitmap.getWidth() / 10];
        for (int x = 0; x < colors.length; x++) colors[x] = bitmap.getPixel(x * 10 + 5, 15);
        return colors;
    }

    @Test
    public void scrollsTextColouredByBackgroundWhereLitAndBackground1ElsewhereOverDevicesNumMaps() throws Exception {
        // Three 4 × 2 maps side by side give 12 columns in 120 px; the glyph is 2 wide and fully
        // lit.
        DrawTextView view = view("LedDrawTextView", "map_width", 4, "map_height", 2, "devices_num", 3,
                "stringParamAttr", List.of(list(2, 1, 1, 1, 1)), "xStep", 10,
                "background", effect(4, 2, null, filled(8, RED)).getPath(), "background1", effect(4, 2, null, filled(8, GREEN)).getPath());
        settle();
        int[] expected = filled(12, GREEN);
        expected[1] = expected[2] = RED;
        // The text covers columns 1 and 2 in background's red and the rest shows background1's
        // green; the next draw shows it one column further right, in columns 2 and 3.
        assertEquals(Arrays.toString(expected), Arrays.toString(row(draw(view, 120, 20))));
        expected[1] = GREEN;
        expected[3] = RED;
        assertEquals(Arrays.toString(expected), Arrays.toString(row(draw(view, 120, 20))));

        set(view, "background", effect(0, 2, null, filled(25, RED)).getPath());
        settle();
        // With background unusable, all twelve columns show green.
        assertEquals(Arrays.toString(filled(12, GREEN)), Arrays.toString(row(draw(view, 120, 20))));
        set(view, "background1", effect(0, 2, null, filled(25, GREEN)).getPath());
        settle();
        // With both effects unusable, nothing draws.
        assertEquals(Arrays.toString(new int[12]), Arrays.toString(row(draw(view, 120, 20))));
    }

    @Test
    public void editModePutsTheCursorAtAGlyphBoundaryAndEachChangeEmitsTheWidth() throws Exception {
        LedDrawTextModule module = module("LedDrawTextModule");
        DrawTextView view = view("LedDrawTextView", "map_width", 4, "map_height", 4,
                "stringParamAttr", List.of(list(2, 1, 1, 1, 1, 1, 1, 1, 1), list(3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)),
                "main", true);
        view.layout(0, 0, 100, 40);
        set(view, "tapX", 35.0);
        // The same tap at 35 px gives cursor 2 and then 1, each a boundary between glyphs.
        assertEquals(2, view.selectIndex);
        set(view, "tapX", 35.0);
        assertEquals(1, view.selectIndex);
        module.addLogo(new ReadableNativeArray(list(1, 1, 1, 1, 1)));
        module.addText("I");
        module.backSpace();
        assertEquals(2, view.selectIndex);
        module.clear();
        module.backSpace();
        assertEquals(0, view.selectIndex);
        assertEquals(5, events.size());
        assertEquals(List.of("changeWidth=8", "changeWidth=10"), events.subList(0, 2));
        // The third width is only bounded from below; substring(12) strips the 12 characters of
        // "changeWidth=".
        assertTrue(Integer.parseInt(events.get(2).substring(12)) > 11);
        assertEquals(List.of("changeWidth=10", "changeWidth=1"), events.subList(3, 5));

        module.addText("W".repeat(300));
        int width = Integer.parseInt(events.get(5).substring(12));
        assertTrue(width > 1000 && width <= 1005);
    }

    @Test
    public void getDataResolvesTheLitCellsAndGetStringParamTheGlyphSources() throws Exception {
        LedDrawTextModule module = module("LedDrawTextModule");
        view("LedDrawTextView", "map_width", 4, "map_height", 2, "stringParamAttr", List.of(list(2, 1, 0, 0, 1)), "main", true);
        Result data = new Result();
        module.getData(data);
        // The 2 × 2 glyph 1, 0 / 0, 1 lands in columns 1 and 2 of the 4 × 2 map, so data marks
        // cells 1 and 6, row by row.
        assertEquals(Map.of("width", 4, "height", 2, "data", List.of(0, 1, 0, 0, 0, 0, 1, 0)), data.value);

        DrawTextView view = view("LedDrawTextView", "stringParamAttr", List.of(list(2, 1, 0, 0, 1), list(2, 0, 0), "ab"), "main", true);
        Result params = new Result();
        module.getStringParam(params);
        // Glyph arrays come back as given, and the text "ab" as one entry per character.
        assertEquals(List.of(List.of(2, 1, 0, 0, 1), List.of(2, 0, 0), "a", "b"), params.value);

        drop(view);
        Result noData = new Result();
        module.getData(noData);
        Result noParams = new Result();
        module.getStringParam(noParams);
        // After the newer view is dropped both calls reject with code "er", even though the first
        // view still exists with main set.
        assertEquals("er", noData.error);
        assertEquals("er", noParams.error);
    }
}
