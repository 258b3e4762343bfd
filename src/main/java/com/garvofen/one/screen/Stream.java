/*
 * Runs the live scanning screen. onCreate sets up the parser callback and data holder and adds the
 * scanner layout; the first onCameraInitialized then wires the flash toggle, the seek-bar zoom,
 * the slide-in menu and the navigation buttons. The parser callback and the two GPS dialog flags
 * are kept across configuration changes through onRetainNonConfigurationInstance and
 * getLastNonConfigurationInstance. A single-thread executor, present between onCreate/onResume and
 * onPause, counts unviewed items off the UI thread and posts the badge update back. Zoom controls
 * fold back to the zoom button five seconds after the last zoom action, and the two GPS dialogs
 * chain through showNotifications.
 */
package com.garvofen.one.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.camera.FlashManager;
import com.ralvenia.sdk.camera.ZoomManager;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.application.ApplicationParserCallback;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.one.ui.VerticalSeekBar;
import com.garvofen.one.utils.ActivityUtils;
import com.garvofen.one.utils.SharedPreferencesUtils;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationParameters;
import com.garvofen.switcher.StreamBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Stream extends StreamBase {

	/**
	 * Request code for the image picker started by the import button; onActivityResult matches on
	 * it to forward the chosen image.
	 */
	private static final int SELECT_PHOTO = 4660;

	/**
	 * Dialog ids built in onCreateDialog; any other id is passed to the parser callback, so these
	 * must not clash with ids it handles.
	 */
	private static final int IDD_DIALOG_USE_GPS = 0x12340001;
	private static final int IDD_DIALOG_GPS_OFF = 0x12340002;
	/**
	 * Milliseconds from the last zoom action until zoomRunnable folds the zoom bar back into the
	 * zoom button.
	 */
	private static final int zoomDelay = 5000;
	/**
	 * Percent of the seek bar range moved by one onZoomIncreaseClick or onZoomDecreaseClick.
	 */
	private static final int ZOOM_PERCENT_PROGRESS_SHIFT_STEP = 20;

	/**
	 * Posts zoomRunnable; onPause sets it to null and initZoomTimer creates a new one when it is
	 * next needed.
	 */
	private Handler timerZoom = new Handler();
	/**
	 * False until the first onCameraInitialized has built the controls; later calls only restore
	 * zoom and flash.
	 */
	private boolean uiCreated = false;

	private Button mFlashButton;
	private Button mZoomButton;
	private SeekBar mZoomSeekBar;
	private LinearLayout mZoomLayout;
	private TextView mUnviewedItemsText;
	private Button mInformationButton;
	private Button mHistoryButton;
	private Button mProductSearchButton;
	private Button mMoreButton;
	private Button mExitButton;
	private Button mImportPictureButton;
	private Button mInfoButton;

	private LinearLayout mMenuRelativeLayout;

	/**
	 * Seek bar units per camera zoom level: the bar max is getMaxZoom() * 5 and progress p selects
	 * level p / 5.
	 */
	private static final int ZOOM_SCALE = 5;

	/**
	 * Passed to ActivityUtils.clearActivityFocus on each resume and replaced by what it returns.
	 */
	private View mRootView = null;

	/**
	 * Set by showNotifications once each GPS dialog has been dealt with, so that method shows each
	 * dialog at most once while the flags are kept; InstanceDataHolder carries them over
	 * configuration changes.
	 */
	private boolean mIsDialogUseGpsShowed = false;
	private boolean mIsDialogGpsSettingsDisabledShowed = false;
	private boolean mIsActivityRecreated = false;

	/**
	 * Single worker for the unviewed-items query; it is null while paused, which makes
	 * updateUnviewedItemsCount do nothing.
	 */
	private ExecutorService mBackgroundExecutor = null;

	/**
	 * Loaded by the first onCameraInitialized and null before that. The open animation makes the
	 * menu visible when it starts and the close animation hides it when it ends.
	 */
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Setting SDK security parameters
		super.setSDKSecurity("YOUR_SDK_PUBLIC_KEY", "YOUR_SDK_PRIVATE_KEY");

		// Must be false here so this instance runs the one-time control setup in
		// onCameraInitialized.
		uiCreated = false;
		super.onCreate(savedInstanceState);

		// Data recovered
		Object data = getLastNonConfigurationInstance();
		// A holder here means the activity was recreated after a configuration change. The parser
		// callback and the dialog flags are reused, so dialogs already answered do not show again;
		// otherwise a fresh ApplicationParserCallback is made.
		if (data instanceof InstanceDataHolder && ((InstanceDataHolder) data).defParserCallback != null) {
			InstanceDataHolder holder = (InstanceDataHolder) data;
			setParserCallback(((InstanceDataHolder) data).defParserCallback, "YOUR_SDK_SIGNATURE_KEY");
			mIsDialogUseGpsShowed = holder.isDialogUseGpsShowed;
			mIsDialogGpsSettingsDisabledShowed = holder.isDialogGpsSettingsDisabledShowed;
			mIsActivityRecreated = true;
		} else {
			// Creating managers
			setParserCallback(new ApplicationParserCallback(), "YOUR_SDK_SIGNATURE_KEY");
			mIsActivityRecreated = false;
		}

		// Initializing managers
		if (getParserCallback() != null) {
			// Runs for both new and reused callbacks, binding the callback to this activity
			// instance.
			getParserCallback().initialize(this, getParser(), this, this);
		}

		setDataHolder(ApplicationDataHolder.Instance_2(), "YOUR_SDK_SIGNATURE_KEY");

		// The layout must be added before the findViewById calls below can find its views.
		setSDKAddViewFromXml(R.layout.stream, -1);

		mFlashButton = (Button) findViewById(R.id.stream_icon_flash);
		mZoomButton = (Button) findViewById(R.id.stream_zoom_button);
		mZoomSeekBar = (SeekBar) findViewById(R.id.stream_zoom_seek_bar);
		mZoomLayout = (LinearLayout) findViewById(R.id.stream_zoom_seek_layout);

		mUnviewedItemsText = (TextView) findViewById(R.id.stream_menu_unviewed_count);
		mInformationButton = (Button) findViewById(R.id.stream_information_button);
		mHistoryButton = (Button) findViewById(R.id.stream_menu_history_button);
		mProductSearchButton = (Button) findViewById(R.id.stream_menu_product_search_button);
		mMoreButton = (Button) findViewById(R.id.stream_menu_more_button);
		mExitButton = (Button) findViewById(R.id.stream_menu_exit_button);
		mImportPictureButton = (Button) findViewById(R.id.stream_import_picture_button);
		mInfoButton = (Button) findViewById(R.id.stream_information_button);

		mMenuRelativeLayout = (LinearLayout) findViewById(R.id.stream_menu_relativelayout);

		if (mBackgroundExecutor == null) {
			mBackgroundExecutor = Executors.newSingleThreadExecutor();
		}

		// Hides the flash button early on devices without a flash; onCameraInitialized repeats
		// this check.
		if (!CameraManager.hasFlashLight(this)) {
			mFlashButton.setVisibility(View.GONE);
		} else {
			mFlashButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Starts one second in the past so the very first click passes the 1000 ms test in checkClick.
	 */
	private long mLastUIClickTime = System.currentTimeMillis() - 1000; // be sure to
																// have a click
																// possible on
																// start
	private int mLastUIClickId = -1;

	/**
	 * Check a click is valid or must not be performed
	 * 
	 * @return true if a user can click
	 */
	private boolean checkClick(Activity activity, int viewId) {

		// Returns true only when the window has focus and at least 1000 ms have passed since the
		// last recorded click on any view. The time is recorded on every focused click, accepted
		// or not, so taps less than a second apart keep being rejected. Without focus, nothing is
		// recorded and false is returned. Math.abs also lets a click through if the clock has
		// moved back by a second or more.
		boolean res = false;

		long now = System.currentTimeMillis();
		// check activity has the focus
		if (activity.hasWindowFocus()) {
			// don't allow click in a short period of time
			if (Math.abs(now - mLastUIClickTime) >= 1000) {
				res = true;
			}
			mLastUIClickId = viewId;
			mLastUIClickTime = now;
		}
		return res;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Mise à jour de la geloc' eventuelle
		ApplicationDataHolder.Instance_2().requestLocationUpdates(this);

		// Vibrate and sound settings are read again on each resume, so changes made on other
		// screens take effect here.
		ApplicationParameters ap = ApplicationDataHolder.Instance_2().getParameters();
		setSDKVibrator(ap.isVibrateOn());
		setSDKAudioEnabled(ap.isSoundOn());

		// Always hide the soft keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Needed because onPause discards the executor; without it the badge would not refresh
		// after the screen returns.
		if (mBackgroundExecutor == null) {
			mBackgroundExecutor = Executors.newSingleThreadExecutor();
		}

		// Remove focus in EditText objects
		mRootView = ActivityUtils.clearActivityFocus(this, mRootView);
	}

	@Override
	protected void onPause() {

		// The flash is switched off and its button image reset before super.onPause runs.
		updateFlashButton(FlashManager.FlashStatus.OFF);

		super.onPause();

		// shutdown lets an already queued count finish but takes no new tasks. Nulling the field
		// makes updateUnviewedItemsCount skip while paused.
		if (mBackgroundExecutor != null) {
			mBackgroundExecutor.shutdown();
			mBackgroundExecutor = null;
		}

		// Restores the collapsed zoom state and drops the pending hide, so no fade runs while
		// paused. initZoomTimer makes a new Handler later. Errors here are swallowed.
		if (CameraManager.Instance().hasZoom()) {
			// no one, so reset the GUI zoom
			try {
				mZoomButton.setVisibility(View.VISIBLE);
				mZoomLayout.setVisibility(View.INVISIBLE);
				timerZoom.removeCallbacks(zoomRunnable);
				timerZoom = null;
			} catch (Throwable e) {
				// ignore
			}
		}

		// The menu is always closed when the screen is left.
		if (mMenuRelativeLayout != null) {
			mMenuRelativeLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {

		// Location updates requested in onResume are cancelled only here, not in onPause.
		super.onDestroy();

		// Annulation des ecoutes gps
		ApplicationDataHolder.Instance_2().cancelLocationUpdates(this);
	}

	/**
	 * Carries the parser callback and the dialog flags from onRetainNonConfigurationInstance to
	 * the next onCreate.
	 */
	static private class InstanceDataHolder {
		public AbstractCallBackParser defParserCallback = null;
		public boolean isDialogUseGpsShowed = false;
		public boolean isDialogGpsSettingsDisabledShowed = false;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Each focus change refreshes the unviewed badge. Errors, including those thrown after
		// teardown, are ignored.
		super.onWindowFocusChanged(hasFocus);
		// Update item unviewed text of activity.
		try {
			updateUnviewedItemsCount();
		} catch (Throwable e) {

		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Save parser callback and dialog states
		InstanceDataHolder holder = new InstanceDataHolder();
		// Handing over the same callback object is what lets onCreate skip building a new one
		// after rotation.
		holder.defParserCallback = getParserCallback();
		holder.isDialogGpsSettingsDisabledShowed = mIsDialogGpsSettingsDisabledShowed;
		holder.isDialogUseGpsShowed = mIsDialogUseGpsShowed;
		return holder;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu act only on the first key event (repeat count 0). Held repeats miss these
		// branches and end in super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				// When the menu is hidden, Back leaves the screen; when it is open, Back only
				// plays the close animation.
				if (mMenuRelativeLayout.getVisibility() == View.GONE) {
					AppConfig.sendCapptainEvent("stream_physical_back_button_quit");
					finish();
				} else {
					AppConfig.sendCapptainEvent("stream_physical_back_button_close_menu");
					openOrCloseMenu();
				}
			} catch (Throwable e) {
				// nothing to do
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			AppConfig.sendCapptainEvent("stream_physical_menu_button");
			openOrCloseMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER) {
			// ignore those buttons
			return true;
		}

		else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
			// Volume keys are always consumed here, so they never change the system volume on this
			// screen, even when the camera has no zoom.
			try {
				if (CameraManager.Instance().hasZoom()) {
					if (mZoomButton.getVisibility() == View.VISIBLE) {
						// no one, so reset the GUI zoom
						mZoomLayout.setVisibility(View.VISIBLE);
						mZoomButton.setVisibility(View.GONE);
					}
					AppConfig.sendCapptainEvent("stream_physical_volume_up_button_zoom_in");
					// One press moves the bar by one unit, a fifth of a zoom level. For example,
					// progress 9 to 10 moves from level 1 to level 2 through onProgressChanged.
					// SeekBar keeps progress within 0 to max.
					mZoomSeekBar.setProgress(mZoomSeekBar.getProgress() + 1);
					if (mZoomSeekBar instanceof VerticalSeekBar) {
						((VerticalSeekBar)mZoomSeekBar).reDraw();
					}
					// Restarts the five-second countdown so the bar stays visible while the keys
					// are in use.
					initZoomTimer();
				}
			} catch (Throwable e) {
				// nothing to do
			}
			return true;
		} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			try {
				if (CameraManager.Instance().hasZoom()) {
					if (mZoomButton.getVisibility() == View.VISIBLE) {
						// no one, so reset the GUI zoom
						mZoomLayout.setVisibility(View.VISIBLE);
						mZoomButton.setVisibility(View.GONE);
					}
					AppConfig.sendCapptainEvent("stream_physical_volume_down_button_zoom_out");
					// At progress 0 the bar stays at 0, so extra presses only restart the timer.
					mZoomSeekBar.setProgress(mZoomSeekBar.getProgress() - 1);
					if (mZoomSeekBar instanceof VerticalSeekBar) {
						((VerticalSeekBar)mZoomSeekBar).reDraw();
					}
					initZoomTimer();
				}
			} catch (Throwable e) {
				// nothing to do
			}
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void openOrCloseMenu() {
		try {
			// Only the animation starts here; the visibility change comes from the listeners set
			// in onCameraInitialized.
			if (mMenuRelativeLayout.getVisibility() == View.GONE) {
				mMenuRelativeLayout.startAnimation(mMenuOpenAnimation);
			} else {
				mMenuRelativeLayout.startAnimation(mMenuCloseAnimation);
			}
		} catch (Throwable e) {
			// nothing to do
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Only SELECT_PHOTO is handled, and only when the result is RESULT_OK; a cancelled pick
		// does nothing.
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, ScreenImportImage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The picked content URI goes to ScreenImportImage under the "uri" key.
				intent.putExtra("uri", imageReturnedIntent.getData());
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Each dialog button calls removeDialog, so the dialog is built again on its next
		// showDialog.
		switch (id) {
		
		// The negative button, labelled OK, turns geolocation on; the positive button, labelled
		// don't allow, turns it off. Both restart location updates and then call showNotifications
		// so the GPS-off check can follow. Back cancels without changing the setting but still
		// chains on.
		case IDD_DIALOG_USE_GPS:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.profile_use_location_message);
			builder.setNegativeButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.sendCapptainEvent("stream_dialog_use_location_ok_button");
					// Close this builder window
					Stream.this.removeDialog(IDD_DIALOG_USE_GPS);
					// Enable service gps in pref
					ApplicationDataHolder.Instance_2().getParameters().setGeolocalisation(true);
					// Cancelling and then requesting again makes the location listeners follow the
					// preference just written.
					ApplicationDataHolder.Instance_2().cancelLocationUpdates(Stream.this);
					ApplicationDataHolder.Instance_2().requestLocationUpdates(Stream.this);
					// Display the second notification window.
					showNotifications();
				}
			});
			builder.setPositiveButton(R.string.misc_dont_allow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.sendCapptainEvent("stream_dialog_use_location_dont_allow_button");
					Stream.this.removeDialog(IDD_DIALOG_USE_GPS);
					ApplicationDataHolder.Instance_2().getParameters().setGeolocalisation(false);
					ApplicationDataHolder.Instance_2().cancelLocationUpdates(Stream.this);
					ApplicationDataHolder.Instance_2().requestLocationUpdates(Stream.this);
					showNotifications();
				}
			});

			dialog = builder.create();
			dialog.setCancelable(true);
			// Only Back dismisses the dialog; a touch outside it does not.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					showNotifications();
				}
			});
			break;

		// OK resets the zoom and opens the system location settings. Cancel calls
		// showNotifications again, which now finds both flags set and shows nothing more.
		case IDD_DIALOG_GPS_OFF:
			builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.profile_gps_disabled_message);
			builder.setNegativeButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.sendCapptainEvent("stream_dialog_gps_settings_off_ok_button");
					// Close this builder window
					Stream.this.removeDialog(IDD_DIALOG_GPS_OFF);

					resetZoom();

					// GPS Settings
					final Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			});
			builder.setPositiveButton(R.string.misc_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.sendCapptainEvent("stream_dialog_gps_settings_off_cancel_button");
					// Close this builder window
					Stream.this.removeDialog(IDD_DIALOG_GPS_OFF);
					// Display the second notification window.
					showNotifications();
				}
			});

			dialog = builder.create();
			// Cannot be dismissed by Back; one of the two buttons must be pressed.
			dialog.setCancelable(false);
			break;
		default:
			// Ids not handled above are built by the parser callback, which must be an
			// ApplicationParserCallback for the cast to succeed.
			dialog = ((ApplicationParserCallback) getParserCallback()).onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showNotifications() {
		// Worked cases. On a first launch with no flag set, the first half fails, so the else
		// branch shows the use-location dialog and sets mIsDialogUseGpsShowed. Once that flag is
		// true, the condition always holds. If geolocation is on, the GPS provider is off and the
		// GPS-off dialog has not been shown yet, that dialog is shown.
		if (!(ApplicationDataHolder.Instance_2().getParameters().getNumberOfLaunches() == 0 && !mIsDialogUseGpsShowed)
				&& (mIsDialogUseGpsShowed || ApplicationDataHolder.Instance_2().getParameters().isGeolocalisationOn())) {
			mIsDialogUseGpsShowed = true;
			// Check that gps services are enabled else show popup
			if (!(!mIsDialogGpsSettingsDisabledShowed && !isGpsServiceEnabled() && ApplicationDataHolder.Instance_2().getParameters()
					.isGeolocalisationOn())) {
				mIsDialogGpsSettingsDisabledShowed = true;
			} else {
				// The flag is set on both paths, so the GPS-off check runs only once.
				mIsDialogGpsSettingsDisabledShowed = true;
				showDialog(IDD_DIALOG_GPS_OFF);
			}
		} else {
			mIsDialogUseGpsShowed = true;
			showDialog(IDD_DIALOG_USE_GPS);
		}
	}

	/**
	 * Check if gps services are active
	 * 
	 * @return true if gps services are active
	 */
	protected boolean isGpsServiceEnabled() {
		// service name to string
		final String ps = Context.LOCATION_SERVICE;
		// Stays false if the location service cannot be obtained or the query throws.
		boolean isGpsEnable = false;
		try {
			final LocationManager lm = (LocationManager) getSystemService(ps);
			isGpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Throwable e) {
			// ignore
		}
		return isGpsEnable;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((ApplicationParserCallback) getParserCallback()).onPrepareDialog(id, dialog);
	}

	private void updateFlashButton(FlashManager.FlashStatus statut) {
		// FlashManager always gets the status, but only OFF and ON change the button image.
		FlashManager.Instance().setFlash(statut);
		if (statut == FlashManager.FlashStatus.OFF) {
			mFlashButton.setBackgroundResource(R.drawable.selector_button_flash_off);
		} else if (statut == FlashManager.FlashStatus.ON) {
			mFlashButton.setBackgroundResource(R.drawable.selector_button_flash_on);
		}
	}

	private void updateUnviewedItemsCount() {

		// While paused the executor is null, so the badge keeps its old value until the next
		// resume or focus change.
		if (mBackgroundExecutor != null) {
			mBackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {

					final int unviewedItems;
					try {
						// The database query runs on the executor thread; the final result is
						// captured so the UI thread can read it.
						unviewedItems = ApplicationDataHolder.Instance_2().getDatabaseUtils().getInviewedItemsCount();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// A count of zero hides the badge instead of showing "0".
									if (unviewedItems == 0) {
										mUnviewedItemsText.setVisibility(View.GONE);
									} else {
										mUnviewedItemsText.setText(String.valueOf(unviewedItems));
										mUnviewedItemsText.setVisibility(View.VISIBLE);
									}
								} catch (Throwable e) {
									// can happens while user exit application
								}

							}

						});
					} catch (Throwable e1) {
						// can happen while the user exit applicattion
					}
				}
			});
		}
	}

	@Override
	public boolean getSDKNoSensor() {
		// Always reports true to StreamBase.
		return true;
	}

	public void onIncorrectTag(Tag tag, Object extraData) {
		// Passes the rejected tag and its extra data to the parser callback's onUnknownTag.
		getParserCallback().onUnknownTag(tag, extraData);
	}

	public void onInfo(String infoMessage, Object extraData) {
		getParserCallback().onInfo(infoMessage, extraData);
	}

	@Override
	public void onTagProcessed(Intent extraData) {
		// Reset the flash state.
		if (mFlashButton != null) {
			// The null check covers calls made before onCreate has found the button.
			updateFlashButton(FlashManager.FlashStatus.OFF);
		}
		// Reset the amount of zoom
		resetZoom();
		// Update item unviewed text of activity.
		updateUnviewedItemsCount();
		// The local flash, zoom and badge reset happens before StreamBase handles the result.
		super.onTagProcessed(extraData);
	}

	@Override
	public void onCameraInitialized() {
		// camera is initialized
		if (uiCreated) {
			// On later calls, after a scan or an app switch, the last recorded zoom level and
			// flash status are applied to the camera again.
			if (CameraManager.Instance().hasZoom()) {
				// get the last zoom recorded, after an scan for example
				final int scale = ZoomManager.Instance().getLastRecordedZoom();
				// restore it (after an application switch for example)
				ZoomManager.Instance().zoom(scale);
			}

			if (CameraManager.hasFlashLight(this)) {
				// restore flash
				FlashManager.Instance().setFlash(FlashManager.Instance().getLastRecordedFlashStatus());
			}
		} else {
			// because onCameraInitialized() is called when resuming the
			// capture, several times,
			// but we only want to initialize components one time
			try {

				//
				// Init Flash Button
				//
				if (!CameraManager.hasFlashLight(this)) {
					mFlashButton.setVisibility(View.GONE);
				} else {
					mFlashButton.setVisibility(View.VISIBLE);

					// listener to on/off the flash when clicking on it
					mFlashButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CameraManager.hasFlashLight(Stream.this)) {
								AppConfig.sendCapptainEvent("stream_flash_button");
								// The toggle follows FlashManager's last recorded status, not the
								// button image.
								if (FlashManager.Instance().getLastRecordedFlashStatus() == FlashManager.FlashStatus.ON) {
									updateFlashButton(FlashManager.FlashStatus.OFF);
								} else {
									updateFlashButton(FlashManager.FlashStatus.ON);
								}
							}
						}

					});
				}

				//
				// Init Zoom Layout and Button
				//
				if (CameraManager.Instance().hasZoom()) {
					// The bar starts hidden, with max getMaxZoom() * 5; for example, a max zoom of
					// 10 gives a bar range of 0 to 50.
					mZoomButton.setVisibility(View.VISIBLE);
					// hide the zoom layout
					mZoomLayout.setVisibility(View.INVISIBLE);
					mZoomSeekBar.setMax((ZoomManager.Instance().getMaxZoom() * ZOOM_SCALE));
					// we start the cursor to the minimum
					mZoomSeekBar.setProgress(0);

				} else {
					// make this button gone
					mZoomButton.setVisibility(View.GONE);
					// make this layout gone
					mZoomLayout.setVisibility(View.GONE);
				}

				// Listeners are attached even without zoom; the zoom views are then GONE and
				// receive no input.
				mZoomButton.setOnClickListener(buttonHandler);
				// to stop the zoom start when scrolling the bar
				mZoomSeekBar.setOnTouchListener(mZoomBarTouchListener);
				// listener to scroll the bar to set the zoom
				mZoomSeekBar.setOnSeekBarChangeListener(mZoomBarListener);

				//
				// Init Unviewed items texts
				//

				// UNVIEWED TEXTS
				if (mUnviewedItemsText != null) {
					mUnviewedItemsText.setText("");
				}

				//
				// Init Buttons
				//
				if (mInformationButton != null) {
					mInformationButton.setOnClickListener(buttonHandler);
				}
				mHistoryButton.setOnClickListener(buttonHandler);
				mProductSearchButton.setOnClickListener(buttonHandler);
				mMoreButton.setOnClickListener(buttonHandler);
				mExitButton.setOnClickListener(buttonHandler);
				mImportPictureButton.setOnClickListener(buttonHandler);
				mInfoButton.setOnClickListener(buttonHandler);

				//
				// Init Menu
				//
				mMenuRelativeLayout.setVisibility(View.GONE);

				mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
				mMenuOpenAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mMenuRelativeLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
				mMenuCloseAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mMenuRelativeLayout.setVisibility(View.GONE);
					}
				});

				// Default value at start (covered by xml default values but
				// needed here for onResume case).
				updateFlashButton(FlashManager.FlashStatus.OFF);

				// zoom to default
				mZoomSeekBar.setProgress(0);

				// Update item unviewed text of activity.
				updateUnviewedItemsCount();

			} catch (Throwable e) {
				// Any setup failure is logged, and the rest of the setup after the failing step is
				// skipped.
				Log.e("ralvenia", e.getMessage(), e);
			}
			// Set even after a failure, so the setup is not tried again for this instance.
			this.uiCreated = true;
		}
	}

	/** Zoom. */
	protected void resetZoom() {
		// Acts only when the camera is zoomed. Setting progress to 0 also fires onProgressChanged,
		// which calls zoom(0) only if that differs from the last recorded level and restarts the
		// hide timer.
		if (CameraManager.Instance().hasZoom()) {
			if (ZoomManager.Instance().getCurrentZoom() != 0) {
				ZoomManager.Instance().resetZoom();
				// Reset zoom from the cursor
				mZoomSeekBar.setProgress(0);
			}
		}
	}

	public void onZoomIncreaseClick(View view) {
		int currProgress = mZoomSeekBar.getProgress();
		int maxProgress = mZoomSeekBar.getMax();
		// Integer percent of the range. For example, max 50 gives a step of 10: from 45, 55
		// exceeds 50, so the bar clamps to 50. A max below 5 gives a step of 0 and the bar does
		// not move.
		int progressIncrease = (maxProgress * ZOOM_PERCENT_PROGRESS_SHIFT_STEP) / 100;

		// If the current progress isn't max of the seekbar, we're allowed to
		// increase more
		if (currProgress < maxProgress) {
			// increase by max if higher than max
			if ((currProgress + progressIncrease) > maxProgress) {
				mZoomSeekBar.setProgress(maxProgress);
			} else {
				mZoomSeekBar.setProgress((currProgress + progressIncrease));
			}
		}
	}

	public void onZoomDecreaseClick(View view) {
		int currProgress = mZoomSeekBar.getProgress();
		int maxProgress = mZoomSeekBar.getMax();
		// With max 50 the step is 10: from 5, -5 is below 0, so the bar clamps to 0. At 0 nothing
		// changes.
		int progressDecrease = (maxProgress * ZOOM_PERCENT_PROGRESS_SHIFT_STEP) / 100;

		// If the current progress isn't min (0) of the seekbar, we're allowed
		// to decrease more
		if (currProgress > 0) {
			// decrease by min (0) if below min
			if ((currProgress - progressDecrease) < 0) {
				mZoomSeekBar.setProgress(0);
			} else {
				mZoomSeekBar.setProgress((currProgress - progressDecrease));
			}
		}
	}

	private SeekBar.OnSeekBarChangeListener mZoomBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (CameraManager.Instance().hasZoom()) {
				// Several progress values share a level; with a scale of 5, values 10 to 14 all
				// mean level 2, so zoom is sent only when the level really changes.
				final int lastZoom = progress / ZOOM_SCALE;
				if (lastZoom != ZoomManager.Instance().getLastRecordedZoom()) {
					ZoomManager.Instance().zoom(lastZoom);
				}
				// change the visibility after a delay
				initZoomTimer();
			}
		}
	};

	private View.OnTouchListener mZoomBarTouchListener = new View.OnTouchListener() {
		// stop the autofocus for ergonomic
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Autofocus is paused while a finger is down on the bar and resumed on release.
			// Returning false lets the SeekBar still handle the touch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				CameraManager.Instance().enableAutoFocus(false);
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				CameraManager.Instance().enableAutoFocus(true);
			}
			return false;
		}

	};

	// Listener for the buttons pressed.
	private View.OnClickListener buttonHandler = new View.OnClickListener() {
		// Each listener has their last click times. In this way, we can
		// separate the button clicks.
		long mLastClickTime = System.currentTimeMillis();
		// This listener keeps its own last id and time; -1 matches no view, so the first click on
		// any button passes this check.
		int mLastClickId = -1;

		@Override
		public void onClick(View v) {
			// Two gates apply: checkClick rejects any click within a second of the previous one,
			// and the check below rejects the same button again within a second.
			if (checkClick(Stream.this, v.getId())) {
				// Retrieve the id and time of the button pressed.
				int id = v.getId();
				long thisTime = System.currentTimeMillis();
				// Check whether the window is focused or not.
				if (hasWindowFocus()) {
					// Don't allow twice clicks in a short time
					if ((id == mLastClickId) && Math.abs(thisTime - mLastClickTime) < 1000) {
						// too fast, do nothing
						mLastClickTime = thisTime;
						// The time is refreshed even on a rejected click, so repeated fast taps
						// stay rejected.
						return;
					} else {
						mLastClickId = id;
						mLastClickTime = thisTime;
					}
					switch (id) {
					case R.id.stream_information_button:
						AppConfig.sendCapptainEvent("stream_tutorial_button");
						// Reset the zoom on stop.
						resetZoom();
						// Open the tutorial activity.

						Intent intentBatch = new Intent(Stream.this, ScreenTutorial.class);
						intentBatch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentBatch);
						break;
					case R.id.stream_import_picture_button:
						AppConfig.sendCapptainEvent("stream_import_picture_button");
						// Reset the zoom on stop.
						resetZoom();

						Intent photoPickerIntent = new Intent();
						photoPickerIntent.setType("image/*");
						photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
						photoPickerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						try {
							// The chooser opens with an empty title. If no activity can handle it,
							// the error is ignored; a picked image comes back through
							// onActivityResult with SELECT_PHOTO.
							startActivityForResult(Intent.createChooser(photoPickerIntent, ""), SELECT_PHOTO);
						} catch (Throwable e) {
							// ignore
						}
						break;
					case R.id.stream_zoom_button:
						AppConfig.sendCapptainEvent("stream_zoom_button");
						// The button fades out, and at the end of that fade the bar fades in if it
						// is not already visible. The hide timer is restarted whether or not the
						// button was visible.
						if (mZoomButton.getVisibility() == View.VISIBLE) {
							final Animation animation = AnimationUtils.loadAnimation(Stream.this, android.R.anim.fade_out);
							animation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									mZoomButton.setVisibility(View.INVISIBLE);

									if (mZoomLayout.getVisibility() != View.VISIBLE) {
										// make this layout visible
										mZoomLayout.setVisibility(View.VISIBLE);
										final Animation animation2 = AnimationUtils.loadAnimation(Stream.this, android.R.anim.fade_in);
										mZoomLayout.startAnimation(animation2);
									}
								}
							});

							mZoomButton.startAnimation(animation);
						}
						initZoomTimer();
						break;
					case R.id.stream_menu_history_button:
						AppConfig.sendCapptainEvent("stream_menu_history_button");
						// Reset the zoom on stop.
						resetZoom();
						// update pref for refresh content in History
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = preferences.edit();
						// Written to the default preferences before ScreenHistory starts.
						editor.putBoolean("update", true);
						SharedPreferencesUtils.apply(editor);
						// Open the history activity.
						Intent intent = new Intent(Stream.this, ScreenHistory.class);
						startActivity(intent);

						break;
					case R.id.stream_menu_product_search_button:
						AppConfig.sendCapptainEvent("stream_menu_product_search_button");
						// Reset the zoom on stop.
						resetZoom();
						// Open the product search activity.
						Intent searchIntent = new Intent(Stream.this, ScreenProductSearch.class);
						searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(searchIntent);
						break;
					case R.id.stream_menu_more_button:
						AppConfig.sendCapptainEvent("stream_menu_more_button");
						// Reset the zoom on stop.
						resetZoom();
						// Open the more activity.
						Intent moreIntent = new Intent(Stream.this, ScreenMore.class);
						startActivity(moreIntent);
						break;
					case R.id.stream_menu_exit_button:
						AppConfig.sendCapptainEvent("stream_menu_exit_button");
						// Leaves the screen; location updates stop in onDestroy.
						finish();
						break;
					default:
						break;
					}
				}
			}
		}
	};
	private Runnable zoomRunnable = new Runnable() {

		@Override
		public void run() {
			(new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on timerZoom's thread, which is the UI thread because the Handler is
					// created there. It starts a new Thread that checks visibility and loads the
					// fade, then posts the animation start back to the UI thread. When the fade
					// ends, the bar becomes invisible and the zoom button fades back in if it was
					// not visible.
					if (mZoomLayout.getVisibility() == View.VISIBLE) {
						final Animation animation = AnimationUtils.loadAnimation(Stream.this, android.R.anim.fade_out);
						animation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// make this layout invisible
										mZoomLayout.setVisibility(View.INVISIBLE);
										if (mZoomButton.getVisibility() != View.VISIBLE) {
											// make this button visible
											mZoomButton.setVisibility(View.VISIBLE);
											final Animation animation2 = AnimationUtils.loadAnimation(Stream.this, android.R.anim.fade_in);
											mZoomButton.startAnimation(animation2);
										}
									}
								});

							}
						});
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mZoomLayout.startAnimation(animation);
							}
						});
					}
				}
			})).start();

		}
	};

	private void initZoomTimer() {
		// stop the timer of zoom visibility if any
		if (timerZoom != null) {
			// Any pending hide is removed before posting again, so only one hide is pending, five
			// seconds after the latest call. For example, calls at 0 s and 3 s give a single hide
			// at 8 s. The Handler is recreated here after onPause has dropped it.
			timerZoom.removeCallbacks(zoomRunnable);
		} else {
			timerZoom = new Handler();
		}
		// start the timer that hides the zoom elements
		timerZoom.postDelayed(zoomRunnable, zoomDelay);
	}

}
