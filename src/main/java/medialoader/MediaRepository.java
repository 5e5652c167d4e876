/*
 * A single repository, created on first use, queries MediaStore for video and audio rows on one
 * worker thread, so loads run one at a time in call order. Each result is posted to its callback
 * on the main thread. Videos come newest-added first and audio sorted by title. loadAudio also
 * replaces the stored audio list reference that getAudioItems hands out, while readers holding the
 * old list keep it.
 */
package medialoader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.peldazo.eshowmedia.service.MediaService;

import callback.LoadCallback;
import mediamodel.AudioItem;
import mediamodel.VideoItem;

/**
 * Reads the device's videos and music from MediaStore on a worker thread and answers on the main
 * thread. The last audio list is kept for the music player's previous/next.
 */
public class MediaRepository {
    private static MediaRepository instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * volatile so the main thread sees the list the worker assigned; it starts empty, so
     * getAudioItems never returns null before the first load.
     */
    private volatile List<AudioItem> audioItems = new ArrayList<>();

    /**
     * synchronized so threads calling at the same time still share one instance.
     */
    public static synchronized MediaRepository getInstance() {
        if (instance == null) {
            instance = new MediaRepository();
        }
        return instance;
    }

    /** The music list of the last loadAudio, in the order it was shown. */
    public List<AudioItem> getAudioItems() {
        return audioItems;
    }

    public void loadVideo(final LoadCallback<List<VideoItem>> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                answer(callback, queryVideo());
            }
        });
    }

    public void loadAudio(final LoadCallback<List<AudioItem>> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<AudioItem> items = queryAudio();
                // Assigned before the answer is posted, so when onLoaded runs getAudioItems
                // already returns this same list.
                audioItems = items;
                answer(callback, items);
            }
        });
    }

    private static <T> void answer(final LoadCallback<T> callback, final T data) {
        // The callback is invoked on the main thread, so it must not be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(data);
            }
        });
    }

    private static ContentResolver resolver() {
        return MediaService.getAppContext().getContentResolver();
    }

    private List<VideoItem> queryVideo() {
        List<VideoItem> items = new ArrayList<>();
        // Column indexes 0 to 5 below follow this projection's order; reordering it means changing
        // the getters too.
        String[] projection = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
        // The resolver may return a null cursor, which the loop condition treats as no rows.
        Cursor c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        try {
            while (c != null && c.moveToNext()) {
                VideoItem item = new VideoItem();
                item.title = c.getString(0);
                item.path = c.getString(1);
                item.duration = c.getLong(2);
                item.fileSize = c.getLong(3);
                item.width = c.getInt(4);
                item.height = c.getInt(5);
                items.add(item);
            }
        } finally {
            // The cursor is closed even if a getter throws.
            if (c != null) c.close();
        }
        return items;
    }

    private List<AudioItem> queryAudio() {
        List<AudioItem> items = new ArrayList<>();
        // ALBUM_ID is read at index 3, and DATA, the path MusicPlayView plays, at index 4.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
        Cursor c = resolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.TITLE);
        try {
            while (c != null && c.moveToNext()) {
                AudioItem item = new AudioItem();
                item.title = c.getString(0);
                item.artist = c.getString(1);
                item.duration = c.getLong(2);
                item.albumId = c.getLong(3);
                item.path = c.getString(4);
                items.add(item);
            }
        } finally {
            if (c != null) c.close();
        }
        return items;
    }
}
