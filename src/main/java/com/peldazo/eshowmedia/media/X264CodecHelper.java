/*
 * Wraps a native x264 H.264 encoder behind a Java API. The constructor sizes a direct output
 * buffer and registers it with native code. start opens the encoder and launches an encode thread
 * and an output thread, feedArgb pushes ARGB frames in, and stop closes the encoder and joins both
 * threads. The volatile running flag, shared by these threads and the feeding thread, gates input
 * and ends the output loop. Encoded frames are copied out of the shared direct buffer and handed
 * to the FrameCallback on the output thread.
 */
package com.peldazo.eshowmedia.media;

import java.nio.ByteBuffer;

/**
 * 基于x264编码器封装的H264编码帮助类
 * 1. 创建X264CodecHelper对象，指定图像的 宽width、高height、码率bitrate、帧率frameRate
 * 2. 创建一个callback对象，实现其onFrame方法、该回调函数在编码完一帧后通知使用者，可以用这个数据进行传输等操作
 * 3. 通过调用X264CodecHelper的start方法启动编码线程和输出线程
 * 4. 通过feedArgb方法输入ARGB数据，得到onFrame回调后代表一帧编码结束
 * 5. 停止编码调用stop
 */
public class X264CodecHelper {
    static {// 加载库
        try {
            System.loadLibrary("EwEncoder");
        } catch (Exception e) {
        }
    }

    public String tag = "X264CodecHelper";
    public Thread encodeThread; // 编码线程
    public Thread outputThread; // 输出H264帧线程

    /**
     * Volatile, so a stop on one thread is seen by the output loop and by feedArgb callers on
     * other threads.
     */
    public volatile boolean running = false; // 运行标志
    public ByteBuffer outputBuffer = null; //H264数据输出缓冲
    public int width, height; // 原图像宽高
    public int frameRate; // 编码帧率

    public int bitrate;
    public int bufferSize = 0;

    public X264CodecHelper.FrameCallback callback;

    /**
     * 构造函数，初始化对象
     * @param w 原图像宽度
     * @param h 原图像高度
     * @param bit 码率
     * @param fps 帧率
     */
    public X264CodecHelper(int w, int h, int bit, int fps) {
        // A zero in either dimension makes the product zero and selects the fallback size.
        if (w * h != 0) { // 如果指定的宽高有效，就使用这些值
            width = w;
            height = h;
        } else { // 否则使用默认的960*540
            width = 960;
            height = 540;
        }
        frameRate = fps;
        bitrate = bit;
        // Capacity is 1.5 bytes per pixel, the size of a 4:2:0 frame: 1920×1080 gives 3,110,400
        // bytes.
        bufferSize = width * height * 3 / 2;
        outputBuffer = ByteBuffer.allocateDirect(bufferSize);
        // The buffer is direct so native code can write encoded frames into it; the output thread
        // always reads from position 0.
        SetOutputBuffer(outputBuffer, bufferSize);
    }

    /**
     * 开始编码，打开编码器并启动编码线程和输出线程
     */
    public int start() {
        running = true;
        OpenH264Encoder(width, height, bitrate, frameRate);

        encodeThread = new EncodeThread(); // 编码线程
        encodeThread.start();
        outputThread = new OutputThread();
        outputThread.start();

        return 0;
    }

    /**
     * 【重要】将ARGB数据赋值到编码缓冲区
     * @param data 数据数组
     * @param stride 行跨度
     * @param width 图像宽度
     * @param height 图像高度
     */
    public int feedArgb(byte[] data, int stride, int width, int height) {
        int ret = 0;
        // Frames fed before start or after stop are dropped and 0 is returned.
        if (running) {
            ret = WriteArgbSimple(data, stride, width, height);  //将数据写入输入缓冲
        }
        return ret;
    }

    private native int OpenH264Encoder(int width, int height, int bitrate, int frameRate);
    private native int WriteArgbSimple(byte[] data, int stride, int width, int height);
    private native int CloseH264Encoder();

    private native int GetEncFrame();

    public native int EncodeLoop();

    private native void SetOutputBuffer(Object object, int len);

    //编码帧回调接口
    public interface FrameCallback {
        public void onFrame(byte[] buf, int length);
    }

    public void setCallback(X264CodecHelper.FrameCallback callback) {
        this.callback = callback;
    }

    /**
     * 停止编码
     */
    public void stop() {
        // Clearing running first makes feedArgb drop new input and ends the output loop at its
        // next check. Joining both threads means no callback runs after stop returns. start must
        // have run first, since both thread fields are joined without a null check.
        running = false; //将运行标志设为false

        CloseH264Encoder();

        try {
            encodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义编码线程类
     */
    public class EncodeThread extends Thread {
        public void run() {
            EncodeLoop();
        }
    }

    /**
     * 自定义输出线程类，负责从编码器里取出压缩好的帧并传递给callback接口
     */
    public class OutputThread extends Thread {
        /**
         * 1920×1088×1.5 = 3,133,440 bytes; a length from GetEncFrame above this, or zero or below,
         * is treated as no frame and polled again after 10 ms.
         */
        public final static int MAX_FRAME_SIZE = 1920 * 1088 * 3 / 2;
        public byte[] frameBuffer;

        public void run() {
            frameBuffer = new byte[MAX_FRAME_SIZE];

            while (running) { //当运行标志为true时
                // 访问codec来获取编码数据
                int length = GetEncFrame();
                if (length <= 0 || length > MAX_FRAME_SIZE) {//没有可用的编码帧
                    try {
                        Thread.sleep(10);
                    } // 睡眠10毫秒
                    catch (InterruptedException e) {
                    }
                    continue;
                }
                outputBuffer.rewind();
                // frameBuffer is reused for every frame, so the callback must finish with the
                // bytes before it returns.
                outputBuffer.get(frameBuffer, 0, length);
                if (callback != null) {
                    callback.onFrame(frameBuffer, length);
                }
            }
            // 将outputBuffer置空，等待垃圾回收
            outputBuffer = null;
            frameBuffer = null;
        }
    }
}
