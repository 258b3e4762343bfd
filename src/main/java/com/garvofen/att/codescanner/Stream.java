/*
 * Full-screen scanning activity that ties the camera's lifecycle to its preview surface and to its
 * own resume and pause. onResume starts or stops the location service from a stored setting, then
 * starts the camera at once if the surface already exists or registers for surface callbacks so
 * surfaceChanged starts it. Once the camera runs, a shared DecodeHandler is created, and
 * restart-preview and stop-focus messages are sent to it on window focus and surface changes.
 * onPause shuts the handler down and stops and releases the camera, so the next resume rebuilds
 * both.
 */
package com.garvofen.att.codescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.utils.LocationService;

import java.io.IOException;

public class Stream extends Activity implements SurfaceHolder.Callback
{
    Context appContext;

    private SurfaceView cameraView;
    private RelativeLayout menuLayout;

    private Button openButton;
    private Button historyButton;
    private Button moreButton;
    private Button exitButton;

    RelativeLayout menuButtonsLayout;
    private boolean surfaceReady;

    private Animation showMenuAnimation;
    private Animation hideMenuAnimation;

    private View.OnClickListener menuClickListener = new StreamMenuClickListener(this);

    /**
     * Shared across instances; null between onPause and the next camera start, and messages are
     * not sent while it is null.
     */
    public static DecodeHandler decodeHandler;
    /**
     * When set at camera start, the new DecodeHandler is built with false instead of true;
     * restartPreview clears it.
     */
    public static boolean restartRequested = false;

    /**
     * Sends a restart message with arg1 set to 1 to the current handler, if there is one.
     */
    public static void restartPreview()
    {
        restartRequested = false;
        Message m = Message.obtain(decodeHandler, R.id.restart_preview, 1, 0);
        if(decodeHandler != null)
            decodeHandler.sendMessage(m);
    }

    /**
     * Opens and starts the preview before creating the handler; an existing handler is kept as is.
     */
    private void startCamera(SurfaceHolder holder) throws IOException
    {
        CameraManager.getInstance().openCamera(holder);
        CameraManager.getInstance().startPreview();
        if(decodeHandler == null)
            if(restartRequested == true)
                decodeHandler = new DecodeHandler(false, this);
            else
                decodeHandler = new DecodeHandler(true, this);
    }

    /**
     * Any Throwable from stopService is ignored.
     */
    private void stopLocationService()
    {
        Intent i = new Intent(this, LocationService.class);
        try
        {
            stopService(i);
        } catch (Throwable t) { }
    }

    private static void stopFocus()
    {
        Message m = Message.obtain(decodeHandler, R.id.stop_focus, 1, 0);
        if(decodeHandler != null)
            decodeHandler.sendMessage(m);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forces landscape whenever the configuration reports portrait.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.stream);

        cameraView = (SurfaceView) findViewById(R.id.cameraview);

        menuLayout = (RelativeLayout) findViewById(R.id.stream_menu_relativelayout);
        menuButtonsLayout = (RelativeLayout) findViewById(R.id.stream_menu_buttons_relativelayout);

        openButton = (Button) findViewById(R.id.stream_menu_open_button);
        openButton.setOnClickListener(menuClickListener);

        historyButton = (Button) findViewById(R.id.stream_menu_history_button);
        historyButton.setOnClickListener(menuClickListener);

        moreButton = (Button) findViewById(R.id.stream_menu_more_button);
        moreButton.setOnClickListener(menuClickListener);

        exitButton = (Button) findViewById(R.id.stream_menu_exit_button);
        exitButton.setOnClickListener(menuClickListener);

        CameraManager.init(this);
        surfaceReady = false;

        // The menu slides by the minimum height of the history drawable: up from that offset when
        // shown, down to it when hidden, over 250 ms each.
        int height = appContext.getResources().getDrawable(R.drawable.menu_history).getMinimumHeight();

        showMenuAnimation = new TranslateAnimation(0, 0, height, 0);
        showMenuAnimation.setDuration(250);

        hideMenuAnimation = new TranslateAnimation(0, 0, 0, height);
        hideMenuAnimation.setAnimationListener(new VisibilityAnimationListener(this));
        hideMenuAnimation.setDuration(250);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopLocationService();
    }

    /**
     * Showing makes the buttons visible before animating in; hiding only starts the animation and
     * leaves visibility to the listener set on hideMenuAnimation in onCreate.
     */
    final void toggleMenu()
    {
        if(menuButtonsLayout.getVisibility() == View.GONE)
        {
            menuButtonsLayout.setVisibility(View.VISIBLE);
            menuLayout.startAnimation(showMenuAnimation);
        }
        else
        {
            menuLayout.startAnimation(hideMenuAnimation);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back ends the whole process with System.exit rather than finishing the activity; menu
        // toggles the menu; focus, camera and explorer keys are consumed so the system does not
        // act on them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            System.exit(0);
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            toggleMenu();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The handler is shut down before the camera is stopped and released; stopPreview must run
        // before releaseCamera because it does nothing once the camera is null.
        if(decodeHandler != null)
        {
            decodeHandler.shutdown();
            decodeHandler = null;
        }
        if(CameraManager.getInstance() != null)
        {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().releaseCamera();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Any running location service is stopped first so it only runs again when the setting
        // below allows it.
        stopLocationService();

        DatabaseManager dm = DatabaseProvider.getDatabase(appContext.getApplicationContext());
        Cursor parameters = dm.getParameters();
        // Reads the first parameters row; a geolocalisation value of 1 enables the service.
        parameters.moveToFirst();
        if(parameters.getInt(parameters.getColumnIndex("geolocalisation")) == 1)
        {
            try
            {
                Intent i = new Intent(this, LocationService.class);
                startService(i);
            } 
            catch(Throwable t) { Log.e("ralvenia", t.getMessage(), t); }
        }
        else
        {
            Ralvenia.resetStatus();
        }
        parameters.close();

        SurfaceHolder holder = cameraView.getHolder();
        // If the surface survived the pause the camera is started now; otherwise surfaceChanged
        // starts it.
        if(surfaceReady)
        {
            try { startCamera(holder); } catch(IOException e) { e.printStackTrace(); }
        }
        else
        {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The menu always starts hidden after a resume.
        if(menuButtonsLayout.getVisibility() == View.VISIBLE)
            menuButtonsLayout.setVisibility(View.GONE);

        stopFocus();

    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Gaining window focus restarts the preview; losing it sends stop focus.
        if(hasFocus)
        {
            restartPreview();
        }
        else
        {
            stopFocus();
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Only the first change after creation starts the camera; every change sends a restart.
        if(!surfaceReady)
        {
            surfaceReady = true;
            try { startCamera(holder); } catch (IOException e) { e.printStackTrace(); }
        }
        restartPreview();
    }

    @Override public void surfaceCreated(SurfaceHolder holder) { }

    @Override public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared so the next resume waits for surfaceChanged instead of reusing a destroyed
        // surface.
        surfaceReady = false;
    }

}
