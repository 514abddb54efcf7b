/*
 * Checks that LedFontView lights cells for glyph arrays, renders text in its typeface, and keeps
 * the typeface it has when a new font can't be loaded.
 */
package com.prinerex;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LedFontTest extends AppHost {
    /**
     * True if any pixel is opaque white (-1), the colour lit cells draw in.
     */
    private static boolean lit(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == -1) return true;
        }
        return false;
    }

    @Test
    public void drawsGlyphArraysAndTextAsLitCellsInTheFontsTypeface() throws Exception {
        // A 3 × 4 glyph, row by row; the prop puts its width, 3, first.
        int[] glyph = {1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
        LedFontView view = view("LedFontView", "map_width", 21, "map_height", 4,
                "stringParamAttr", List.of(list(3, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0)));
        // A blank column, the glyph's three, a blank column: 5 cells of 10 px.
        Bitmap cells = draw(view, 50, 40);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 4; y++) {
                // Drawing column x is glyph column x − 1, so cell (2, 1) reads glyph[4], which is
                // lit.
                boolean on = x >= 1 && x <= 3 && glyph[y * 3 + x - 1] == 1;
                assertEquals(on ? -1 : 0, cells.getPixel(x * 10 + 5, y * 10 + 5));
            }
        }

        // A blank glyph keeps one blank column.
        set(view, "stringParamAttr", List.of(list(2, 0, 0)));
        assertFalse(lit(draw(view, 50, 40)));

        set(view, "map_height", 21, "fontSize", 16, "stringParamAttr", List.of("W"));
        Bitmap monospace = draw(view, 210, 210);
        assertTrue(lit(monospace));
        set(view, "font", FONT);
        settle();
        Typeface typeface = view.typeface;
        assertNotNull(typeface);
        Bitmap serif = draw(view, 210, 210);
        assertTrue(lit(serif));
        // Text in the serif bold font must render differently from the default typeface.
        assertFalse(serif.sameAs(monospace));

        // A font that can't load keeps the typeface.
        File bad = File.createTempFile("bad", ".ttf", app.getCacheDir());
        Files.writeString(bad.toPath(), "not a font");
        set(view, "font", bad.getPath());
        settle();
        assertSame(typeface, view.typeface);
    }
}
