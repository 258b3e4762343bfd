/*
 * Decodes camera frames or bitmaps with a StandardDecoder and keeps the tag delivered to its
 * onDecodeComplete callback. Each decode call initializes the decoder if it reports itself
 * uninitialized, decodes, then shuts it down.
 */
package com.ralvenia.sdk.decoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Manage the strategy to decode;
 */
public class DecoderInstance implements Decoder.DecodeResultCallback {

	
	private Decoder decoder;
	private Tag tag;
	public DecoderInstance()
	{
		
		decoder = new StandardDecoder();
	}


	public void decode(byte[] bytesArray, int width, int height) {
		
		if (!decoder.isInitialized())
		{
			decoder.initialize();
		}
		decoder.decode(bytesArray, width, height);
		decoder.shutdown();
	}



	public void decode(Bitmap decodeBitmap) {
		
		if (!decoder.isInitialized())
		{
			decoder.initialize();
		}
		
		int mWidth = decodeBitmap.getWidth();
		int mHeight = decodeBitmap.getHeight();
		byte[] mBitmapArray = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is encoded as PNG, a lossless format that ignores the quality argument, and
		// the encoded bytes are passed along with the bitmap's pixel size.
		decodeBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos); 
		mBitmapArray = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		decoder.decode( mBitmapArray, mWidth,  mHeight);
		decoder.shutdown();
		
	}
	
	public Tag getDecodedTag()
	{
		return tag;
	}


	@Override
	public void onDecodeComplete(Decoder.DecodeResult decodeResult, Tag mDecodedTag) {
		// Any result other than SUCCESSFUL clears the stored tag, so getDecodedTag then returns
		// null.
		if(decodeResult == Decoder.DecodeResult.SUCCESSFUL)
		{
			tag = mDecodedTag;
		}
		else
			tag = null;
	}

}
