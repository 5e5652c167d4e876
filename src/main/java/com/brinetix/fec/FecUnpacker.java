/*
 * Wraps a native FEC unpacker that rebuilds frames. Data units go in through the static
 * nativeFecUnpackerWriteDataUnit. Native code then calls onFecUnpackerFrame with a frame length,
 * and that many bytes are copied from the shared direct buffer into frameBuffer for the callback.
 * All state is static and shared by every instance.
 */
package com.brinetix.fec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FecUnpacker {

	public static String TAG = FecUnpacker.class.getSimpleName();

	public interface OnFrameCallback {
		void onFrame(byte[] buffer, int length);
	}
	// 264 帧的默认缓存大小  510 * 1024 * 6
	public static final int FRAME_BUFFER_SIZE = 3133440;

	public static OnFrameCallback callback;

	public static ByteBuffer directBuffer;
	public static byte[] frameBuffer;

	public FecUnpacker() {
		getNativeVersion();
		directBuffer = ByteBuffer.allocateDirect(FRAME_BUFFER_SIZE);
		nativeSetUnpackerFrameDirectBuffer(directBuffer, FRAME_BUFFER_SIZE);
		// Same size as the direct buffer, so any length up to FRAME_BUFFER_SIZE can be copied.
		frameBuffer = new byte[FRAME_BUFFER_SIZE];
		nativeFecUnpackerInit(0);
	}

	public void Destroy() {
		nativeFecUnpackerUninit();
		directBuffer = null;
	}

	public static void setOnFrameCallback(OnFrameCallback callback_) {
		callback = callback_;
	}

	/**
	 * java 层不要调用
	 * native 层回调
	 * @param length
	 */
	public static void onFecUnpackerFrame(int length) {
		((Buffer) directBuffer).rewind();
		// The rewind before this keeps each frame copy starting at offset 0.
		directBuffer.get(frameBuffer, 0, length);
		if (callback != null)
			callback.onFrame(frameBuffer, length);
	}

	public native String getNativeVersion();
	public native void nativeSetUnpackerFrameDirectBuffer(Object buffer, int length);
	private native int nativeFecUnpackerInit(int mtu);
	private native int nativeFecUnpackerUninit();
	public static native int nativeFecUnpackerWriteDataUnit(byte[] data, int dataSize);

	// Loads the 'funpacker' native library.
	static {
		System.loadLibrary("funpacker");
	}


}
