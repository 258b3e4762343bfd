/*
 * Owns the single hardware camera for the scanner: init creates one shared instance bound to the
 * first activity, openCamera opens and configures the camera and attaches it to a surface,
 * startPreview and stopPreview toggle streaming, and releaseCamera frees it. Preview frames and
 * autofocus results leave through two callback objects that read the handler, message id and
 * preview size fields kept here, so requestPreviewFrame and requestAutoFocus store those fields
 * before arming the camera. The expected order is open, start preview, request frames or focus,
 * stop preview, release. Both request methods ignore calls unless a camera is open and previewing.
 */
package com.garvofen.att.codescanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

final class CameraManager
{
    private final Activity activity;
    private Camera camera;
    private Point screenResolution;
    /**
     * Preview dimensions chosen in openCamera; the preview callback sends them as the frame's
     * width and height.
     */
    Point previewSize;
    /**
     * Handler and message id that the autofocus callback reports to; set on each accepted
     * requestAutoFocus and cleared by stopPreview.
     */
    Handler autoFocusHandler;
    int autoFocusMessageId;
    /**
     * Target for the next preview frame; the preview callback nulls it after one delivery, so each
     * requestPreviewFrame yields at most one frame message.
     */
    Handler previewHandler;
    int previewMessageId;
    /**
     * Time in milliseconds of the last autofocus request; 0 lets the next request through at once.
     */
    private long lastFocusTime = 0;
    /**
     * Set on the first successful open so the display size is read only once per instance.
     */
    private boolean initialized;
    private boolean previewing;
    /**
     * When true the camera is armed with a one-shot callback; otherwise a repeating callback is
     * installed and the callback removes it after each frame.
     */
    boolean oneShotPreview;
    /**
     * Shared instance, null until init runs.
     */
    private static CameraManager instance;

    private final Camera.PreviewCallback previewCallback = new CameraPreviewCallback(this);


    private final Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);

    private CameraManager(Activity activity)
    {
        this.activity = activity;
        camera = null;
        initialized = false;
        previewing = false;

        // Build.VERSION.SDK is parsed as a string here; platform levels up to CUPCAKE use the
        // repeating callback instead of the one-shot form.
        if(Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.CUPCAKE)
            oneShotPreview = false;
        else
            oneShotPreview = true;
    }

    /**
     * Returns null until init has been called.
     */
    public static CameraManager getInstance() { return instance; }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls keep the first
     * activity and ignore their argument.
     */
    public static synchronized void init(Activity activity)
    {
        if(instance == null)
            instance = new CameraManager(activity);
    }

    /**
     * Stores the handler and decode message id before arming the callback, because the callback
     * reads them when the frame arrives.
     */
    public final void requestPreviewFrame(Handler handler)
    {
        if(camera != null && previewing)
        {
            previewHandler = handler;
            previewMessageId = R.id.decode;
            if(oneShotPreview)
                camera.setOneShotPreviewCallback(previewCallback);
            else
                camera.setPreviewCallback(previewCallback);
        }
    }

    public final void openCamera(SurfaceHolder holder) throws IOException
    {
        // Does nothing if a camera is already open, so repeated calls keep the current
        // configuration.
        if(camera == null)
        {
            try
            {
                camera = Camera.open();
                if(initialized == false)
                {
                    initialized = true;

                    if(screenResolution == null)
                    {
                        // Display width and height are read once and cached in screenResolution
                        // for size matching.
                        WindowManager m = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                        Display display = m.getDefaultDisplay();
                        screenResolution = new Point(display.getWidth(), display.getHeight());
                        Log.i("ralvenia", display.getWidth() + "x" + display.getHeight());
                    }
                    Point screenResolution = this.screenResolution;
                }
                if(camera != null)
                {
                    Camera.Parameters params = camera.getParameters();
                    params.getPreviewFormat();
                    params.get("preview-format");

                    // Supported sizes come from the raw parameter string, a comma list of
                    // WIDTHxHEIGHT entries; the singular key is tried when the plural one is
                    // absent.
                    String previewSizeValueString = params.get("preview-size-values");
                    if(previewSizeValueString == null)
                        previewSizeValueString = params.get("preview-size-value");

                    Point bestSize = null;
                    if(previewSizeValueString != null)
                        bestSize = findBestPreviewSize(previewSizeValueString, screenResolution);
                    // Without a usable size list the screen size is rounded down to a multiple of
                    // 8 by shifting, e.g. 854x480 becomes 848x480.
                    previewSize = (bestSize == null) ? new Point(screenResolution.x >> 3 << 3, screenResolution.y >> 3 << 3) : bestSize;
                    Log.i("ralvenia", "preview size: " + previewSize.x + "x" + previewSize.y);
                    params.setPreviewSize(previewSize.x, previewSize.y);
                    camera.setParameters(params);
                    // SDK_INT is read by reflection, falling back to the parsed SDK string when
                    // the field cannot be read.
                    int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
                    try {
                      Field SDK_INT = Build.VERSION.class.getField("SDK_INT");
                      SDK_INT.setAccessible(true);
                      sdkVersion = SDK_INT.getInt(Build.VERSION.class);
                    } catch(Exception t) {}
                    // On one specific device model exposure compensation is reset to 0 by
                    // reflection; a failure is only logged.
                    if(Build.MODEL.equals("Xoom")) {
                        try {
                            Method setExposureCompensation = params.getClass().getMethod("setExposureCompensation", new Class[] { Integer.TYPE });
                            setExposureCompensation.invoke(params, 0);
                            camera.setParameters(params);
                        } catch(Exception e) {
                            Log.i("ralvenia", e.getMessage(), e);
                        }
                    }
                    // From API level 5 white balance, scene mode and antibanding are each set to
                    // their AUTO constant by reflection; each setting has its own try block and
                    // setParameters call, so one failing setting does not stop the others.
                    if(sdkVersion >= 0x00000005) {
                        try {
                            Field white_balance_auto = Camera.Parameters.class.getField("WHITE_BALANCE_AUTO");
                            white_balance_auto.setAccessible(true);
                            String WHITE_BALANCE_AUTO = String.valueOf(white_balance_auto.get(Camera.Parameters.class));
                            Method setWhiteBalance = params.getClass().getMethod("setWhiteBalance", new Class[] { String.class });
                            setWhiteBalance.invoke(params, WHITE_BALANCE_AUTO);
                            camera.setParameters(params);
                        } catch(Exception t) {
                            Log.e("ralvenia", t.getMessage(), t);
                        }
                        try {
                            Field scene_mode_auto = Camera.Parameters.class.getField("SCENE_MODE_AUTO");
                            scene_mode_auto.setAccessible(true);
                            String SCENE_MODE_AUTO = String.valueOf(scene_mode_auto.get(Camera.Parameters.class));
                            Method setSceneMode = params.getClass().getMethod("setSceneMode", new Class[] { String.class });
                            setSceneMode.invoke(params, SCENE_MODE_AUTO);
                            camera.setParameters(params);
                        } catch(Exception t) {
                            Log.e("ralvenia", t.getMessage(), t);
                        }
                        try {
                            Field antibanding_auto = Camera.Parameters.class.getField("ANTIBANDING_AUTO");
                            antibanding_auto.setAccessible(true);
                            String ANTIBANDING_AUTO = String.valueOf(antibanding_auto.get(Camera.Parameters.class));
                            Method setAntibanding = params.getClass().getMethod("setAntibanding", new Class[] { String.class });
                            setAntibanding.invoke(params, ANTIBANDING_AUTO);
                            camera.setParameters(params);
                        } catch(Exception t) {
                            Log.e("ralvenia", t.getMessage(), t);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Any failure while opening or configuring shows a message, releases the camera
                // and returns before a preview display is attached, leaving camera null.
                Log.e("ralvenia", e.getMessage(), e);
                Toast.makeText(activity, activity.getResources().getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
                releaseCamera();
                return;
            }
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            try {
              Field SDK_INT = Build.VERSION.class.getField("SDK_INT");
              SDK_INT.setAccessible(true);
              sdkVersion = SDK_INT.getInt(Build.VERSION.class);
            } catch(Exception t) {}
            // Display orientation is configured only on API level 8 or newer.
            if(sdkVersion >= 0x00000008) { DisplayOrientation.configureDisplayOrientation(activity, camera); }
            // Connects the preview to the surface; its IOException propagates to the caller.
            camera.setPreviewDisplay(holder);
        }
    }
    /**
     * Repeated calls do nothing once camera is null.
     */
    public final void releaseCamera()
    {
        if(camera != null)
        {
            camera.release();
            camera = null;
        }
    }
    /**
     * Throttles autofocus to one request per 1500 ms; Math.abs also lets a request through if the
     * clock moved backwards by more than that. A RuntimeException from autoFocus is swallowed,
     * leaving the stored handler and time in place.
     */
    public final void requestAutoFocus(Handler handler)
    {
        long now = System.currentTimeMillis();
        if(camera != null && previewing)
        {
            if(Math.abs(lastFocusTime - now) > 1500)
            {
                try
                {
                    lastFocusTime = now;
                    autoFocusHandler = handler;
                    autoFocusMessageId = R.id.auto_focus;
                    camera.autoFocus(autoFocusCallback);
                }
                catch(RuntimeException re) { }
            }
        }
    }
    /**
     * Invokes startPreview by reflection, trying up to three times; previewing is set true even
     * when all attempts fail. lastFocusTime is reset so the first autofocus request after starting
     * is not throttled.
     */
    public final void startPreview()
    {
        if(camera != null && !previewing)
        {
            try
            {
                Method startPreview = camera.getClass().getMethod("startPreview");
                startPreview.invoke(camera);
            } 
            catch(Exception e) 
            {
                try
                {
                    Method startPreview = camera.getClass().getMethod("startPreview");
                    startPreview.invoke(camera);
                }
                catch(Exception el)
                {
                    try
                    {
                        Method startPreview = camera.getClass().getMethod("startPreview");
                        startPreview.invoke(camera);
                    }
                    catch(Exception more) { e.printStackTrace(); }
                }
            }
            previewing = true;
        }
        lastFocusTime = 0;
    }
    /**
     * Removes the repeating callback before stopping, then clears both handlers so the preview
     * callback has no target for late frames.
     */
    public final void stopPreview()
    {
        if(camera != null && previewing)
        {
            if(oneShotPreview == false)
                camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    private static final Pattern commaPattern = Pattern.compile(",");

    /**
     * Picks the supported size with the smallest sum of width and height differences from the
     * screen; an exact match ends the search. Entries without an 'x' or with non-numeric parts are
     * skipped, and null is returned when no positive size parses. E.g. for an 854x480 screen,
     * 640x480 scores 214 and 800x480 scores 54, so 800x480 wins.
     */
    private static Point findBestPreviewSize(String previewSizeValueString, Point screenResolution)
    {
        String[] previewSizeStrings = commaPattern.split(previewSizeValueString);
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        for(String previewSize : previewSizeStrings)
        {
                // Trimmed so entries with spaces around the comma still parse.
                previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if(dimPosition >= 0)
            {
                try
                {
                    int newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                    int newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
                    int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
                    if(newDiff == 0)
                    {
                        bestX = newX;
                        bestY = newY;
                        break;
                    }
                    else if(newDiff < diff)
                    {
                        bestX = newX;
                        bestY = newY;
                        diff = newDiff;
                    }
                }
                catch(NumberFormatException nfe) { }
            }
        }

        Build.MODEL.equals("");
        if(bestX > 0 && bestY > 0)
        { return new Point(bestX, bestY); }
        return null;
    }
}
