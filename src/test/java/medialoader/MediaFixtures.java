/*
 * Gives the media-loading tests a fake MediaStore: static row lists stand in for the video, audio
 * and file tables, and Store, registered under the "media" authority, serves them through query.
 * install must run first in each test, because it clears rows left by earlier tests, registers the
 * provider and starts MediaService. Tests then add rows with video, audio or file, can point rows
 * at real WAV files made by wav, and use await to let main-looper work finish.
 */
package medialoader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** A MediaStore provider ("media") with rows the tests add, small generated WAV files, and waiting. */
public class MediaFixtures {
    /**
     * Each row maps a column name to its value; the lists are static and shared, which is why
     * install clears them.
     */
    public static final List<Map<String, Object>> VIDEO = new ArrayList<>(), AUDIO = new ArrayList<>(), FILES = new ArrayList<>();

    /** The rows of the videos, the audio or the files; a selection keeps those whose extension it names, as the file picker's does. */
    public static class Store extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor c = new MatrixCursor(projection);
            // The URI path picks the table: a path ending in /file reads FILES, one containing
            // /video/ reads VIDEO, and any other path reads AUDIO. Selection arguments and sort
            // order are ignored.
            for (Map<String, Object> row : path.endsWith("/file") ? FILES : path.contains("/video/") ? VIDEO : AUDIO) {
                String data = (String) row.get(MediaStore.MediaColumns.DATA);
                // For data "/x/a.mp3" the replaceAll gives "'%.mp3", and with the closing quote
                // "'%.mp3'", so a row is kept only if the selection contains that pattern text. A
                // null selection keeps every row.
                if (sel != null && !sel.contains(data.replaceAll(".*\\.", "'%.") + "'")) continue;
                Object[] values = new Object[projection.length];
                // Columns the row lacks come out as null, because Map.get returns null for them.
                for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static void install() {
        VIDEO.clear();
        AUDIO.clear();
        FILES.clear();
        // Registers the provider under the authority "media", the one used by MediaStore content
        // URIs.
        Robolectric.setupContentProvider(Store.class, "media");
        com.peldazo.eshowmedia.service.MediaService.startMediaService(org.robolectric.RuntimeEnvironment.getApplication());
    }

    public static void video(String title, String path, long duration, long size, int w, int h) {
        Map<String, Object> r = new HashMap<>();
        r.put(MediaStore.Video.Media.TITLE, title);
        r.put(MediaStore.Video.Media.DATA, path);
        r.put(MediaStore.Video.Media.DURATION, duration);
        r.put(MediaStore.Video.Media.SIZE, size);
        r.put(MediaStore.Video.Media.WIDTH, w);
        r.put(MediaStore.Video.Media.HEIGHT, h);
        VIDEO.add(r);
    }

    public static void audio(String title, String artist, String path, long duration) {
        Map<String, Object> r = new HashMap<>();
        r.put(MediaStore.Audio.Media.TITLE, title);
        r.put(MediaStore.Audio.Media.ARTIST, artist);
        r.put(MediaStore.Audio.Media.DATA, path);
        r.put(MediaStore.Audio.Media.DURATION, duration);
        // Every audio row gets the same album id, 7.
        r.put(MediaStore.Audio.Media.ALBUM_ID, 7L);
        AUDIO.add(r);
    }

    public static void file(String path) {
        Map<String, Object> r = new HashMap<>();
        r.put(MediaStore.MediaColumns.DATA, path);
        FILES.add(r);
    }

    /** A mono 16-bit PCM WAV file of the given rate and length, filled with a ramp. */
    public static String wav(File dir, String name, int rate, int seconds) throws IOException {
        // n is the data size in bytes, two per mono 16-bit sample; for example, 2000 Hz for 1 s
        // gives 4000 bytes.
        int n = rate * seconds * 2;
        // The canonical RIFF header takes 44 bytes ahead of the samples, and WAV fields are
        // little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + n, the file length minus the 8-byte RIFF tag and size field. Then
        // come a 16-byte fmt chunk (PCM format 1, one channel, byte rate rate*2, block align 2, 16
        // bits) and the data chunk of n bytes.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n);
        // Each sample is i*97 cast to short, so the ramp wraps around instead of clipping.
        for (int i = 0; i < n / 2; i++) b.putShort((short) (i * 97));
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f.getPath();
    }

    /** Runs the main looper until cond holds (20 s at most); the fake clock keeps pace with real time, so timers run as long as they would. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // 400 rounds of 50 ms make the 20 s limit. The condition is checked before each round, so
        // one that already holds returns without idling.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!cond.getAsBoolean()) fail("condition not reached");
    }
}
