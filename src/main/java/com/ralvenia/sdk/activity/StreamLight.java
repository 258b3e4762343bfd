/*
 * Provides a base camera scanning activity: it builds a full-screen frame holding a camera
 * SurfaceView, loads a Decoder by reflection, and ties camera preview and decoding to the activity
 * lifecycle, surface callbacks and window focus. Decoding state lives in static fields shared by
 * all instances and changes only through setDecodingStatus. That method asks CameraManager for the
 * next frame and, when decoding cannot start, retries every second on a shared handler. Subclasses
 * stack overlay layouts on the camera view, get onCameraInitialized once the preview has started,
 * and can turn on a beep sound and vibration.
 */
package com.ralvenia.sdk.activity;

import android.app.Activity;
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

/**
 * Being abstract, subclasses must supply onCameraInitialized and any interface methods not defined
 * here.
 */
abstract public class StreamLight extends Activity implements StreamInterface, SurfaceHolder.Callback, Decoder.DecodeResultCallback, MediaPlayer.OnPreparedListener {

  // Stream status (shared handler)
  protected static Handler timerStatus = new Handler();
  /**
   * Holds the status last passed to setDecodingChanged, including LOCKED and UNLOCKED; it is
   * static, so every instance of every subclass shares it.
   */
  protected static Decoding_Status decodingStatus = Decoding_Status.DISABLED;
  /**
   * Only ENABLED or DISABLED are ever stored here; getDecodingStatus reports it, and each change
   * fires onDecodingChanged.
   */
  protected static Decoding_Status lastNotifiedDecodingStatus = Decoding_Status.DISABLED;

  // Decoder (Standard or Security)
  private Decoder mDecoder = null;

  //Streams Options
  protected static boolean audioEnabled = false;
  /**
   * Only read through getSDKVibrator; vibrate does not check it, so callers must.
   */
  protected static boolean mIsVibrating = false;
  /**
   * Cached in onCreate and used to size the ViewfinderView.
   */
  public static int screenWidth, screenHeight;
  /**
   * Static, so a value set by setSDKSecurity carries over to later instances; it is read only in
   * onCreate, where it decides which decoder class is loaded.
   */
  private static boolean isSecured = false;

  // Camera
  protected FrameLayout mainLayout;
  protected SurfaceView surfaceView;
  /**
   * surfaceDestroyed gates both launchCamera methods; onPause is also read by the preview thread
   * and by statusRunnable to stop work once the activity is paused.
   */
  private boolean surfaceDestroyed , onPause;
  private ViewfinderView viewFinder;
  // Other View
  private int depth = 0;

  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Below API level 8 the screen is forced to landscape; from 8 on it is fixed to the natural
    // orientation unless a subclass overrides getSDKNoSensor to return false.
    if (SdkUtils.buildVersion < 8) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      if (getSDKNoSensor()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
      }
    }

    screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    // Reset so the first ENABLED or DISABLED reached in this instance is always notified.
    lastNotifiedDecodingStatus = Decoding_Status.DISABLED;

    // ////////
    // Layout //
    // ////////
    mainLayout = new FrameLayout(this);
    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    // //////////////////
    // SurfaceView //
    // //////////////////
    surfaceView = new SurfaceView(this);
    surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    surfaceHolder.setType(3);
    // Starts out marked destroyed so the camera cannot be launched until surfaceCreated runs.
    surfaceDestroyed = true;

    // //////////////////
    // Add Element //
    // //////////////////
    addView(surfaceView);
    setContentView(mainLayout);

    // //////////
    // Decoder //
    // //////////
    if (isSecured) {
      if (mDecoder == null) {
        try {
          mDecoder = Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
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
          mDecoder = Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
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
   * Prepares the camera on the view's surface and starts the preview.
   */
  public void launchCamera() {
    // Opens the camera on the calling thread, then starts the preview on a background thread and
    // posts onCameraInitialized back to the UI thread. Any exception is swallowed, so a camera
    // failure leaves no preview and no callback.
    if (!surfaceDestroyed) {
      try {
        CameraManager.Instance().prepareCamera(getApplicationContext(), surfaceView.getHolder(), mDecoder);
        // Index 0 of the returned areas becomes the decode area and index 1 the viewfinder area.
        Rect[] rcAreas = SdkUtils.getAreas(StreamLight.this, true, 3);
        getDecoder().setDecodeArea(rcAreas[0]);
        getDecoder().setViewfinderArea(rcAreas[1]);
        new Thread(new Runnable() {
          public void run() {
            try {
              // Checked again on the worker thread so a pause that arrives during camera setup
              // skips the preview start.
              if (!onPause) {
                CameraManager.Instance().startPreview();
                runOnUiThread(new Runnable() {
                  public void run() {
                    try {
                      onCameraInitialized();
                    } catch (Throwable e) {}
                  }
                });
              }
            } catch (Throwable e) {}
          }
        }).start();
      } catch (Exception eCamera) {}
    }
  }

  /**
   * Prepares the camera on the given holder and starts the preview.
   */
  private void launchCamera(final SurfaceHolder pHolder) {
    // Does the same as the public launchCamera but on the given holder; every caller here passes
    // surfaceView's own holder.
    if (!surfaceDestroyed) {
      try {
        CameraManager.Instance().prepareCamera(getApplicationContext(), pHolder, mDecoder);
        Rect[] rcAreas = SdkUtils.getAreas(StreamLight.this, true, 3);
        getDecoder().setDecodeArea(rcAreas[0]);
        getDecoder().setViewfinderArea(rcAreas[1]);
        new Thread(new Runnable() {
          public void run() {
            try {
              if (!onPause) {
                CameraManager.Instance().startPreview();
                runOnUiThread(new Runnable() {
                  public void run() {
                    try {
                      onCameraInitialized();
                    } catch (Throwable e) {}
                  }
                });
              }
            } catch (Throwable e) {}
          }
        }).start();
      } catch (Exception eCamera) {}
    }
  }

  /**
   * Launch Stream
   */
  protected void onResume() {
    super.onResume();
    // Cleared before launching so the preview thread is allowed to start.
    onPause = false;
    // If the surface does not exist yet this does nothing, and surfaceChanged starts the camera
    // later.
    launchCamera(surfaceView.getHolder());
    // Decoding starts only while the window has focus; otherwise onWindowFocusChanged starts it.
    if ((decodingStatus != Decoding_Status.ENABLED) && hasFocus) { // Start decoding
      setDecodingStatus(Decoding_Status.ENABLED);
    }
  }

  protected void onPause() {
    super.onPause();
    // Set before the camera is shut down so the preview thread and the retry runnable both stand
    // down.
    onPause = true;
    // DISABLED is ignored while the status is LOCKED, so UNLOCKED is passed first to make sure the
    // decoder really shuts down.
    setDecodingStatus(Decoding_Status.UNLOCKED);
    setDecodingStatus(Decoding_Status.DISABLED);
    CameraManager.Instance().shutdownCamera();
  }

  private boolean hasFocus = false;

  /**
   * Losing focus, for example to a dialog, stops decoding and regaining it restarts it; neither
   * has any effect while LOCKED.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    this.hasFocus = hasFocus;
    if (this.hasFocus) {
      setDecodingStatus(Decoding_Status.ENABLED);
    } else {
      setDecodingStatus(Decoding_Status.DISABLED);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder pHolder) {
    surfaceDestroyed = false;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder pHolder) {
    surfaceDestroyed = true;
  }

  /**
   * Restarts the camera and decoding when the surface changes.
   */
  @Override
  public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
    if (surfaceView != null) {
      // Set here as well because surfaceChanged always follows creation, which lets the relaunch
      // below go ahead.
      surfaceDestroyed = false;
      try {
        // The camera is shut down and reopened on every format or size change.
        CameraManager.Instance().shutdownCamera();
      } catch (Throwable th) {
        Log.e("ralvenia", th.getMessage(), th);
      }
      if (!onPause) {
        launchCamera(surfaceView.getHolder());
        // Re-issuing ENABLED runs the enable path again, so a frame is requested from the new
        // preview.
        if (hasFocus && Decoding_Status.ENABLED == decodingStatus) {
          setDecodingStatus(decodingStatus);
        }
      }
    }
  }

  // ////////////////////////////
  // Decoder //
  // ////////////////////////////
  public Decoder getDecoder() {
    return mDecoder;
  }

  // ////////////////////////////
  // Audio //
  // ////////////////////////////
  private static final int STREAM_USE = AudioManager.STREAM_RING;
  protected static MediaPlayer mMediaPlayer;

  @Override
  public final void setSDKAudioEnabled(boolean pAudioToogle) {
    audioEnabled = pAudioToogle;
  }

  /**
   * Builds a fresh player for a raw resource: the completion listener releases it after playback
   * and this activity, as prepared listener, starts it. If setting the data source fails, the
   * shared player is set to null; a missing resource throws to the caller.
   */
  protected void initSound(int idFile) {
    mMediaPlayer = new MediaPlayer();
    mMediaPlayer.setAudioStreamType(STREAM_USE);
    mMediaPlayer.setOnCompletionListener(mBeepListener);
    AssetFileDescriptor file = getResources().openRawResourceFd(idFile);
    try {
      mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      file.close();
      mMediaPlayer.setOnPreparedListener(this);
    } catch (Throwable th) {
      try {
        file.close();
      } catch (Throwable ignored) {}
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /**
   * Runs on a background thread. The previous player is released first, and nothing is prepared in
   * silent or vibrate ringer mode, so no sound plays there.
   */
  protected void playSound() {
    if (audioEnabled) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          synchronized (StreamLight.class) {
          if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
          }
          try {
            // Looks up the raw resource named beep; if the lookup or player setup throws, the
            // thread returns without sound.
            initSound(SdkUtils.getRessourceId(StreamLight.this, "beep", "raw"));
          } catch (Throwable th) {
            return;
          }
          if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT && ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            try {
              int newVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(STREAM_USE);
              mMediaPlayer.setVolume(newVolume, newVolume);
            } catch (Throwable th) {
              Log.e("ralvenia", th.getMessage(), th);
            }
            try {
              mMediaPlayer.prepare();
            } catch (Throwable th) {
              Log.e("ralvenia", th.getMessage(), th);
            }
          }
          }
        }
      }).start();
    }
  }
  /**
   * Behaves like playSound() but plays the named raw resource.
   */
  public void playSound(final String nameOfSound){
	  if(audioEnabled){
	      new Thread(new Runnable() {
	          @Override
	          public void run() {
	            synchronized (StreamLight.class) {
	            if (mMediaPlayer != null) {
	              mMediaPlayer.release();
	              mMediaPlayer = null;
	            }
	            try {
	              initSound(SdkUtils.getRessourceId(StreamLight.this, nameOfSound, "raw"));
	            } catch (Throwable th) {
	              return;
	            }
	            if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT && ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
	              try {
	                int newVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(STREAM_USE);
	                mMediaPlayer.setVolume(newVolume, newVolume);
	              } catch (Throwable th) {
	                Log.e("ralvenia", th.getMessage(), th);
	              }
	              try {
	                mMediaPlayer.prepare();
	              } catch (Throwable th) {
	                Log.e("ralvenia", th.getMessage(), th);
	              }
	            }
	            }
	          }
	        }).start();
	  }
  }
  /**
   * Listener called after prepare method called. Start MediaPlayer when it is ready.
   */
  @Override
  public void onPrepared(final MediaPlayer mp) {
    // Playback starts on a new thread, and a failure to start is ignored.
    new Thread(new Runnable() {
      public void run() {
        if (mp != null) {
          try {
            mp.start();
          } catch (Throwable th) {}
        }
      }
    }).start();

  }

  /**
   * Stops and releases each finished player on a separate thread, so the callback thread never
   * blocks on the release.
   */
  private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
    public void onCompletion(final MediaPlayer pPlayer) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            if (pPlayer != null) {
              pPlayer.stop();
              pPlayer.release();
            }
          } catch (Throwable th) {
            th.printStackTrace();
          }
        }
      }).start();
    }
  };

  // ////////////////////////////
  // Vibrator //
  // ////////////////////////////

  public boolean getSDKVibrator() {
    return mIsVibrating;
  }

  @Override
  public final void setSDKVibrator(boolean vibrateToggle) {
    mIsVibrating = vibrateToggle;
  }

  /**
   * The duration is in milliseconds.
   */
  public void vibrate(int pDuration) {
    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(pDuration);
  }

  // Subclasses may override this to allow sensor-based orientation.
  public boolean getSDKNoSensor() {
    // Returning true fixes the orientation from API level 8 on; a subclass can return false to
    // follow the sensor.
    return true;
  }

  // ////////////////////////////
  // Building View //
  // ////////////////////////////
  private void addView(final View pViewToAdd) {
    // depth is incremented at once on the calling thread, while the add itself may run later on
    // the UI thread, so the index is taken before the increment.
    final int index = depth;
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        mainLayout.addView(pViewToAdd, index);
      }
    });
    depth++;
  }

  private void removeView(final View pViewToRemove) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        mainLayout.removeView(pViewToRemove);
      }
    });
    depth--;
  }

  /**
   * Removes every view above index 0, leaving only the surface view. Example: with the surface, a
   * viewfinder and a layout, depth is 3 and the loop runs twice, ending at 1. It also drops the
   * viewfinder reference.
   */
  private void clearViews() {
    viewFinder = null;
    while (depth > 1) {
      depth--;
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          mainLayout.removeViewAt(depth);
        }
      });
    }
  }

  @Override
  public final void setSDKAddViewFromXml(int pLayoutResource, Object... args) {
    // Replaces all overlays. A String in args[0] is parsed as a color, and an unparseable one
    // gives white; an Integer is used as is; any other type gives no viewfinder, and so do empty
    // args. Example: a layout with "#FF0000" puts a red viewfinder at index 1 and the inflated
    // layout at index 2, leaving depth at 3.
    clearViews();
    if (args.length>0){
      if (args[0] instanceof String ){
        try {
          setSDKViewFinder(true,Color.parseColor((String) args[0]));
        } catch (Exception e) {
          setSDKViewFinder(true,Color.parseColor("white"));
        }
      }else if(args[0] instanceof Integer){
        setSDKViewFinder(true, (Integer)args[0]);
      }else{
        setSDKViewFinder(false,Color.parseColor("white"));
      }
    }
    if (viewFinder != null) {
      addView(viewFinder);
    }
    addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(pLayoutResource, null));
    
  }
  
  /**
   * Returns false only when asked to disable a viewfinder that does not exist. In
   * setSDKAddViewFromXml, clearViews has already nulled viewFinder, so enabling creates a new
   * full-screen view sized to the cached screen size.
   */
  private final boolean setSDKViewFinder(boolean enable, int color) {
    if (enable) {
      if (viewFinder != null) {
        removeView(viewFinder);
        viewFinder=null;
      } else {
        viewFinder = new ViewfinderView(this, screenWidth, screenHeight);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        viewFinder.setLayoutParams(lp);
      }
      try {
        viewFinder.setViewFinderColor(color);
      } catch (Exception e) {
        viewFinder.setViewFinderColor(Color.WHITE);
      }
    } else {
      if (viewFinder == null) {
        return false;
      } else {
        removeView(viewFinder);
        viewFinder = null;
      }

    }
    return true;
  }
  
  /**
   * Runs on the UI thread after startPreview returns without error.
   */
  public abstract void onCameraInitialized();

  // ///////////////////////
  // Security //
  // ///////////////////////

  final private static String STREAM_SECURITY = "YOUR_STREAM_SECURITY_TOKEN";

  public final boolean isSecured() {
    return isSecured;
  }

  @Override
  public final void setSDKSecurity(String packageName, String token) {
    // Both conditions must hold: packageName must equal the hash of this app's package name, and
    // token must equal STREAM_SECURITY. Because of the short-circuit, token is read only when the
    // first test passes. The result takes effect at the next onCreate, where the decoder is
    // chosen.
    isSecured = SdkUtils.hashRequest(getPackageName()).equals(packageName) && token.equals(STREAM_SECURITY);
  }

  // ////////////
  // Status //
  // ////////////

  public final Decoding_Status getDecodingStatus() {
    // Never returns LOCKED or UNLOCKED, only the last ENABLED or DISABLED that was notified.
    return lastNotifiedDecodingStatus;
  }

  /**
   * Stores the new decoding status and notifies ENABLED/DISABLED changes.
   * 
   * @param newStatus
   */
  protected void setDecodingChanged(Decoding_Status newStatus) {
    // LOCKED and UNLOCKED are recorded without notifying anyone. Example: going ENABLED, then
    // LOCKED, then UNLOCKED, then ENABLED fires no callback after the first, because the last
    // notified status stays ENABLED throughout.
    decodingStatus = newStatus;
    if ((Decoding_Status.ENABLED == newStatus) || (Decoding_Status.DISABLED == newStatus)) {
      if (lastNotifiedDecodingStatus != newStatus) {
        lastNotifiedDecodingStatus = newStatus;
        onDecodingChanged(newStatus);
      }
    }
  }

  /**
   * A hook for subclasses; it runs on whichever thread changed the status.
   */
  protected void onDecodingChanged(Decoding_Status newStatus) {}

  /**
   * Drives the one-second retry. Once paused, it removes itself instead of retrying again.
   */
  private Runnable statusRunnable = new Runnable() {
    @Override
    public void run() {
      if (onPause) { // No update once paused
        timerStatus.removeCallbacks(this);
      } else {
        setDecodingStatus(Decoding_Status.ENABLED);
      }
    }
  };

  /**
   * LOCKED and UNLOCKED are only recorded here. ENABLED starts decoding and any other value stops
   * it, but both are ignored while the current status is LOCKED.
   */
  public final void setDecodingStatus(Decoding_Status newStatus) {
    // Decoding
    if (newStatus.compareTo(Decoding_Status.LOCKED) == 0) {
      setDecodingChanged(newStatus);
    } else if (newStatus.compareTo(Decoding_Status.UNLOCKED) == 0) {
      setDecodingChanged(newStatus);
    } else if (newStatus.compareTo(Decoding_Status.ENABLED) == 0) { // On Decoding
      if (decodingStatus.compareTo(Decoding_Status.LOCKED) != 0) {
        boolean res = false;
        // initialize must return true before every start. The callback is registered before the
        // next video frame is requested.
        if (mDecoder != null && mDecoder.initialize()) {
          mDecoder.setDecodeResultCallback(this);
          res = CameraManager.Instance().decodeNextVideoFrame();
        }
        // Clears any pending retry so at most one is ever queued.
        timerStatus.removeCallbacks(statusRunnable);
        // Example: if the camera is not ready, DISABLED is reported and ENABLED is tried again
        // 1000 ms later, repeating until it succeeds or the activity is paused.
        if (!res) { // decoding could not start, retry later
          setDecodingChanged(Decoding_Status.DISABLED);
          timerStatus.postDelayed(statusRunnable, 1000);
        } else
          setDecodingChanged(Decoding_Status.ENABLED);
      }
    } else { // Disable Stuff
      // Cancels pending retries, reports DISABLED, then shuts the decoder down and detaches this
      // activity as its result callback.
      if (decodingStatus.compareTo(Decoding_Status.LOCKED) != 0) {
        timerStatus.removeCallbacks(statusRunnable);
        setDecodingChanged(Decoding_Status.DISABLED);
        if (mDecoder != null) {
          mDecoder.shutdown();
          mDecoder.setDecodeResultCallback(null);
        }
      }
    }
  }

}
