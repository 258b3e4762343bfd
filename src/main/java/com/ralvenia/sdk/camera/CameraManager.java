/*
 * Drives one shared device camera for code scanning. prepareCamera opens the camera, picks preview
 * and picture sizes from the surface frame, applies parameters and hands the orientation flags to
 * the Decoder. After startPreview, each decodeNextVideoFrame call arms the preview callback for
 * one frame, which goes to Decoder.decode, and may also trigger a throttled autofocus. takePicture
 * pauses preview for one still and restarts it, and shutdownCamera releases the camera and resets
 * the shared state. Several of these methods reach the camera through Instance(), so they assume
 * the singleton is the object that was prepared.
 */
package com.ralvenia.sdk.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

/***
 * This class interfaces this Android device camera.
 ***/
public class CameraManager {
	private static final String TAG = "RALVENIA CAMERA MANAGER";

	/** UI_HINT: Change this constant to speedup(lower) or slowdown(higher) the camera autofocus rate */
	private static final int AUTO_FOCUS_PERIOD_MS = 1500;

	/** Singleton instance of this class */
    private static CameraManager mCameraManagerInstance = null;

    /** Context used for feature checks and display orientation */
    private Context mContext;

    /** Camera object used by the class */
	private android.hardware.Camera mCamera = null;
	
	/** Camera resolution prepared by this object */
	private Rect mCameraResolution = null;
	
	/** Picture resolution prepared by this object */
	private Rect mPictureResolution = null;

	/** Decoder that handle camera data and to which the resolution will be sent */
	private Decoder mDecoder = null;

	/** Preview status */
	private boolean mPreviewing = false;

	/** Single or multiple preview camera call ( API level >= 4 && < 8 ) */
	private boolean mUseSingleShotPreviewCallback = false;

	/** Time of last camera autofocus request */
	private long mLastAutoFocusTime = 0; 
    
	/** autofocus enabled */
	private boolean mIsAutofocusEnabled = true;
	
	/**
	/* Autofocus callback of the camera, records the time of the last successful autofocus.
	/*/
	private final Camera.AutoFocusCallback mCameraAutoFocusCallback = new Camera.AutoFocusCallback()
    {
		// Only a successful focus updates the time; a failed one keeps the older value, so
		// requestAutoFocus may retry on the next frame once the period has passed.
		public void onAutoFocus(final boolean success, Camera camera)
		{
			if(success)
		    {
				// Save the autofocus time
			    mLastAutoFocusTime = System.currentTimeMillis();
		    }
		}
    };    
    
    
	/**
	/* CameraPictureCallback class. Used to pass the image buffer between the camera and the File or jpgCallback 
	/*/
	public interface CameraPictureCallback {
		  public abstract void onPictureTaken(byte[] imageData);
	}    
    /**
     * Shutter and raw callbacks do nothing; they are passed to takePicture only to fill its first
     * two arguments.
     */
    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};
	private final Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] data, Camera camera) {
		}
	};
	
    /**
    /* Takes a picture and passes the image data to the callback on a new thread
    /*/
	public boolean takePicture(final CameraPictureCallback callback) {
		// Returns true once takePicture has been issued, not once the image has arrived; a null
		// callback or a stopped preview returns false without touching the camera.
		boolean bRet = false;
		if(callback == null) 
			return false;
		
		if(!mPreviewing)
			return false;
		
		// First step: stop autofocus
		try {
				// cancelAutoFocus is looked up by reflection, so where the method is missing the
				// exception is only logged and the picture is still taken.
				Method m = CameraManager.Instance().getCamera().getClass().getMethod("cancelAutoFocus"); //throws java.lang.NoSuchMethodException
				m.invoke(CameraManager.Instance().getCamera(), new Object[]{});
		} catch (Throwable t) { Log.e("ralvenia", t.getMessage(), t);}		
		
		try {
				// Only the third callback, the JPEG stage, receives data that is forwarded to the
				// caller.
				CameraManager.Instance().getCamera().takePicture(mShutterCallback, mRawCallback, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						try {

							// Call to the callback that going to capture image buffer
							if (data!=null) {
								final byte[] data2 = data;
								// The caller's callback runs on its own thread, so slow saving or
								// processing does not hold up the camera callback or the preview
								// restart that follows.
								new Thread(new Runnable() {
									public void run() {
										callback.onPictureTaken(data2);
									}}).start();
							}							
							// AFTER THE CALLBACK, we let the camera capture again
							try {
								// The camera stops its preview after a picture, so preview is
								// restarted here and mPreviewing set again; decoding resumes only
								// when decodeNextVideoFrame is called.
								startPreview();
							} catch (Throwable t) {
								t.printStackTrace();
							}
						} catch (Throwable t) {
							
							Log.e(TAG, "Camera.PictureCallback throwed Throwable: "+t.getCause());
						}                
					}});
				bRet = true;
		} catch (Throwable t) { Log.e("ralvenia", t.getMessage(), t);}
		return bRet;		
	}    
	
    /**
    /* Camera callback called for each camera Video captured
    /*/
    private final Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(final byte[] data, Camera camera) 
		{
			// In the repeating-callback mode the callback is removed on every frame, so each
			// decodeNextVideoFrame call yields exactly one decoded frame, as the one-shot mode
			// does by itself. Frames arriving before prepareCamera has set a decoder and
			// resolution are dropped.
			try
			{
				// Without the single shot callback, the callback is removed after each frame
				if (!mUseSingleShotPreviewCallback)
					camera.setPreviewCallback(null);
	
				// Pass the frame to the decoder
				if ((mDecoder != null) && (mCameraResolution != null))
					mDecoder.decode(data, mCameraResolution.width(), mCameraResolution.height());
			}
			catch (java.lang.Throwable e)
			{
				Log.e(TAG, "Camera.PreviewCallback throwed Throwable: "+e.getCause());
			}
		}
	};
	
	/**
	/* Static method to be called from external classes instead of static constructor allocation, this
	/* is a singleton pattern.
	/*/
	public static CameraManager Instance() {
		// The instance is created on the first call and the same object is returned afterwards;
		// the constructor is private, so this is the only way to get one.
		if(mCameraManagerInstance == null) {
			mCameraManagerInstance = new CameraManager();
		}
		return mCameraManagerInstance;
	}
	
	/**
	/* Constructor
	/*/
	private CameraManager() {
		// The callback mode is fixed once, for SdkUtils.buildVersion 4 to 7 inclusive; every other
		// value uses setPreviewCallback with manual removal.
		if(SdkUtils.buildVersion >= 4 && SdkUtils.buildVersion < 8) {
			mUseSingleShotPreviewCallback = true;
		}
		else {
			mUseSingleShotPreviewCallback = false;
		}
	}

	/**
	/* Prepares this object by init all needed variables and the camera object by opening the 'real' camera object.
	/*
	/* @param context: context used for feature checks and display orientation
	/* @param surfaceHolder: surface used to adjust the camera resolution and to display the preview
	/* @param decoder object to where the camera will use the decode() method to pass for each video frame
	/*
	/* @return TRUE if the camera resource was created successfully, FALSE if an exception occured (i.e.: resource in uses)
	/***/
	public synchronized boolean prepareCamera(Context context, final SurfaceHolder surfaceHolder, final Decoder decoder) {
		// If any parameter is null
		if ((decoder == null) || (context == null) || (surfaceHolder == null))
			return false;
		
		Log.i(TAG, "initializeCamera() called");
		mContext = context;
		// Every state field is reset first, so a second prepareCamera starts from a clean state
		// even if the previous session was not shut down.
		mPreviewing = false;
		mDecoder = decoder;
		mLastAutoFocusTime = 0;
		mCameraResolution = null;
		mPictureResolution = null;
		
		try
		{
			// Open connection to the camera object
			mCamera= android.hardware.Camera.open();
			int orientation;
			
			// The surface frame sets the target size. When SdkUtils.buildVersion is 4, the larger
			// side is passed first so a portrait surface of 480x800 is requested as 800x480.
			Rect rc = surfaceHolder.getSurfaceFrame();
			if(SdkUtils.buildVersion ==4) {
				int maxRes = Math.max(rc.width(), rc.height());
				int minRes = Math.min(rc.width(), rc.height());
				mCameraResolution = getBestPreviewSize(mCamera, maxRes, minRes);
				mPictureResolution = getBestPictureSize(mCamera, maxRes, minRes);
			}
			else {
				mCameraResolution = getBestPreviewSize(mCamera, rc.width(), rc.height());
				mPictureResolution = getBestPictureSize(mCamera, rc.width(), rc.height());
			}
			// Parameters need the chosen sizes, and the returned flags must reach the decoder
			// before frames are decoded, so this order is required.
			orientation = setCameraParameters(mCamera, mCameraResolution, mPictureResolution);
			mDecoder.setDecodeFlags(orientation);
            // Attaching the surface must succeed before true is returned; if it throws, the camera
            // is released below.
            mCamera.setPreviewDisplay(surfaceHolder);
		    // Set the initial Autofocus
			mLastAutoFocusTime = System.currentTimeMillis() - AUTO_FOCUS_PERIOD_MS ;
            // Setting mLastAutoFocusTime to now minus AUTO_FOCUS_PERIOD_MS makes the gap exceed
            // 1500 ms once at least 1 ms has passed, so the first decoded frame already requests
            // autofocus.
            mIsAutofocusEnabled = true;
			Log.i(TAG, "initializeCamera() succeeded");
			return true;
		}
		catch (Throwable t)
		{
			Log.e(TAG, String.format("initializeCamera() failed: %s", t.toString()));
			// stopPreview uses mCamera, so it must run before the release and before the field is
			// cleared.
			if (mCamera != null)
			{
				stopPreview();
				mCamera.release();
				mCamera = null;
			}
			shutdownVariables();
		}
		
		return false;
	}

	/**
	 * Shared by the failure path and shutdownCamera; leaves autofocus enabled, so the next session
	 * starts with it on.
	 */
	private void shutdownVariables(){
			mDecoder = null;
			mContext = null;
			mPreviewing = false;
			mLastAutoFocusTime = 0;
			mCameraResolution = null;
			mPictureResolution = null;
			mIsAutofocusEnabled = true;
	}

	/**
	/* Shutdown this object by releasing only the basic resource (not matter the state of this object) and by setting the initial camera state
	/*
	/***/
	public synchronized void shutdownCamera() {
		// Safe to call in any state: with no open camera only the variables are reset, and mCamera
		// is cleared so a later prepareCamera opens a new one.
		if (mCamera != null)
		{
			stopPreview();
			
			mCamera.release();
			mCamera = null;
		}

		shutdownVariables();

		Log.i(TAG, "shutdownCamera()");
	}

	/**
	/* Return the decoder previously used to decode video frames
	/**/
	public Decoder getDecoder() {
		return mDecoder;
	}

	/**
	/* Return the callback that records the end of each autofocus
	/**/
	public Camera.AutoFocusCallback getAutoFocusCallback() {
		return mCameraAutoFocusCallback;
	}

	/**
	/* Requests the next video frame for decoding
	/*/
	public boolean decodeNextVideoFrame() {
		
		// Needs a started preview and a decoder; otherwise nothing is armed and false tells the
		// caller to stop asking for frames.
		boolean bReqAnotherFrame = false;
				
		if( ( mPreviewing ) && ( mDecoder != null ) )
		{	
			// One-shot callbacks remove themselves after a frame; the repeating callback is
			// removed by mCameraPreviewCallback itself.
			if (mUseSingleShotPreviewCallback)
				mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
			else
				mCamera.setPreviewCallback(mCameraPreviewCallback);
			
			// Autofocus is only attempted when the hasAutoFocus feature check succeeds, and
			// requestAutoFocus adds its own time and state checks.
			bReqAnotherFrame = true;
			// Check for autofocusing only if the device supports it
			if ( (hasAutoFocus(mContext)) )
			{
				requestAutoFocus();
			}

		}
		return bReqAnotherFrame;
	}


	// Set to peview and capture mode.
	public synchronized void startPreview() {
		// Any failure of the camera call is swallowed, and mPreviewing is set whether or not it
		// succeeded.
		try{
			mCamera.startPreview() ;
		} catch (Throwable t) {
		}
		mPreviewing = true;
	}

	// Stop preview and capture mode.
	public synchronized void stopPreview() {
		
		// Only the repeating callback has to be removed explicitly; a pending one-shot callback is
		// left as is.
		if (!mUseSingleShotPreviewCallback)
			mCamera.setPreviewCallback(null);

		
		// Each step is wrapped separately, so a missing cancelAutoFocus does not prevent stopping
		// the preview.
		try {
			//java.lang.NoSuchMethodException
		Method m = mCamera.getClass().getMethod("cancelAutoFocus");
		m.invoke(mCamera, new Object[]{});
		} catch (Throwable t) {}	
		try {
			mCamera.stopPreview() ;
		} catch (Throwable t) {}	
		
		mPreviewing = false;
	}

	/**
	/* Retrieved the preview mode
	/*/
	public boolean isPreviewing() {
		return mPreviewing;
	}
	/**
	/* Enable autofocus
	/*/
	public void enableAutoFocus(boolean bEnable) {
		// The request is ignored unless preview is running, and prepareCamera and shutdownCamera
		// set the flag back to true.
		if(mPreviewing) {
			mIsAutofocusEnabled = bEnable;
		}
	}
	
	/**
	/* autofocus enabled
	/*/
	public boolean isAutoFocusEnabled() {
		return mIsAutofocusEnabled;
	}
	
	/**
	 * Both checks return false below level 5 of SdkUtils.buildVersion, whatever the hardware.
	 */
	public static boolean hasFlashLight(Context context) {
		return hasFeature(context,"android.hardware.camera.flash", 5);
	}

	public static boolean hasAutoFocus(Context context) {
		return hasFeature(context, "android.hardware.camera.autofocus", 5);
	}
	
	/**
	/* Checks a system feature through reflection, only from the given API level on
	/*/
	private static boolean hasFeature(Context context, String feature, int minSdk) {
		// hasSystemFeature is called by reflection, and any failure in the lookup, the call or the
		// Boolean cast gives false.
		if(SdkUtils.buildVersion >= minSdk) {
			try {
				java.lang.reflect.Method m = context.getPackageManager().getClass().getMethod("hasSystemFeature",String.class ); 
				return (Boolean)m.invoke(context.getPackageManager(), feature);
			} catch (Throwable t) {}

		}
		return false;
	}
	
	/**
	 * Reapplies the sizes chosen by prepareCamera to the current camera; exceptions are swallowed
	 * and the returned flags are dropped, so orientation flags are not resent to the decoder.
	 */
	public boolean refreshParameters () {
		boolean bRet = false;
		try{
			setCameraParameters(CameraManager.Instance().getCamera(), mCameraResolution, mPictureResolution);
			bRet = true;
		}
		catch (Throwable t) {}
		
		return bRet;
	}
	
	public Rect getCameraResolution () {
		Rect rcReturn = null;
		try{
			// Returns a fresh Rect at the origin; before prepareCamera or after shutdown
			// mCameraResolution is null, the exception is caught and null is returned.
			rcReturn = new Rect ( 0, 0, mCameraResolution.width(), mCameraResolution.height() );
		}
		catch (Throwable t) {}
		
		return rcReturn;
	}	

	/**
	/* Requests the next autofocus in case that is appropriate.
	/*/
	private void requestAutoFocus()
	{
		// Check for autofocus
		long mCurrTime = System.currentTimeMillis();

		// If AutoFocus is enable and the current time in more than AUTO_FOCUS_PERIOD_MS  
		if( mPreviewing && mIsAutofocusEnabled && ( Math.abs( mLastAutoFocusTime - mCurrTime ) > AUTO_FOCUS_PERIOD_MS ) ) 
		{
			// The time is recorded before the request, so a failed or ignored request still waits
			// a full period. Example: last 10000, now 11200 gives a 1200 ms gap and no request;
			// now 11600 gives 1600 and requests. Math.abs also lets a clock moved backwards
			// trigger a request.
			mLastAutoFocusTime = mCurrTime;

		    try {
		    	mCamera.autoFocus(mCameraAutoFocusCallback);
		    } catch (Throwable t) {}
		
		}
	}
	
	
	/**
	/* Applies sizes and default modes to the camera, returns the decode flags for the display orientation
	/***/
	private int setCameraParameters(Camera c, Rect rectPreview, Rect rectPicture) {

		int decodeFlags = 0;
		Camera.Parameters p = null;
		// With no camera nothing is applied and flags 0 are returned.
		if(c == null) {
			return decodeFlags ;
		}
		
		p = c.getParameters();

		// Try to set size prepared size on camera hardware
		Log.i("ralvenia", "preview size: " + rectPreview.width() + "x" + rectPreview.height());
		Log.i("ralvenia", "picture size: " + rectPicture.width() + "x" + rectPicture.height());
        p.setPreviewSize(rectPreview.width(), rectPreview.height());
        p.setPictureSize(rectPicture.width(), rectPicture.height() );
            
		// Disable Flash
		p.set("flash-value", 2);
		p.set("flash-mode", "off");
		// The sizes and flash keys are committed first, so they stay applied even if the optional
		// settings below fail.
		c.setParameters(p);

		// Exposure compensation is reset only when Build.MODEL matches this one model name, and is
		// called by reflection.
		if (Build.MODEL.equals("Xoom")) {
			try {
					//get the method you need form the class
				Method method = p.getClass().getMethod("setExposureCompensation", int.class); //throws java.lang.NoSuchMethodException 
				//invoke the method giving needed params
				method.invoke(p, 0);
				c.setParameters(p);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
		}

		// Each auto mode reads its constant from a static Camera.Parameters field and calls the
		// setter by reflection, in its own try, so one missing API or rejected value does not
		// block the others.
		if( SdkUtils.buildVersion >= 5 ) {
			try {
					Field f = Camera.Parameters.class.getField("WHITE_BALANCE_AUTO"); //throws java.lang.NoSuchFieldException
					f.setAccessible(true);
					String s = String.valueOf(f.get(Camera.Parameters.class));

					Method m = p.getClass().getMethod("setWhiteBalance", new Class[]{String.class}); //throws java.lang.NoSuchMethodException
					m.invoke(p, new Object[]{s});
					c.setParameters(p);
			} catch (Throwable t) { 
				Log.e("ralvenia", t.getMessage(), t);
			}
			
			try {
					Field f = Camera.Parameters.class.getField("SCENE_MODE_AUTO"); //throws java.lang.NoSuchFieldException
					f.setAccessible(true);
					String s2= String.valueOf(f.get(Camera.Parameters.class));

					Method m2 = p.getClass().getMethod("setSceneMode", new Class[]{String.class}); //throws java.lang.NoSuchMethodException
					m2.invoke(p, new Object[]{s2});
					c.setParameters(p);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}

			try {
					Field f3 = Camera.Parameters.class.getField("ANTIBANDING_AUTO"); //throws java.lang.NoSuchFieldException
					f3.setAccessible(true);
					String s3= String.valueOf(f3.get(Camera.Parameters.class));

					Method m3 = p.getClass().getMethod("setAntibanding", new Class[]{String.class}); //throws java.lang.NoSuchMethodException
					m3.invoke(p, new Object[]{s3});
					c.setParameters(p);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
		}
		if(SdkUtils.buildVersion >= 8) {
			// Set the camera display orientation according to the screen rotation
			int iFlags = CameraUtilsAPI8.rotateOrientation(mContext, mCamera);
			// rotateOrientation relies on the mContext and mCamera fields rather than the
			// parameter c, so it needs prepareCamera to have set them; -1 leaves the flags at 0.
			if(iFlags != - 1) {
				decodeFlags = iFlags;
			}
		}
		return decodeFlags;
	}
	
	/**
	 * Reads the supported list from the picture-size-values key or its alternate spelling; with no list
	 * or no valid entry it falls back to the requested size rounded down to a multiple of 8, so
	 * 854x480 becomes 848x480.
	 */
	private static Rect getBestPictureSize(Camera c, int width, int height) {
		Rect bestSize = null;
		String strPict = c.getParameters().get("picture-size-values");
		if ( strPict == null )
			strPict = c.getParameters().get("pictures-size");
		if(strPict != null) {
			bestSize = findBestPreviewSizeValue(strPict, width, height);
		}
		if(bestSize == null) {
			bestSize = new Rect(0, 0, (width >> 3) << 3, (height >> 3) << 3);
		}
		return bestSize;
	}
	
	/**
	 * Same lookup and fallback as getBestPictureSize but with the preview size keys; the rounded
	 * fallback keeps the width and height in the order they were given.
	 */
	private static Rect getBestPreviewSize(Camera c, int width, int height) {

		c.getParameters().getPreviewSize();
		Rect bestSize = null;
		String strPrev = c.getParameters().get("preview-size-values");
		if ( strPrev == null )
			strPrev = c.getParameters().get("preview-size-value");
		if(strPrev != null) {
			bestSize = findBestPreviewSizeValue (strPrev, width, height);
		}
		if(bestSize == null) {
			bestSize =  new Rect(0, 0, (width >> 3) << 3, (height >> 3) << 3);
		}
		return bestSize;
	}	
	/**
	 * Two passes: first the sizes whose ratio is within 0.1 of w/h, choosing the height closest to
	 * the smaller of w and h; if none qualifies, the closest height regardless of ratio.
	 */
	@Deprecated
	private static Rect getOptimalPreviewSize(String sizes, int w, int h) 
	{
	    final double ASPECT_TOLERANCE = 0.1;
	    if (sizes == null || sizes.equals("")) return null;

	    String optimalSize = null;
	    double minDiff = Double.MAX_VALUE;

	    // Example: w=800, h=480 gives ratio 1.667 and target height 480; 640x480 (1.333) is
	    // skipped in the first pass and 800x480 is chosen with difference 0.
	    double targetRatio = (double) w / h;
	    int targetHeight = h;
	    if (h > w) targetHeight = w;
	    

        Pattern COMMA_PATTERN = Pattern.compile(",");
	    // Try to find an size match aspect ratio and size
        for (String strPreviewSize : COMMA_PATTERN.split(sizes)) 
	    {
	    	strPreviewSize = strPreviewSize.trim();
	    	int xPos = strPreviewSize.indexOf('x');
	    	if (xPos >= 0) {
	    		try {
	    			final int uWidth = Integer.parseInt(strPreviewSize.substring(0, xPos));
			    	final int uHeight = Integer.parseInt(strPreviewSize.substring(xPos + 1));

			    	double ratio = (double) uWidth / uHeight;
			    	if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			    	if (Math.abs(uHeight - targetHeight) < minDiff) {
			    		optimalSize = strPreviewSize;
			    		minDiff = Math.abs(uHeight - targetHeight);
			    	}
	    		} catch(Throwable t) {}
	    	}
	    }

        // Cannot find the one match the aspect ratio, ignore the requirement
	    if (optimalSize == null) 
	    {
	    	// Try to find an size match size only
    	    minDiff = Double.MAX_VALUE;
            // Entries with an unparsable height are skipped; the width is not checked in this
            // pass.
            for (String strPreviewSize : COMMA_PATTERN.split(sizes)) 
	    	{
	    		strPreviewSize = strPreviewSize.trim();
	    		int xPos = strPreviewSize.indexOf('x');
		    	if (xPos >= 0) {
	    			int uHeight = 0;
		    		try {
		    			uHeight = Integer.parseInt(strPreviewSize.substring(xPos + 1));
			    	} catch(Throwable t) {
			    		continue;
			    	}

			    	if (Math.abs(uHeight - targetHeight) < minDiff) 
			    	{
			    		optimalSize = strPreviewSize;
	    		   		minDiff = Math.abs(uHeight - targetHeight);
	    		   	}
		    	}
	    	}
	    }
	    
	    if (optimalSize == null)
	    	return null;
	    
	    try {
		    optimalSize = optimalSize.trim();
		    int xPos = optimalSize.indexOf('x');
		    if (xPos < 0) 
		    {
		    	return null;
		    }
			
		    final int uWidth = Integer.parseInt( optimalSize.substring(0, xPos));
		    final int uHeight = Integer.parseInt( optimalSize.substring(xPos + 1));

		    return new Rect(0, 0, uWidth, uHeight);
	    }
	    catch(Throwable t) {
	    	return null;
	    }
	}
	
	
	/**
	/* Returns the listed size closest to the given dimensions (landscape ordered), or null if none is valid
	/***/
	private static Rect findBestPreviewSizeValue(String previewSizeValueString, int width, int height) {
		int bestX = 0;
		int bestY = 0;
		// The score is the sum of absolute width and height differences, and an exact match ends
		// the search early. Example: target 800x480 and list 640x480,800x480 scores 160, then 0,
		// and returns 800x480.
		int diff = Integer.MAX_VALUE;
		Point screenResolution;
		// Compare sizes with the larger dimension first
		if (height > width) {
			screenResolution = new Point(height, width);
		} else {
			screenResolution = new Point(width, height);
		}
        Pattern COMMA_PATTERN = Pattern.compile(",");
	    // Try to find the closest size
        for (String previewSize :COMMA_PATTERN.split(previewSizeValueString) ) 
	    {
	    	previewSize = previewSize.trim();
	    	int pos = previewSize.indexOf('x');
	    	if (pos >= 0) {
	    		try {
	    			int newX = Integer.parseInt(previewSize.substring(0, pos));
			    	int newY = Integer.parseInt(previewSize.substring(pos + 1));

			    	int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
			    	if (newDiff == 0) {
			    		bestX = newX;
			    		bestY = newY;
			    		break;
			    	} else if (newDiff < diff) {
			    		bestX = newX;
			    		bestY = newY;
			    		diff = newDiff;
			    	}
			    	
	    		} catch(Throwable t) {}
	    	}
	    }
		// Entries without an x or with unparsable numbers are skipped, and a result with a zero
		// side counts as none found.
		return (bestX > 0 && bestY > 0) ? new Rect(0, 0, bestX, bestY) : null;
	}
	
	
	public boolean hasZoom() {
		boolean bReturn = false;
		// Zoom is only considered when a camera is open and SdkUtils.buildVersion is at least 8.
		if( (mCamera != null) && (SdkUtils.buildVersion >= 8) ) {
			try {
				Method m = mCamera.getParameters().getClass().getMethod("isZoomSupported"); //throws java.lang.NoSuchMethodException
				Object result = m.invoke(mCamera.getParameters() );
				bReturn = ((Boolean)result).booleanValue();
			} catch(Throwable t) {
				// If the isZoomSupported call fails, zoom counts as present only when the camera
				// reports more than one zoom ratio.
				List<Integer> l = CameraUtilsAPI8.getZoomRatios(mCamera.getParameters());
				if( l != null ) {
					if( l.size() > 1) {
						bReturn = true;
					}
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * Returns null before prepareCamera and after shutdownCamera.
	 */
	public Camera getCamera() {
		return mCamera;
	}


}
