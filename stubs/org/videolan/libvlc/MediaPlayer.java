/*
 * Stand-in for libVLC's org.videolan.libvlc.MediaPlayer (native VLC playback). It plays the PCM
 * of the WAV file its Media names: the length comes from the header, a worker thread hands the
 * samples (scaled by the volume) to the audio-frame listener at the file's byte rate and posts
 * TimeChanged events on the main thread. Any other file ends in EncounteredError. It has no video
 * output: the views are only attached and detached.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event {
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        public final int type;
        /** The time in milliseconds for TimeChanged. */
        public final long arg1;

        Event(int type, long arg1) {
            this.type = type;
            this.arg1 = arg1;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public interface OnAudioFrameAvailableListener {
        void onAudioFrameAvailable(byte[] samples, int length);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private volatile EventListener eventListener;
    private volatile OnAudioFrameAvailableListener audioListener;
    private RandomAccessFile file;
    private long dataOffset, dataSize, position;
    private int byteRate, blockAlign, bitsPerSample;
    private boolean playing;
    private int generation;
    private volatile int volume = 100;

    /**
     * This stub ignores the LibVLC argument, unlike libVLC, whose player is created from that
     * native instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        stop();
        closeFile();
        byteRate = 0;
        try {
            // Only a local file path is opened here, unlike libVLC, which also plays network
            // streams.
            file = new RandomAccessFile(media.uri.getPath(), "r");
            readWavHeader();
        } catch (IOException e) {
            byteRate = 0;
        }
    }

    /** Finds the "fmt " and "data" chunks of a RIFF/WAVE file; byteRate stays 0 if it is none. */
    private void readWavHeader() throws IOException {
        byte[] head = new byte[12];
        file.readFully(head);
        if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
            return;
        }
        int rate = 0;
        byte[] chunk = new byte[8];
        while (file.read(chunk) == 8) {
            String id = new String(chunk, 0, 4, "US-ASCII");
            long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
            if (id.equals("fmt ")) {
                byte[] fmt = new byte[(int) size];
                file.readFully(fmt);
                ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                rate = b.getInt(8);
                blockAlign = b.getShort(12);
                bitsPerSample = b.getShort(14);
            } else if (id.equals("data")) {
                dataOffset = file.getFilePointer();
                dataSize = Math.min(size, file.length() - dataOffset);
                byteRate = rate;
                return;
            } else {
                file.seek(file.getFilePointer() + size + (size & 1));
            }
        }
    }

    public synchronized void play() {
        if (byteRate <= 0 || blockAlign <= 0) {
            post(Event.EncounteredError, 0);
            return;
        }
        if (playing) {
            return;
        }
        if (position >= dataSize) {
            position = 0;
        }
        playing = true;
        final int run = ++generation;
        Thread thread = new Thread(() -> feed(run), "vlc-audio");
        thread.setDaemon(true);
        thread.start();
    }

    /** Delivers 20 ms blocks until paused, stopped, or the data ends; paced by the byte rate. */
    private void feed(int run) {
        long deadline = System.nanoTime();
        while (true) {
            byte[] buf;
            int n;
            long time;
            synchronized (this) {
                if (run != generation || !playing) {
                    return;
                }
                if (position >= dataSize) {
                    playing = false;
                    post(Event.EndReached, 0);
                    return;
                }
                int chunk = Math.max(blockAlign, byteRate / 50 / blockAlign * blockAlign);
                n = (int) Math.min(chunk, dataSize - position);
                buf = new byte[n];
                try {
                    file.seek(dataOffset + position);
                    file.readFully(buf);
                } catch (IOException e) {
                    playing = false;
                    post(Event.EncounteredError, 0);
                    return;
                }
                position += n;
                time = position * 1000 / byteRate;
            }
            applyVolume(buf, n);
            OnAudioFrameAvailableListener listener = audioListener;
            if (listener != null) {
                listener.onAudioFrameAvailable(buf, n);
            }
            post(Event.TimeChanged, time);
            deadline += n * 1_000_000_000L / byteRate;
            long wait = deadline - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void applyVolume(byte[] buf, int n) {
        int v = volume;
        if (bitsPerSample != 16 || v == 100) {
            return;
        }
        for (int i = 0; i + 1 < n; i += 2) {
            int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8)) * v / 100;
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            buf[i] = (byte) s;
            buf[i + 1] = (byte) (s >> 8);
        }
    }

    private void post(final int type, final long arg1) {
        mainHandler.post(() -> {
            EventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(new Event(type, arg1));
            }
        });
    }

    public synchronized void pause() {
        playing = false;
    }

    public synchronized void stop() {
        playing = false;
        generation++;
        position = 0;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getTime() {
        return byteRate > 0 ? position * 1000 / byteRate : -1;
    }

    public synchronized long getLength() {
        return byteRate > 0 ? dataSize * 1000 / byteRate : -1;
    }

    public boolean isSeekable() {
        return getLength() > 0;
    }

    public synchronized void setTime(long time) {
        if (byteRate > 0) {
            long pos = time * byteRate / 1000 / blockAlign * blockAlign;
            position = Math.max(0, Math.min(pos, dataSize));
        }
    }

    /** 0..200, 100 leaves the samples as they are. */
    public int setVolume(int volume) {
        this.volume = Math.max(0, Math.min(200, volume));
        return 0;
    }

    /**
     * This stub ignores the delay, unlike libVLC, which shifts the audio by it.
     */
    public void setAudioDelay(long delay) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setAudioFrameAvailableListener(OnAudioFrameAvailableListener listener) {
        audioListener = listener;
    }

    public synchronized void release() {
        stop();
        eventListener = null;
        audioListener = null;
        closeFile();
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    /** The video output: tells its callbacks when the views are attached or detached. */
    private class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();

        /**
         * This stub ignores the surface, unlike libVLC, which draws the video onto it.
         */
        @Override
        public void setVideoView(SurfaceView view) {
        }

        @Override
        public void setSubtitlesView(SurfaceView view) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        /**
         * This stub fires onSurfacesCreated right away and never calls the layout listener, unlike
         * libVLC, which reports video size changes through it.
         */
        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
            callbacks.clear();
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
