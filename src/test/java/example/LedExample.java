package example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evnelia.LedDrawModule;
import com.evnelia.LedDrawView;
import com.garnobex.LedEffectModule;
import com.renreVia.LedDrawTextModule;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.AppHost;

/**
 * The React Native app's part, run by `mvn -q test -Dtest=LedExample`: saves an effect, shows one
 * view of each package with its props set as JS sets them, calls the modules, and draws each view
 * into a PNG under target/example/.
 */
public class LedExample extends AppHost {
    @Test
    public void run() throws Exception {
        // Three 21 × 21 frames: red grows to the right, green downwards, blue with time.
        int[][] frames = new int[3][21 * 21];
        for (int f = 0; f < 3; f++) {
            for (int i = 0; i < 21 * 21; i++) frames[f][i] = 0xFF000000 | i % 21 * 12 << 16 | i / 21 * 12 << 8 | f * 120;
        }
        LedEffectModule effectModule = module("LedEffectModule");
        Result saved = new Result();
        effectModule.saveEffect(effect(21, 21, null, frames).getPath(), saved);
        String effect = (String) saved.value;
        System.out.println("saved effect " + effect);

        // The LED map: a frame of effect LEDs (red 0x31) round a blue field with a white diagonal.
        int[] rgb = new int[21 * 21 * 3];
        for (int i = 0; i < 21 * 21; i++) {
            int x = i % 21, y = i / 21;
            boolean edge = x == 0 || y == 0 || x == 20 || y == 20;
            rgb[i * 3] = edge ? 0x31 : x == y ? 255 : 0;
            rgb[i * 3 + 1] = edge ? 0 : x == y ? 255 : 0;
            rgb[i * 3 + 2] = edge ? 0 : 255;
        }
        LedDrawView leds = view("LedDrawView", "map_width", 21, "map_height", 21, "main", true,
                "rgb_param", list(rgb), "background", effect);
        View player = view("LedEffectView", "source", effect);
        View font = view("LedFontView", "map_width", 21, "map_height", 21, "fontSize", 16,
                "stringParamAttr", List.of("Hi", list(5, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 1, 0, 0)));
        View text = view("LedDrawTextView", "map_width", 21, "map_height", 21, "main", true, "fontSize", 16,
                "stringParamAttr", List.of("LED"), "background", effect);
        text.layout(0, 0, 420, 210);
        settle();

        ((LedDrawModule) module("LedDrawModule")).setColor(255, 255, 0, 10, 10);
        set(leds, "paused", false);
        Thread.sleep(100);
        set(leds, "paused", true);
        LedDrawTextModule textModule = module("LedDrawTextModule");
        set(text, "tapX", 100.0);
        textModule.addText("!");
        set(text, "tapX", 0.0);
        textModule.getData(new Result());
        textModule.getStringParam(new Result());
        settle();

        File folder = new File("target/example");
        folder.mkdirs();
        String[] names = {"led_draw", "led_effect", "led_font", "led_draw_text"};
        View[] views = {leds, player, font, text};
        int[] widths = {210, 210, 300, 420};
        for (int i = 0; i < 4; i++) {
            File png = new File(folder, names[i] + ".png");
            // On the app's dark screen, as a sign shows.
            Bitmap screen = Bitmap.createBitmap(widths[i], 210, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(draw(views[i], widths[i], 210), 0, 0, null);
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("drew " + png.getAbsolutePath());
        }
    }
}
