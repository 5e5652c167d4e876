/*
 * Controls one screen-streaming session to a remote address. startPlayback initializes the
 * recorder with the projection intent and the saved video quality, connects RemoteConnection on
 * serverPort, sends the frame size and a state code, takes a dim wake lock and prepares audio
 * capture. resumePlayback restarts the recorder with the intent and context saved by that start,
 * and stopPlayback tears everything down. All three run as tasks on one executor thread and share
 * the running flag, the saved intent and context, and the wake lock. The send helpers post to a
 * ServiceHandler, replacing any queued message with the same what.
 */
package app.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.PowerManager;

import com.peldazo.eshowmedia.service.MediaService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.capture.AudioRecorder;
import app.capture.RecorderProxy;
import app.capture.ServiceHandler;
import app.remote2.RemoteConnection;
import app.settings.AppConstants;
import app.settings.SettingsStore;
import connection.EventBus;

public class PlaybackController
{
    public static PlaybackController instance;
    /**
     * Saved by startPlayback before init, so resumePlayback reuses the same projection intent and
     * context.
     */
    public Intent intent;
    public Context context;
    /**
     * Checked at start to refuse a second session; set true after a successful start or on resume,
     * and false on stop.
     */
    public boolean running;
    public ExecutorService executor;
    public Bitmap bitmap;
    public int iconResId;
    public ServiceHandler handler = new ServiceHandler();
    /**
     * Created at most once per session: with no timeout in startPlayback, or with a 7200000 ms
     * (two hour) timeout in resumePlayback. It is released in stopPlayback.
     */
    public PowerManager.WakeLock wakeLock;

    public PlaybackController() {
        // One thread, so start, resume and stop tasks run one at a time in the order asked.
        executor = Executors.newSingleThreadExecutor();
    }

    public static PlaybackController getInstance() {
        if (null == instance) {
            instance = new PlaybackController();
        }
        return instance;
    }

    /**
     * Only passes the integer on; this class sends 19 after a successful init, 20 on stop, and 21
     * or 22 from setPlaying.
     */
    public void notifyState(int state) {
        RemoteConnection.getInstance().sendCommand(state);
    }

    /**
     * Removes any queued message with the same what before posting, so only the latest call
     * survives. Two calls with what 3 and a 1000 ms delay, made 200 ms apart, deliver one message
     * 1000 ms after the second. The lock on handler keeps each remove and send pair together among
     * these helpers; obj is boxed to an Integer.
     */
    public void sendDelayedMessage(int what, int arg1, int arg2, int obj, long delayMillis) {
        if (null != handler) {
            synchronized (handler) {
                Message msg = handler.obtainMessage(what, arg1, arg2, obj);
                handler.removeMessages(what);
                handler.sendMessageDelayed(msg, delayMillis);
            }
        }
    }

    public void sendDelayedMessage(int what, int arg1, long delayMillis) {
        if (null != handler) {
            synchronized (handler) {
                Message msg = handler.obtainMessage(what, arg1, 0, null);
                handler.removeMessages(what);
                handler.sendMessageDelayed(msg, delayMillis);
            }
        }
    }

    /**
     * Posts without delay, still dropping any queued message of the same what; str travels as obj.
     */
    public void sendMessage(int what, int arg1, String str) {
        if (null != handler) {
            synchronized (handler) {
                Message msg = handler.obtainMessage(what, arg1, 0, str);
                handler.removeMessages(what);
                handler.sendMessage(msg);
            }
        }
    }

    public void sendDelayedMessage(int what, long delayMillis) {
        if (null != handler) {
            synchronized (handler) {
                Message msg = handler.obtainMessage(what, 0, 0, null);
                handler.removeMessages(what);
                handler.sendMessageDelayed(msg, delayMillis);
            }
        }
    }

    public void sendMessage(int what, String str) {
        if (null != handler) {
            synchronized (handler) {
                Message msg = handler.obtainMessage(what, 0, 0, str);
                handler.removeMessages(what);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Keeps the id for getIconResource and decodes the bitmap once, here, for getBitmap.
     */
    public void setIconResource(Context context, int iconResource) {
        iconResId = iconResource;
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconResource);
    }

    /**
     * If init fails, running stays false and nothing is connected, though the intent, context and
     * address are already stored.
     */
    public void startPlayback(final Context context, final String address, final Intent intent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Tasks run one at a time, so a second quick call sees running set by the first.
                if (isRunning()) {
                    return;
                }
                PlaybackController.this.intent = intent;
                PlaybackController.this.context = context;
                // Both recorders get the address before init; RemoteConnection then connects to
                // the address as RecorderProxy holds it.
                RecorderProxy.getInstance().setAddress(address);
                AudioRecorder.getInstance().setAddress(address);
                int quality = SettingsStore.getInstance().getDimensVideo();
                if (RecorderProxy.getInstance().init(context, PlaybackController.this.intent, quality)) {
                    setRunning(true);
                    RemoteConnection.getInstance().connectTo(RecorderProxy.getInstance().getAddress(), AppConstants.serverPort);
                    int width = RecorderProxy.getInstance().getWidth();
                    int height = RecorderProxy.getInstance().getHeight();
                    // 48 goes as the first argument of setSize, ahead of the width and height read
                    // from the initialized recorder.
                    int bitsPerFrame = 48;
                    RemoteConnection.getInstance().setSize(bitsPerFrame, width, height);
                    notifyState(19);
                    if (wakeLock == null) {
                        try {
                            PowerManager pManager = (PowerManager) MediaService.getAppContext().getSystemService(Context.POWER_SERVICE);
                            wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eshowpro_");
                            wakeLock.acquire();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Audio projection is prepared last, after the connection, size and state code
                    // are sent.
                    AudioRecorder.getInstance().prepareProjection(context, PlaybackController.this.intent);
                }
            }
        });
    }

    /**
     * Sends 21 when playing and 22 otherwise, then switches audio streaming to match; it runs on
     * the caller's thread, not the executor.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            notifyState(21);
        } else {
            notifyState(22);
        }
        AudioRecorder.getInstance().setStreaming(isPlaying);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIconResource() {
        return iconResId;
    }

    /**
     * Needs a prior startPlayback, since it uses the saved context and intent. Unlike start, it
     * does not check running, sets it true before init whatever init returns, and calls
     * RecorderProxy.start itself.
     */
    public void resumePlayback() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                RecorderProxy.getInstance().stop();
                long sleepTime = 500;
                // The pause is 500 ms unless quickRestart is set and slowRestart is not, which
                // gives 10 ms; with both set it still waits 500 ms.
                if (AppConstants.quickRestart) {
                    if (AppConstants.slowRestart) {
                        sleepTime = 500;
                    } else {
                        sleepTime = 10;
                    }
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setRunning(true);
                int quality = SettingsStore.getInstance().getDimensVideo();
                if (RecorderProxy.getInstance().init(context, intent, quality)) {
                    int width = RecorderProxy.getInstance().getWidth();
                    int height = RecorderProxy.getInstance().getHeight();
                    int bitsPerFrame = 48;
                    RemoteConnection.getInstance().setSize(bitsPerFrame, width, height);
                    notifyState(19);
                    RecorderProxy.getInstance().start();
                    if (wakeLock == null) {
                        try {
                            PowerManager pManager = (PowerManager) MediaService.getAppContext().getSystemService(Context.POWER_SERVICE);
                            wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eshowpro_");
                            wakeLock.acquire(7200000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void stopPlayback() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Cleared first, so a startPlayback queued after this task is accepted.
                setRunning(false);
                AudioRecorder.getInstance().stop();
                notifyState(20);
                RecorderProxy.getInstance().stop();
                // The address is cleared and the remote link shut down only after recording stops;
                // EventBus is marked disconnected before the wake lock is dropped.
                RecorderProxy.getInstance().address = null;
                RemoteConnection.getInstance().shutdown();
                EventBus.getInstance().connected = false;
                // Null check makes repeated stops harmless; a lock whose 2-hour timeout has lapsed
                // is no longer held and is not released again; the field is reset so the next
                // start can acquire a fresh lock.
                if (wakeLock != null) {
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    wakeLock = null;
                }
            }
        });

    }

}
