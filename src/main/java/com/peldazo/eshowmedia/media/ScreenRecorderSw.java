/*
 * Captures the screen through a MediaProjection into an RGBA ImageReader, encodes each frame to
 * H.264 with X264CodecHelper and sends the result over an RtpPacketSender, either directly or
 * through a FecPacker. The address must be set before initialize, which builds the FEC packer from
 * it, and the port before start, which opens the sender with both; stop tears everything down.
 * Frames go from the virtual display to ImageAvailableListener on a dedicated handler thread, then
 * into the encoder's native input. Encoded output comes back through NalFrameCallback on the
 * encoder's output thread to deliverFrame. The capture size is recomputed from orientation,
 * quality and screen metrics on every width or height query.
 */
package com.peldazo.eshowmedia.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.brinetix.fec.FecPacker;

import java.nio.ByteBuffer;

import app.capture.Recorder;
import app.capture.RtpPacketSender;
import app.settings.AppConstants;

public class ScreenRecorderSw implements Recorder {

    public static final int DEFAULT_FPS = 30;
    /**
     * With room for only one image, the listener must close each image before the reader can hand
     * over the next.
     */
    public static final int DEFAULT_MAX_IMAGES = 1;

    /**
     * SD sizes are about two thirds of the HD ones in each dimension, e.g. 1920×1080 becomes
     * 1280×720.
     */
    public static final int PORTRAIT_WIDTH_HD = 608;
    public static final int PORTRAIT_HEIGHT_HD = 1080;
    public static final int LANDSCAPE_WIDTH_HD = 1920;
    public static final int LANDSCAPE_HEIGHT_HD = 1080;

    public static final int PORTRAIT_WIDTH_SD = 406;
    public static final int PORTRAIT_HEIGHT_SD = 720;
    public static final int LANDSCAPE_WIDTH_SD = 1280;
    public static final int LANDSCAPE_HEIGHT_SD = 720;

    /**
     * Shared instance, created on the first getInstance call; the public constructor still allows
     * separate instances.
     */
    public static ScreenRecorderSw instance;

    public MediaProjectionManager projectionManager;
    public MediaProjection projection = null;
    public ImageReader imageReader;
    public RtpPacketSender writer;
    public int width = LANDSCAPE_WIDTH_HD;
    public int height = LANDSCAPE_HEIGHT_HD;
    public int bitRate, densityDpi;
    public Surface surface;
    public boolean started;
    public int port;
    public String address;
    public X264CodecHelper encoder;
    public HandlerThread imageThread;
    public Handler imageHandler;
    /**
     * -1 leaves the target size fixed; 12, or AppConstants.DEFAULT_PROP_SCALE, turns on
     * aspect-preserving scaling in updateResolution.
     */
    public int resizeMode = -1;
    public boolean highQuality;

    public boolean stopped = false;
    /**
     * True only when initialize obtained the projection itself; stop then stops and drops it,
     * while a projection handed in through setProjection is left for its owner.
     */
    public boolean ownsProjection = false;
    public Intent projectionIntent;
    public Context context;
    public VirtualDisplay virtualDisplay;
    public String logTag = "ScreenRecorderSwImp";
    /**
     * Frames per second over the last completed five-second window, DEFAULT_FPS until the first
     * window closes; the image listener reads it to decide whether to pace frames.
     */
    public long measuredFps = DEFAULT_FPS;
    public boolean useFec = false;
    public FecPacker fecPacker = null;
    public ScreenRecorderSw() {
    }
    public static ScreenRecorderSw getInstance() {
        if (instance == null) {
            instance = new ScreenRecorderSw();
        }
        return instance;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Sets stopped first so the image listener returns early. The encoder goes before the sender
     * because its stop joins the output thread, so no more frames reach deliverFrame once the
     * sender is closed. The image thread is quit and joined so no listener call outlives stop, and
     * the FEC packer is released last.
     */
    @Override
    public void stop() {
        started = false;
        stopped = true;
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        if (writer != null) {
            writer.close();
            writer = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (ownsProjection) {
            if (projection != null) {
                projection.stop();
                projection = null;
            }
            if (projectionManager != null) {
                projectionManager = null;
            }
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        if (imageThread != null) {
            imageThread.quit();
            try {
                imageThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageThread = null;
        }

        releaseFecPacker();
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setUseFec(boolean useFec) {
        this.useFec = useFec;
    }

    /**
     * With FEC the packer gets the frame plus a key-frame flag (1 for IDR, SPS or PPS) and later
     * emits packets through FecOutputCallback; otherwise the NAL data goes straight to the RTP
     * sender. Either way the frame counts toward measuredFps.
     */
    private void deliverFrame(byte[] buffer, int offset, int size, boolean iFrame) {

        if (useFec) {
            fecPacker.nativeFecPackerWriteFrame(iFrame ? 1 : 0, buffer, size);
        } else {
            writer.sendNal(buffer, offset, size);
        }
        updateFps();
    }

    /**
     * Creates the packer only once and needs the address already set; later calls keep the
     * existing packer even if the address has changed, until stop releases it.
     */
    private void ensureFecPacker() {
        int w = LANDSCAPE_WIDTH_HD;
        int h = LANDSCAPE_HEIGHT_HD;

        // An address ending in ".1" selects the portrait HD size for the FEC packer and a
        // higher bitrate in start.
        if (address.endsWith(".1")) {
            w = PORTRAIT_WIDTH_HD;
            h = PORTRAIT_HEIGHT_HD;
        }

        if (fecPacker == null) {
            fecPacker = new FecPacker(w, h);
            fecPacker.setOnDataUnitCallback(new FecOutputCallback());
        }
    }

    private void releaseFecPacker() {
        if (fecPacker != null) {
            fecPacker.Destroy();
            fecPacker = null;
        }
    }

    /**
     * Forwards each unit the packer emits through the RTP sender; units arriving after stop has
     * cleared the sender are dropped.
     */
    public class FecOutputCallback implements FecPacker.OnDataUnitCallback
    {
        @Override
        public void onDataUnit(byte[] buffer, int size)
        {
            if (writer != null) {
                writer.send(buffer, size);
            }
        }
    }

    public long fpsWindowStart = 0;
    public int frameCount = 0;

    /**
     * Counts frames and, once a window reaches five seconds, turns the count into a rate: 150
     * frames over 5000 ms gives 150 * 1000 / 5000 = 30. The first window opens at the first frame,
     * not at start.
     */
    private void updateFps() {
        ++frameCount;
        if (fpsWindowStart == 0)
            fpsWindowStart = System.currentTimeMillis();
        long current = System.currentTimeMillis();
        long duration = current - fpsWindowStart;
        if (duration >= 5000) {
            fpsWindowStart = System.currentTimeMillis();
            measuredFps = frameCount * 1000 / duration;
            frameCount = 0;
        }
    }

    @Override
    public void start() {
        if (started)
            return;
        started = true;
        stopped = false;
        // Without a projection there is nothing to capture; started stays true, so a later start
        // call returns early until stop is called.
        if (projection == null) {
            return;
        }

        // The reader, encoder and virtual display are all built from this one size, so it is read
        // once here before any of them exist.
        width = getVideoWidth();
        height = getVideoHeight();
        writer.open(address, port);
        // For an address ending in ".1" the rate is 6,000,000 or 4,800,000 bps, otherwise
        // 4,000,000 or 3,200,000; the higher value applies when highQuality is set.
        if(address.endsWith(".1")) {
            bitRate = highQuality ? 6000 * 1000 : 4800 * 1000;
        } else {
            bitRate = highQuality ? 4000 * 1000 : 3200 * 1000;
        }
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        // Image callbacks run on their own looper thread, so the per-frame copy, encoder feed and
        // pacing sleep do not block the thread that called start.
        imageThread = new HandlerThread("image invoked thread");
        imageThread.start();
        imageHandler = new Handler(imageThread.getLooper());

        // RGBA_8888 gives four bytes per pixel in a single plane, which the listener passes whole
        // to the encoder's ARGB input.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, DEFAULT_MAX_IMAGES);
        surface = imageReader.getSurface();
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), imageHandler);

        encoder = new X264CodecHelper(width, height, bitRate, DEFAULT_FPS);
        encoder.setCallback(new NalFrameCallback());
        encoder.start();

        // AUTO_MIRROR copies the default display's content into the reader's surface at the
        // computed size and the device density.
        virtualDisplay = projection.createVirtualDisplay("ScreenRecoder-display", width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        // With no display, stopped makes the image listener ignore callbacks; started stays true,
        // so stop must run before another start can take effect.
        if (virtualDisplay == null) {
            stopped = true;
        }
    }

    @Override
    public void setResizeMode(int mode) {
        resizeMode = mode;
    }

    /**
     * Picks the target size from orientation and quality (an orientation that is neither landscape
     * nor portrait keeps 1920×1080), then, with proportional scaling on, fits the real screen size
     * inside it.
     */
    private void updateResolution() {
        Configuration config = context.getResources().getConfiguration();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;
        int w = LANDSCAPE_WIDTH_HD, h = LANDSCAPE_HEIGHT_HD;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = highQuality ? LANDSCAPE_WIDTH_HD : LANDSCAPE_WIDTH_SD;
            h = highQuality ? LANDSCAPE_HEIGHT_HD : LANDSCAPE_HEIGHT_SD;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            w = highQuality ? PORTRAIT_WIDTH_HD : PORTRAIT_WIDTH_SD;
            h = highQuality ? PORTRAIT_HEIGHT_HD : PORTRAIT_HEIGHT_SD;
        }
        width = w;
        height = h;

        // 按屏幕宽高比缩放到目标尺寸以内，并对齐到4的倍数
        if (resizeMode == 12 || AppConstants.DEFAULT_PROP_SCALE) {
            do {
                // Only sides larger than the target shrink, keeping the screen's aspect ratio. A
                // 2400×1080 landscape screen against 1920×1080 takes the width-only branch:
                // 1920×(1080*1920/2400) = 1920×864. A 2560×1440 screen exceeds both with equal
                // ratios and becomes 1920×1080. A screen that fits entirely keeps the target size.
                if (screenWidth > width || screenHeight > height) {
                    if (screenWidth > width && screenHeight > height) {
                        float scaleX = (float) screenWidth / width;
                        float scaleY = (float) screenHeight / height;
                        if (scaleX >= scaleY) {
                            width = w;
                            height = screenHeight * w / screenWidth;
                        } else {
                            width = screenWidth * h / screenHeight;
                            height = h;
                        }
                    } else if (screenHeight > h) {
                        width = screenWidth * h / screenHeight;
                        height = h;
                    } else if (screenWidth > w) {
                        width = w;
                        height = screenHeight * w / screenWidth;
                    }
                }
            } while (false);
            // Rounds down: a portrait 1080×2400 screen fitted into 608×1080 gives 486×1080, which
            // becomes 484×1080.
            width = width / 4 * 4;
            height = height / 4 * 4;
        }
    }

    /**
     * Each call recomputes from the current configuration, so the result follows the orientation
     * at call time, and either getter updates both fields.
     */
    @Override
    public int getVideoHeight() {
        updateResolution();
        return height;
    }

    /**
     * Only a non-null projection replaces the current one and is marked as not owned, so stop
     * leaves it running; the registered callback adds nothing beyond the base onStop.
     */
    @Override
    public void setProjection(MediaProjection projection) {
        if (null != projection) {
            this.projection = projection;
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                }
            }, null);
            ownsProjection = false;
        }
    }

    /**
     * Creates a projection from the intent only when none was supplied through setProjection. When
     * the projection service is missing or getMediaProjection throws, it returns false with
     * highQuality unchanged. A quality of 1 selects HD; any other value selects SD.
     */
    @Override
    public boolean initialize(Context context, Intent projectionIntent, int quality) {
        this.context = context;
        this.projectionIntent = projectionIntent;
        ensureFecPacker();
        if (writer == null) writer = new RtpPacketSender();
        if (projection == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (projectionManager == null) {
                return false;
            }
            try {
                // getMediaProjection is called with result code Activity.RESULT_OK, and any
                // exception makes initialize return false.
                projection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent);
            } catch (Exception e) {
                return false;
            }
            ownsProjection = true;
        }
        highQuality = quality == 1;
        return true;
    }

    @Override
    public int getVideoWidth() {
        updateResolution();
        return width;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Classifies each output by the NAL type of its first unit after an H.264 Annex B start code,
     * four-byte 00 00 00 01 or three-byte 00 00 01; the low five bits of the header byte give the
     * type. Types 7 (SPS), 8 (PPS) and 5 (IDR slice) are flagged as key frames. A buffer with no
     * start code stays non-key with nalu -1.
     */
    public class NalFrameCallback implements X264CodecHelper.FrameCallback {

        @Override
        public void onFrame(byte[] frame, int size) {
            boolean iframe = false;
            int nalu = -1;

            if (frame[0] == 0x00 && frame[1] == 0x00 && frame[2] == 0x00 && frame[3] == 0x01) {
                nalu = frame[4] & 0x1f;
            } else if (frame[0] == 0x00 && frame[1] == 0x00 && frame[2] == 0x01) {
                nalu = frame[3] & 0x1f;
            }

            if(nalu == 7 || nalu == 8 || nalu == 5) {
                iframe = true;
            }

            deliverFrame(frame, 0, size, iframe);
        }
    }

    /**
     * Runs on the image thread once per captured frame: acquires it, copies the pixel plane, feeds
     * the encoder, closes the image, then sleeps to hold the rate near DEFAULT_FPS.
     */
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (stopped)
                return;
            long hostTime = System.currentTimeMillis();
            Image image = reader.acquireNextImage();
            if (image == null)
                return;
            Image.Plane[] planes = image.getPlanes();
            if (planes == null || planes.length < 1)
                return;
            ByteBuffer buffer = planes[0].getBuffer();
            if (buffer == null)
                return;
            int rowStride = planes[0].getRowStride();

            int w = image.getWidth();
            int h = image.getHeight();

            // The whole plane is copied, row padding included; rowStride is the row stride in
            // bytes, passed on so the encoder skips the padding.
            byte[] data = new byte[buffer.capacity()];
            buffer.rewind();
            buffer.get(data);

            // Read once: stop() on another thread may null the field between the check and the call;
            // a stopped encoder drops the frame.
            X264CodecHelper frameEncoder = encoder;
            if (frameEncoder != null) {
                frameEncoder.feedArgb(data, rowStride, w, h);
            }

            // Closing frees the reader's single slot for the next frame.
            image.close();

            hostTime = System.currentTimeMillis() - hostTime;
            // The per-frame budget is 1000 / 30 = 33 ms, so 10 ms of work leads to a 23 ms sleep.
            // No sleep happens when the budget is already spent or when measuredFps has fallen to
            // 20 (30 * 2 / 3) or below, so a slow device is not throttled further.
            long delay = 1000 / DEFAULT_FPS - hostTime;
            if (delay > 1 && measuredFps > DEFAULT_FPS * 2/3) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
