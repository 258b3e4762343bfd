/*
 * Decoder implementation with no behavior: it reports itself initialized and never decoding,
 * ignores areas, flags and callbacks, and returns false, null or an empty string from the rest.
 */
package com.ralvenia.sdk.decoder;

import android.graphics.Rect;

public class SecurityDecoder extends Decoder{

	@Override
	public Boolean initialize() 
	{
		return true;
	}

	@Override
	public void shutdown() {
		
	}

	/**
	 * Returns false without reading the image data, and no callback is ever invoked.
	 */
	@Override
	public Boolean decode(byte[] imgData, int imgWidth, int imgHeight)
	{
		return false;
	}
	@Override
	public Tag parse(String barcodeStr, Tag.BarcodeType type)
	{
		return null;
	}

	@Override
	public Boolean isInitialized() 
	{
		return true;
	}

	@Override
	public Boolean isDecoding() 
	{
		return false;
	}
	@Override
	public Tag getLastDecodedTag()
	{
		return null;
	}

	@Override
	public Decoder.DecodeResult getLastDecodeResult() 
	{
		return null;
	}

	@Override
	public Boolean setDecodeResultCallback(Decoder.DecodeResultCallback callback) 
	{	
		return false;
	}

	@Override
	public void setDecodeArea(Rect rcArea) 
	{
	}

	@Override
	public void setViewfinderArea(Rect rcArea) 
	{
	}

	@Override
	public void setDecodeFlags(int flags) 
	{
		
	}

	@Override
	public String getDecoderVersion() 
	{
		return "";
	}

}
