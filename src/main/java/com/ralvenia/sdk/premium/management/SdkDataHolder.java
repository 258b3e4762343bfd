/*
 * Keeps one shared instance that, once initialized with a Context, owns the database handler, the
 * database utilities and the parameter, profile and other settings objects. It also caches device,
 * app, screen, cell and location values in static fields. Instance() creates the object under the
 * __SYNC lock. initialize() must succeed before the getters return anything but null, and
 * shutdown() closes the database and releases the settings objects. loadRedirectUrl() ties the
 * parts together: it refreshes cell data, has createRedirectUrl() build the fixed query
 * parameters, adds profile, flavor and location parameters through addToRedirectUrl(), then
 * appends a signature hashed from the query part.
 */
package com.ralvenia.sdk.premium.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvenia.sdk.premium.database.DatabaseHandler;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.premium.geoloc.MouldLocationService;
import com.ralvenia.sdk.utils.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Singleton central data storage
 * 
 * Holds main information for program-wide id
 * 
 */
public class SdkDataHolder {
	/**
	 * FORMATS available values for URL parameters
	 */
	public enum URL_PARAM_FORMAT {
		/**
		 * Callers pass a constant's value string, such as "dm", as the format argument of
		 * createRedirectUrl() and loadRedirectUrl(), not the constant itself.
		 */
		DATAMATRIX("dm"), QR_CODE("qr"), BARCODE_1D("1d"), KEYWORD("keyword"), NFC("nfc");

		public String value;

		private URL_PARAM_FORMAT(String value) {
			this.value = value;
		}
	}

	/**
	 * TYPES available values for URL parameters
	 */
	public enum URL_PARAM_TYPE {
		/**
		 * PRODUCT sends "1d", the same string that BARCODE_1D sends as a format.
		 */
		CALL("call"), SMS("sms"), VCARD("vcard"), WEB("web"), PRODUCT("1d"), OTHERS("note");

		public String value;

		private URL_PARAM_TYPE(String value) {
			this.value = value;
		}
	}

	/**
	 * Obligatory URL parameters
	 */
	/** Content parameter */
	private static final String URL_PARAM_CONTENT = "&cont=";
	/** Format parameter */
	private static final String URL_PARAM_FORMAT = "&format=";
	/** Type parameter */
	private static final String URL_PARAM_TYPE = "&type=";
	/** OS parameter */
	private static final String URL_PARAM_OS = "&os=";
	/** OS VERSION parameter */
	private static final String URL_PARAM_OS_VERSION = "&osvers=";
	/** BRAND parameter */
	private static final String URL_PARAM_BRAND = "&brand=";
	/** MODEL parameter */
	private static final String URL_PARAM_MODEL = "&model=";
	/** UUID parameter */
	private static final String URL_PARAM_UUID = "&uuid=";
	/** APP VERSION parameter */
	private static final String URL_PARAM_APP_VERSION = "&version=";
	/** APP BUILD parameter */
	private static final String URL_PARAM_APP_BUILD = "&build=";
	/** SCREEN SIZE parameter */
	private static final String URL_PARAM_SCREEN_SIZE = "&size=";
	/** COUNTRY parameter */
	private static final String URL_PARAM_COUNTRY = "&country=";
	/** CURRENCY parameter */
	private static final String URL_PARAM_CURRENCY = "&currency=";
	/** LOCALE parameter */
	private static final String URL_PARAM_LOCALE = "&locale=";
	/** CELL ID parameter */
	private static final String URL_PARAM_CELL_ID = "&cell=";
	/** CELL LAC parameter */
	private static final String URL_PARAM_CELL_LAC = "&lac=";
	/** FLAVOR parameter */
	private static final String URL_PARAM_FLAVOR = "&flavor=";
	/** WEB APP parameter */
	private static final String URL_PARAM_WEBAPP = "&webapp=1.0";
	/** SOCKET parameter */
	private static final String URL_PARAM_SOCKET = "&socket=1.0";
	/** SIGNATURE parameter */
	protected static final String URL_PARAM_SIGNATURE = "&signature=";

	/** OS VALUE ANDROID */
	private static final String URL_PARAM_OS_ANDROID = "android";
	/** Extra URL parameters */
	public enum URL_PARAM_EXTRA {
		/** GENDER parameter */
		GENDER("&gen="),
		/** ZIPCODE parameter */
		ZIPCODE("&zipcode="),
		/** AGE parameter */
		AGE("&age="),
		/** LATITUDE parameter */
		LATITUDE("&la="),
		/** LONGITUDE parameter */
		LONGITUDE("&lo="),
		/** ADDRESS parameter */
		ADDRESS("&address=");

		public String value;

		private URL_PARAM_EXTRA(String value) {
			this.value = value;
		}
	}

	// Constants
	public final static int DEFAULT_DATABASE_ITEMS_LIMIT = 100;
	/**
	 * These are sentinel coordinates. The UNKNOWN pair is the starting value and the one
	 * clearGeoLocDatas() restores. The OFF pair is sent when geolocation is disabled.
	 * loadRedirectUrl() checks all four before it sends an address.
	 */
	protected final static String URL_PARAM_LATITUDE_UNKNOWN = "-100";
	protected final static String URL_PARAM_LONGITUDE_UNKNOWN = "-200";
	protected final static String URL_PARAM_LATITUDE_OFF = "-110";
	protected final static String URL_PARAM_LONGITUDE_OFF = "-210";

	// Internal
	protected static Object __SYNC = new Object(); // To make this class thread
													// safe

	// Singleton members
	protected static SdkDataHolder sdkDataHolderInstance = null;
	/**
	 * This flag is set only when initialize() gets as far as creating the database utilities.
	 * While it is false, every getter returns null and createRedirectUrl() returns null.
	 */
	protected boolean mIsInitialized = false;

	// Modules
	protected Context mContext = null;
	protected DatabaseHandler mDatabase = null;
	protected DatabaseUtils mDatabaseUtils = null;

	// Settings
	protected SdkParameters mParameters;
	protected SdkProfile mProfile;
	protected SdkOtherSettings mOthers;

	// Private members
	private static String mOsVersion = "";
	/**
	 * These are static, so the constructor's writes are shared by every instance and survive a
	 * shutdown().
	 */
	private static String mDeviceBrand = "";
	private static String mDeviceModel = "";
	/**
	 * Public so that code elsewhere can read or set it. createRedirectUrl() encodes it into
	 * &version=.
	 */
	public static String appVersion = "";
	private static String mAppBuild = "";
	private static String mScreenSize = "";

	// Geolocalisation
	public static String latitude = URL_PARAM_LATITUDE_UNKNOWN;
	public static String longitude = URL_PARAM_LONGITUDE_UNKNOWN;
	public static String address = "";

	// Network information
	public static String cellId = "";
	public static String cellLac = "";

	/**
	 * Protected constructor, use Instance() to get the singleton
	 */
	protected SdkDataHolder() {
		// Fetch device information
		mOsVersion = Build.VERSION.RELEASE.toLowerCase();
		// Brand and device are lowercased before they are URL-encoded. The model parameter takes
		// Build.DEVICE.
		mDeviceBrand = Build.BRAND.toLowerCase();
		mDeviceModel = Build.DEVICE.toLowerCase();
	}

	/**
	 * Singleton implementation
	 */
	public static SdkDataHolder Instance() {
		// Creating the instance lazily inside the lock means concurrent first callers share one
		// instance. The return then reads the field outside the lock.
		synchronized (__SYNC) {
			if (null == sdkDataHolderInstance) {
				sdkDataHolderInstance = new SdkDataHolder();
			}
		}

		return (sdkDataHolderInstance);
	}

	/**
	 * Called from initialize() while it holds the lock. Each call builds new handler and settings
	 * objects from the given context.
	 */
	public void initializeSettings(final Context context) {
		// Initialize database handler
		mDatabase = new SdkDatabaseHandler(context);

		// Initialize parameters
		mParameters = new SdkParameters(context);

		// Initialize Profile
		mProfile = new SdkProfile(context);

		// Initialize Other settings
		mOthers = new SdkOtherSettings(context);
	}

	/**
	 * Returns true when the holder ends up initialized, including when it already was. A
	 * databaseItemsLimit of 0 becomes DEFAULT_DATABASE_ITEMS_LIMIT (100), and any other value is
	 * passed through as given.
	 */
	public boolean initialize(final Context context, int databaseItemsLimit) {
		boolean result = false;

		synchronized (__SYNC) {
			// Safety test
			if (!mIsInitialized) {
				if (0 == databaseItemsLimit) {
					databaseItemsLimit = DEFAULT_DATABASE_ITEMS_LIMIT;
				}

				// Assign context now, for internal processing
				mContext = context;

				// Initialize database handler and settings
				initializeSettings(context);

				// Fetch application information
				try {
					final PackageManager manager = context.getPackageManager();
					final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

					// A null versionName throws here. The catch then blanks both the version and
					// the build.
					appVersion = info.versionName.toLowerCase();
					mAppBuild = String.valueOf(info.versionCode).toLowerCase();
				} catch (Throwable e) {
					Log.e("ralvenia", e.getMessage(), e);

					appVersion = "";
					mAppBuild = "";
				}

				// Fetch device information
				try {
					final WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
					final Display display = wm.getDefaultDisplay();

					// For example, a 1080 by 1920 display gives "1080x1920". createRedirectUrl()
					// appends this value without encoding it.
					mScreenSize = String.format("%dx%d", display.getWidth(), display.getHeight());
				} catch (Throwable e) {
					Log.e("ralvenia", e.getMessage(), e);

					mScreenSize = "";
				}

				// Only this step decides success. Failures in the version and screen lookups above
				// only blank their own values.
				try {
					// Initialize database access
					mDatabaseUtils = new DatabaseUtils(mDatabase, databaseItemsLimit);
					result = true;
				} catch (Throwable e) {
					Log.e("ralvenia", e.getMessage(), e);
				} finally {
					if (result) {
						mIsInitialized = true;
					} else {
						// On failure the context and handler are cleared. The settings objects
						// made by initializeSettings() stay assigned, and a later initialize()
						// call starts over.
						mDatabase = null;
						mContext = null;
					}
				}
			} else {
				// Already initialized
				result = true;
			}
		}

		return (result);
	}

	/**
	 * The settings objects are released whatever mIsInitialized says. This also covers a failed
	 * initialize() that still created them.
	 */
	public void shutdown() {
		synchronized (__SYNC) {
			if (mIsInitialized) {
				if (null != mDatabase) {
					mDatabase.close();
				}

				mDatabase = null;
				mContext = null;

				mIsInitialized = false;
			}

			// Shutdown profile
			if (null != mProfile) {
				mProfile.shutdown();
				mProfile = null;
			}

			// Shutdown parameters
			if (null != mParameters) {
				mParameters.shutdown();
				mParameters = null;
			}

			// Shutdown other settings
			if (null != mOthers) {
				mOthers.shutdown();
				mOthers = null;
			}
		}
	}

	public boolean isInitialized() {
		return (mIsInitialized);
	}

	public DatabaseHandler getDatabaseHandler() {
		// Each getter hides its object until initialize() has succeeded and again after
		// shutdown().
		return (!mIsInitialized ? null : mDatabase);
	}

	public DatabaseUtils getDatabaseUtils() {
		return (!mIsInitialized ? null : mDatabaseUtils);
	}

	public SdkParameters getParameters() {
		return (!mIsInitialized ? null : mParameters);
	}

	public SdkProfile getProfile() {
		return (!mIsInitialized ? null : mProfile);
	}

	// ----- GEOLOCALISATION ----- //

	public void requestLocationUpdates(Activity context, boolean enabled,
			Class<? extends MouldLocationService> locationServiceClass) {
		// Enabling starts the given service class, and any error is only logged. Disabling stops
		// no service: it only resets the cell, coordinate and address fields.
		if (enabled) {
			try {
				final Intent mServiceIntent = new Intent(context, locationServiceClass);
				context.startService(mServiceIntent);
			} catch (Throwable e) {
				Log.e("ralvenia", e.getMessage(), e);
			}
		} else {
			clearGeoLocDatas();
		}
	}

	public void cancelLocationUpdates(Activity context, Class<?> locationServiceClass) {
		try {
			// Checks the class's simple name with SdkUtils.isServiceEnabled() before asking the
			// system to stop the service.
			if (SdkUtils.isServiceEnabled(context, locationServiceClass.getSimpleName())) {
				final Intent mServiceIntent = new Intent(context, locationServiceClass);
				context.stopService(mServiceIntent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	// ----- CELL ID ----- //

	public void updatePhoneInfos(boolean geolocalisationOn) {
		// Reads the GSM cell id and location area code, and a value of -1 becomes an empty string.
		// Any throw empties both values, for example a cell location that is not a GsmCellLocation
		// failing the cast, a null location, or a null mContext.
		if (geolocalisationOn) {
			try {
				final TelephonyManager tel = (TelephonyManager) (mContext.getSystemService(Context.TELEPHONY_SERVICE));
				final GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();

				cellId = (-1 == location.getCid() ? "" : String.valueOf(location.getCid()));
				cellLac = (-1 == location.getLac() ? "" : String.valueOf(location.getLac()));
			} catch (Throwable e) {
				cellId = "";
				cellLac = "";
			}
		} else {
			cellId = "";
			cellLac = "";
		}
	}

	public static void clearGeoLocDatas() {
		cellId = "";
		cellLac = "";
		latitude = URL_PARAM_LATITUDE_UNKNOWN;
		longitude = URL_PARAM_LONGITUDE_UNKNOWN;
		address = "";
	}

	// ----- TIME FORMATS ----- //

	public static String getFormattedDate(long date) {
		// SimpleDateFormat is not thread-safe, so a new one is built on each call. The result uses
		// the default time zone, so 0 gives "1970/01/01" in a UTC zone.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

		return (format.format(new java.sql.Date(date)));
	}

	public static String getFormattedHour(long date) {
		final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		// The Date here is java.sql.Date from the import, the same class used in
		// getFormattedDate().
		return (format.format(new Date(date)));
	}

	// ----- LOCALE INFOS ----- //

	public static String getCountryFromDeviceSettings(final Context context) {
		// Returns the lowercased country code of the configuration locale, such as "fr". It can be
		// empty when the locale has no country.
		return (context.getResources().getConfiguration().locale.getCountry().toLowerCase());
	}

	/**
	 * A null or empty country falls back to the device setting. Matching ignores case, so "DE"
	 * gives "eur". Any code not listed gives "usd", so "us", "jp" and an empty device country all
	 * do. The result stays empty only when the country is still null.
	 */
	public String getCurrencyForCountry(String country) {
		String result = "";

		if (null == country || "".equals(country)) {
			country = getCountryFromDeviceSettings(mContext);
		}

		if (null != country) {
			if (country.equalsIgnoreCase("gb")) {
				result = "gbp";
			} else if (country.equalsIgnoreCase("fr") || country.equalsIgnoreCase("de")
					|| country.equalsIgnoreCase("at") || country.equalsIgnoreCase("be")
					|| country.equalsIgnoreCase("es") || country.equalsIgnoreCase("fi") || country.equalsIgnoreCase("gr")
					|| country.equalsIgnoreCase("ie") || country.equalsIgnoreCase("it") || country.equalsIgnoreCase("lu")
					|| country.equalsIgnoreCase("nl") || country.equalsIgnoreCase("pt") || country.equalsIgnoreCase("si")
					|| country.equalsIgnoreCase("cy") || country.equalsIgnoreCase("mt") || country.equalsIgnoreCase("sk")) {
				result = "eur";
			} else if (country.equalsIgnoreCase("pl")) {
				result = "pln";
			} else if (country.equalsIgnoreCase("ru")) {
				result = "rub";
			} else {
				result = "usd";
			}
		}

		return (result);
	}

	/**
	 * Maps eur, usd and gbp to fixed symbol strings and returns any other name unchanged, so "pln"
	 * stays "pln". A null name throws.
	 */
	public static String getCurrencySymbolForCurrency(String currencyName) {
		String result = currencyName;

		if (currencyName.equalsIgnoreCase("eur")) {
			result = "\u0432\u201a\u00ac";
		} else if (currencyName.equalsIgnoreCase("usd")) {
			result = "$";
		} else if (currencyName.equalsIgnoreCase("gbp")) {
			result = "\u0412\u0408";
		}

		return (result);
	}

	// ----- REDIRECT URL GENERATION ----- //

	public StringBuilder addToRedirectUrl(StringBuilder url, URL_PARAM_EXTRA paramId, String paramValue) {
		// Appends the key, then the value URL-encoded as UTF-8, so "a b" becomes "a+b". If
		// encoding throws, as it does for a null value, the raw value is appended instead.
		url.append(paramId.value);

		try {
			url.append(URLEncoder.encode(paramValue, "UTF-8"));
		} catch (Throwable e) {
			url.append(paramValue);
		}

		return (url);
	}

	public StringBuilder createRedirectUrl(String content, String format, String type, boolean isWebApp,
			boolean isSocket) {
		StringBuilder result = null;

		// Returns null unless the holder is initialized and content, format and type are all
		// non-null. It also returns null when any step inside throws, because that exception is
		// swallowed.
		if (mIsInitialized && ((null != content) && (null != format) && (null != type))) {
			try {
				String baseUrl = SdkUtils.getRessourceStringFromTag(mContext, "custom_server_request_url");

				// A lookup result equal to the tag name is treated as a missing resource, and a
				// built-in default base URL is used instead.
				if (baseUrl.equalsIgnoreCase("custom_server_request_url")) {
					baseUrl = "http://www.id2tag.com/service?";
				}

				// Format, type, screen size and locale are appended unencoded, and every other
				// value is UTF-8 encoded. This parameter order becomes part of the string that
				// loadRedirectUrl() signs.
				result = new StringBuilder(baseUrl).append(URL_PARAM_CONTENT)
						.append(URLEncoder.encode(content, "UTF-8")).append(URL_PARAM_UUID)
						.append(URLEncoder.encode(mParameters.getUUID(), "UTF-8")).append(URL_PARAM_FORMAT)
						.append(format).append(URL_PARAM_TYPE).append(type).append(URL_PARAM_OS)
						.append(URL_PARAM_OS_ANDROID).append(URL_PARAM_OS_VERSION)
						.append(URLEncoder.encode(mOsVersion, "UTF-8")).append(URL_PARAM_BRAND)
						.append(URLEncoder.encode(mDeviceBrand, "UTF-8")).append(URL_PARAM_MODEL)
						.append(URLEncoder.encode(mDeviceModel, "UTF-8")).append(URL_PARAM_APP_VERSION)
						.append(URLEncoder.encode(appVersion, "UTF-8")).append(URL_PARAM_APP_BUILD)
						.append(URLEncoder.encode(mAppBuild, "UTF-8")).append(URL_PARAM_SCREEN_SIZE)
						.append(mScreenSize).append(URL_PARAM_COUNTRY)
						.append(URLEncoder.encode(SdkUtils.getCountryCode(mContext), "UTF-8"))
						.append(URL_PARAM_LOCALE).append(SdkUtils.getLanguage(mContext)).append(URL_PARAM_CURRENCY)
						.append(URLEncoder.encode(getCurrencyForCountry(SdkUtils.getCountryCode(mContext)), "UTF-8"))
						.append(URL_PARAM_CELL_ID).append(URLEncoder.encode(cellId, "UTF-8"))
						.append(URL_PARAM_CELL_LAC).append(URLEncoder.encode(cellLac, "UTF-8"));

				// isWebApp takes precedence: when both flags are true, only &webapp=1.0 is added.
				if (isWebApp) {
					result.append(URL_PARAM_WEBAPP);
				} else if (isSocket) {
					result.append(URL_PARAM_SOCKET);
				}
			} catch (Exception e) {
				// nothing to do
			}
		}

		return (result);
	}

	/**
	 * Cell data is refreshed first so that createRedirectUrl() encodes the current cellId and
	 * cellLac. Then come profile, flavor and location parameters, and the signature last.
	 * mParameters, mProfile and mContext are used directly.
	 */
	public String loadRedirectUrl(String content, String format, String type, boolean isWebApp, boolean isSocket) {
		updatePhoneInfos(mParameters.isGeolocalisationOn());

		StringBuilder result = createRedirectUrl(content, format, type, isWebApp, isSocket);

		if (mProfile.isActivated()) {
			addToRedirectUrl(result, URL_PARAM_EXTRA.GENDER, mProfile.getGender().value);
			addToRedirectUrl(result, URL_PARAM_EXTRA.ZIPCODE, mProfile.getZipcode());

			// The year of birth itself is sent under &age=. A zero or negative year sends an empty
			// value.
			if (mProfile.getYearOfBirth() > 0) {
				addToRedirectUrl(result, URL_PARAM_EXTRA.AGE, String.valueOf(mProfile.getYearOfBirth()).toLowerCase());
			} else {
				addToRedirectUrl(result, URL_PARAM_EXTRA.AGE, "");
			}

		} else {
			addToRedirectUrl(result, URL_PARAM_EXTRA.GENDER, "");
			addToRedirectUrl(result, URL_PARAM_EXTRA.ZIPCODE, "");
			addToRedirectUrl(result, URL_PARAM_EXTRA.AGE, "");
		}

		// flavor
		String flavor = SdkUtils.getRessourceStringFromTag(mContext, "flavor");

		// A result equal to the tag name means there is no flavor resource. The app label is used
		// instead, or "(unknown)" if the package lookup fails.
		if (flavor.equals("flavor")) {
			final PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appinfo = null;

			try {
				appinfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException ignored) {
			}

			flavor = (String) (appinfo != null ? pm.getApplicationLabel(appinfo) : "(unknown)");
		}
		result.append(URL_PARAM_FLAVOR);
		try {
			// Lowercases the flavor and turns each run of whitespace into one underscore before
			// encoding, so "My  App" becomes "my_app".
			result.append(URLEncoder.encode(flavor.toLowerCase().replaceAll("\\s+", "_"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			result.append("unknown");
		}

		if (mParameters.isGeolocalisationOn()) {
			addToRedirectUrl(result, URL_PARAM_EXTRA.LATITUDE, latitude);
			addToRedirectUrl(result, URL_PARAM_EXTRA.LONGITUDE, longitude);

			// The address is sent only with a real fix. Either sentinel in either coordinate sends
			// it empty.
			if (latitude.equals(URL_PARAM_LATITUDE_OFF) || latitude.equals(URL_PARAM_LATITUDE_UNKNOWN)
					|| longitude.equals(URL_PARAM_LONGITUDE_OFF) || longitude.equals(URL_PARAM_LONGITUDE_UNKNOWN)) {
				addToRedirectUrl(result, URL_PARAM_EXTRA.ADDRESS, "");
			} else {
				addToRedirectUrl(result, URL_PARAM_EXTRA.ADDRESS, address);
			}
		} else {
			addToRedirectUrl(result, URL_PARAM_EXTRA.LATITUDE, URL_PARAM_LATITUDE_OFF);
			addToRedirectUrl(result, URL_PARAM_EXTRA.LONGITUDE, URL_PARAM_LONGITUDE_OFF);
			addToRedirectUrl(result, URL_PARAM_EXTRA.ADDRESS, "");
		}

		String url = result.toString();
		// Only the query is signed: the text after the first '?', plus the misc_hash_tool resource
		// string, goes to SdkUtils.hashRequest(), and the result is appended after &signature=.
		// Any parameter appended after this point is not covered by the signature.
		url = url.substring(url.indexOf("?") + 1) + SdkUtils.getRessourceStringFromTag(mContext, "misc_hash_tool");

		url = SdkUtils.hashRequest(url);
		result.append(URL_PARAM_SIGNATURE).append(url);

		return (result.toString());
	}

	// ----- INTERNET CONNECTION ----- //

	public final boolean haveInternet() {
		boolean result = false;

		// Returns false when the holder is not initialized, when there is no active network, or
		// when that network is not connected.
		if (mIsInitialized) {
			final ConnectivityManager ipConnected = ((ConnectivityManager) (mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE)));
			final NetworkInfo networkInfo = ipConnected.getActiveNetworkInfo();

			if ((null != networkInfo) && networkInfo.isConnected()) {
				result = true;
			}
		}

		return (result);
	}
}
