/*
 * Wraps a native FEC packer. The constructor clamps the group sizes, registers a 2048-byte direct
 * buffer with native code and initializes the packer. Native code calls onFecPackerDataUnit, which
 * copies the unit out and passes it to the callback. The buffers and the callback are static, so a
 * new instance replaces those of any earlier one.
 */
package com.brinetix.fec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FecPacker {

	public static String TAG = FecPacker.class.getSimpleName();

	public interface OnDataUnitCallback {
		void onDataUnit(byte[] buffer, int length);
	}

	public static OnDataUnitCallback callback;

	public static final int BUFFER_SIZE = 2048;

	public static ByteBuffer directBuffer;
	public static byte[]   dataUnit;


	public FecPacker(int total, int valid) {
		// Clamps total to 4..16, then valid to at least 2 and at most total, e.g. total 20 and
		// valid 1 become 16 and 2.
		if (total < 4) total = 4;
		if (total > 16) total = 16;
		if (valid > total) valid = total;
		if (valid < 2) valid = 2;
		getNativeVersion();
		directBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
		nativeSetPackerDataUnitBuffer(directBuffer, BUFFER_SIZE);
		// Only half the direct buffer's size (1024 bytes), so a reported length above 1024 makes
		// the copy below throw.
		dataUnit = new byte[BUFFER_SIZE / 2];
		nativeFecPackerInit(total, valid, 0);
	}

	public void Destroy() {
		nativeFecPackerUninit();
		directBuffer = null;
		dataUnit = null;
	}

	public static void setOnDataUnitCallback(OnDataUnitCallback callback_) {
		callback = callback_;
	}

	/**
	 * java 层不要调用
	 * native 层回调
	 * @param length
	 */
	public static void onFecPackerDataUnit(int length) {
		((Buffer) directBuffer).rewind();
		// Rewinding first makes every copy read from offset 0, where native code writes each unit.
		directBuffer.get(dataUnit, 0, length);
		if (callback != null)
			callback.onDataUnit(dataUnit, length);
	}

	public native String getNativeVersion();
	public native void nativeSetPackerDataUnitBuffer(Object directBuf, int bufSize);
	private native int nativeFecPackerInit(int total, int valid, int mtu);
	private native int nativeFecPackerUninit();
	public native int nativeFecPackerWriteFrame(int flag, byte[] data, int dataSize);

	// Loads the 'fpacker' native library.
	static {
		System.loadLibrary("fpacker");
	}
}
