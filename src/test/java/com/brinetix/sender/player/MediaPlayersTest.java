/*
 * Fills the media store with two videos and two WAV songs written to a temporary folder, then
 * opens the media library and drives the video and music players it starts. libraryTab switches
 * tab, waits for both rows, inflates them for reading and taps one, returning the intent that tap
 * started. Each test builds the player from that intent and checks seeking, volume keys, lifecycle
 * and the home-key close, which also finishes the library.
 */
package com.brinetix.sender.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import app.capture.RecorderProxy;
import app.discovery.PlaybackController;
import com.brinetix.sender.component.AppResources;
import com.lorvilia.view.MusicPlayView;
import com.lorvilia.view.VideoPlayView;
import java.io.File;
import medialoader.MediaFixtures;
import mediamodel.AudioItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import receiver.Receiver;
import res.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MediaLibraryActivity library;

    @Before
    public void library() throws Exception {
        File dir = tmp.getRoot();
        MediaFixtures.install();
        MediaFixtures.video("Beach", MediaFixtures.wav(dir, "beach.mp4", 2000, 20), 20000, 80044, 1920, 1080);
        // Street has no duration and no resolution, so its row shows the 1536-byte size as 1.5 KB
        // (1536 / 1024) instead of a time.
        MediaFixtures.video("Street", MediaFixtures.wav(dir, "street.mp4", 2000, 1), 0, 1536, 0, 0);
        // The songs last 3000 and 2000 ms, which show as 00:03 in the list and 0:02 in the player.
        MediaFixtures.audio("Song A", "Band A", MediaFixtures.wav(dir, "a.wav", 8000, 3), 3000);
        MediaFixtures.audio("Song B", "Band B", MediaFixtures.wav(dir, "b.wav", 8000, 2), 2000);
        library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent libraryTab(int radio, View[] row) throws Exception {
        library.findViewById(radio).performClick();
        boolean music = radio == AppResources.Id.radio_music_file;
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) library.findViewById(
                music ? AppResources.Id.audio_list : AppResources.Id.video_grid);
        MediaFixtures.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter inflate a fresh row for each item, so the texts of
        // both rows can be read.
        for (int i = 0; i < 2; i++) row[i] = list.getAdapter().getView(i, null, list);
        // Music taps row 1 (Song B) and video taps row 0 (Beach); the trailing 0 is the id.
        list.performItemClick(row[music ? 1 : 0], music ? 1 : 0, 0);
        return shadowOf(library).getNextStartedActivity();
    }

    @Test
    public void libraryListsVideosAndOpensThePlayerWithControls() throws Exception {
        View[] rows = new View[2];
        Intent open = libraryTab(AppResources.Id.radio_video_file, rows);
        assertEquals("Beach", text(rows[0], AppResources.Id.ml_item_title));
        assertEquals("0:20", text(rows[0], AppResources.Id.ml_item_subtitle));
        // Beach's 20000 ms shows as 0:20, and its resolution carries leading spaces.
        assertEquals("    1920x1080", text(rows[0], AppResources.Id.ml_item_subtitle_ex));
        assertEquals("1.5 KB", text(rows[1], AppResources.Id.ml_item_subtitle));
        android.widget.Adapter grid = ((android.widget.AdapterView<?>) library.findViewById(AppResources.Id.video_grid)).getAdapter();
        // When Beach's row is handed back as convertView for Street, the resolution must be
        // cleared; otherwise a kept 1920x1080 would show on a video that has none.
        assertEquals("", text(grid.getView(1, rows[0], null), AppResources.Id.ml_item_subtitle_ex)); // a reused row

        ActivityController<VlcVideoActivity> screen = Robolectric.buildActivity(VlcVideoActivity.class, open).setup();
        VlcVideoActivity player = screen.get();
        VideoPlayView view = player.videoPlayView;
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_overlay).getVisibility());
        assertEquals("Beach", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        MediaFixtures.await(() -> view.mediaPlayer.getTime() > 0);
        // forward 10 s, but not past 3 s before the end; back 10 s, not before 0; drags stay 3 s clear of the end
        view.mediaPlayer.setTime(1000);
        view.forwardButton.performClick();
        // Worked through: 1000 + 10000 = 11000; the second press would reach 21000 but stops at
        // 20000 − 3000 = 17000. The 100 ms tolerance covers playback that is still moving.
        assertEquals(11000, view.mediaPlayer.getTime(), 100);
        view.forwardButton.performClick();
        assertEquals(17000, view.mediaPlayer.getTime(), 100);
        view.mediaPlayer.setTime(4000);
        view.backwardButton.performClick();
        // 4000 − 10000 would be negative, so the time floors at 0.
        assertEquals(0, view.mediaPlayer.getTime(), 100);
        view.onProgressChanged(view.seekBar, 19500, true);
        // A drag by the user to 19500 is held at 17000.
        assertEquals(17000, view.mediaPlayer.getTime(), 100);
        view.onProgressChanged(view.seekBar, 5000, false);
        // A progress change that does not come from the user moves nothing.
        assertEquals(17000, view.mediaPlayer.getTime(), 100);
        for (int i = 0; i < 3; i++) player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        // Three steps up end at 110; twenty steps down are more than enough to reach the floor of
        // 0, which the volume never goes below.
        assertEquals(110, view.volume);
        for (int i = 0; i < 20; i++) player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(0, view.volume);

        screen.stop().start(); // the screen turns off and on
        // After the screen comes back on, the player must be playing again, which await confirms
        // by the time moving past 0.
        MediaFixtures.await(() -> view.mediaPlayer.getTime() > 0);
        screen.stop();
        // Sent while the player is stopped, the home-key broadcast must still finish both the
        // player and the library behind it.
        player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        MediaFixtures.await(() -> player.isFinishing() && library.isFinishing());
    }

    @Test
    public void musicPlaysTheTappedWavAndWalksTheList() throws Exception {
        View[] rows = new View[2];
        Intent open = libraryTab(AppResources.Id.radio_music_file, rows);
        assertEquals("Song A", text(rows[0], AppResources.Id.music_title));
        assertEquals("Band B", text(rows[1], AppResources.Id.music_Artist));
        assertEquals("00:03", text(rows[0], AppResources.Id.music_duration));
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals("Song B", ((AudioItem) open.getSerializableExtra("musicModel")).getTitle());

        VlcAudioActivity player;
        Receiver box = new Receiver("127.0.0.1", "Box", null);
        // This Receiver has only a CastSide on localhost; setting the recorder address to it
        // switches casting on, so opening the player must make the box log audio started.
        box.sides.add(new receiver.CastSide(box).start());
        // The finally block runs even when the wait fails, so a failed check never leaves the box
        // running.
        try {
            RecorderProxy.getInstance().setAddress("127.0.0.1"); // casting on: the sound goes to the box
            player = Robolectric.buildActivity(VlcAudioActivity.class, open).setup().get();
            assertTrue(box.waitFor("audio started", 3000) != null);
        } finally {
            PlaybackController.getInstance().stopPlayback(); // the cast ends: later players send no sound
            box.stop();
        }
        // The test goes on only once stopPlayback has cleared the recorder address.
        MediaFixtures.await(() -> RecorderProxy.getInstance().getAddress() == null);
        MusicPlayView view = player.musicPlayView;
        TextView time = view.findViewById(R.id.tv_time);
        assertEquals("Song B", view.titleView.getText().toString());
        assertEquals("0:02", view.lengthView.getText().toString());
        // A progress of at least 300 and a non-empty time label show that the song is actually
        // playing.
        MediaFixtures.await(() -> view.seekBar.getProgress() >= 300 && time.getText().length() > 0);

        view.playButton.performClick();
        assertFalse(view.mediaPlayer.isPlaying());
        long paused = view.mediaPlayer.getTime();
        Thread.sleep(200);
        // While paused, the time stays the same across 200 ms of wall-clock sleep.
        assertEquals(paused, view.mediaPlayer.getTime());
        view.onProgressChanged(view.seekBar, 1500, true);
        // A seek by the user applies exactly, even while paused.
        assertEquals(1500, view.mediaPlayer.getTime());
        view.playButton.performClick();
        // Resumed from 1500, the time must pass 1600.
        MediaFixtures.await(() -> view.mediaPlayer.getTime() > 1600);

        for (int i = 0; i < 10; i++) player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        // Ten steps up end at 150, and one step down then gives 140.
        assertEquals(150, view.volume);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(140, view.volume);

        view.nextButton.performClick(); // wraps from the last to the first
        assertEquals("Song A", view.titleView.getText().toString());
        MediaFixtures.await(() -> "0:03".contentEquals(view.lengthView.getText()));
        view.previousButton.performClick();
        assertEquals("Song B", view.titleView.getText().toString());
        // Song B lasts 2000 ms, so 1900 leaves 100 ms; reaching the end moves on to the next song,
        // which wraps to Song A.
        view.mediaPlayer.setTime(1900);
        MediaFixtures.await(() -> "Song A".contentEquals(view.titleView.getText())); // the end goes on to the next

        player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the homekey reason closes the player; recentapps must leave it open after the
        // looper has run the broadcast.
        assertFalse(player.isFinishing());
        player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        MediaFixtures.await(() -> player.isFinishing() && library.isFinishing());
    }
}
