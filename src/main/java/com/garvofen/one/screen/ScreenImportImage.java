/*
 * Shows an image handed in through the "uri" extra or picked from the gallery, and scans it for a
 * tag with the SDK Decoder. A loader thread turns the image into one grey byte per pixel and
 * stores it in bytesToAnalyze and pointToAnalyze, which the Scan button later passes to
 * mDecoder.decode. onDecodeComplete hands a found tag to the Parser with mDefParserCallback, and
 * onTagProcessed starts the Intent that comes back. The decoder and parser exist only between
 * onResume and onPause. The callback and the shown bitmap survive configuration changes through
 * InstanceDataHolder, and mDialog always refers to whichever progress or failure dialog is
 * currently up.
 */
package com.garvofen.one.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvenia.sdk.SdkManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;
import com.ralvenia.sdk.utils.ImageUtils;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.application.ApplicationParserCallback;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

import java.nio.ShortBuffer;

public class ScreenImportImage extends ActivityBase implements Decoder.DecodeResultCallback,
		AbstractCallBackParser.ITagProcessed {
	
	/**
	 * Dialog ids used with createAndShowDialog, showDialog and removeDialog; onCreateDialog builds
	 * its own dialog only for IDD_DIALOG_DECODE_FAILED.
	 */
	private final static int IDD_DIALOG_DECODE_PROGRESS = 200;
	private final static int IDD_DIALOG_DECODE_FAILED = 201;
	/**
	 * Request code passed to startActivityForResult in launchGallerySelection and matched in
	 * onActivityResult.
	 */
	private final static int SELECT_PHOTO = 4660;
	
	private ImageView mImage = null;
	private Button mButtonScan = null;
	private Button mButtonNewPicture = null;
	private Decoder mDecoder = null;
	/**
	 * Grey buffer with one byte per pixel, written by the loader threads and read on the UI thread
	 * when Scan is pressed; pointToAnalyze holds its width in x and its height in y.
	 */
	private byte[] bytesToAnalyze;
	private Point pointToAnalyze;
	
	private Parser mParser = null;
	private Dialog mDialog = null;
	private int mSavedActivityOrientation;
	
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	private RelativeLayout mMenuRelativeLayout;
	
	private ApplicationParserCallback mDefParserCallback;
	
	/**
	 * Size classes whose width is passed to ImageUtils when a bitmap is loaded from a Uri.
	 */
	private enum IMAGE_SIZE {
		PHONE(256), TABLET(512), TV(1024);
		
		public int width;
		IMAGE_SIZE(int w){
			width=w;
		}
		public static final IMAGE_SIZE getValueForWidth(int w) {
			// Picks the smallest class whose width is at least w, so 240 gives PHONE, 480 gives
			// TABLET and 720 gives TV, since 720 is above 512.
			return w <= PHONE.width ? PHONE : ( w <= TABLET.width ? TABLET : TV ); 
		}
	};
	
	/**
	 * Static, so it is set from the display width of the first onCreate in the process and is not
	 * recomputed when the screen rotates.
	 */
	private static IMAGE_SIZE currentImageSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if (currentImageSize == null) {
			currentImageSize = IMAGE_SIZE.getValueForWidth( getWindowManager().getDefaultDisplay().getWidth() );
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_import_image);
		
		final RelativeLayout backgroundRelative = (RelativeLayout) findViewById(R.id.screen_import_image_background_refresh);
    	// reset the background before applying it again
    	backgroundRelative.setBackgroundResource(0);
    	backgroundRelative.setBackgroundResource(R.drawable.background);                

    	mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open); 
    	mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close); 
        mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.screen_import_menu_relativelayout);
        
		mImage = (ImageView) findViewById(R.id.screen_import_image_current_image);
		mButtonNewPicture = (Button) findViewById(R.id.screen_import_image_new_picture_button);
		mButtonScan = (Button) findViewById(R.id.screen_import_image_scan_button);
		
		findViewById(R.id.screen_import_menu_back_button).setOnClickListener(buttonHandler);
		mButtonNewPicture.setOnClickListener(buttonHandler);
		mButtonScan.setOnClickListener(buttonHandler);
		
		// Non-null only when onRetainNonConfigurationInstance returned a holder, that is, after a
		// configuration change while a bitmap was shown.
		final InstanceDataHolder instanceDataHolder = 
        	(InstanceDataHolder) this.getLastNonConfigurationInstance();
		
		if ( instanceDataHolder != null ) {
			mDefParserCallback = instanceDataHolder.parserCallBack;
			// mParser is still null at this point; onResume calls initialize again with the Parser
			// it creates.
			mDefParserCallback.initialize(this, mParser, null, this);
			loadImage(instanceDataHolder.bitmap);
		} 
		else {
			mDefParserCallback = new ApplicationParserCallback();
			mDefParserCallback.setNativeCodeInvocationErrorMessageShown(true);
	        mDefParserCallback.initialize(this, mParser, null, this);
	        
			final Bundle intentExtra = getIntent().getExtras();
			
			// Without a "uri" extra the screen starts with no image, and Scan does nothing until
			// one is picked.
			if ( intentExtra != null && intentExtra.containsKey("uri") ) {
				Uri uri = (Uri) intentExtra.get("uri");
				loadImage(uri);
			}
		}
	}
	
	private void openOrCloseMenu() {
		// Menu Management
    	if (mMenuRelativeLayout.getVisibility() == View.GONE) {
    		mMenuRelativeLayout.setVisibility(View.VISIBLE);
    		mMenuRelativeLayout.startAnimation(mMenuOpenAnimation);
    	}
    	else {
    		mMenuRelativeLayout.startAnimation(mMenuCloseAnimation);
    		mMenuRelativeLayout.setVisibility(View.GONE);
    	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the menu when it is open and finishes the activity otherwise;
		// getRepeatCount() == 0 ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMenuRelativeLayout.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_import_image_physical_back_button_close_menu");
				openOrCloseMenu();
			}
			else {
				AppConfig.sendCapptainEvent("screen_import_image_physical_back_button_quit");
				finish();
			}
			return true;
		}
    	else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			AppConfig.sendCapptainEvent("screen_import_image_physical_menu_button");
			openOrCloseMenu();
			// The menu is toggled here, but false is returned, so the key is reported as not
			// consumed.
			return false;
    	}
		else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER) {
			// Do nothing.
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);	
		}
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
		// Carries the parser callback and the shown bitmap to the recreated activity.
		InstanceDataHolder instanceDataHolder = new InstanceDataHolder();
		
		try {
			instanceDataHolder.parserCallBack = mDefParserCallback;
			// With no image shown, getDrawable() returns null and the catch makes the method
			// return null, so the next onCreate takes the fresh-start path.
			instanceDataHolder.bitmap = ((BitmapDrawable)mImage.getDrawable()).getBitmap();
		}
		catch (Throwable t) {
			instanceDataHolder = null;
		}
    	
    	return instanceDataHolder;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new Decoder is obtained and initialized on every resume because onPause shuts the
		// previous one down and drops it.
		mDecoder = SdkManager.getDecoder(this, "YOUR_DECODER_AUTHORIZATION_KEY");
		mDecoder.initialize();
		
		mDecoder.setDecodeResultCallback(this);
		// Null for both areas leaves the decode and viewfinder areas unset for this still image.
		mDecoder.setDecodeArea(null);
		mDecoder.setViewfinderArea(null);
		
		if ( mParser == null ) {
			mParser = new Parser();
		}
		
		// Guards the case where onCreate has not set a callback, so initialize below always gets a
		// non-null object.
		if ( mDefParserCallback == null ) {
			mDefParserCallback = new ApplicationParserCallback();
			mDefParserCallback.setNativeCodeInvocationErrorMessageShown(true);
		}
		
		mDefParserCallback.initialize(this, mParser, null, this);
    }

	@Override
	protected void onPause() {
		// Releases everything onResume creates; the scan handler and onDecodeComplete use mDecoder
		// and mParser, so they rely on the activity being resumed.
		super.onPause();
		
		if ( mDecoder != null ) {
			mDecoder.shutdown();
			mDecoder = null;
		}
		mParser = null;
		mDefParserCallback.shutdown();		
		
		if ( mDialog != null ) {
			try {
				mDialog.dismiss();
			}
			catch (Throwable t) {
				// Do nothing.
			}
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mDefParserCallback = null;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		switch (requestCode) {
 		case SELECT_PHOTO:
 			// A cancelled or failed pick leaves the current image and buffer unchanged.
 			if (resultCode == RESULT_OK){
 				Uri imageUri = data.getData();
 				loadImage(imageUri);
 			}
 		}
	}

	/**
	 * Used for a bitmap kept across a configuration change: the grey conversion runs off the UI
	 * thread, and only setImageBitmap is posted back to it.
	 */
	private void loadImage(final Bitmap bitmap) {
		
		final Thread loadImageThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					bytesToAnalyze = convertBitmapToGrayscale(bitmap);
					pointToAnalyze = new Point(bitmap.getWidth(), bitmap.getHeight());
					
					ScreenImportImage.this.runOnUiThread(new Runnable() {
						public void run() {
							mImage.setImageBitmap(bitmap);
						}
					});
				}
				catch (Throwable t) {
					// A zero Point makes the Scan handler skip decode and go straight to the
					// failure dialog.
					bytesToAnalyze = null;
					pointToAnalyze = new Point(0, 0);
					
					ScreenImportImage.this.runOnUiThread(new Runnable() {
						public void run() {
							mImage.setImageBitmap(null);
						}
					});					
					Log.e("ralvenia", t.getMessage(), t);
				}	
			}
			
		});
		loadImageThread.start();
	}
	
	private void loadImage(final Uri uri) {
		
		// This progress dialog is stored in mDialog and is dismissed in the finally block below
		// once loading ends.
		mDialog = ProgressDialog.show(this, "", getResources().getString(R.string.contact_saving_image));
		
    	final Thread loadImageThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Bitmap bitmap = null;
				
				// Locks the orientation while loading; a -1 result is replaced by
				// SCREEN_ORIENTATION_SENSOR, so the restore step below always runs with a real
				// value.
				mSavedActivityOrientation = SdkUtils.setLockedOrientation(ScreenImportImage.this);
				if ( mSavedActivityOrientation == -1 ) {
					
					mSavedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				}
				
				try {
	        		
	        		// The size class width is passed with RGB_565, the format
	        		// convertBitmapToGrayscale reads without making a grey copy first.
	        		bitmap = ImageUtils.loadBitmapFromLocalStream(uri, ScreenImportImage.this, currentImageSize.width, Config.RGB_565);
					
					// Only bitmaps under 2048 pixels on both sides are converted; otherwise the
					// analysis fields are not written here.
					if ( bitmap.getWidth() < 2048 && bitmap.getHeight() < 2048 ) {
						
						bytesToAnalyze = convertBitmapToGrayscale(bitmap);
						pointToAnalyze = new Point(bitmap.getWidth(), bitmap.getHeight());
					}
	        	}
				catch (Throwable t) {
					
					bytesToAnalyze = null;
					pointToAnalyze = new Point(0, 0);
					Log.e("ralvenia", t.getMessage(), t);
				}		
				finally {
					
					// A final copy is made so the UI Runnable can use the bitmap that was loaded,
					// or null when loading threw.
					final Bitmap storedBitmap = bitmap;
					ScreenImportImage.this.runOnUiThread(new Runnable() {
						public void run() {
							
							if ( storedBitmap != null ) {
								
								mImage.setImageBitmap(storedBitmap);
							}
							else {
								
								mImage.setImageBitmap(null);
							}
							
							// Restores the locked orientation once, then marks it UNSPECIFIED so a
							// later pass does not restore it again.
							if ( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED != mSavedActivityOrientation) {
                		
            					try {
						        
							        SdkUtils.restoreOrientation(ScreenImportImage.this, mSavedActivityOrientation);
		                	}
		                	catch (Throwable t) {
		                		Log.e("ralvenia", t.getMessage(), t);
		                	}
							
							mSavedActivityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
						}
							
							try {
								mDialog.dismiss();
								mDialog = null;
							} catch (Throwable e) {
								// Do nothing.
							}
						}
					});								
				}							
			}
			
		});
    	loadImageThread.start();
	}	
	
	private void launchGallerySelection() {
    	Intent photoPickerIntent = new Intent();
 		photoPickerIntent.setType("image/*");
 		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
 		try {
 			 startActivityForResult(Intent.createChooser(photoPickerIntent, ""), SELECT_PHOTO);
 		}
 		catch (Throwable e) {
 			// Do nothing.
 		}
    }
	
	private void createAndShowDialog(int id) {
		
		// The progress dialog is built directly instead of through showDialog so that mDialog
		// holds it and the scan path and onDecodeComplete can dismiss it.
		switch(id) {
		case IDD_DIALOG_DECODE_PROGRESS:
			mDialog = new android.app.ProgressDialog(this);
			((android.app.ProgressDialog)mDialog).setMessage(getResources().getString(R.string.import_image_scanning));
			((android.app.ProgressDialog)mDialog).setIndeterminate(true);
			mDialog.setCancelable(true);
	        mDialog.setCanceledOnTouchOutside(false);
	        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					
					// Cancelling removes both managed dialogs and asks the parser to stop
					// retrieving; the catch covers mParser being null after onPause.
					ScreenImportImage.this.removeDialog(IDD_DIALOG_DECODE_PROGRESS);
					ScreenImportImage.this.removeDialog(IDD_DIALOG_DECODE_FAILED);
					try {
						mParser.cancelIndirectRetriving();
					}
					catch (Throwable t) {
						// Do nothing.
					}
				}
			});
			try {
				mDialog.show();
			} 
			catch (Throwable e) {
				// Do nothing.
			}
			break;
		case IDD_DIALOG_DECODE_FAILED:
			// Goes through the managed dialog path, so onCreateDialog builds the dialog on first
			// use and onPrepareDialog runs before it is shown.
			showDialog(IDD_DIALOG_DECODE_FAILED);
			break;
		}
	}

	private View.OnClickListener buttonHandler = new View.OnClickListener() {
        public void onClick(View v) {

        	// Every click must pass the focus and one-second check in checkClick before any button
        	// action runs.
        	if ( checkClick(ScreenImportImage.this, v.getId() ) ) {
    	
        		switch (v.getId()) {
        		case R.id.screen_import_menu_back_button:
        			AppConfig.sendCapptainEvent("screen_import_image_menu_back_button_quit");
        			finish();
        			break;
        		case R.id.screen_import_image_new_picture_button:
        			
        			AppConfig.sendCapptainEvent("screen_import_image_import_new_picture_button");
        			launchGallerySelection();
        			break;
				case R.id.screen_import_image_scan_button:
					
					AppConfig.sendCapptainEvent("screen_import_image_scan_button");
					if ( mImage.getDrawable() != null ) {
						
						createAndShowDialog(IDD_DIALOG_DECODE_PROGRESS);
						
        				// Decode runs only when the buffer and both dimensions are set. A true
        				// result leaves the progress dialog up until onDecodeComplete dismisses
        				// it.
        				if ( bytesToAnalyze != null && pointToAnalyze.x != 0 && pointToAnalyze.y != 0 ) {

							if ( mDecoder.decode ( bytesToAnalyze, pointToAnalyze.x, pointToAnalyze.y ) ) {
        					
	        					break;
	        				}
        				}
			        	// Reached when there is nothing to decode or when decode returns false;
			        	// the progress dialog is replaced by the failure dialog.
			        	try {
							mDialog.dismiss();
							mDialog = null;
						} catch (Throwable e) {
							// Do nothing.
						}							        					
        				createAndShowDialog(IDD_DIALOG_DECODE_FAILED);
					}					
					break;
				default:
        		    break;
        		}
        	}
        }
    };
    
    /**
     * Starts one second in the past, so the very first click passes checkClick.
     */
    private long mLastUIClickTime = System.currentTimeMillis() - 1000;
    private int mLastUIClickId = -1;
    
    /**
     * Returns true only when the window has focus and at least 1000 ms have passed since the last
     * focused click. The time is updated even for a rejected click, so clicks 600 ms apart keep
     * failing after the first one.
     */
    private boolean checkClick(Activity activity, int clickedUIId) {

        boolean returnValue = false;

        final long nowTime = System.currentTimeMillis();

        if (activity.hasWindowFocus()) {

            if ( Math.abs(nowTime - mLastUIClickTime) >= 1000 ) {

                returnValue = true;
            }

            mLastUIClickId = clickedUIId;
            mLastUIClickTime = nowTime;
        }

        return returnValue;
    }
    
    /**
     * Returns one grey byte per pixel in row order, or null when bitmapIn is null or the output
     * array cannot be allocated.
     */
    private static byte[] convertBitmapToGrayscale(Bitmap bitmapIn) {
	    
    	byte[] res = null;
    	
	    if ( bitmapIn != null ) {
    	
		    final int width = bitmapIn.getWidth();
		    final int height = bitmapIn.getHeight();
	
	        final Config bitmapConfig = bitmapIn.getConfig();
	    	Bitmap bitmapOut = bitmapIn;
	    	
	        try {
	        	    	
	        	// The pixels are read as 16-bit shorts, so any other format is first redrawn into
	        	// a desaturated RGB_565 copy.
	        	if ( bitmapConfig != Config.RGB_565 ) {
	        		
	        		bitmapOut = bitmapToGrayscaleRGB565(bitmapIn);
	        		System.gc();
	        	} 
	        	
		        int i = 0;
	        	res = new byte[width * height];
	        	// width * height shorts hold exactly one RGB_565 pixel each, matching what
	        	// copyPixelsToBuffer writes for that format.
	        	final ShortBuffer shortBuffer = ShortBuffer.allocate(width * height);
	        	
	        	bitmapOut.copyPixelsToBuffer(shortBuffer);
	
	            // average the three RGB565 channels into one grey byte per pixel
	            for  (short pixelValue : shortBuffer.array() ) {
	            	
	            	// Each 5-bit field is shifted up by 3 and the 6-bit field by 2, so every
	            	// channel lands in 0 to 252.
	            	byte blueValue = (byte) (((pixelValue&0xF800) >>> 11) << 3);
	            	byte greenValue= (byte) (((pixelValue&0x07E0) >>  5) << 2);
	            	byte redValue  = (byte) (((pixelValue&0x001F) >>  0) << 3);
	            		            	
		            // The &0xff undoes the signed byte cast before averaging. For example, 0xFFFF
		            // gives (248 + 252 + 248) / 3 = 249, and 0xF800 gives (0 + 0 + 248) / 3 = 82.
		            res[i++]=(byte) (((redValue&0xff) + (greenValue&0xff) + (blueValue&0xff))/3&0xff);
	            }
	        } 
	        catch (Throwable error) {
	        	
	        	error.printStackTrace();
	        }
	    }
	    
	    return res;
	}

    /**
     * Draws the original onto a new RGB_565 bitmap of the same size through a saturation-zero
     * colour matrix, which gives a grey image in the format the converter reads.
     */
    private static Bitmap bitmapToGrayscaleRGB565(Bitmap bmpOriginal){
    	
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();    

        final Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        final Canvas c = new Canvas(bmpGrayscale);
        final Paint paint = new Paint();
        
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        final ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        
        return bmpGrayscale;
}
    
    @Override
	protected Dialog onCreateDialog(final int id) {
    	
		Dialog res = null;
		
		// The parser callback gets the first chance at every id; the failure dialog is built here
		// only when it returns null for IDD_DIALOG_DECODE_FAILED.
		res = mDefParserCallback.onCreateDialog(id);		
		if ( id == IDD_DIALOG_DECODE_FAILED && res == null ) {
			
	        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
	        builder.setMessage(R.string.impot_photo_no_tag);
	        builder.setNegativeButton(R.string.import_image_new_picture, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                
	    			AppConfig.sendCapptainEvent("screen_import_image_dialog_failed_new_picture_button");
	            	
	    			// Removing the dialog instead of dismissing it makes the next showDialog
	    			// rebuild it through onCreateDialog.
	    			ScreenImportImage.this.removeDialog(IDD_DIALOG_DECODE_FAILED);
	            	mDialog = null;
	            	launchGallerySelection();
	            }
	        });
	        builder.setPositiveButton(R.string.misc_back, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                
	                AppConfig.sendCapptainEvent("screen_import_image_dialog_failed_back_button");
	            	
	                ScreenImportImage.this.removeDialog(IDD_DIALOG_DECODE_FAILED);
	            	mDialog = null;
	            }
	        });
	        
	        // The failure dialog is kept in mDialog as well, so onPause can dismiss it.
	        mDialog = builder.create();
	        mDialog.setCancelable(true);
	        mDialog.setCanceledOnTouchOutside(false);
	        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					
					ScreenImportImage.this.removeDialog(IDD_DIALOG_DECODE_FAILED);
					mDialog = null;
				}
			});
	        res = mDialog;
		}
		
		return res;	
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
    	try {
    		// Forwards preparation to the parser callback; any exception it throws is ignored.
    		if ( mDefParserCallback != null ) {
    			
    			mDefParserCallback.onPrepareDialog(id, dialog);
    		}
    	} catch (Throwable t) {
    		// Do nothing.
    	}
    }

	/**
	 * Decoder callback. Its work is posted to the UI thread because it changes dialogs and starts
	 * parsing.
	 */
	public void onDecodeComplete(final Decoder.DecodeResult decodeResult, final Tag tag) {
		
		ScreenImportImage.this.runOnUiThread(new Runnable() {
			public void run() {
			
				try {
					// Closes the scanning progress dialog before choosing what to show next; the
					// catch covers mDialog already being null.
					mDialog.dismiss();
					mDialog = null;
				} 
				catch (Throwable t) {
					// Do nothing.
				}				
		
				if ( Decoder.DecodeResult.FAILED == decodeResult ) {
					createAndShowDialog(IDD_DIALOG_DECODE_FAILED);
				} 
				else if ( Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR == decodeResult ) {
					
					// The enum name is passed to the callback's onInfo instead of showing the
					// failure dialog.
					mDefParserCallback.onInfo(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString(), null);
				}
				else {
					// Any other result is parsed with this activity as the ITagProcessed listener,
					// so the outcome comes back through onTagProcessed.
					mParser.parse(tag, mDefParserCallback, null, ScreenImportImage.this);					
				}
			}
		});
	}

	/**
	 * Starts the Intent produced for a parsed tag. A null intent is ignored, and a failure to
	 * start it is only logged.
	 */
	public void onTagProcessed(Intent intent) {
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
		}
	}
	
	/**
	 * Carries the bitmap and parser callback across a configuration change; both stay null when
	 * capture fails.
	 */
	private static class InstanceDataHolder {
    	
		public Bitmap bitmap;
    	public ApplicationParserCallback parserCallBack;
    	
    	public InstanceDataHolder() {
    		bitmap = null;
    		parserCallBack = null;
    	}
    }
}
