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
import textformat.MediaFormatter;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsOnlyPresentFilesAndMusicAnsweringOnTheMainThread() throws Exception {
        File dir = tmp.getRoot();
        MediaFixtures.install();
        MediaFixtures.video("clip", MediaFixtures.wav(dir, "clip.mp4", 2000, 1), 1000, 4044, 640, 360);
        MediaFixtures.video("gone", new File(dir, "gone.mp4").getPath(), 1000, 10, 0, 0);
        MediaFixtures.audio("song", "band", MediaFixtures.wav(dir, "song.wav", 2000, 1), 1000, 1);
        MediaFixtures.audio("ring", "phone", MediaFixtures.wav(dir, "ring.wav", 2000, 1), 1000, 0);
        MediaFixtures.audio("lost", "band", new File(dir, "lost.wav").getPath(), 1000, 1);
        AtomicReference<List<VideoItem>> videos = new AtomicReference<>();
        AtomicReference<List<AudioItem>> audios = new AtomicReference<>();
        AtomicReference<Thread> answeredOn = new AtomicReference<>();
        MediaRepository.getInstance().loadVideo(videos::set);
        MediaRepository.getInstance().loadAudio(d -> { audios.set(d); answeredOn.set(Thread.currentThread()); });
        MediaFixtures.await(() -> videos.get() != null && audios.get() != null);

        assertEquals(1, videos.get().size());
        VideoItem v = videos.get().get(0);
        assertEquals("clip", v.title);
        assertEquals(4044, v.fileSize);
        assertEquals(640 * 360, v.width * v.height);
        assertEquals(1, audios.get().size());
        assertEquals("band", audios.get().get(0).getArtist());
        assertEquals(audios.get(), MediaRepository.getInstance().getAudioItems());
        assertTrue(answeredOn.get() == android.os.Looper.getMainLooper().getThread());
    }

    @Test
    public void formatsDurationsAndSizes() {
        assertEquals("0:00", MediaFormatter.formatDuration(999));
        assertEquals("1:05", MediaFormatter.formatDuration(65000));
        assertEquals("1:02:05", MediaFormatter.formatDuration(3725000));
        assertEquals("512 B", MediaFormatter.formatSize(512));
        assertEquals("1.5 KB", MediaFormatter.formatSize(1536));
        assertEquals("5.0 MB", MediaFormatter.formatSize(5L * 1024 * 1024));
        assertEquals("2.0 GB", MediaFormatter.formatSize(2L << 30));
    }
}
