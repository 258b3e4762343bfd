package com.garvofen.att.codescanner;

import android.media.MediaPlayer;

/**
 * Releases the handler's player once it has completed its operation.
 */
final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

	/** Owner. */
	final DecodeHandler owner;

	/**
	 * Creates a listener.
	 * 
	 * @param oHandler
	 *            The handler owning the player
	 */
	PlayerCompletionListener(final DecodeHandler oHandler) {
		this.owner = oHandler;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		// This clears the owner's field so the next decode builds a fresh player. Any failure,
		// including the field already being null, is only printed.
		try {
			this.owner.player.stop();
			this.owner.player.release();
			this.owner.player = null;
		} catch (final Throwable e) {
			// Cannot do anything with this exception
			e.printStackTrace();
		}
	}

}
