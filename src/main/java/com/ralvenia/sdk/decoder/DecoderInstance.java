/*
 * Decodes camera frames or bitmaps with a StandardDecoder and keeps the tag delivered to its
 * onDecodeComplete callback. Each decode call initializes the decoder if it reports itself
 * uninitialized, hands it the frame and waits for the frame's result, then shuts it down. A bitmap
 * is first turned into one grey byte per pixel, the form the decoder reads.
 */
package com.ralvenia.sdk.decoder;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Manage the strategy to decode;
 */
public class DecoderInstance implements Decoder.DecodeResultCallback {

	
	private Decoder decoder;
	private Tag tag;
	private boolean decoded;
	public DecoderInstance()
	{
		
		decoder = new StandardDecoder();
	}


	public void decode(byte[] bytesArray, int width, int height) {
		
		if (!decoder.isInitialized())
		{
			decoder.initialize();
		}
		decodeAndWait(bytesArray, width, height);
		decoder.shutdown();
	}

	/**
	 * The decoder refuses a frame until its worker's handler exists, so the frame is offered
	 * again for up to a second; a frame still refused leaves no tag.
	 */
	private synchronized void decodeAndWait(byte[] bytesArray, int width, int height) {
		tag = null;
		decoded = false;
		decoder.setDecodeResultCallback(this);
		try {
			for (int i = 0; !decoder.decode(bytesArray, width, height); i++) {
				if (i == 100)
					return;
				wait(10);
			}
			while (!decoded)
				wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}



	public void decode(Bitmap decodeBitmap) {
		
		int mWidth = decodeBitmap.getWidth();
		int mHeight = decodeBitmap.getHeight();
		byte[] mBitmapArray = new byte[mWidth * mHeight];
		int[] pixels = new int[mWidth * mHeight];

		// average the three channels into one grey byte per pixel, in row order
		decodeBitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		for (int i = 0; i < pixels.length; i++)
			mBitmapArray[i] = (byte) ((Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i])) / 3);
		decode( mBitmapArray, mWidth,  mHeight);
		
	}
	
	public Tag getDecodedTag()
	{
		return tag;
	}


	@Override
	public synchronized void onDecodeComplete(Decoder.DecodeResult decodeResult, Tag mDecodedTag) {
		// Any result other than SUCCESSFUL clears the stored tag, so getDecodedTag then returns
		// null.
		if(decodeResult == Decoder.DecodeResult.SUCCESSFUL)
		{
			tag = mDecodedTag;
		}
		else
			tag = null;
		decoded = true;
		notifyAll();
	}

}
