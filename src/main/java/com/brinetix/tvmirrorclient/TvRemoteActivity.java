package com.brinetix.tvmirrorclient;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinetix.tvmirrorclient.TvMirrorResourceIds.ViewResourceIds;
import com.brinetix.tvmirrorclient.httpfiles.MediaStoreActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.http.HttpHelper;
import app.http.ResponseCallback;
import app.mirror.MirrorKeys;
import okhttp3.Call;
import utils.UdpClient;

/**
 * The box's screen (TV mirror): its H.264 stream decoded onto a SurfaceView, a heartbeat that keeps
 * the session, and touch, pen and key messages (JSON over UDP) and file uploads back to the box.
 */
public class TvRemoteActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback,
        MirrorRecvAgent.FrameListener, HeartBeatAgent.TimeoutListener {
    public static final int PORT = 28886;
    public static final int UPLOAD_PORT = 28887;
    public static final long MAX_UPLOAD_SIZE = 41943040L;
    public static TvRemoteActivity current;

    public String host;
    public String sessionId;
    public MirrorRecvAgent recvAgent;
    public HeartBeatAgent heartBeatAgent;
    public MediaCodec decoder;
    public SyncPaintView paintView;
    /** Network work leaves the main thread through this one sender, in order. */
    public ExecutorService sender = Executors.newSingleThreadExecutor();
    public UdpClient udp;
    public boolean closed;

    public static void start(Activity activity, String host, String clientId, String sessionId) {
        activity.startActivity(new Intent(activity, TvRemoteActivity.class).putExtra("host", host)
                .putExtra("sessionId", sessionId));
    }

    /** The open remote screen, which SyncPaintView sends its strokes through. */
    public static TvRemoteActivity current() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TvMirrorResourceIds.LayoutResourceIds.tvc_activity_tv_remote);
        current = this;
        host = getIntent().getStringExtra("host");
        sessionId = getIntent().getStringExtra("sessionId");
        paintView = findViewById(ViewResourceIds.tvc_paint_view);
        ((SurfaceView) findViewById(ViewResourceIds.tvc_touch_view_main)).getHolder().addCallback(this);
        for (int id : new int[]{ViewResourceIds.tvc_btn_back_key, ViewResourceIds.tvc_btn_home_key, ViewResourceIds.tvc_btn_vol_up,
                ViewResourceIds.tvc_btn_vol_down, ViewResourceIds.tvc_btn_pen, ViewResourceIds.tvc_btn_eraser,
                ViewResourceIds.tvc_btn_clear, ViewResourceIds.tvc_btn_file, ViewResourceIds.tvc_btn_exit}) {
            findViewById(id).setOnClickListener(this);
        }
        recvAgent = new MirrorRecvAgent(host, PORT);
        recvAgent.setFrameListener(this);
        recvAgent.startThreads();
        heartBeatAgent = new HeartBeatAgent(host, PORT, sessionId);
        heartBeatAgent.setTimeoutListener(this);
        heartBeatAgent.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewResourceIds.tvc_btn_back_key) sendKey(KeyEvent.KEYCODE_BACK);
        else if (id == ViewResourceIds.tvc_btn_home_key) sendKey(KeyEvent.KEYCODE_HOME);
        else if (id == ViewResourceIds.tvc_btn_vol_up) sendKey(KeyEvent.KEYCODE_VOLUME_UP);
        else if (id == ViewResourceIds.tvc_btn_vol_down) sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        else if (id == ViewResourceIds.tvc_btn_pen) paintView.setEraser(false);
        else if (id == ViewResourceIds.tvc_btn_eraser) paintView.setEraser(true);
        else if (id == ViewResourceIds.tvc_btn_clear) paintView.clearCanvas();
        else if (id == ViewResourceIds.tvc_btn_file) startActivityForResult(new Intent(this, MediaStoreActivity.class), 1);
        else if (id == ViewResourceIds.tvc_btn_exit) exit();
    }

    public void sendKey(int keyCode) {
        send("key-event", "keycode", keyCode);
    }

    public void sendPenStyle(int width, int color, boolean eraser) {
        send("pen-style", "width", width, "color", color, "eraser", eraser);
    }

    /** Pointer positions go as fractions of the drawing view's size, so the box scales them to its screen. */
    public void sendTouchEvent(MotionEvent event) {
        JSONArray points = new JSONArray();
        try {
            for (int i = 0; i < event.getPointerCount(); i++) {
                points.put(new JSONArray().put((double) event.getX(i) / paintView.getWidth())
                        .put((double) event.getY(i) / paintView.getHeight()));
            }
        } catch (JSONException e) {
            return; // the view has no size yet
        }
        send("touch-event", "action", event.getActionMasked(), "points", points);
    }

    /** Sends {"cmd": cmd, "ssession-id": ..., key: value, ...} to the box. */
    public void send(String cmd, Object... keyValues) {
        if (closed) return;
        try {
            JSONObject json = new JSONObject().put(MirrorKeys.CMD_KEY, cmd).put(MirrorKeys.SESSION_ID, sessionId);
            for (int i = 0; i < keyValues.length; i += 2) json.put((String) keyValues[i], keyValues[i + 1]);
            final byte[] bytes = json.toString().getBytes();
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (udp == null) udp = new UdpClient();
                        udp.send(host, PORT, bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            upload(data.getStringExtra("FileName"), data.getStringExtra("FilePath"), data.getLongExtra("FileSize", 0));
        }
    }

    public void upload(String name, String path, long size) {
        if (size > MAX_UPLOAD_SIZE) {
            Toast.makeText(this, TvMirrorResourceIds.StringResourceIds.tvc_file_too_larger, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, TvMirrorResourceIds.StringResourceIds.tvc_file_uploading, Toast.LENGTH_SHORT).show();
        try {
            String url = "http://" + host + ":" + UPLOAD_PORT + "/upload?name=" + URLEncoder.encode(name, "UTF-8");
            HttpHelper.postFile(url, new File(path), "file", HttpHelper.MIME_FILE, new ResponseCallback.StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(TvRemoteActivity.this, TvMirrorResourceIds.StringResourceIds.tv_mirror_network_err, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), holder.getSurface(), null, 0);
            codec.start();
            synchronized (this) {
                decoder = codec;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseDecoder();
    }

    public synchronized void releaseDecoder() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    /** Called on the receive thread with each whole frame; frames before the surface exists are dropped. */
    @Override
    public synchronized void onFrame(byte[] data) {
        if (decoder == null) return;
        try {
            int index = decoder.dequeueInputBuffer(100000);
            if (index >= 0) {
                decoder.getInputBuffer(index).put(data);
                decoder.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int out; (out = decoder.dequeueOutputBuffer(info, 0)) >= 0; ) {
                decoder.releaseOutputBuffer(out, true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace(); // a frame the decoder can't take is dropped
        }
    }

    @Override
    public void onTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (closed) return;
                Toast.makeText(TvRemoteActivity.this, TvMirrorResourceIds.StringResourceIds.tv_mirror_timeout, Toast.LENGTH_LONG).show();
                exit();
            }
        });
    }

    public void exit() {
        stopSession();
        finish();
    }

    /** Ends the session once: stop-mirror-cmd through the heartbeat agent, BYE through the receiver. */
    public void stopSession() {
        if (closed) return;
        closed = true;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                heartBeatAgent.stop();
                recvAgent.stop();
                if (udp != null) udp.close();
            }
        });
        sender.shutdown();
    }

    @Override
    protected void onDestroy() {
        stopSession();
        releaseDecoder();
        if (current == this) current = null;
        super.onDestroy();
    }
}
