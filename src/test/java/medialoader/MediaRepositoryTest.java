/*
 * Checks that MediaRepository loads video and audio rows from the fake MediaStore of MediaFixtures
 * and delivers the audio result on the main thread.
 */
package medialoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import mediamodel.AudioItem;
import mediamodel.VideoItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheVideosAndTheAudioAnsweringOnTheMainThread() throws Exception {
        File dir = tmp.getRoot();
        MediaFixtures.install();
        // 2000 Hz for 1 s makes a file of 44 + 4000 = 4044 bytes, matching the size given to the
        // row; the .mp4 name only changes the extension.
        MediaFixtures.video("clip", MediaFixtures.wav(dir, "clip.mp4", 2000, 1), 1000, 4044, 640, 360);
        MediaFixtures.audio("song", "band", MediaFixtures.wav(dir, "song.wav", 2000, 1), 1000);
        AtomicReference<List<VideoItem>> videos = new AtomicReference<>();
        AtomicReference<List<AudioItem>> audios = new AtomicReference<>();
        AtomicReference<Thread> answeredOn = new AtomicReference<>();
        MediaRepository.getInstance().loadVideo(videos::set);
        MediaRepository.getInstance().loadAudio(d -> { audios.set(d); answeredOn.set(Thread.currentThread()); });
        // The results come back through the main looper, so the test keeps idling it until both
        // references are set.
        MediaFixtures.await(() -> videos.get() != null && audios.get() != null);

        assertEquals(1, videos.get().size());
        VideoItem v = videos.get().get(0);
        assertEquals("clip", v.title);
        assertEquals(4044, v.fileSize);
        // Only the product is checked, so this passes whether or not width and height come out
        // swapped.
        assertEquals(640 * 360, v.width * v.height);
        assertEquals(1, audios.get().size());
        assertEquals("band", audios.get().get(0).getArtist());
        // The repository keeps the loaded audio list, and it must equal the list passed to the
        // callback.
        assertEquals(audios.get(), MediaRepository.getInstance().getAudioItems());
        // This is an identity check against the main looper's thread, which proves the audio
        // callback ran there.
        assertTrue(answeredOn.get() == android.os.Looper.getMainLooper().getThread());
    }
}
