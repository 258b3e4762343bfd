/*
 * Base of the SDK's decoders: StandardDecoder decodes camera frames, SecurityDecoder is the locked
 * one handed out without a valid key. Callers get one from SdkManager or the stream and NFC
 * activities, initialize it, pass frames to decode() and receive each result, with the parsed Tag,
 * through a DecodeResultCallback.
 */
package com.ralvenia.sdk.decoder;

import android.graphics.Rect;

public abstract class Decoder
{
	/**
	 * Outcome of one decoded frame; its name (toString) is also used as an info message key.
	 */
	public enum DecodeResult
	{
		SUCCESSFUL,
		FAILED,
		INVALID_ARGUMENT,
		OUT_OF_MEMORY,
		NATIVE_CODE_INVOCATION_ERROR
	}
	
	/**
	 * Flags for setDecodeFlags, handed on to the native decoder.
	 */
	public static class DECODE_FLAGS
	{
		public static final int ROTATE_90 = 1;
	}
	
	/**
	 * Receives the result of each frame passed to decode().
	 */
	public interface DecodeResultCallback
	{
		public void onDecodeComplete(DecodeResult decodeResult, Tag tag);
	}
	
	public abstract Boolean initialize();
	
	public abstract void shutdown();
	
	public abstract Boolean decode(byte[] imgData, int imgWidth, int imgHeight);
	
	public abstract Tag parse(String rawBarcode, Tag.BarcodeType barcodeType);
	
	public abstract Boolean isInitialized();
	
	public abstract Boolean isDecoding();
	
	public abstract Tag getLastDecodedTag();
	
	public abstract DecodeResult getLastDecodeResult();
	
	public abstract Boolean setDecodeResultCallback(DecodeResultCallback callback);
	
	public abstract void setDecodeArea(Rect rcArea);
	
	public abstract void setViewfinderArea(Rect rcArea);
	
	public abstract void setDecodeFlags(int flags);
	
	public abstract String getDecoderVersion();
}
