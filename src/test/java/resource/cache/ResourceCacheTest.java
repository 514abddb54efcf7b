/*
 * Checks ResourceCache loading: a bare name reads the app's saved file, and a file URI or path
 * reads that file. Missing, null or non-gzip sources give null from loadGzipBytes, while
 * loadTypeface throws IOException.
 */
package resource.cache;

import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class ResourceCacheTest extends AppHost {
    @Test
    public void loadsSavedNamesPathsAndUrisAndKeepsWhatItLoaded() throws Exception {
        File file = effect(4, 2, null, new int[8]);
        byte[] bytes = Files.readAllBytes(file.toPath());
        Files.write(app.getFileStreamPath("saved").toPath(), bytes);
        assertArrayEquals(bytes, ResourceCache.loadBytes("saved", app));
        assertArrayEquals(bytes, ResourceCache.loadBytes(Uri.fromFile(file).toString(), app));
        // loadGzipBytes returns the unzipped content, which matches effectData built from the same
        // arguments as the file.
        assertArrayEquals(effectData(4, 2, null, new int[8]), ResourceCache.loadGzipBytes(file.getPath(), app));
        file.delete();
        // The file is deleted first, so this load relies on bytes kept from the earlier loads of
        // this path.
        assertArrayEquals(bytes, ResourceCache.loadBytes(file.getPath(), app));
    }

    @Test
    public void givesNullForNoSourceAMissingOrNotGzipOneAndThrowsForABadFont() throws Exception {
        assertNull(ResourceCache.loadGzipBytes(null, app));
        assertNull(ResourceCache.loadGzipBytes(new File(app.getCacheDir(), "none").getPath(), app));
        File text = File.createTempFile("text", ".txt", app.getCacheDir());
        Files.writeString(text.toPath(), "not gzip");
        // A file that exists but is not gzip gives null rather than an exception.
        assertNull(ResourceCache.loadGzipBytes(text.getPath(), app));
        assertThrows(IOException.class, () -> ResourceCache.loadTypeface(text.getPath(), app));
        assertThrows(IOException.class, () -> ResourceCache.loadTypeface("none", app));
    }
}
