/*
 * Plays one local video file through libVLC inside an inflated overlay layout, and forwards the
 * decoded audio to a network streamer when the recorder proxy has an address. The call order is
 * construction (which inflates and wires the controls), then initPlayer, then startPlayback, then
 * releasePlayer. A Handler driven by message codes 0, 1 and 2 refreshes progress every 500 ms and
 * shows or hides the controls. Layout changes and libVLC's video-layout callback both end in
 * updateVideoSize, which sizes the surfaces and their frame from the video dimensions, the sample
 * aspect ratio and the window size. libVLC events loop playback back to zero near the end, and the
 * RecorderListener callbacks suspend or resume the audio forwarding.
 */
package com.lorvilia.view;

import recorder.RecorderListener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvilia.AudioStreamer;

import mediamodel.VideoItem;

import app.settings.AppConstants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.capture.RecorderProxy;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import res.R;

public class VideoPlayView extends FrameLayout implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, Handler.Callback, MediaPlayer.EventListener, MediaPlayer.OnAudioFrameAvailableListener, RecorderListener {
    public Context context;
    public static final int ASPECT_ORIGINAL = 0;
    public static final int ASPECT_SQUARE = 1;
    public static final int ASPECT_DOUBLE = 2;
    public static final int ASPECT_WIDESCREEN = 3;
    public static final int ASPECT_STANDARD = 4;
    public static final int ASPECT_PANORAMIC = 5;

    /**
     * Static, so every instance shares it; updateVideoSize overwrites it on each pass from the
     * display ratio, not from any user choice.
     */
    public static int aspectRatioMode = 0;

    public static final int SCALE_ORIGINAL = 0;
    public static final int SCALE_FIT = 1;
    public static final int SCALE_FILL = 2;

    /**
     * Set by suspendAudio and cleared by resumeAudio and startPlayback; while true,
     * onAudioFrameAvailable drops frames.
     */
    public boolean audioSuspended = false;
    public boolean audioReceived = false;
    public String mediaUrl;

    public SurfaceView videoSurface = null;
    public SurfaceView subtitlesSurface = null;
    public FrameLayout surfaceFrame = null;
    public Handler uiHandler = new Handler();
    public AudioStreamer audioStreamer;
    public OnLayoutChangeListener layoutListener = null;

    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;

    /**
     * Coded size, visible size and sample aspect ratio as last reported by onNewVideoLayout; zero
     * until the first non-empty layout arrives.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int sarNumerator = 0;
    public int sarDenominator = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;

    /**
     * Last playback time in ms seen by onEvent; 0 means none recorded, so the next TimeChanged is
     * accepted.
     */
    public long lastEventTime = 0;

    public View overlayLayout, titleLayout;
    public TextView clockView, titleView, timeView, lengthView;
    public SeekBar seekBar;
    public ImageButton lockButton, backwardButton, playButton, forwardButton, sizeButton;
    public Handler messageHandler;

    /**
     * Player volume, moved in steps of 10 between 0 and 150 by adjustVolume.
     */
    public int volume = 80;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Each volume key press moves the volume by 10 and applies it at once; for example 80 becomes
     * 70 on a down press, and at 150 an up press leaves it at 150. Other key codes are ignored.
     */
    public void adjustVolume(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volume > 0) {
                volume -= 10;
            } else {
                volume = 0;
            }
            getMediaPlayer().setVolume(volume);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volume < 150) {
                volume += 10;
            } else {
                volume = 150;
            }
            getMediaPlayer().setVolume(volume);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Refresh progress
                updateProgress();
                // Re-posting itself makes code 0 a 500 ms refresh loop that runs until
                // hideControls removes pending code 0 messages.
                messageHandler.sendEmptyMessageDelayed(0, 500);
                break;

            case 1:
                // Show controls
                showControls();
                break;

            case 2:
                // Hide controls
                hideControls();
                break;
        }

        return false;
    }

    /**
     * Seek bar units are milliseconds, because its max is the media length and its progress is the
     * current time. Seek buttons appear only when the media is seekable and its length is
     * positive. A negative time or length leaves the previous text in place.
     */
    public final int updateProgress() {
        if (mediaPlayer == null)
            return 0;

        int position = (int) mediaPlayer.getTime();
        int length = (int) mediaPlayer.getLength();
        boolean showButtons = mediaPlayer.isSeekable() && length > 0;

        // Show or hide the seek buttons if the length is known or not
        forwardButton.setVisibility(showButtons ? VISIBLE : GONE);
        backwardButton.setVisibility(showButtons ? VISIBLE : GONE);

        seekBar.setMax(length);
        seekBar.setProgress(position);

        if (position >= 0) {
            timeView.setText(formatTime(position, false));
        }

        if (length >= 0) {
            lengthView.setText(formatTime(length, false));
        }

        return position;
    }

    /**
     * Splits the absolute value into hours, minutes and seconds and prefixes "-" if the input was
     * negative. For 3723000 ms this gives 3723 s, so sec=3, min=2 and hours=1, which prints
     * "1:02:03", or "1h02min" when textual. For 65000 ms it prints "1:05". Locale.US keeps the
     * zero-padded digits ASCII.
     */
    private String formatTime(long millis, boolean textual) {
        boolean negative = millis < 0;

        millis = Math.abs(millis);
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        if (textual) {
            if (hours > 0)
                return ((negative)?"-":"") + hours + "h" + format.format(min) + "min";
            if (min > 0)
                return ((negative)?"-":"") + min + "min";
            return ((negative)?"-":"") + sec + "s";
        } else {
            if (hours > 0)
                return ((negative)?"-":"") + hours + ":" + format.format(min) + ":" + format.format(sec);
            return ((negative)?"-":"") + min + ":" + format.format(sec);
        }
    }

    private void hideControls() {
        overlayLayout.setVisibility(GONE);
        titleLayout.setVisibility(GONE);
        // Stopping the code 0 messages halts the progress refresh while the overlay is hidden.
        messageHandler.removeMessages(0);
    }

    private void showControls() {
        overlayLayout.setVisibility(VISIBLE);
        titleLayout.setVisibility(VISIBLE);
        // Starts the refresh loop immediately, then replaces any pending hide with a fresh one, so
        // each call restarts the 3 second auto-hide timer.
        messageHandler.sendEmptyMessage(0);
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessageDelayed(2, 3000);
    }

    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout directly under this
        // FrameLayout, so the lookups below search the inflated children.
        View videoView = inflater.inflate(R.layout.video_view, this);

        surfaceFrame = (FrameLayout) videoView.findViewById(R.id.video_surface_frame);
        videoSurface = (SurfaceView) videoView.findViewById(R.id.video_surface);
        subtitlesSurface = (SurfaceView) videoView.findViewById(R.id.surface_subtitles);
        titleView = (TextView) videoView.findViewById(R.id.tv_title);
        timeView = (TextView) videoView.findViewById(R.id.tv_time);
        lengthView = (TextView) videoView.findViewById(R.id.tv_length);
        seekBar = (SeekBar) videoView.findViewById(R.id.sb_video);
        seekBar.setOnSeekBarChangeListener(this);

        lockButton = (ImageButton) videoView.findViewById(R.id.ib_lock);
        lockButton.setOnClickListener(this);
        backwardButton = (ImageButton) videoView.findViewById(R.id.ib_backward);
        backwardButton.setOnClickListener(this);
        playButton = (ImageButton) videoView.findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        forwardButton = (ImageButton) videoView.findViewById(R.id.ib_forward);
        forwardButton.setOnClickListener(this);
        sizeButton = (ImageButton) videoView.findViewById(R.id.ib_size);
        sizeButton.setOnClickListener(this);

        overlayLayout = videoView.findViewById(R.id.ll_overlay);
        titleLayout = videoView.findViewById(R.id.rl_title);

        // Handler(this) routes messages to handleMessage on the thread that created the view.
        messageHandler = new Handler(this);
        // Registered here and removed in releasePlayer through clearRecorderListeners.
        AppConstants.addRecorderListener(this);
    }

    /**
     * Creates a new LibVLC instance and player for each item; releasePlayer frees both, so each
     * playback cycle needs a new initPlayer call.
     */
    public void initPlayer(VideoItem videoItem) {
        libVlc = new LibVLC(context);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaUrl = "file://" + videoItem.path;
        titleView.setText(videoItem.title);
    }

    public void startPlayback() {
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.setVideoView(videoSurface);
        vlcVout.setSubtitlesView(subtitlesSurface);
        vlcVout.addCallback(this);
        // Passing this registers onNewVideoLayout, which supplies the video dimensions that
        // updateVideoSize needs.
        vlcVout.attachViews(this);

        Media media = new Media(libVlc, Uri.parse(mediaUrl));
        mediaPlayer.setMedia(media);
        // setMedia has already been given the media, so the local reference is released right
        // away.
        media.release();
        mediaPlayer.play();

        if (this.layoutListener == null) {
            // Created once and kept until releasePlayer; it reacts only when the frame's bounds
            // really change.
            this.layoutListener = new OnLayoutChangeListener() {
                public Runnable layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoSize();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        // Removing before posting folds several layout changes in one pass into a
                        // single resize on the next loop turn.
                        uiHandler.removeCallbacks(layoutRunnable);
                        uiHandler.post(layoutRunnable);
                    }
                }
            };
        }
        surfaceFrame.addOnLayoutChangeListener(this.layoutListener);

        mediaPlayer.setEventListener(this);
        showControls();

        // Audio is forwarded only when the recorder proxy knows a destination; otherwise
        // audioStreamer stays null and frames are dropped.
        if (RecorderProxy.getInstance().getAddress() != null) {
            audioStreamer = new AudioStreamer(context);
            audioStreamer.setDestination(RecorderProxy.getInstance().getAddress(), AppConstants.audioPort);
            audioStreamer.start();
        }

        audioSuspended = false;
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    /**
     * The audio listener is removed before the streamer is stopped and cleared, so no frame should
     * be written to a stopped streamer. The player is released before the LibVLC instance that
     * created it. Afterwards mediaPlayer still points at the released player.
     */
    public void releasePlayer() {
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.detachViews();

        mediaPlayer.setAudioFrameAvailableListener(null);
        if (audioStreamer != null) {
            audioStreamer.stop();
            audioStreamer = null;
        }

        if (this.layoutListener != null) {
            surfaceFrame.removeOnLayoutChangeListener(this.layoutListener);
            this.layoutListener = null;
        }
        hideControls();
        mediaPlayer.release();
        libVlc.release();

        AppConstants.clearRecorderListeners();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height means no usable video yet, and the stored size is kept.
        if (width * height == 0) {
            return;
        }

        // store video size
        videoWidth = width;
        videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        sarNumerator = sarNum;
        sarDenominator = sarDen;
        updateVideoSize();

        // delay the audio by 1 second
        mediaPlayer.setAudioDelay(1000000L);
    }

    private void updateVideoSize() {
        // The cast requires the view to be created with an Activity context.
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        int screenWidth = decorView.getWidth();
        int screenHeight = decorView.getHeight();

        // Before the window's first layout the decor view is 0x0; the method returns and the
        // layout listener retries later.
        if (screenWidth * screenHeight == 0) {
            return;
        }

        // Tell VLC the size of the output window
        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();

        if (videoWidth * videoHeight == 0) {
            // Video size unknown: let the surfaces fill the frame
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.setLayoutParams(lp);
            subtitlesSurface.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            return;
        }

        double dw = screenWidth, dh = screenHeight;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the sizes when they disagree with the reported orientation, so dw is always the
        // long side in landscape and the short side in portrait.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            dw = screenHeight;
            dh = screenWidth;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal numerator and denominator (including both 0) means square pixels. Otherwise the
        // visible width is stretched; for example a 720x576 picture with SAR 16:15 gets vw=768 and
        // ar=768/576≈1.333.
        if (sarDenominator == sarNumerator) {
            vw = visibleWidth;
            ar = (double) visibleWidth / (double) visibleHeight;
        } else {
            vw = visibleWidth * (double) sarNumerator / sarDenominator;
            ar = vw / visibleHeight;
        }

        double dar = dw / dh;

        // set display size
        aspectRatioMode = ASPECT_ORIGINAL;
        if (dar == 1D) {
            aspectRatioMode = ASPECT_SQUARE;
        } else if (dar > 1D && dar <= 1.5D) {
            aspectRatioMode = ASPECT_STANDARD;
        } else if (dar > 1.5D && dar < 2D) {
            aspectRatioMode = ASPECT_WIDESCREEN;
        } else if (dar == 2D) {
            aspectRatioMode = ASPECT_DOUBLE;
        } else if (dar == 5D) {
            aspectRatioMode = ASPECT_PANORAMIC;
        }

        switch (aspectRatioMode) {
            case ASPECT_ORIGINAL:
                // Fits the video ratio inside the display. For example with a 2400x1080 display
                // (dar≈2.22) and ar≈1.333, dar is not below ar, so dw=1080*1.333=1440 and the
                // frame becomes 1440x1080.
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;

            case ASPECT_SQUARE:
                if (dar >= ar) {
                    dh = dw / ar; // vertical
                } else {
                    dw = dh * ar; // horizontal
                }
                break;

            case ASPECT_DOUBLE:
                if (dar > 2) {
                    dw = dh * 2;
                } else {
                    dh = dw / 2;
                }
                break;

            case ASPECT_WIDESCREEN:
                double ratio = 16d / 9d;
                // Ignores the video ratio and forces 16:9; for a 1600x1000 display dar=1.6<1.778,
                // so dh=1600/1.778=900.
                if (dar < ratio) {
                    dh = dw / ratio;
                } else {
                    dw = dh * ratio;
                }
                break;

            case ASPECT_STANDARD:
                ratio = 4d / 3d;
                if (dar < ratio) {
                    dh = dw / ratio;
                } else {
                    dw = dh * ratio;
                }
                break;

            case ASPECT_PANORAMIC:
                // Uses the video's own visible size in pixels, SAR-corrected, rather than the
                // display size.
                dh = visibleHeight;
                dw = vw;
                break;
        }

        // Params
        int videoScaleWidth = (int) Math.ceil(dw * videoWidth / visibleWidth);
        int videoScaleHeight = (int) Math.ceil(dh * videoHeight / visibleHeight);

        lp.width = videoScaleWidth;
        lp.height = videoScaleHeight;
        videoSurface.setLayoutParams(lp);
        subtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        videoSurface.invalidate();
        subtitlesSurface.invalidate();
    }

    @Override
    public void onAudioFrameAvailable(byte[] samples, int length) {
        // Records that at least one audio frame has been delivered; the flag is never cleared
        // here.
        if (!audioReceived)
            audioReceived = true;

        if (!audioSuspended && audioStreamer != null) {
            audioStreamer.write(samples, length);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_play) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setBackgroundResource(R.drawable.ic_play);
                // Resetting the streamer on pause pairs with the resets after seeks, so buffered
                // audio state does not carry across a jump in playback.
                if (audioStreamer != null)
                    audioStreamer.reset();
            } else {
                mediaPlayer.play();
                playButton.setBackgroundResource(R.drawable.ic_pause);
            }
        } else if (view.getId() == R.id.ib_forward) {
            long currentTime = mediaPlayer.getTime();
            long videoDuration = mediaPlayer.getLength();
            // Jumps 10 s ahead but never closer than 3 s to the end; for example at 95000 of
            // 100000 ms the target 105000 is clamped to 97000.
            currentTime += 10000;
            if (currentTime + 3000 >= videoDuration)
                currentTime = videoDuration - 3000;
            mediaPlayer.setTime(currentTime);
        } else if (view.getId() == R.id.ib_backward) {
            long currentTime = mediaPlayer.getTime();
            currentTime -= 10000;
            if (currentTime < 0)
                currentTime = 0;
            mediaPlayer.setTime(currentTime);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, and only on seekable media; progress is already in ms because the
        // bar's max is the length. The same 3 s clamp keeps the seek clear of the looping check in
        // onEvent.
        if (fromUser && mediaPlayer.isSeekable()) {
            long videoDuration = mediaPlayer.getLength();
            long time = progress;
            if (progress + 3000 >= videoDuration)
                time = videoDuration - 3000;
            mediaPlayer.setTime(time);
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
    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Each finger-down toggles the overlay. Returning false on ACTION_DOWN means the rest of
        // that gesture is not delivered to this view.
        if (action == MotionEvent.ACTION_DOWN) {
            if (overlayLayout.getVisibility() != VISIBLE)
                showControls();
            else
                hideControls();
        }
        return false;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.TimeChanged:
                // Restart from the beginning when close to the end or when the time stops advancing
                long videoDuration = mediaPlayer.getLength();
                // Playback continues only while more than 2 s remain and the time has moved since
                // the last event (or none is recorded). For example with a 60000 ms length,
                // arg1=58500 leaves 1500 ms, so playback jumps to 0; the same arg1 twice in a row
                // also restarts it.
                if (videoDuration - event.arg1 > 2000 && (lastEventTime != event.arg1 || lastEventTime == 0)) {
                    lastEventTime = event.arg1;
                    break;
                }
                mediaPlayer.setTime(0);
                lastEventTime = 0;
                break;

            default:
                break;
        }
    }

    @Override
    public void resumeAudio() {
        audioSuspended = false;
        // Re-attaching the listener restarts frame delivery that suspendAudio stopped.
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    @Override
    public void detach() {
        // Invokes the view's detach hook directly, without the view being removed from its parent.
        onDetachedFromWindow();
    }

    @Override
    public void suspendAudio() {
        audioSuspended = true;
        // Both the flag and the listener removal stop forwarding; resumeAudio reverses both.
        mediaPlayer.setAudioFrameAvailableListener(null);
    }
}
