/*
 * Static helpers for a barcode-scanning SDK, grouped around device checks, camera geometry,
 * network fetches and building action intents. The platform level is read once into buildVersion
 * when the class loads, and several methods choose a code path from it. getAreas calls
 * getViewFinder to size an on-screen frame and then maps it into camera coordinates.
 * getCountryCode falls back to requestGeolocForCountryCode, which keeps a two-hour cache in
 * default shared preferences and writes it through SharedPreferencesUtils.apply. The prepare_*
 * methods only build intents and tag them with a "TYPE" extra; the caller starts them.
 */
package com.ralvenia.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.contact.ContactCreator;
import com.ralvenia.sdk.premium.geoloc.AbstractLocationService;
import com.garvofen.vcp.Databyte;
import com.garvofen.vcp.VcpParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * internal use utility class
 **/
public class SdkUtils
{
	/**
	 * Frame sizes in pixels that getViewFinder picks from; the MAX pair gives the 360:240 ratio
	 * that larger screens scale by.
	 */
	private final static int	MAX_FRAME_HEIGHT_LANDSCAPE	= 240;
	private final static int	MIN_FRAME_HEIGHT_LANDSCAPE	= 120;
	private final static int	NOR_FRAME_HEIGHT_LANDSCAPE	= 180;
	private final static int	MAX_FRAME_WIDTH_LANDSCAPE	= 360;
	private final static int	MIN_FRAME_WIDTH_LANDSCAPE	= 180;
	private final static int	NOR_FRAME_WIDTH_LANDSCAPE	= 240;

	private static final int		ONE_SECOND					= 1000;
	private static final int		ONE_MINUTE					= 60000;
	/**
	 * 3,600,000 ms; doubled to 7,200,000 ms, it is the lifetime of the cached geolocated country
	 * code.
	 */
	private static final int		ONE_HOUR					= ONE_MINUTE * 60;

	/**
	 * Platform API level, set once in the static block; getInputStreamFromUrl,
	 * setLockedOrientation and prepare_Contact branch on it.
	 */
	public static int				buildVersion				= 0;

	static
	{
		// The string field is parsed first so buildVersion has a value even where SDK_INT is
		// absent; an unparsable string would fail class loading.
		buildVersion = Integer.valueOf(Build.VERSION.SDK);

		// compatibility 1.5, 1.6
		try {
			// Reflection keeps this class loadable where SDK_INT does not exist; if the lookup
			// throws, the parsed value stays.
			Field f = Build.VERSION.class.getField("SDK_INT");
			f.setAccessible(true);
			buildVersion = f.getInt(Build.VERSION.class);
		} catch (Throwable e) {}
	}

	/**
	 * True only when a started service whose component string contains both serviceName and this
	 * app's package name is among the first 100 running services.
	 */
	public static final boolean isServiceEnabled(Context context, String serviceName)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
		final String pname = context.getPackageName();

		for (int i = 0; i < services.size(); i++) {
			// An exception from one entry is swallowed so the remaining entries are still checked.
			try {
				if (services.get(i).service.toString().contains(serviceName)
						&& services.get(i).started
						&& services.get(i).service.toString().contains(pname)) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	/**
	 * Returns false only when both the rfc822 attempt and the text/plain retry throw, for example
	 * when no activity handles either type.
	 */
	public static final boolean sendEmail(Context context, String[] mailAddress, String subject, String text)
	{
		boolean finished = true;

		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// NEW_TASK lets the intent be started from a non-Activity context.
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailAddress);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

			emailIntent.setType("message/rfc822");
			context.startActivity(emailIntent);
		} catch (Throwable t) {
			try {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailAddress);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

				emailIntent.setType("text/plain");
				context.startActivity(emailIntent);
			} catch (Throwable t2) {
				finished = false;
			}
		}

		return finished;
	}

	/**
	 * Meant to receive the value setLockedOrientation returned, so the activity goes back to the
	 * orientation it requested before locking.
	 */
	public static final void restoreOrientation(Activity a, int orientation) {
		a.setRequestedOrientation(orientation);
	}

	/**
	 * Locks the activity to its current screen orientation and returns the previously requested
	 * orientation for restoreOrientation.
	 */
	public static final int setLockedOrientation(Activity a) {
		int orientation = 0;
		
		if (buildVersion >= 8) {
			try {
				// At level 8 and above the work is delegated by name to CameraUtilsAPI8, whose
				// result is returned; if that class or method cannot be found or throws, nothing
				// is locked and only the current request is returned.
				Object lockedOrientation = Class .forName("com.ralvenia.sdk.camera.CameraUtilsAPI8").getMethod("setLockedOrientation", new Class[] { Activity.class }) .invoke(null, new Object[] {a});
				orientation = (Integer) lockedOrientation;
			}
			catch (Throwable t) {
				orientation = a.getRequestedOrientation();
			}
		}
		else {
			orientation = a.getRequestedOrientation();
			Display display = a.getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int nFixedOrientation = display.getOrientation();

			// A square display is treated as landscape.
			if (display.getWidth() == display.getHeight()) {
				a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} 
			else if (display.getWidth() < display.getHeight()) {
				// Only a 180-degree rotation in portrait, or 270 in landscape, selects the reverse
				// variant; every other rotation selects the normal one.
				if (Surface.ROTATION_180 == nFixedOrientation)
					a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else
					a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			else // display.getWidth() > display.getHeight()
			{
				if (Surface.ROTATION_270 == nFixedOrientation)
					a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
					a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		return orientation;
	}

	/**
	 * 
	 * @param context
	 * @param nameOfIdString
	 * @return the corresponding String from the Ressource, nameOfIdString otherwise
	 */
	public static final String getRessourceStringFromTag(Context context, String nameOfIdString)
	{
		// If the name has no string resource, getIdentifier yields 0 and getString throws; the
		// throw is caught and the name itself is returned.
		try {
			Resources res = context.getResources();
			nameOfIdString = res.getString(res.getIdentifier(nameOfIdString, "string", context.getPackageName()));
		}
		catch(Throwable t)
		{
		}
		
		return nameOfIdString;
	}

	/**
	 * 
	 * @param context
	 * @param nameOfId
	 * @param idType in case of a string it would be the string identifier
	 * @return the corresponding Id from the Ressource, -1 otherwise
	 */
	public static final int getRessourceId(Context context, String nameOfId, String idType)
	{
		int id = -1;
		
		try {
			// getIdentifier returns 0 for an unknown name, so the -1 default only survives when
			// this call throws.
			id = context.getResources().getIdentifier(nameOfId, idType, context.getPackageName());
		}
		catch(Throwable t)
		{
		}
		
		return id;
	}

	/**
	 * 
	 * @param url
	 * @return InputStream
	 * <code>
	 * <pre>InputStream TreeString;
	 * TreeString = SdkUtils.getInputStreamFromUrl(args[0]);
	 * Document chemin = taskUtils.getDomElement(TreeString);
	 * </pre>
	 * </code>
	 */
	public static final InputStream getInputStreamFromUrl(String url)
	{
		// Up to three attempts are made back to back with no delay; null comes back when all three
		// fail. The caller owns any returned stream and must close it.
		InputStream is = null;
		int internalTry = 0;
		while (is == null && internalTry < 3) {
			// Levels up to 8 use the Apache client; newer levels use HttpURLConnection with
			// 30-second connect and read timeouts.
			if (buildVersion <= 8) {

				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget;
				try {
					httpget = new HttpGet(new URI(url));
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				} catch (Throwable t) {
				}
			} else {
				try {
					URL inputurl = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection) inputurl.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);
					urlConnection.connect();
					is = urlConnection.getInputStream();
				} catch (Throwable t) {
				}
			}
			++internalTry;
		}
		return is;
	}

	/**
	 * Returns a lowercase country code from the device's best known location, reusing a value
	 * cached within the last two hours; with no location it returns the default locale's country.
	 */
	private static String requestGeolocForCountryCode(Context context)
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location Loc = AbstractLocationService.getBestLocation(lm);// get location of the phone
		Geocoder gcd = new Geocoder(context, Locale.getDefault()); // instance for latitude and longitude
		String toReturn = Locale.getDefault().getCountry();
		if (context != null && Loc != null) {
			List<Address> addresses;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context
                    .getApplicationContext());
			long timeCurr = System.currentTimeMillis();
			// When no timestamp is stored, the default is one millisecond older than two hours, so
			// the cache is always treated as stale.
			long now_time = pref.getLong("SDK_COUNTRY_GEOLOC_UPDATE_TIME", timeCurr - ONE_HOUR * 2 - 1);
			// Math.abs also accepts a stored time up to two hours in the future, for example after
			// the clock was set back.
			if (pref.contains("SDK_COUNTRY_GEOLOC") && Math.abs(timeCurr - now_time) <= ONE_HOUR * 2) {
				toReturn = pref.getString("SDK_COUNTRY_GEOLOC", toReturn);
			} else {
				try {
					// gets the country code from a longitude and a latitude
					addresses = gcd.getFromLocation(Loc.getLatitude(), Loc.getLongitude(), 1);
					if (addresses.size() > 0) {
						SharedPreferences.Editor edit = PreferenceManager
								.getDefaultSharedPreferences(context.getApplicationContext()).edit();
						// Only a successful lookup with at least one address is cached; an empty
						// list leaves the locale country and writes nothing.
						toReturn = addresses.get(0).getCountryCode().toLowerCase();
						edit.putString("SDK_COUNTRY_GEOLOC", toReturn);
						edit.putLong("SDK_COUNTRY_GEOLOC_UPDATE_TIME", timeCurr);
						SharedPreferencesUtils.apply(edit);
					}
				} catch (Throwable t) {
					// Any failure, including a null country code in the address, falls back to the
					// locale country without caching.
					toReturn = Locale.getDefault().getCountry();
				}
			}
		}
		return toReturn.toLowerCase();
	}
	public static final String getLanguage(Context context)
	{
		// Gives language and country joined by an underscore, e.g. "en_US"; a locale without a
		// country gives "en_".
		Locale current = context.getResources().getConfiguration().locale;
		return current.getLanguage() + "_" + current.getCountry();
	}

	/**
	 * 
	 * @param context
	 *            - context giving access to the telephony manager
	 * @return Country code from the network, or from the geolocation otherwise.
	 */
	public static final String getCountryCode(Context context)
	{
		String toReturn = Locale.getDefault().getCountry().toLowerCase();
		if (context != null) {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			// The network country is trusted only with a SIM present and a GSM phone; other phone
			// types or no SIM go to geolocation.
			if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
					&& telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN
					&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				String cur = telephonyManager.getNetworkCountryIso().toLowerCase();
				// An empty network ISO code, common when not registered on a network, also
				// triggers the geolocation fallback.
				if (cur.equals("")) {
					toReturn = requestGeolocForCountryCode(context);
				}
				else {
					toReturn = cur;
				}
			} else {
				toReturn = requestGeolocForCountryCode(context);
			}
		}
		return toReturn;
	}
	
	/**
	 * 
	 * @param p
	 *            context giving access to the display
	 * @param isCuttingOn
	 *            whether the decode area is cut around the viewfinder
	 * @param coefficientRect
	 *            divisor of the viewfinder size used to enlarge the decode area
	 * @return an array containing the decode area, the camera viewfinder,
	 *         the preview area and the rotated decode area
	 */
	public static final Rect[] getAreas(Context p, boolean isCuttingOn, int coefficientRect)
	{

		// On any exception the stack trace is printed and the array is still returned, with null
		// in every slot not yet filled.
		Rect[] res = new Rect[4];
		
		try {
			Display display = ((WindowManager) p.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			final int iScreenWidth = display.getWidth();
			final int iScreenHeight = display.getHeight();
			
			// The viewfinder is computed in display pixels.
			Rect rcViewfinder = getViewFinder(iScreenWidth, iScreenHeight);
			
			boolean bDisplayPortrait = (iScreenWidth < iScreenHeight);
			Rect rcDisplay = new Rect(0, 0, iScreenWidth, iScreenHeight);
			// The decode area starts as the full camera frame and stays so when isCuttingOn is
			// false.
			Rect rcCamera = CameraManager.Instance().getCameraResolution();
			Rect rcDecodeArea = new Rect(rcCamera);
			Rect rcDecodeArea_prev = new Rect(rcDisplay);
			
			// Need to rotate for landscape mode. 
			// For rotated layout: { bDisplayPortrait == true }
			if(bDisplayPortrait) {
				// In portrait the x and y axes of the viewfinder and display are swapped so they
				// line up with the camera frame's axes before scaling.
				rcViewfinder = new Rect(rcViewfinder.top, rcViewfinder.left, rcViewfinder.bottom, rcViewfinder.right);
				rcDisplay = new Rect(rcDisplay.top, rcDisplay.left, rcDisplay.bottom, rcDisplay.right);
			}
			
			// Viewfinder of Camera.
			Rect rcCameraViewfinder = new Rect(	rcViewfinder.left * rcCamera.width() / rcDisplay.width(), // [Left]
												rcViewfinder.top * rcCamera.height() / rcDisplay.height(), // [Top]
												rcViewfinder.right * rcCamera.width() / rcDisplay.width(), // [Right]
												rcViewfinder.bottom * rcCamera.height() / rcDisplay.height()); // [Bottom]

			if(isCuttingOn)
			{			
				// Enlarge the viewfinder (camera) rectangle to get the decode area (camera).
				rcDecodeArea = new Rect(rcCameraViewfinder.left - rcCameraViewfinder.width() / coefficientRect, // [Left]
														rcCameraViewfinder.top - rcCameraViewfinder.height() / coefficientRect, // [Top]
														rcCameraViewfinder.right + rcCameraViewfinder.width() / coefficientRect, // [Right]
														rcCameraViewfinder.bottom + rcCameraViewfinder.height() / coefficientRect); // [Bottom]
				// Clips the enlarged area to the camera frame; if they do not overlap,
				// Rect.intersect leaves the area unchanged.
				rcDecodeArea.intersect(new Rect(0, 0, rcCamera.width(), rcCamera.height()));
			}
			
			// DecodeArea (camera area) to Display
			rcDecodeArea_prev = new Rect(	rcDecodeArea.left * rcDisplay.width() / rcCamera.width(), // [Left]
					rcDecodeArea.top * rcDisplay.height() / rcCamera.height(), // [Top]
					rcDecodeArea.right * rcDisplay.width() / rcCamera.width() - 1, // [Right]
					rcDecodeArea.bottom * rcDisplay.height() / rcCamera.height() - 1); // [Bottom]
			
			// Swap the axes back for portrait display.
			if(bDisplayPortrait)
				rcDecodeArea_prev = new Rect(rcDecodeArea_prev.top, rcDecodeArea_prev.left, rcDecodeArea_prev.bottom, rcDecodeArea_prev.right);
			
			Rect rcDecodeArea_prev_rotated;
			if(false == bDisplayPortrait)
			{
				// In landscape the rotated area is a copy of the camera-space decode area; in
				// portrait its axes are swapped.
				rcDecodeArea_prev_rotated = new Rect(rcDecodeArea);
			} else {
				// Rotate 'rcDecodeArea';
				rcDecodeArea_prev_rotated = new Rect(rcDecodeArea.top, rcDecodeArea.left, rcDecodeArea.bottom, rcDecodeArea.right);
			}

			// Return values.
			res[0] = rcDecodeArea;
			res[1] = rcCameraViewfinder;
			res[2] = rcDecodeArea_prev; // Preview
			res[3] = rcDecodeArea_prev_rotated; // 90' Rotated Preview
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	

	@Deprecated
	public static final Tag.BarcodeType getBarcodeTypeFromString(String s)
	{
		// Case-insensitive; null or any unmatched string gives UNKNOWN.
		Tag.BarcodeType result = Tag.BarcodeType.UNKNOWN;

		if ("1d".equalsIgnoreCase(s))
			result = Tag.BarcodeType.BARCODE_1D;
		else if ("nfc".equalsIgnoreCase(s))
			result = Tag.BarcodeType.NFC;
		else if ("qr".equalsIgnoreCase(s))
			result = Tag.BarcodeType.QRCODE;
		else if ("dm".equalsIgnoreCase(s))
			result = Tag.BarcodeType.DATAMATRIX;

		return result;
	}

	@Deprecated
	public static final String getBarcodeTypeString(Tag.BarcodeType codeType)
	{
		String result = null;
		// Inverse of getBarcodeTypeFromString; a null argument throws NullPointerException at the
		// switch.
		switch (codeType) {
		case DATAMATRIX:
			result = "dm";
			break;
		case QRCODE:
			result = "qr";
			break;
		case BARCODE_1D:
			result = "1d";
			break;
		case NFC:
			result = "nfc";
			break;
		default:
			result = "unknown";
		}
		return result;
	}

	/**
	 * Centres a frame on a screen of the given size. Example: portrait 320x480 gives 240x180 at
	 * (40,150,280,330); landscape 800x480 gives height 240, width 240*360/240=360, at
	 * (220,120,580,360).
	 */
	public static final Rect getViewFinder(int width, int height)
	{
		Rect rc_ViewFinder = null;

		final int SIRIUS_STELLAR_WIDTH = 480;
		final int STELLAR_HEIGHT = 480;

		if (width < height) {
			int adjustHeight;
			// Below 480 px high the minimum height is used, exactly 480 the normal one, taller
			// screens half the width.
			if (height < STELLAR_HEIGHT)
				adjustHeight = MIN_FRAME_HEIGHT_LANDSCAPE;
			else if (height == STELLAR_HEIGHT)
				adjustHeight = NOR_FRAME_HEIGHT_LANDSCAPE;
			else
				adjustHeight = width / 2;

			int adjustWidth;
			// Widths above 320 keep the 360:240 ratio applied to the chosen height.
			if (width < 320)
				adjustWidth = MIN_FRAME_WIDTH_LANDSCAPE;
			else if (width == 320)
				adjustWidth = NOR_FRAME_WIDTH_LANDSCAPE;
			else
				adjustWidth = adjustHeight * MAX_FRAME_WIDTH_LANDSCAPE / MAX_FRAME_HEIGHT_LANDSCAPE;

			// Create viewfinder view.
			int left = (width - adjustWidth) / 2;
			int top = (height - adjustHeight) / 2;

			rc_ViewFinder = new Rect(left, top, left + adjustWidth, top + adjustHeight);

		} else {
			int adjustHeight;
			// In landscape a height of 320 or 360 gets the normal frame height, taller screens
			// half the height.
			if (height < 320)
				adjustHeight = MIN_FRAME_HEIGHT_LANDSCAPE;
			else if (height == 320 || height == 360)
				adjustHeight = NOR_FRAME_HEIGHT_LANDSCAPE;
			else
				adjustHeight = height / 2;

			int adjustWidth;
			if (width < SIRIUS_STELLAR_WIDTH)
				adjustWidth = MIN_FRAME_WIDTH_LANDSCAPE;
			else if (width == SIRIUS_STELLAR_WIDTH)
				adjustWidth = NOR_FRAME_WIDTH_LANDSCAPE;
			else
				adjustWidth = adjustHeight * MAX_FRAME_WIDTH_LANDSCAPE / MAX_FRAME_HEIGHT_LANDSCAPE;

			// Create viewfinder view.
			int left = (width - adjustWidth) / 2;
			int top = (height - adjustHeight) / 2;

			rc_ViewFinder = new Rect(left, top, left + adjustWidth, top + adjustHeight);

		}
		
		return rc_ViewFinder;
	}
	
	/**
	 * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters.
	 */
	public static final String hashRequest(String request)
	{

		byte[] hash = (byte[]) null;
		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {e.printStackTrace();}

		try {
			hash = digest.digest(request.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}

		return byteToHex(hash);
	}

	/**
	 * Writes two hex digits per byte, padding values below 0x10 with a leading zero, e.g. 0x0A
	 * becomes "0a"; null in gives null out.
	 */
	private static final String byteToHex(final byte[] hash)
	{
		
		if (null != hash) {
			StringBuffer hex = new StringBuffer(hash.length * 2);
			for(int i = 0; i < hash.length; i++)
			{
				if((hash[i] & 0xFF) < 0x10)
					hex.append("0");
				hex.append(Integer.toString((hash[i] & 0xFF), 16));
			}
			return hex.toString();
		} 
		
		return null;
	}
	
	/**
	 * Check if an internet connection is available.
	 */
	public static final boolean haveInternet(Context context)
	{
		// get Connectivity Manager object to check connection
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reports only whether the active network is connected, not whether a given host can be
		// reached.
		return (info != null && info.isConnected());
	}

	public static final boolean hasPhoneAvailable(Context context)
	{
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// False when there is no telephony service or the phone type is NONE, for example on a
		// device without a radio.
		return (tel != null) && (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * 
	 * @param context
	 * @param url
	 * @return the intent to launch a web page <code>
	 * <pre>Intent mIntent =  SdkUtils.prepare_web(this, the.required.Url);
	 * BarcodeActivity.this.startActivity(mIntent);
	 * finish();</pre></code>
	 */
	public static final Intent prepare_web(Context context, String url)
	{
		Uri uri = Uri.parse(url);
		// The "TYPE" extra marks the intent's kind for code that handles it later; the other
		// prepare methods set their own values.
		return new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("TYPE", "WEB");
    }
    /**
	 * 
	 * @param context
	 * @param webApp
	 * @param url
	 * @return the intent to launch a web page <code>
	 * <pre>Intent mIntent =  SdkUtils.prepare_webApp(this, WebApp.class, the.required.Url);
	 * BarcodeActivity.this.startActivity(mIntent);
	 * finish();
	 * WebApp must be registered in the Manifest</pre></code>
	 */
    public static final Intent prepare_webApp(Context context, Class<?> webApp, String url)
    {
    	Intent mIntent = new Intent(context, webApp);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starts the given activity class explicitly and passes the address in the "url" extra, so
		// that class must be declared in the manifest.
		return mIntent.putExtra("url", url).putExtra("TYPE", "WEB");
    }
	
    /**
	 * 
	 * @param callNumber
	 * @return the intent to Call number <code>
	 * <pre>Intent mIntent =  SdkUtils.prepare_Call(callNumber);
	 * BarcodeActivity.this.startActivity(mIntent);
	 * finish();</pre></code>
	 */
	public static final Intent prepare_Call(String callNumber)
	{
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return mIntent.putExtra("TYPE", "TELEPHONY");
	}
	/**
	 * Builds an intent to add a contact from vCard text or an already parsed card. With no screen
	 * class, or below level 5, the card is parsed here; otherwise ContactCreator gets the raw
	 * string with the class, or the parsed card. An argument of any other type gives null.
	 */
	public static final Intent prepare_Contact(Activity context, Object vcardOrCardString, String nameForNoName, Class<? extends Activity> contactAddScreenClass)
	{
		Intent mIntent = null;
		if (null == contactAddScreenClass || buildVersion < 5)
		{
			VcpParser.VcpVCard vCard = null;
			if (vcardOrCardString instanceof String)
				vCard = SdkUtils.parse_vCard((String) vcardOrCardString);
			else if (vcardOrCardString instanceof VcpParser.VcpVCard)
				vCard = (VcpParser.VcpVCard) vcardOrCardString;
			else
				return mIntent;

			if (vCard != null && vCard.FirstProperty != null) {// to avoid NullPointerException for the next calls

				VcpParser parser = new VcpParser();
				String name = ContactCreator.getName(parser, vCard);
				// When the card has no name and a fallback is given, the fallback is written as
				// FN, the card is rebuilt as vCard 2.1 and parsed back into the same object so the
				// name becomes part of its properties.
				if ((null == name || name.equals("")) && (null != nameForNoName)) {
					Databyte[] out = new Databyte[1];
					ContactCreator.appendNameToVcardFN(parser, vCard, nameForNoName);
					parser.VcpAssemblyVCard(vCard, VcpParser.VcpVCardVersion.VcpVCardVersion21, out);
					parser.VcpParseVCard(out[0].getBytes(), vCard);
				}
			}

			mIntent = ContactCreator.getInstance().prepareIntent(context, vCard);
		}
		else if (vcardOrCardString instanceof String)
			mIntent = ContactCreator.getInstance().prepareIntent(context, (String)vcardOrCardString, contactAddScreenClass);
		else if (vcardOrCardString instanceof VcpParser.VcpVCard)
			mIntent = ContactCreator.getInstance().prepareIntent(context, (VcpParser.VcpVCard) vcardOrCardString);

		if (mIntent != null)
			mIntent.putExtra("TYPE", "CONTACT");
		return mIntent;
	}

	/**
	 * 
	 * @param mobileNumberOrURI
	 * @param message
	 * @return the intent to Send message <code>
	 * <pre>Intent mIntent =  SdkUtils.prepare_SMS_MMS(mobileNumberOrURI, message);
	 * BarcodeActivity.this.startActivity(mIntent);
	 * finish();</pre></code>
	 */

	public static final Intent prepare_SMS_MMS(String mobileNumberOrURI, String message)
	{
		String currentManufacturer = Build.BRAND;
		String currentModel = Build.DEVICE;
		String referenceModel = Build.MODEL;
		Intent sendIntent = null;
		Intent mIntent = null;
		try
		{
			String strUri = "sms:";
			// On this one exact device the body goes into the URI's "body" query part instead of
			// an extra.
			if (currentManufacturer.equalsIgnoreCase("blur") && currentModel.equalsIgnoreCase("motus")
					&& referenceModel.equalsIgnoreCase("MB300"))//Motorola MB300
			{
				mIntent = new Intent();
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setAction(Intent.ACTION_SENDTO);
				mIntent.setData(Uri.parse(new StringBuilder("sms:").append(mobileNumberOrURI).append("?body=").append(Uri.encode(message)).toString()));
				mIntent.putExtra("TYPE", "SMS/MMS");
			}
			else if (currentManufacturer.equalsIgnoreCase("Dell") && currentModel.equalsIgnoreCase("Dell_Grappa")
					&& referenceModel.equalsIgnoreCase("Dell Aero"))//Dell Aero
			{
				// On this one exact device ACTION_VIEW is used with the body passed as the
				// "sms_body" extra.
				sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri + mobileNumberOrURI));
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.putExtra("sms_body", message);
				sendIntent.putExtra("compose_mode", true);

				mIntent = sendIntent;
				mIntent.putExtra("TYPE", "SMS/MMS");
			}
			else//Samsung/LG Phones (And others)
			{
				// Spaces are removed and recipient separators normalised: one brand string gets
				// commas, every other device gets semicolons.
				String phoneNumber = mobileNumberOrURI.replaceAll(" ", "");

				if (currentManufacturer.equalsIgnoreCase("Samsung"))
				{
					phoneNumber = phoneNumber.replaceAll(";", ",");
				}
				else{
					phoneNumber = phoneNumber.replaceAll(",", ";");
				}
				
				sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(strUri + phoneNumber));
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.putExtra("sms_body", message);
				sendIntent.putExtra("compose_mode", true);

				mIntent = sendIntent;
				mIntent.putExtra("TYPE", "SMS/MMS");
			}

		}
		catch (Exception e)
		{
		}

		return mIntent;
	}
	/**
	 * Returns null when parsing fails, the card has no properties, or the input is null; getBytes
	 * uses the platform default charset.
	 */
	public static final VcpParser.VcpVCard parse_vCard(String vcardContent)
	{
		VcpParser.VcpVCard vCard = null;
		VcpParser parser = new VcpParser();

		try {
			vCard = new VcpParser.VcpVCard();
			VcpParser.VcpResult nResult = parser.VcpParseVCard(vcardContent.getBytes(), vCard);
			if ((VcpParser.VcpResult.VcpResultSuccess != nResult) || (vCard.FirstProperty == null))
				vCard = null;
		} catch (Throwable t) {
			vCard = null;
		}
		return vCard;
	}
	public static final String getNameFromVCard(VcpParser.VcpVCard vCard)
	{
		// An empty string is returned for a null or property-less card.
		String toReturn = "";
		if (vCard != null && vCard.FirstProperty != null) {
			VcpParser parser = new VcpParser();
			toReturn = ContactCreator.getName(parser, vCard);
		}
		return toReturn;
	}
}
