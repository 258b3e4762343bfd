/*
 * Decoder thread that runs a looper serving a static DecodeRequestHandler, plus a static decode
 * step posting native decoding outcomes to a DecodeHandler.
 */
package com.garvofen.att.codescanner.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvofen.att.codescanner.DecodeHandler;
import com.garvofen.att.codescanner.R;

import java.nio.ByteBuffer;

public class ThreadDecoder extends Thread {	public ThreadDecoder(final DecodeHandler handler) {
		super();

		this.resultTarget = handler;
	}

	// runs the native decoder on one frame and reports the result to the target handler
	static void decode(final ThreadDecoder decoder, final byte[] data, final int width, final int height) {
		try {
			boolean decoded = false;

			final ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
			buffer.put(data, 0, data.length);

			// Decoding starts only when the shared busy flag is clear and the target's state is
			// not 2; otherwise the frame is reported as failed.
			if (!ThreadDecoder.busy && decoder.resultTarget.getState() != 2) {
				ThreadDecoder.busy = true;
				decoded = decoder.launchDecoder(buffer, width, height);
			}

			if (decoded) {
				final String decodedString = decoder.getDecodedString();
				// Success carries the tag type as arg1 and the decoded text as obj.
				Message.obtain(decoder.resultTarget, R.id.decode_succeeded, decoder.getTagType(), 0, decodedString).sendToTarget();
			} else {
				Message.obtain(decoder.resultTarget, R.id.decode_failed).sendToTarget();
			}
		} catch (Exception e) {}
	}

	@Override
	public void run() {
		Looper.prepare();
		
		// handler stays null until this runs, so requests can only be posted after the thread has
		// started.
		ThreadDecoder.handler = new DecodeRequestHandler(this);

		Looper.loop();
	}

	// statics

	public static Handler handler = null;
	public static boolean busy = false;

	// attributes

	DecodeHandler resultTarget;

	// JNI

	public native boolean launchDecoder(final ByteBuffer byteBuffer, final int width, final int height);

	public native int getTagType();
	public native String getDecodedString();

	// load lib

	static {
		System.loadLibrary("ralvenia-decoder");
	}
}
