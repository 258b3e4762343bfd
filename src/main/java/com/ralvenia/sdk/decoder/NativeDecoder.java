/*
 * Java front of the native decoding library (libralvenia-decoder). The library is not part of
 * this tree: when it cannot be loaded, each call throws UnsatisfiedLinkError and StandardDecoder
 * switches to the Java decoder.
 */
package com.ralvenia.sdk.decoder;

import java.nio.ByteBuffer;

class NativeDecoder
{
	static
	{
		try
		{
			System.loadLibrary("ralvenia-decoder");
		}
		catch(Throwable e)
		{}
	}
	
	public native boolean launchDecoder(ByteBuffer imgData, int imgWidth, int imgHeight,
										int decodeLeft, int decodeTop, int decodeRight, int decodeBottom,
										int viewfinderLeft, int viewfinderTop, int viewfinderRight, int viewfinderBottom,
										int flags, int buildVersion);
	
	public native int getTagType();
	
	public native String getDecodedString();
}
