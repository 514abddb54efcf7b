package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.evnelia.LedDrawPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.garnobex.LedEffectPackage;
import com.prinerex.LedFontPackage;
import com.renreVia.LedDrawTextPackage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Does the React Native app's part on Robolectric: lists the four packages, registers their
 * modules and view managers by name, creates views and sets their props as JS does, and drops
 * them at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /** A font of Debian's fonts-dejavu-core. */
    protected static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSerif-Bold.ttf";
    protected ReactApplicationContext app;
    protected final Map<String, NativeModule> modules = new HashMap<>();
    protected final Map<String, ViewManager> managers = new HashMap<>();
    private final Map<View, ViewManager> created = new LinkedHashMap<>();
    /** Each changeWidth (or other) event that JS got, as "name=data". */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startApp() {
        app = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        app.attachJSModule(RCTDeviceEventEmitter.class, (name, data) -> {
            System.out.println("event " + name + " " + data);
            events.add(name + "=" + data);
        });
        List<ReactPackage> packages = List.of(new LedDrawPackage(), new LedEffectPackage(),
                new LedFontPackage(), new LedDrawTextPackage());
        for (ReactPackage reactPackage : packages) {
            reactPackage.createNativeModules(app).forEach(module -> modules.put(module.getName(), module));
            reactPackage.createViewManagers(app).forEach(manager -> managers.put(manager.getName(), manager));
        }
    }

    @After
    public void dropViews() {
        created.keySet().forEach(this::drop);
    }

    /** Drops the view as React does when it unmounts it. */
    @SuppressWarnings("unchecked")
    protected void drop(View view) {
        created.get(view).onDropViewInstance(view);
    }

    @SuppressWarnings("unchecked")
    protected <M> M module(String name) {
        return (M) modules.get(name);
    }

    /** Creates a view of the named component with props given as name, value, name, value... */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(String component, Object... props) {
        ViewManager manager = managers.get(component);
        V view = (V) manager.createView(new ThemedReactContext(app, app));
        created.put(view, manager);
        set(view, props);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected void set(View view, Object... props) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < props.length; i += 2) {
            map.put((String) props[i], props[i + 1]);
        }
        created.get(view).updateProperties(view, map);
    }

    /** A JS array of numbers. */
    protected static List<Object> list(int... values) {
        List<Object> list = new ArrayList<>();
        for (int value : values) list.add((double) value);
        return list;
    }

    /** A frame of count LEDs in one colour. */
    protected static int[] filled(int count, int color) {
        int[] frame = new int[count];
        Arrays.fill(frame, color);
        return frame;
    }

    /** Waits for the view managers' worker threads, then runs what they posted to the main thread. */
    protected static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sets the prop to the first file, then to the last, and lets the first load finish last. */
    protected void setOvertaken(View view, String prop, File first, File last) throws InterruptedException {
        CountDownLatch release = new CountDownLatch(1);
        Uri slow = Uri.parse("content://slow/" + first.getName());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(slow, () -> {
            try {
                release.await();
                return new FileInputStream(first);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        set(view, prop, slow.toString());
        set(view, prop, last.getPath());
        waitFor(() -> !shadowMainLooper().isIdle());
        release.countDown();
        settle();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Lays the view out at width × height and draws it as the screen would. */
    protected static Bitmap draw(View view, int width, int height) {
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * An effect file's contents: a header, a 16-byte point record per LED (zero unless given), then
     * each frame's ARGB colours, row by row, as RGBA bytes.
     */
    protected static byte[] effectData(int width, int height, byte[] points, int[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, (byte) frames.length, 25, (byte) width, (byte) height, 51, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0});
        byte[] records = new byte[width * height * 16];
        if (points != null) System.arraycopy(points, 0, records, 0, points.length);
        out.writeBytes(records);
        for (int[] frame : frames) {
            for (int color : frame) {
                out.writeBytes(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color, (byte) (color >>> 24)});
            }
        }
        return out.toByteArray();
    }

    /** Writes the effect, gzipped as effect files are, to a file of its own. */
    protected File effect(int width, int height, byte[] points, int[]... frames) throws IOException {
        File file = File.createTempFile("effect", ".gz", app.getCacheDir());
        try (GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(file))) {
            gzip.write(effectData(width, height, points, frames));
        }
        return file;
    }

    /** The JS side of a promise: keeps and prints what it resolves, as JS values, or rejects. */
    public static class Result implements Promise {
        public Object value;
        public Object error;

        @Override
        public void resolve(Object value) {
            if (value instanceof WritableNativeMap) value = ((WritableNativeMap) value).toHashMap();
            if (value instanceof ReadableNativeArray) value = ((ReadableNativeArray) value).toArrayList();
            System.out.println("resolved " + value);
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            System.out.println("rejected " + throwable);
            error = throwable;
        }

        @Override
        public void reject(String code, String message) {
            System.out.println("rejected " + code + " " + message);
            error = code;
        }
    }
}
