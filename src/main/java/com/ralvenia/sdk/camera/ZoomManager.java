/*
 * Changes the camera's zoom through one shared instance that acts on CameraManager's camera. Every
 * change funnels into zoom(int): step zooms read the current level from the camera parameters and
 * add or subtract one, while reset and max pass 0 or getMaxZoom. zoom(int) stops autofocus, clamps
 * the level to 0..maxZoom, writes it, and restarts autofocus only if CameraManager has it enabled.
 * The last requested level is kept in a static field.
 */
package com.ralvenia.sdk.camera;

import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Method;

public class ZoomManager {

	private static ZoomManager mZoomManagerInstance;

	
	/** return the last zoomLevel Recorded;
	 *  Caution : It can be totally different from the current zoomState, for example is the currentCamera doesn't support Zoom at all, 
	 * this return will return the recorded value, and the Zoom will always be at the lowest level 
	 */
	public int getLastRecordedZoom()
	{
		return ZoomManager.lastZoomIndex;
	}
	
	/**
	 * Starts at 0 and holds the clamped level last requested, even when the camera rejected it.
	 */
	private static int lastZoomIndex = 0;

	 public static ZoomManager Instance()
	{
		if (mZoomManagerInstance == null)
			mZoomManagerInstance = new ZoomManager();
		return mZoomManagerInstance;
	}


	private ZoomManager() {


	}

	/**
	 * Apply a full Sep ZoomIn or ZoomOut, to the current Zoom state of the Camera
	 */
	
	public void zoom(ZoomCode zoomCode) 
	{
		if (zoomCode.equals(ZoomCode.ZOOM_IN))
		{
			// At level 0, ZOOM_OUT asks for -1, which zoom(int) clamps back to 0.
			zoom(getCurrentZoom()+1);
		}
		else if (zoomCode.equals(ZoomCode.ZOOM_OUT))
		{
			zoom(getCurrentZoom()-1);
		}

	}

	public void resetZoom()
	{
		try 
		{
			zoom(0);
		}
		catch (Throwable e) 
		{
			Log.e("ralvenia", e.getMessage(), e);
		}
	}
	
	public void setZoomToMax()
	{
		try 
		{
			// getMaxZoom throws when CameraManager has no camera; the catch here logs that at
			// error level instead of letting it propagate.
			zoom(getMaxZoom());
		}
		catch (Throwable e) 
		{
			Log.e("ralvenia", e.getMessage(), e);
		}
	}
	
	

	/** Set the Zoom level to the indicated int
	 *  It restart the AuotFocus also;
	 */
	public void zoom(int zoomLevel) 
	{
		if (!CameraManager.Instance().hasZoom())
			return;
		
		Camera mCamera =  CameraManager.Instance().getCamera();
		if (mCamera == null)
		{
			return;
		}
		
		try {
			Method meth = mCamera.getClass().getMethod("cancelAutoFocus");
			meth.invoke(mCamera);
		}
		catch (Throwable e) {
			Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
		}
		Camera.Parameters parameters =  CameraManager.Instance().getCamera().getParameters();

		// Stays 0 if getMaxZoom throws, so every request then clamps to 0.
		int maxZoom  = 0;
		try
		{
			maxZoom = parameters.getMaxZoom();
		} catch (Throwable e)
		{
			Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
		}

		// With maxZoom 30, a request of 35 becomes 30 and a request of -2 becomes 0.
		if (zoomLevel> maxZoom)
		{
			zoomLevel = maxZoom;
		}
		else if (zoomLevel < 0)
		{
			zoomLevel = 0;
		}

		try {
			// Set before setZoom, so the recorded level does not depend on whether the camera
			// accepts it.
			lastZoomIndex = zoomLevel;
			parameters.setZoom(zoomLevel);
		} catch (Throwable e) {
			Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
		}
		try {
			mCamera.setParameters(parameters);
		} catch (Throwable e) {
			// failures while applying the parameters are ignored
		}
		
		try {
			// Autofocus is restarted only when CameraManager reports it enabled.
			if (CameraManager.Instance().isAutoFocusEnabled())
			{
				Method meth = mCamera.getClass().getMethod("autoFocus", Camera.AutoFocusCallback.class );
				meth.invoke(mCamera,CameraManager.Instance().getAutoFocusCallback());
			}
		}
		catch (Throwable e) {
			Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
		}

	}

	/** Return the max Zoom level of the camera
	 */
	public int getMaxZoom() 
	{
		Camera.Parameters parameters = CameraManager.Instance().getCamera().getParameters();
		int maxZoom  = 0;

		try
		{
			maxZoom = parameters.getMaxZoom();
		} catch (Throwable e)
		{
			Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
		}
		return maxZoom;
	}

	
	/** Return the current Zoom state;
	 */
	public int getCurrentZoom() {
		// Any failure, including having no camera, yields 0.
		int index =0;
		try
		{
			Camera.Parameters parameters = CameraManager.Instance().getCamera().getParameters();
			
			
			index = parameters.getZoom();
		} catch (Throwable e)
		{
			Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
		}
		
		return index;
	}



	/**
	 * Zoom Right enum;
	 * 
	 */
	public enum ZoomCode  {
		ZOOM_IN(0), ZOOM_OUT(1);
		public int value;

		private ZoomCode(int value) {
			this.value = value;
		}

		/**
		 * Overloads rather than overrides Object.equals, comparing the int codes.
		 */
		public boolean equals(ZoomCode zoomCode) {
			return zoomCode.value == value;
		}
	}

}
