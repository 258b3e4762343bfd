/*
 * Acts as the Handler that drives barcode scanning. It starts a ThreadDecoder worker, asks the
 * camera for preview frames and autofocus, and reacts to the messages that come back. A state
 * field moves between idle, scanning and stopped, and that state decides which messages still have
 * an effect. A successful decode plays a beep and vibrates according to the first parameters row,
 * then passes the text and a format label to ParseDecodedTag. A failed decode asks for another
 * frame, and shutdown stops the worker, clears queued messages and releases the player.
 */
package com.garvofen.att.codescanner;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.garvofen.att.codescanner.parsing.ParseDecodedTag;
import com.garvofen.att.codescanner.thread.ThreadDecoder;

public final class DecodeHandler extends Handler implements
		MediaPlayer.OnPreparedListener {
	/**
	 * The player's completion listener can trigger the release of the player,
	 * so this listener must be stored. Then, the release of the player can be
	 * triggered only if the completion listener has not already done it.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new PlayerCompletionListener(
			this);
	/** Context. */
	private Context context;
	/** Activity. */
	private Activity activity;
	/** Thread decodage. */
	private ThreadDecoder decoder;
	/** Database without ORM. */
	private DatabaseManager historyStore;
	/** State decodeHandler. */
	private int state;
	/** State stopped. */
	private final int stateStopped = 3;
	/** State idle. */
	private final int stateIdle = 2;
	/** State scanning. */
	private final int stateScanning = 1;

	/** Media Player. */
	MediaPlayer player;

	/** Parser. */
	private ParseDecodedTag parser;

	/** Content decoded. */
	private String content;

	/** Format code bar or QR code. */
	private String format;

	/** Vibreur telephone. */
	private Vibrator vibrator;
	
	/** Audio control*/
	private AudioManager audioManager;

	/**
	 * Handler constructor.
	 * 
	 * @param startNow
	 *            : true: decode now
	 * @param oAct
	 *            : activity
	 */
	public DecodeHandler(final boolean startNow, final Activity oAct) {
		this.activity = oAct;
		this.context = oAct.getApplicationContext();
		// This DatabaseManager is queried for the sound and vibration settings on every successful
		// decode.
		this.historyStore = DatabaseProvider.getDatabaseManager(this.context);

		this.parser = new ParseDecodedTag(oAct);

		this.decoder = new ThreadDecoder(this);
		// The worker thread is started here and is joined only in shutdown.
		this.decoder.start();

		// Start
		state = stateIdle;
		this.vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
		
		this.audioManager = (AudioManager)oAct.getSystemService(Context.AUDIO_SERVICE);
		
		if (startNow) {
			startDecoding();
		}
	}

	/**
	 * Demarage du decodage.
	 */
	private void startDecoding() {
		// Only idle moves to scanning, so a call made while scanning or after stopping sends no
		// duplicate frame or focus request.
		if (state == stateIdle) {
			state = stateScanning;
			ThreadDecoder.busy = false;
			CameraManager.getInstance().requestPreviewFrame(
					ThreadDecoder.handler);
			CameraManager.getInstance().requestAutoFocus(this);
		}
	}

	/**
	 * Suppression des messages des Handler et liberation de la base de donnee.
	 */
	public void shutdown() {
		// Setting stopped first makes handleMessage ignore any result that still arrives.
		state = stateStopped;
		CameraManager.getInstance().stopPreview();
		Message.obtain(ThreadDecoder.handler, R.id.quit).sendToTarget();
		try {
			// Waits for the worker thread to end; an interrupt just skips the wait.
			decoder.join();

		} catch (InterruptedException e1) {
		}
		// Removes every message type this handler acts on, so none of them runs after shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.parse_screen_code);
		removeMessages(R.id.parse_screen_history);
		removeMessages(R.id.restart_preview);
		removeMessages(R.id.stop_focus);
		removeMessages(R.id.auto_focus);
		if (player != null) {
			player.release();
			player = null;
		}
		// DatabaseManager.release leaves the shared helper open, so the database is not closed
		// here.
		this.historyStore.release();
	}

	public int getState() {
		return state;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
		case R.id.restart_preview:
			state = stateIdle;
			startDecoding();
			break;
		case R.id.auto_focus:
			// Autofocus is requested again only while scanning, so the cycle stops once a decode
			// sets idle or a stop sets stopped.
			if (state == stateScanning) {
				CameraManager.getInstance().requestAutoFocus(this);
			}
			break;
		case R.id.stop_focus:
			state = stateStopped;
			break;
		case R.id.decode_succeeded:

			// A result is ignored once stopped. Otherwise the state drops to idle, and auto_focus
			// and decode_failed do nothing until restart_preview.
			if (state != stateStopped) {
				state = stateIdle;

				Short enabled = 0;

				Cursor cursorParam = this.historyStore.getParameters();
				cursorParam.moveToFirst();
				if (cursorParam
						.getInt(cursorParam.getColumnIndex("sound")) == 1) {
					// A player left from an earlier beep is stopped and released before a new one
					// is created.
					if (player != null) {
						player.stop();
						player.release();
						player = null;
					}
					player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_RING);
					// The completion listener releases this player after the beep, and onPrepared
					// in this class starts playback.
					player.setOnCompletionListener(completionListener);
					AssetFileDescriptor file = this.context.getResources()
							.openRawResourceFd(R.raw.beep);
					try {
						player.setDataSource(file.getFileDescriptor(),
								file.getStartOffset(), file.getLength());
						file.close();
						player.setOnPreparedListener(this);

					} catch (final Throwable e) {
						player = null;
					}
					
					//try if the media is silent
					if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
					{
						// no beep in silent or vibrate mode
					}
					else
					{
						try {
							// Sets the player volume from the ring stream's volume index; any
							// failure is ignored.
							final int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
							player.setVolume(volume, volume);	
						}catch(final Throwable e) {
							// nothing to do
						}
						try {
							// Preparation happens only outside silent and vibrate ringer modes, so
							// in those modes no beep plays.
							player.prepare();
						}
						catch(final Throwable e) {
							Log.e("ralvenia", e.getMessage(),e);
						}
					}
				}

				if (cursorParam.getInt(cursorParam
						.getColumnIndex("vibration")) == 1) {
					vibrator.vibrate(100);
				}
				cursorParam.close();

				this.content = (String) message.obj;
				// arg1 chooses the label: 0 gives 1d, 4 gives dm, 8 gives qr. Any other value
				// keeps the format from the previous decode.
				if (message.arg1 == 0) {
					this.format = "1d";
				} else if (message.arg1 == 4) {
					this.format = "dm";
				} else if (message.arg1 == 8) {
					this.format = "qr";
				}

				Log.i("ralvenia", "Content = " + this.content);
				Log.i("ralvenia", "Format  = " + this.format);

				this.parser.parse(-1, this.content, this.format, true);

			}
			break;
		case R.id.decode_failed:
			// Only a scanning handler asks for another frame, so a failure that arrives after a
			// success or a stop does not restart capture.
			if (state != stateStopped && state != stateIdle) {
				// Try again.
				state = stateScanning;
				ThreadDecoder.busy = false;
				CameraManager.getInstance().requestPreviewFrame(
						ThreadDecoder.handler);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}

}
