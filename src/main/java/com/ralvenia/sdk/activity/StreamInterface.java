/*
 * What a stream (camera scanning) activity offers its subclasses: sound, vibration, overlay layout
 * and the security key that chooses the decoder, plus the decoding states it moves through.
 */
package com.ralvenia.sdk.activity;

public interface StreamInterface
{
	/**
	 * ENABLED/DISABLED: decoding runs or stops; LOCKED holds the current state until UNLOCKED.
	 */
	public enum Decoding_Status
	{
		ENABLED,
		DISABLED,
		LOCKED,
		UNLOCKED
	}
	
	public void setSDKAudioEnabled(boolean audioEnabled);
	
	public void setSDKVibrator(boolean vibrateEnabled);
	
	public void setSDKAddViewFromXml(int layoutResource, Object... args);
	
	public void setSDKSecurity(String requestHash, String token);
}
