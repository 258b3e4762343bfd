/*
 * Sets and reads the camera's flash mode through one shared instance, acting on the camera
 * CameraManager holds. setFlash cancels autofocus, writes the "flash-mode" parameter, then
 * restarts autofocus with CameraManager's callback whether or not the write worked. getFlashStatus
 * reads the live parameter, while getLastRecordedFlashStatus returns the value kept from the last
 * successful write.
 */
package com.ralvenia.sdk.camera;

import android.hardware.Camera;
import android.util.Log;

import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Method;

public class FlashManager {


	 private static FlashManager mflashmManagerInstance;
	 /**
	  * Null until the first setFlash whose setParameters call succeeds.
	  */
	 private static FlashStatus lastFlashStatus ;
	  
	public static FlashManager Instance()
	{
		if (mflashmManagerInstance == null)
			mflashmManagerInstance = new FlashManager();
		return mflashmManagerInstance;
	}


	private FlashManager() {

	}
	  /**
	   * Provide the last recorded FlashState;
	   * Caution : It can be totally different from the current FlashState, for example is the currentCamera doesn't support Flash at all, 
	   * this return will return the recorded value, and the physical flash state will always be Off
	   **/
	public FlashStatus getLastRecordedFlashStatus() 
	{
		return  lastFlashStatus;
	}

	/**
	 * Provide the flash State of the current Camera
	 **/
	public FlashStatus getFlashStatus() {
		// Below build version 5 the camera is never queried.
		if (SdkUtils.buildVersion < 5)
		{
			return FlashStatus.OFF;
		}
		Camera mCamera =  CameraManager.Instance().getCamera();
		String flashMode = "off";
		// A null camera makes getParameters throw; the catch keeps flashMode at "off", so the
		// result is OFF.
		try {
			flashMode = mCamera.getParameters().get("flash-mode");
			if (flashMode == null)
			{
				flashMode = "off";
			}

		}
		catch (Throwable e) {
			if (flashMode == null)
			{
				flashMode = "off";
			}
		}
		return FlashStatus.getFlashStatutFromString(flashMode);

	}
	  /**
	   * Set the Flash to the specified FlashState 
	   * return true if the method was succesfull otherwise false (meaning the camera can be unavailable, or flash not supported.
	   **/
	public boolean setFlash(FlashStatus flashStatus) 
	{
		// Flash was added in Android 2.0 ( SDK 5)
		boolean result = false;
		if (SdkUtils.buildVersion >= 5)
		{
			
			Camera mCamera =  CameraManager.Instance().getCamera();
			if (mCamera == null)
			{
				return false;
			}
			try {
				// Reached by reflection, so a missing method only throws into the catch and is
				// logged.
				Method meth = mCamera.getClass().getMethod("cancelAutoFocus");
				meth.invoke(mCamera);
			}
			catch (Throwable e) {

				Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
			}
			Camera.Parameters parameters = mCamera.getParameters();
			try {
				parameters.set("flash-mode", flashStatus.value);
				mCamera.setParameters(parameters);
				// Reached only if setParameters did not throw, so a rejected mode keeps the
				// previous recorded status.
				lastFlashStatus =  flashStatus;
				result = true;
			} catch (Throwable e) {
				result = false;
				Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
			}
			
			try {
				Method meth = mCamera.getClass().getMethod("autoFocus", Camera.AutoFocusCallback.class );
				meth.invoke(mCamera,CameraManager.Instance().getAutoFocusCallback());
			}
			catch (Throwable e) {
				Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
			}


		}
		return result;

	}


	/**
	 * List of all the FlashCode available;
	 * 
	 */
	public enum FlashStatus  {
		/**
		 * ON maps to the "torch" mode and SNAPSHOT to "on".
		 */
		ON("torch"), OFF("off"), AUTO("auto"),SNAPSHOT("on");


		public String value;

		private FlashStatus(String value) {
			this.value = value;
		}

		/**
		 * Overloads rather than overrides Object.equals, comparing the mode strings.
		 */
		public boolean equals(FlashStatus zoomCode) {
			return zoomCode.value.equals(value);
		}
		
		/**
		 * The first constant whose value matches wins; null or an unknown string such as "red-eye"
		 * yields OFF.
		 */
		public static FlashStatus getFlashStatutFromString(String flashStatutString )
		{
			FlashStatus mFlashStatutReturned = OFF;
			for (FlashStatus flashStatut : FlashStatus.values()) 
			{
				if (flashStatut.value.equals(flashStatutString))
				{
					mFlashStatutReturned = flashStatut;
					break;
				}
					
			}
			
			return mFlashStatutReturned;
			
		}
	}

}
