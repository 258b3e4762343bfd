/*
 * Runs a scan loop on the UI thread. It starts a decoder thread, requests preview frames and
 * autofocus from the camera, and handles the messages that come back. A state field (PREVIEW,
 * SUCCESS, DONE) gates every step. Only PREVIEW keeps requesting frames and focus. A decode moves
 * the state to SUCCESS until a restart message arrives, and DONE stops everything. On success it
 * reads the sound and vibration settings, gives that feedback, and passes the text and format to
 * the tag parser. quitSynchronously stops the preview, joins the decoder thread and closes the
 * database.
 */
package com.garvofen.att.codescanner;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseHandler.Parameters;
import com.garvofen.att.codescanner.parsing.ParseDecodedTag;
import com.garvofen.att.codescanner.thread.ThreadDecoder;

import java.io.IOException;

public class CameraMessageHandler extends Handler
{
	private Activity mActivity;
	private Context mContext;
	private ThreadDecoder mThreadDatamatrix;
	private DatabaseHandler mDatabase;
	/**
	 * Holds PREVIEW, SUCCESS or DONE. It is written by handleMessage, restartDecoding and
	 * quitSynchronously, and read by the beep listener.
	 */
	private int 						mState;
	private final int 					PREVIEW = 1;
	private final int 					SUCCESS = 2;
	private final int 					DONE = 3;

	private MediaPlayer	mMediaPlayer;
	private Vibrator	mVibrator;

	private String mData;
	/**
	 * Set from message.arg1 on each success. It keeps the previous decode's value, or null the
	 * first time, when arg1 is not 0, 4 or 8.
	 */
	private	String mBarcodeFormat; 
	
	private ParseDecodedTag mParseDecodedTag;
	
	
	public CameraMessageHandler(boolean beginScan, Activity act) 
	{
		mActivity = act;
		mContext = mActivity.getApplicationContext();
		
		// Shared instance from Manager. Closing it in quitSynchronously also clears Manager's
		// cached copy.
		mDatabase = Manager.getDataBaseHandler(mContext);
		
		mParseDecodedTag = new ParseDecodedTag(mActivity, true); 

		// Create a thread Decoder
		mThreadDatamatrix = new ThreadDecoder(this);
		mThreadDatamatrix.start();
		
		// SUCCESS is the only state from which restartDecoding proceeds, so this lets the first
		// scan begin.
		mState = SUCCESS;

		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		// Prepares the beep player up front. On IOException mMediaPlayer is left null.
		initSound();
		
		// Start capturing frames
		if (beginScan)
			restartDecoding();
	}

    @Override
    public void handleMessage(Message message) 
    {
        switch (message.what) 
        {
        	case R.id.restart_preview:
        		// Forcing SUCCESS first lets restartDecoding act even from DONE, so this message
        		// also resumes a stopped scan.
        		mState = SUCCESS;
        		restartDecoding();
        		break;
        		
        	
            case R.id.decode_succeeded:
            	// Ignored once DONE, so a result that arrives after quitting gives no feedback and
            	// is not parsed.
            	if (mState != DONE)
            	{
            		// Leaving PREVIEW ends the decode_failed and auto_focus request loops until
            		// restart_preview arrives.
            		mState = SUCCESS;
            		Short sizeDecodedTag = 0;
            		
            		Cursor mParameters = mDatabase.readParameters();
            		// Reads the first row only. onCreate inserts exactly one parameters row, with
            		// 1 meaning enabled.
            		mParameters.moveToFirst();
            		
            		if (mParameters.getInt(mParameters.getColumnIndex(Parameters.SOUND)) == 1)
            			playSound();
            		if (mParameters.getInt(mParameters.getColumnIndex(Parameters.VIBRATION)) == 1)
            			mVibrator.vibrate(100);
            		mParameters.close();
            		

            		mData = (String) message.obj;
            		
            		// Maps 0 to "1d", 4 to "dm" and 8 to "qr".
            		if (message.arg1 == 0)
                        mBarcodeFormat = "1d";
                    else if (message.arg1 == 4)
                        mBarcodeFormat = "dm";
                    else if (message.arg1 == 8)
                        mBarcodeFormat = "qr";

                    Log.i("ralvenia", "Content = " + mData);
                    Log.i("ralvenia", "Format  = " + mBarcodeFormat);
            		// sizeDecodedTag is never changed, so the size argument is always "0".
            		mParseDecodedTag.preParse(-1, mData, "", mBarcodeFormat, sizeDecodedTag.toString(), true);
            	}
            	break;
        	
        	
            case R.id.decode_failed:
            	// Only PREVIEW asks for another frame, so failures reported after a success or a
            	// stop end the loop.
            	if (mState != DONE && mState != SUCCESS)
            	{
            		mState = PREVIEW;
            		// Cleared before each frame request, as in restartDecoding.
            		ThreadDecoder.isDecoding = false;
            		CameraManager.get().requestPreviewFrame(ThreadDecoder.decoderHandler, R.id.decode);
            	}
            	break;
            	

            case R.id.stop_focus:
            	mState = DONE;
            	break;
            	
            case R.id.auto_focus:
            	// Re-requests focus with the same id, giving a repeating cycle that stops as soon
            	// as the state leaves PREVIEW.
            	if (mState == PREVIEW)
            		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            	break;
        }
    }

    public void quitSynchronously() 
    {
        // DONE is set first so that messages handled during shutdown are ignored.
        mState = DONE;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(ThreadDecoder.decoderHandler, R.id.quit);
        quit.sendToTarget();
        try 
        {
            // Waits for the decoder thread to exit after the quit message. An interruption is
            // swallowed and shutdown goes on.
            mThreadDatamatrix.join();
        } 
        catch (InterruptedException e) 
        {
            // continue
        }
        // Drops queued messages so none is handled after the database is closed.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.parse_screen_code);
        removeMessages(R.id.parse_screen_history);
        removeMessages(R.id.restart_preview);
        removeMessages(R.id.stop_focus);
        removeMessages(R.id.auto_focus);
        mDatabase.close();
    }
    
    private void restartDecoding()
    {
		// Does nothing from PREVIEW or DONE, so a repeated restart does not issue a second frame
		// request.
		if (mState == SUCCESS)
		{
			mState = PREVIEW;
			ThreadDecoder.isDecoding = false;
			CameraManager.get().requestPreviewFrame(ThreadDecoder.decoderHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		}
    }
    
    private static final float BEEP_VOLUME = 0.20f;

    private final OnCompletionListener mBeepListener = new OnCompletionListener() 
    {
    	@Override
        public void onCompletion(MediaPlayer mediaPlayer) 
    	{
    		// Once DONE the player is released; otherwise it is also released and a fresh prepared
    		// player is built for the next beep.
    		if (mState == DONE)
            	mMediaPlayer.release();
    		else
    		{
    			mediaPlayer.release();
    			initSound();
    		}
        }
    };
    
    private void initSound()
    {
		mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        mMediaPlayer.setOnCompletionListener(mBeepListener);
        // The descriptor is closed right after setDataSource has taken the offset and length.
        final AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R.raw.beep);
        try 
        {
        	mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        	file.close();
        	mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        	mMediaPlayer.prepare();
        } 
        catch (final IOException ioe) 
        {
        	mMediaPlayer = null;
        }
    }
    
    private void playSound()
    {
    	if (mMediaPlayer != null)
    		mMediaPlayer.start();
    }
    
    public int getState()
    {
    	return (mState);
    }
}
