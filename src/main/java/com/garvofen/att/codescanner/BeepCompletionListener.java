/*
 * On playback completion, releases the handler's media player when its state is 3; otherwise
 * resets the finished player and has the handler prepare the beep again.
 */
package com.garvofen.att.codescanner;

import android.media.MediaPlayer;

final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {

    final DecodeHandler decodeHandler;

    BeepCompletionListener(DecodeHandler decodeHandler) {
        this.decodeHandler = decodeHandler;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        if (decodeHandler.state ==  3) {
            decodeHandler.mediaPlayer.release();
            return;
        }
        player.reset();
        decodeHandler.prepareBeep();
    }
}
