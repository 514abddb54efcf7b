package resource.cache;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Loads effect files and fonts, and keeps what it loaded by source. A source is a name that
 * LedEffectModule.saveEffect gave (a file in the app's private files), a file path, or a URI that
 * the ContentResolver opens (file://, content://, android.resource://). Called from the view
 * managers' worker threads.
 */
public class ResourceCache {
    private static final Map<String, byte[]> bytesCache = new ConcurrentHashMap<>();
    private static final Map<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /** The source's bytes as they are, or null when it can't be read. */
    public static byte[] loadBytes(String source, Context context) {
        if (source == null) {
            return null;
        }
        byte[] bytes = bytesCache.get(source);
        if (bytes != null) {
            return bytes;
        }
        // getFileStreamPath takes bare names only, so anything with a slash is a path or a URI.
        File file = source.contains("/") ? new File(source) : context.getFileStreamPath(source);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : context.getContentResolver().openInputStream(Uri.parse(source))) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
        bytesCache.put(source, bytes);
        return bytes;
    }

    /** The source's bytes gunzipped, or null when it can't be read or isn't gzip. */
    public static byte[] loadGzipBytes(String source, Context context) {
        byte[] bytes = loadBytes(source, context);
        if (bytes == null) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** The source's font; throws when it can't be read or isn't a font. */
    public static Typeface loadTypeface(String source, Context context) throws IOException {
        Typeface typeface = source == null ? null : typefaceCache.get(source);
        if (typeface != null) {
            return typeface;
        }
        byte[] bytes = loadBytes(source, context);
        if (bytes == null) {
            throw new IOException("Can't read font " + source);
        }
        // Fonts load from files, so a source of any kind is copied to one first.
        File file = File.createTempFile("font", null, context.getCacheDir());
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            typeface = new Typeface.Builder(file).build();
        } finally {
            file.delete();
        }
        if (typeface == null) {
            throw new IOException("Not a font: " + source);
        }
        typefaceCache.put(source, typeface);
        return typeface;
    }
}
