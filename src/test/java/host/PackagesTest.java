/*
 * Checks through the AppHost harness that the packages register four modules and four view
 * managers under their JS names, and that views dropped by their manager stop updating afterwards.
 */
package host;

import com.evnelia.LedDrawView;
import com.garnobex.LedEffectView;
import com.prinerex.LedFontView;
import com.renreVia.DrawTextView;

import org.junit.Test;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PackagesTest extends AppHost {
    @Test
    public void registersModulesAndViewsUnderTheirJsNamesAndDroppingAViewStopsItsTimer() throws Exception {
        assertEquals(Set.of("LedDrawModule", "LedEffectModule", "LedFontModule", "LedDrawTextModule"), modules.keySet());
        assertEquals(Set.of("LedDrawView", "LedEffectView", "LedFontView", "LedDrawTextView"), managers.keySet());
        assertTrue(view("LedFontView") instanceof LedFontView);
        LedDrawView draw = view("LedDrawView");
        LedEffectView player = view("LedEffectView", "source", effect(4, 2, null, new int[8], filled(8, -1)).getPath());
        DrawTextView text = view("LedDrawTextView", "tapX", 0);
        settle();
        // The text view must first advance a frame, so an unchanged count later shows the drop
        // stopped its timer.
        waitFor(() -> text.ledFrame > 0);

        drop(draw);
        drop(player);
        drop(text);
        Thread.sleep(50);
        // After the drop, a coloured pixel and unpausing must not reach the display.
        draw.colors[0][0] = -1;
        set(draw, "paused", false);
        set(player, "paused", false);
        int frame = text.ledFrame;
        Thread.sleep(100);
        assertEquals(0, draw.displayColors[0][0]);
        assertEquals(frame, text.ledFrame);
        // The dropped player, drawn at 40 by 20, stays blank.
        assertEquals(0, draw(player, 40, 20).getPixel(5, 5));
    }
}
