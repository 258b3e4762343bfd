/*
 * Helpers that call camera and display APIs directly, grouped apart from CameraManager, which
 * calls them only after checking SdkUtils.buildVersion. rotateOrientation reads the display
 * rotation and its width and height, sets the camera display orientation in degrees and returns a
 * Decoder rotate flag or -1, which CameraManager passes to the decoder. setLockedOrientation uses
 * the same rotation and shape cases to fix the activity's requested orientation, reading the
 * reverse orientation constants by reflection. The remaining methods are thin wrappers for zoom
 * ratios, callback buffers and preview buffer sizes.
 */
package com.ralvenia.sdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CameraUtilsAPI8
{
	public static List<Integer> getZoomRatios(Camera.Parameters p) {
		return p.getZoomRatios();
	}
	
	@Deprecated
	public static int getBufferBitsForResolution(int uWidth, int uHeight, Camera.Parameters parameters) {
		// Despite the name, the result is in bytes: pixels times bits per pixel divided by 8.
		// Example: 640x480 at 12 bits gives 307200 * 12 / 8 = 460800. Any failure returns 0.
		int iPixels = uWidth*uHeight;
		int iBitsBuff = 0;
		try {
			iBitsBuff = iPixels * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
		} catch( Throwable t ){}
		return iBitsBuff;
	}

	@Deprecated
	public static void addCallbackBuffer(Camera camera, byte[] bData) {
		try {
			camera.addCallbackBuffer(bData);
		} catch( Throwable t ){
			Log.e("ralvenia", t.getMessage(), t);
		}
	}
	
	/**
	 * Locks the activity to its current screen orientation, returns the previously requested orientation
	 */
	public static int setLockedOrientation(Activity activity) {
		// The previous request is returned so the caller can restore it after scanning.
		int iBefore = activity.getRequestedOrientation();
		Display display = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
		int iWidth = display.getWidth();
		int iHeight = display.getHeight();		
		try {
				Method mRotation = display.getClass().getMethod("getRotation"); //throws java.lang.NoSuchMethodException 
				Object objRotation = mRotation.invoke(display);
				// Rotation 0 to 3 is combined with whether the display is wider than tall to
				// decide which way the device is held.
				int iRotation = ((Integer)objRotation).intValue();
				if(iRotation == 0 && iWidth > iHeight) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if((iRotation == 1) && iHeight > iWidth) {
					// The reverse orientation constants are only read when SdkUtils.buildVersion
					// is 9 or more, and plain portrait or landscape is used if the lookup fails.
					if( SdkUtils.buildVersion >=9) {
						int n = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						try {
								Field f = ActivityInfo.class.getField("SCREEN_ORIENTATION_REVERSE_PORTRAIT"); //throws java.lang.NoSuchFieldException
								f.setAccessible(true);
								n = f.getInt(ActivityInfo.class);
						} catch (Throwable t) {
								Log.e("ralvenia", " t : "+t.getMessage(), t);
						}
						activity.setRequestedOrientation(n);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				else if((iRotation == 3) && iHeight > iWidth) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if((iRotation == 2) && iWidth > iHeight) {
					if( SdkUtils.buildVersion >=9) {
						int n=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						try {
							Field f = ActivityInfo.class.getDeclaredField("SCREEN_ORIENTATION_REVERSE_LANDSCAPE"); //throws java.lang.NoSuchFieldException
							f.setAccessible(true);
							n = f.getInt(ActivityInfo.class);
						} catch(Throwable t) {}
						activity.setRequestedOrientation(n);
					}
					else{
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				else if((iRotation == 0) && iWidth <= iHeight) {	
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if((iRotation == 2) && iWidth <= iHeight) {
					if( SdkUtils.buildVersion >=9) {
						int n=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						try {
								Field f = ActivityInfo.class.getDeclaredField("SCREEN_ORIENTATION_REVERSE_PORTRAIT"); //throws java.lang.NoSuchFieldException
								f.setAccessible(true);
								n = f.getInt(ActivityInfo.class);
						} catch(Throwable t) {}
						activity.setRequestedOrientation(n);
					}
					else{
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				else if((iRotation == 3) && iWidth > iHeight) {
					if( SdkUtils.buildVersion >=9) {
						int n=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						try {
								Field f = ActivityInfo.class.getDeclaredField("SCREEN_ORIENTATION_REVERSE_LANDSCAPE"); //throws java.lang.NoSuchFieldException
								f.setAccessible(true);
								n = f.getInt(ActivityInfo.class);
						} catch(Throwable t) {}
						activity.setRequestedOrientation(n);
					}
					else{
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				else if((iRotation == 1) && iWidth > iHeight) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else{
					// Free orientation
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
		} catch (Throwable t) {
			Log.e("ralvenia", t.getMessage(), t);
		}
		return iBefore;
	}
	
	public static void setDisplayOrientation(Camera c, int orientation) {
		c.setDisplayOrientation(orientation);
	}
	
	/**
	 * Sets the camera display orientation from the screen rotation, returns the decode flags or -1
	 */
	public static int rotateOrientation(Context context, Camera camera){
		Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
		int uOrientation = -1;
		int iWidth = display.getWidth();
		int iHeight = display.getHeight();		
		try {
				// Portrait-shaped cases get display orientation 90 or 270 and the ROTATE_90 flag;
				// landscape cases get 0 or 180 and return -1. Example: rotation 0 on a 480x800
				// display sets 90 and returns ROTATE_90.
				int iRotation = display.getRotation();
				int value = 0;
				if(iRotation == 0 && iWidth > iHeight) {
					value = 0;
				}
				else if((iRotation == 1) && iHeight > iWidth) {
					value = 270;
					uOrientation = Decoder.DECODE_FLAGS.ROTATE_90;
				}
				else if((iRotation == 3) && iHeight > iWidth) {
					value = 90;
					uOrientation = Decoder.DECODE_FLAGS.ROTATE_90;
				}
				else if((iRotation == 2) && iWidth > iHeight) {
					value = 180;
				}
				else if((iRotation == 0) && iWidth <= iHeight) {	
					value=90;
					uOrientation = Decoder.DECODE_FLAGS.ROTATE_90;
				}
				else if((iRotation == 2) && iWidth <= iHeight) {
					value=270;					
					uOrientation = Decoder.DECODE_FLAGS.ROTATE_90;
				}
				else if((iRotation == 3) && iWidth > iHeight) {
					value=180;					
				}
				else if((iRotation == 1) && iWidth > iHeight) {
					value=0;					
				}
				else {
					value=0;
				}
				// A failing setDisplayOrientation is only logged; the flag chosen above is still
				// returned.
				try {
					CameraUtilsAPI8.setDisplayOrientation(camera, value);
				} catch (Throwable t) {
					Log.e("ralvenia", t.getMessage(), t);
				}
				
		} catch (Throwable t) {
			Log.e("ralvenia", t.getMessage(), t);
		}
		return uOrientation;
	}
}
