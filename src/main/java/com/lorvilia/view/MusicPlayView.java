/*
 * Plays one local audio file at a time through LibVLC. If a recorder address exists when playback
 * starts, it also forwards the decoded PCM to an AudioStreamer aimed at that address and
 * AppConstants.audioPort. Calls go in this order: constructor, initPlayer, startPlayback, and
 * release last; initPlayer creates the LibVLC objects the other methods use. A Handler message 0
 * repeats every 500 ms to refresh the seek bar and time labels, and VLC events refresh them too.
 * Previous, next and end of track walk the repository's audio list by index and wrap around, and
 * the recorder callbacks suspend and resume the PCM feed.
 */
package com.lorvilia.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvilia.AudioStreamer;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.List;

import app.capture.RecorderProxy;
import app.settings.AppConstants;
import medialoader.MediaRepository;
import mediamodel.AudioItem;
import recorder.RecorderListener;
import res.R;
import textformat.MediaFormatter;

/**
 * VideoPlayView's audio twin: title and artist, play/pause, seek bar with times, volume keys, and
 * previous/next through the music list MediaRepository loaded last, starting at the position the
 * library passed. Its sound goes to the box on port 39999 while the recorder has an address.
 */
public class MusicPlayView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Handler.Callback, MediaPlayer.EventListener, MediaPlayer.OnAudioFrameAvailableListener, RecorderListener {
    public Context context;
    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    public AudioStreamer audioStreamer;
    /**
     * Set by suspendAudio; onAudioFrameAvailable drops frames while it is true, as a second guard
     * besides removing the frame listener.
     */
    public boolean audioSuspended = false;

    public List<AudioItem> playList;
    public int position;
    public AudioItem current;

    public TextView titleView, artistView, timeView, lengthView;
    public SeekBar seekBar;
    public ImageButton previousButton, playButton, nextButton;
    public Handler messageHandler;

    /**
     * VLC volume, kept between 0 and 150 by adjustVolume and applied again by play for each new
     * item.
     */
    public int volume = 80;

    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.music_view, this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        artistView = (TextView) view.findViewById(R.id.tv_artist);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        lengthView = (TextView) view.findViewById(R.id.tv_length);
        seekBar = (SeekBar) view.findViewById(R.id.sb_music);
        seekBar.setOnSeekBarChangeListener(this);
        previousButton = (ImageButton) view.findViewById(R.id.ib_previous);
        previousButton.setOnClickListener(this);
        playButton = (ImageButton) view.findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        nextButton = (ImageButton) view.findViewById(R.id.ib_next);
        nextButton.setOnClickListener(this);
        messageHandler = new Handler(this);
        // Registers this view for recorder callbacks; release removes it from the same list.
        AppConstants.addRecorderListener(this);
    }

    /** item is the one tapped, position its place in the list the library showed. */
    public void initPlayer(AudioItem item, int position) {
        // Must run before startPlayback, play, skip, adjustVolume or release, which all use
        // mediaPlayer or libVlc.
        libVlc = new LibVLC(context);
        mediaPlayer = new MediaPlayer(libVlc);
        // Keeps the repository's current list reference; a later loadAudio replaces the
        // repository's field but not this list.
        playList = MediaRepository.getInstance().getAudioItems();
        // position is expected to index item in playList; skip steps from position, not from
        // current.
        this.position = position;
        current = item;
        titleView.setText(item.getTitle());
        artistView.setText(item.getArtist());
    }

    public void startPlayback() {
        mediaPlayer.setEventListener(this);
        // The streamer is created only when an address exists at this moment; an address that
        // appears later does not start one.
        if (RecorderProxy.getInstance().getAddress() != null) {
            audioStreamer = new AudioStreamer(context);
            audioStreamer.setDestination(RecorderProxy.getInstance().getAddress(), AppConstants.audioPort);
            audioStreamer.start();
        }
        audioSuspended = false;
        mediaPlayer.setAudioFrameAvailableListener(this);
        play(current);
        // Starts the 500 ms refresh loop in handleMessage; release removes pending message 0 to
        // end it.
        messageHandler.sendEmptyMessage(0);
    }

    public void play(AudioItem item) {
        current = item;
        titleView.setText(item.getTitle());
        artistView.setText(item.getArtist());
        Media media = new Media(libVlc, Uri.parse("file://" + item.path));
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.setVolume(volume);
        mediaPlayer.play();
        playButton.setBackgroundResource(R.drawable.ic_pause);
        updateProgress();
    }

    /** Moves step places through the list, wrapping at both ends; nothing when no list was loaded. */
    public void skip(int step) {
        if (playList == null || playList.isEmpty()) {
            return;
        }
        // The double modulo keeps the index non-negative: with 5 items, position 0 and step -1
        // give (-1 % 5 + 5) % 5 = 4, and position 4 and step 1 give 0.
        position = ((position + step) % playList.size() + playList.size()) % playList.size();
        if (audioStreamer != null) {
            // Drops PCM of the previous item that is still queued, so it is not sent after the
            // switch.
            audioStreamer.reset();
        }
        play(playList.get(position));
    }

    /** Steps of 10 between 0 and 150, as in VideoPlayView. */
    public void adjustVolume(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volume = Math.max(0, volume - 10);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volume = Math.min(150, volume + 10);
        }
        // Other key codes leave volume unchanged but still apply it again.
        mediaPlayer.setVolume(volume);
    }

    /**
     * Returns the current time in ms. VLC reports -1 for an unknown time or length; the bar shows
     * that as 0 and the label keeps its old text.
     */
    public int updateProgress() {
        int time = (int) mediaPlayer.getTime();
        int length = (int) mediaPlayer.getLength();
        // The max is set first so the progress is not clamped to the old max: with max 0 and time
        // 5000, setting progress first would store 0.
        seekBar.setMax(Math.max(length, 0));
        seekBar.setProgress(Math.max(time, 0));
        if (time >= 0) {
            timeView.setText(MediaFormatter.formatDuration(time));
        }
        if (length >= 0) {
            lengthView.setText(MediaFormatter.formatDuration(length));
        }
        return time;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each handling posts the next message, which keeps the loop alive until release removes
        // it.
        if (msg.what == 0) {
            updateProgress();
            messageHandler.sendEmptyMessageDelayed(0, 500);
        }
        // Returning false lets Handler also call its own handleMessage, which does nothing here.
        return false;
    }

    public void release() {
        // Ends the refresh loop first, so it does not call getTime on a released player.
        messageHandler.removeMessages(0);
        mediaPlayer.stop();
        mediaPlayer.setAudioFrameAvailableListener(null);
        if (audioStreamer != null) {
            audioStreamer.stop();
            audioStreamer = null;
        }
        // The player is released before LibVLC, because the player was created from it.
        mediaPlayer.release();
        libVlc.release();
        // Removes this view directly from the shared list that addRecorderListener in initViews
        // added it to.
        AppConstants.getRecorderListeners().remove(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_play) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setBackgroundResource(R.drawable.ic_play);
                // Clears queued PCM so sound from before the pause is not sent after it.
                if (audioStreamer != null)
                    audioStreamer.reset();
            } else {
                mediaPlayer.play();
                playButton.setBackgroundResource(R.drawable.ic_pause);
            }
        } else if (view.getId() == R.id.ib_previous) {
            skip(-1);
        } else if (view.getId() == R.id.ib_next) {
            skip(1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; updateProgress's own setProgress calls are ignored.
        if (fromUser && mediaPlayer.isSeekable()) {
            mediaPlayer.setTime(progress);
            // Queued PCM from the old position is dropped before playback continues from the new
            // time.
            if (audioStreamer != null)
                audioStreamer.reset();
            updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // TimeChanged keeps the labels current between the 500 ms ticks.
        if (event.type == MediaPlayer.Event.TimeChanged) {
            updateProgress();
        } else if (event.type == MediaPlayer.Event.EndReached) {
            // The next item follows; a single item stops with the play button shown.
            if (playList == null || playList.isEmpty()) {
                playButton.setBackgroundResource(R.drawable.ic_play);
            } else {
                // With a loaded list, EndReached advances and wraps, so playback loops through the
                // whole list.
                skip(1);
            }
        }
    }

    @Override
    public void onAudioFrameAvailable(byte[] samples, int length) {
        // Read once into a local so the null check and the write use the same reference even if
        // release clears the field.
        AudioStreamer streamer = audioStreamer;
        if (!audioSuspended && streamer != null) {
            streamer.write(samples, length);
        }
    }

    @Override
    public void resumeAudio() {
        // Attaches again the frame listener that suspendAudio removed; frames then reach the
        // streamer again if one exists.
        audioSuspended = false;
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    @Override
    public void detach() {
        // Calls the view's own detach callback directly; the view stays in its parent.
        onDetachedFromWindow();
    }

    @Override
    public void suspendAudio() {
        audioSuspended = true;
        mediaPlayer.setAudioFrameAvailableListener(null);
    }
}
