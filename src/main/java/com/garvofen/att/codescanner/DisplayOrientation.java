/*
 * Chooses a camera display rotation from the screen's rotation and from whether its width exceeds
 * its height, then applies it to the camera. Failures while reading the rotation or setting the
 * camera are logged, not thrown, and the method returns -1 in every case.
 */
package com.garvofen.att.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Gestion de l'orientation du device par rapport a l'ecran. Ajuster la camera
 * avec l'orientation de l'ecran.
 */
public final class DisplayOrientation {

    /**
     * Configure le display de la camera selon l'orientation de l'ecran.
     *
     * @param c
     *            : Context
     * @param camera
     *            : Camera
     * @return : toujours -1
     */
    public static int configureDisplayOrientation(final Context c,
            final Camera camera) {
                    WindowManager windowManager = (WindowManager) c
                                    .getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();

                    int width = display.getWidth();
                    int height = display.getHeight();

                    int degrees = 0;
                    try {
                            // A tall screen at ROTATION_0 gets 90, for example width 480 and
                            // height 800, while a wide one gets 0. At ROTATION_90 or ROTATION_270,
                            // a square screen matches no branch and keeps 0.
                            int rotation = display.getRotation();
                            if ((rotation == Surface.ROTATION_0) && width > height) {
                                    degrees = 0;
                            } else if ((rotation == Surface.ROTATION_90) && height > width) {
                                    degrees = 270;
                            } else if ((rotation == Surface.ROTATION_270) && height > width) {
                                    degrees = 90;
                            } else if ((rotation == Surface.ROTATION_180) && width > height) {
                                    degrees = 180;
                            } else if ((rotation == Surface.ROTATION_0) && width <= height) {
                                    degrees = 90;
                            } else if ((rotation == Surface.ROTATION_180) && width <= height) {
                                    degrees = 270;
                            } else if ((rotation == Surface.ROTATION_270) && width > height) {
                                    degrees = 180;
                            } else if ((rotation == Surface.ROTATION_90) && width > height) {
                                    degrees = 0;
                            }

                            try {
                                    // A failure here is logged separately, so the outer catch only
                                    // receives errors from reading the rotation.
                                    camera.setDisplayOrientation(degrees);
                            } catch (Throwable e) {
                                Log.e("ralvenia", e.getMessage(),e);
                            }
                    } catch (Throwable e) {
                    	Log.e("ralvenia", e.getMessage(),e);
                    }
                    return -1;
            }
}
