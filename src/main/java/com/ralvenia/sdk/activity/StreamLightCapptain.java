/*
 * Runs a camera scanning screen: it stacks a camera surface, an optional viewfinder and an
 * inflated overlay in one frame layout, starts the camera when the surface and lifecycle allow,
 * and feeds preview frames to a decoder picked by reflection. Lifecycle and focus callbacks drive
 * setDecodingStatus, which arms the decoder, asks the camera for the next frame and retries once a
 * second on failure. Decoding state, sound settings and the media player are static, so every
 * instance shares them. Subclasses must implement onCameraInitialized and may override
 * onDecodingChanged to follow enabled/disabled changes.
 */
package com.ralvenia.sdk.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.display.ViewfinderView;
import com.ralvenia.sdk.utils.SdkUtils;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

public abstract class StreamLightCapptain extends CapptainActivity implements StreamInterface, SurfaceHolder.Callback,
		Decoder.DecodeResultCallback, MediaPlayer.OnPreparedListener {

	private Decoder mDecoder 				= null;// returns result of the reading
	/**
	 * Counts children added through addView; it changes at once, while the matching layout change
	 * is only posted to the UI thread.
	 */
	private int depth 						= 0;// position of last added view
	private static final int STREAM_USE = AudioManager.STREAM_RING;
	protected FrameLayout mainLayout; // container;
	protected SurfaceView surfaceView; // camera view
	private ViewfinderView viewFinder = null; // finder view
	protected static MediaPlayer mMediaPlayer;
	private boolean surfaceDestroyed; // to know the state of the SurfaceView
	public static int screenHeight; // screen height
	public static int screenWidth; // screen width
	/**
	 * Static handler shared by all instances; it holds the pending one-second retry of
	 * statusRunnable.
	 */
	protected static Handler timerStatus = new Handler();
	private boolean onPause; // tells if device is paused
	/**
	 * Retries enabling decoding; if that fails again, setDecodingStatus posts this runnable once
	 * more, so retries repeat every second until one succeeds or onPause sets the flag.
	 */
	private Runnable statusRunnable = new Runnable() {
		public void run() {
			if (onPause == true)
				timerStatus.removeCallbacks(this);
			else {
				setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
			}
		}
	}; // callback to retry enabling decoding
	private boolean hasFocus = false; // tells if the activity is in focus
	/**
	 * decodingStatus keeps every requested state, LOCKED and UNLOCKED included, while
	 * lastNotifiedDecodingStatus only ever takes ENABLED or DISABLED and is what getDecodingStatus
	 * reports.
	 */
	protected static StreamInterface.Decoding_Status decodingStatus = StreamInterface.Decoding_Status.DISABLED;
	protected static StreamInterface.Decoding_Status lastNotifiedDecodingStatus = StreamInterface.Decoding_Status.DISABLED;
	protected static boolean audioEnabled = false; // sound enable or disable
	protected static boolean mIsVibrating = false;
	/**
	 * Compared with the stream argument of setSDKSecurity; only an exact match can set isSecured.
	 */
	private static final String streamSecurity = "YOUR_STREAM_SECURITY_KEY";
	private static boolean isSecured = false;

	public final boolean isSecured() {
		return isSecured;
	}

	public void vibrate(int time) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
	}

	/**
	 * The layout change runs on the UI thread, so callers on any thread may use it; the view goes
	 * in at index depth, above everything added earlier.
	 */
	private void addView(final View view) {
		final int index = depth;
		runOnUiThread(new Runnable() {
			public void run() {
				mainLayout.addView(view, index);
			}
		});
		depth++;
	}

	private void removeView(final View view) {
		runOnUiThread(new Runnable() {
			public void run() {
				mainLayout.removeView(view);
			}
		});
		depth--;
	}

	/**
	 * Steps depth down to 1 and posts one removal per step, leaving the camera surface that
	 * onCreate added at index 0; viewFinder is dropped so the next setSDKViewFinder(true, ...)
	 * builds a fresh one.
	 */
	private void clearViews() {
		viewFinder = null;
		while (depth > 1) {
			depth--;
			runOnUiThread(new Runnable() {
				public void run() {
					mainLayout.removeViewAt(depth);
				}
			});
		}

	}

	public boolean getSDKVibrator() {
		return mIsVibrating;
	}

	public boolean getSDKNoSensor() {
		return true;
	}

	/**
	 * With enable false, removes the current viewfinder and returns false only when there was none.
	 * With enable true, an existing viewfinder is removed and a missing one is created at full screen
	 * size, then coloured, with white used if the colour call throws.
	 */
	private final boolean setSDKViewFinder(boolean enable, int color) {
		boolean res = true;
		if (enable == true) {
			if (viewFinder != null) {
				removeView(viewFinder);
				viewFinder = null;
			} else {
				viewFinder = new ViewfinderView(this, screenWidth, screenHeight);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				viewFinder.setLayoutParams(lp);
			}
			try {
				viewFinder.setViewFinderColor(color);
			} catch (Exception e) {
				viewFinder.setViewFinderColor(Color.WHITE);
			}
		} else {
			if (viewFinder == null) {
				res = false;
			} else {
				removeView(viewFinder);
				viewFinder = null;
			}
		}
		return res;
	}

	/**
	 * Rebuilds the overlay: clearViews runs first, so a String or Integer first parameter always
	 * yields a new viewfinder. A String is parsed as a colour, e.g. "#FF0000" or "red", and falls
	 * back to white if parsing fails; an Integer is used as an ARGB colour; any other type adds no
	 * viewfinder. The viewfinder goes in before the inflated layout, so it sits under it and above
	 * the camera surface.
	 */
	public final void setSDKAddViewFromXml(final int idLayout, Object... param) {
		clearViews();
		if (param.length > 0) {
			if (param[0] instanceof String) {
				try {
					setSDKViewFinder(true, Color.parseColor((String) param[0]));
				} catch (Exception e) {
					setSDKViewFinder(true, Color.parseColor("white"));
				}
			} else if (param[0] instanceof Integer) {
				setSDKViewFinder(true, (Integer) param[0]);
			} else
				setSDKViewFinder(false, Color.parseColor("white"));
		}
		if (viewFinder != null) {
			this.addView(viewFinder);
		}
		this.addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(idLayout, null));
	}

	public final void setSDKVibrator(boolean enabled) {
		mIsVibrating = enabled;
	}

	public final void setSDKSecurity(String hash, String stream) {
		// Both checks must pass: hash must equal SdkUtils.hashRequest of the package name and
		// stream must equal streamSecurity. onCreate reads the static flag once to pick the
		// decoder class, so a later call only changes isSecured() and what later instances pick.
		isSecured = SdkUtils.hashRequest(getPackageName()).equals(hash) && stream.equals(streamSecurity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds below 8 are locked to landscape; newer ones use the no-sensor orientation, since
		// getSDKNoSensor returns true unless overridden.
		if (SdkUtils.buildVersion < 8) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (getSDKNoSensor()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Reset so the first ENABLED or DISABLED change in this instance is reported even if
		// another instance left the shared value set.
		lastNotifiedDecodingStatus = StreamInterface.Decoding_Status.DISABLED;
		// Create the mainLayout
		mainLayout = new FrameLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Create the surfaceView
		surfaceView = new SurfaceView(this);
		surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface starts as destroyed, so launchCamera does nothing until surfaceCreated or
		// surfaceChanged clears the flag.
		surfaceDestroyed = true;
		addView(surfaceView);
		setContentView(mainLayout);
		// A secured instance loads StandardDecoder and an unsecured one loads SecurityDecoder,
		// each by class name through its no-argument constructor.
		if (isSecured == true) {
			if (mDecoder == null) {
				try {
					mDecoder = Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class)
							.getConstructor().newInstance();
				} catch (Exception e) {
					mDecoder = null;
				}
				if (mDecoder != null) {
					mDecoder.initialize();
				}
			}
		} else {
			if (mDecoder == null) {
				try {
					mDecoder = Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class)
							.getConstructor().newInstance();
				} catch (Exception e) {
					mDecoder = null;
				}
				if (mDecoder != null) {
					mDecoder.initialize();
				}
			}
		}
	}

	/**
	 * Public entry that uses the activity's own surface holder; it follows the same steps as the
	 * private overload below.
	 */
	public void launchCamera() {
		if (!surfaceDestroyed) {
			try {
				CameraManager.Instance().prepareCamera(getApplicationContext(), surfaceView.getHolder(), mDecoder);
				// getAreas returns the decode rectangle at index 0 and the viewfinder rectangle at
				// index 1; both go to the decoder before the preview starts.
				Rect[] rcAreas = SdkUtils.getAreas(StreamLightCapptain.this, true, 3);
				Rect rcDecode = rcAreas[0];
				Rect rcFinder = rcAreas[1];
				getDecoder().setDecodeArea(rcDecode);
				getDecoder().setViewfinderArea(rcFinder);
				// The preview starts on a worker thread; onCameraInitialized runs on the UI thread
				// only if the activity was not paused by then. Exceptions here and in the callback
				// are swallowed.
				new Thread(new Runnable() {
					public void run() {
						try {
							if (onPause == false) {
								CameraManager.Instance().startPreview();
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											StreamLightCapptain.this.onCameraInitialized();
										} catch (Throwable t) {
										}
									}
								});
							}
						} catch (Throwable t) {
						}
					}
				}).start();
			} catch (Exception t) {
			}
		}
	}

	private void launchCamera(SurfaceHolder holder) {
		if (!surfaceDestroyed) {
			try {
				CameraManager.Instance().prepareCamera(getApplicationContext(), holder, mDecoder);
				Rect[] rcAreas = SdkUtils.getAreas(StreamLightCapptain.this, true, 3);
				Rect rcDecode = rcAreas[0];
				Rect rcFinder = rcAreas[1];
				getDecoder().setDecodeArea(rcDecode);
				getDecoder().setViewfinderArea(rcFinder);
				new Thread(new Runnable() {
					public void run() {
						try {
							if (onPause == false) {
								CameraManager.Instance().startPreview();
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											StreamLightCapptain.this.onCameraInitialized();
										} catch (Throwable t) {
										}
									}
								});
							}
						} catch (Throwable t) {
						}
					}
				}).start();
			} catch (Exception t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPause = false;
		// Returns at once while the surface is still destroyed; surfaceChanged starts the camera
		// later in that case.
		launchCamera(surfaceView.getHolder());
		if (decodingStatus != StreamInterface.Decoding_Status.ENABLED && hasFocus)
			setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPause = true;
		// UNLOCKED first clears any LOCKED state, because the DISABLED request that follows is
		// ignored while LOCKED; only then is the decoder shut down and the camera closed.
		setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
		setDecodingStatus(StreamInterface.Decoding_Status.DISABLED);
		CameraManager.Instance().shutdownCamera();

	}

	@Override
	public void onWindowFocusChanged(boolean hasF) {
		super.onWindowFocusChanged(hasF);
		hasFocus = hasF;
		if (hasFocus == true) {
			setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
		}

		else
			setDecodingStatus(StreamInterface.Decoding_Status.DISABLED);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDestroyed = false;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDestroyed = true;
	}

	/**
	 * Any surface change restarts the camera: it is shut down, then relaunched unless paused, and
	 * ENABLED is asked for again so the decoder requests a frame from the new preview.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (surfaceView != null) {
			surfaceDestroyed = false;
			try {
				CameraManager.Instance().shutdownCamera();

			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
			if (!onPause) {
				launchCamera(surfaceView.getHolder());
				if (hasFocus && StreamInterface.Decoding_Status.ENABLED == decodingStatus)
					setDecodingStatus(decodingStatus);
			}
		}

	}

	public Decoder getDecoder() {
		return mDecoder;
	}

	public final void setSDKAudioEnabled(boolean enabled) {
		audioEnabled = enabled;
	}

	private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(final MediaPlayer mp) {
			new Thread(new Runnable() {
				public void run() {
					try {
						if (mp != null) {
							mp.stop();
							mp.release();
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}).start();

		}
	};

	/**
	 * On failure mMediaPlayer is left null. The completion listener stops and releases the player,
	 * and onPrepared starts playback once prepare finishes.
	 */
	protected void initSound(int idMusic) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(STREAM_USE);
		mMediaPlayer.setOnCompletionListener(mBeepListener);
		AssetFileDescriptor file = getResources().openRawResourceFd(idMusic);
		try {
			mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mMediaPlayer.setOnPreparedListener(this);
		} catch (Throwable t) {
			try {
				file.close();
			} catch (Throwable ignored) {
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Runs on a worker thread: releases the previous player, loads the raw resource "beep" and
	 * prepares it only when the ringer is in normal mode, using the ring stream's current volume
	 * for both channels. Silent or vibrate mode leaves the player loaded but never started.
	 */
	protected void playSound() {
		if (audioEnabled == true)
			new Thread(new Runnable() {
				public void run() {
					synchronized (StreamLightCapptain.class) {
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					try {
						initSound(SdkUtils.getRessourceId(StreamLightCapptain.this, "beep", "raw"));
					} catch (Throwable t) {
						return;
					}
					if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT
							&& ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
						try {
							int volume = (((AudioManager) getSystemService(AUDIO_SERVICE))
									.getStreamVolume(STREAM_USE));
							mMediaPlayer.setVolume(volume, volume);
						} catch (Throwable t) {
							Log.e("ralvenia", t.getMessage(), t);
						}

						try {
							mMediaPlayer.prepare();
						} catch (Throwable t) {
							Log.e("ralvenia", t.getMessage(), t);
						}
					}
					}
				}
			}).start();
	}

	/**
	 * Same as playSound() but for any raw resource name.
	 */
	public void playSound(final String nameOfSound) {
		if (audioEnabled == true)
			new Thread(new Runnable() {
				public void run() {
					synchronized (StreamLightCapptain.class) {
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					try {
						initSound(SdkUtils.getRessourceId(StreamLightCapptain.this, nameOfSound, "raw"));
					} catch (Throwable t) {
						return;
					}
					if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT
							&& ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
						try {
							int volume = (((AudioManager) getSystemService(AUDIO_SERVICE))
									.getStreamVolume(STREAM_USE));
							mMediaPlayer.setVolume(volume, volume);
						} catch (Throwable t) {
							Log.e("ralvenia", t.getMessage(), t);
						}

						try {
							mMediaPlayer.prepare();
						} catch (Throwable t) {
							Log.e("ralvenia", t.getMessage(), t);
						}
					}
					}
				}
			}).start();
	}

	/**
	 * Called once prepare completes; playback starts on its own thread and any error is ignored.
	 */
	public void onPrepared(final MediaPlayer mp) {
		new Thread(new Runnable() {
			public void run() {
				if (mp != null)
					try {
						mp.start();
					} catch (Throwable t) {
					}
			}
		}).start();
	}

	public final Decoding_Status getDecodingStatus() {
		return lastNotifiedDecodingStatus;
	}

	/**
	 * decodingStatus always takes the new value, but onDecodingChanged fires only for ENABLED or
	 * DISABLED and only when it differs from the last one reported. For example, DISABLED, then
	 * LOCKED, then DISABLED reports nothing more after the first DISABLED.
	 */
	protected void setDecodingChanged(final Decoding_Status newStatus) {
		decodingStatus = newStatus;
		if ((Decoding_Status.ENABLED == newStatus || Decoding_Status.DISABLED == newStatus)
				&& lastNotifiedDecodingStatus != newStatus) {
			lastNotifiedDecodingStatus = newStatus;
			onDecodingChanged(newStatus);
		}
	}

	/**
	 * Hook for subclasses; runs on whichever thread changed the status.
	 */
	protected void onDecodingChanged(Decoding_Status newStatus) {
	}

	/**
	 * LOCKED and UNLOCKED only record the state. ENABLED and DISABLED do nothing while LOCKED.
	 * ENABLED initialises the decoder, registers this activity for results and asks the camera for
	 * the next frame; if any step fails, the status becomes DISABLED and a retry is posted for
	 * 1000 ms later. DISABLED cancels that retry and shuts the decoder down.
	 */
	public final void setDecodingStatus(final Decoding_Status newStatus) {
		if (newStatus.compareTo(StreamInterface.Decoding_Status.LOCKED) == 0) {
			setDecodingChanged(newStatus);
		} else if (newStatus.compareTo(StreamInterface.Decoding_Status.UNLOCKED) == 0) {
			setDecodingChanged(newStatus);
		} else if (newStatus.compareTo(StreamInterface.Decoding_Status.ENABLED) == 0) {
			if (decodingStatus.compareTo(StreamInterface.Decoding_Status.LOCKED) != 0) {
				boolean res = false;
				if (mDecoder != null && mDecoder.initialize()) {
					mDecoder.setDecodeResultCallback(this);
					res = CameraManager.Instance().decodeNextVideoFrame();
				}
				timerStatus.removeCallbacks(statusRunnable);
				if (res == false) {
					setDecodingChanged(StreamInterface.Decoding_Status.DISABLED);
					timerStatus.postDelayed(statusRunnable, 1000);
				} else
					setDecodingChanged(StreamInterface.Decoding_Status.ENABLED);
			}
		} else {
			if (decodingStatus.compareTo(StreamInterface.Decoding_Status.LOCKED) != 0) {
				timerStatus.removeCallbacks(statusRunnable);
				setDecodingChanged(StreamInterface.Decoding_Status.DISABLED);
				if (mDecoder != null) {
					mDecoder.shutdown();
					mDecoder.setDecodeResultCallback(null);
				}
			}
		}
	}

	/**
	 * Called on the UI thread after the camera preview has started.
	 */
	public abstract void onCameraInitialized();

}
