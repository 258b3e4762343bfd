/*
 * Turns a scanned code string into an action: parse hands the text and barcode format to the
 * native parser loaded in the static block, reads back the title, content type and typed fields,
 * and dispatches on the content type to one handler. Most handlers take the last field of the type
 * they need, choose a title, insert a history row or refresh the date, hour and real_date columns
 * of an existing row, then open a dialog, activity or background task. State shared across calls
 * lives in the static Ralvenia fields, filled partly by the constructor and partly by parse, and
 * in saveEnabled, which parse sets before dispatch. The call and SMS handlers store their intent
 * in pendingIntent and post a delayed message to the handler instead of starting it; two
 * package-private static helpers clear that intent or show a dialog naming it as unavailable.
 */
package com.garvofen.att.codescanner.parsing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.dialog.ConfirmDialog;
import com.garvofen.att.codescanner.dialog.SimpleDialog;
import com.garvofen.att.codescanner.screen.ScreenHistory;
import com.garvofen.att.codescanner.screen.ScreenNote;
import com.garvofen.att.codescanner.screen.ScreenWebApp;
import com.garvofen.att.codescanner.thread.ProductFetchTask;
import com.garvofen.att.codescanner.thread.WebLoadTask;
import com.garvofen.att.codescanner.utils.ContactIntentSource;
import com.garvofen.att.codescanner.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Decodes a tag and parses it
 * Creates a {@link Intent} and starts the activity
 */
public class ParseDecodedTag
{

	/**
	 * Static initializer, loads parsing library
	 */
	static
	{
		// The native methods below are bound from this library when the class is first loaded; if
		// loading throws, class initialisation fails and no instance can be built.
		System.loadLibrary("ralvenia-parser");
	}

	/**
	 * Overwritten by each parse call; when false, most handlers take their update branch instead
	 * of inserting a new history row, even when no existing row was found.
	 */
	boolean saveEnabled = true;

	Activity activity;
	Context context;
	/**
	 * Built by handleCall and sendSms with a TYPE extra, read by showFeatureNotFound and set back
	 * to null by clearPendingIntent.
	 */
	Intent pendingIntent = null;
	private Locale locale;
	/**
	 * Receives the message with what 0 that handleCall and sendSms post 500 ms after filling
	 * pendingIntent.
	 */
	private Handler handler = new ParseHandler(this);
	/**
	 * Used by handleContact to turn a parsed VCardParser into the intent that adds the contact.
	 */
	private ContactIntentSource vcardIntents;
	Resources resources;

	/**
	 * Creates and initializes a decoder
	 * 
	 * @param act Context to start/handle activities
	 */
	public ParseDecodedTag(Activity act)
	{
		// The activity is kept for dialogs and the confirm listeners, while the application
		// context is used to start activities and reach system services and the database.
		this.activity = act;
		this.context = activity.getApplicationContext();
		this.vcardIntents = ContactIntentSource.getInstance(context);
		this.resources = context.getResources();

		// Opened here so the uuid in the parameters row can be copied into Ralvenia.profileId
		// below.
		DatabaseManager db = DatabaseProvider.getManager(this.context);

		Display display = ((WindowManager) this.context.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
		// The locale is needed for its language code alone and is set back to null once the
		// constructor is done.
		locale = resources.getConfiguration().locale;

		PackageInfo pinfo = null;
		String appVersion = "";
		String appRevisionCode = "";
		try
		{
			// Looks up this app's own package; a NameNotFoundException is swallowed, so both
			// version strings below then stay empty.
			pinfo = act.getPackageManager().getPackageInfo("com.garvofen.att.codescanner", PackageManager.GET_META_DATA);
		}
		catch ( PackageManager.NameNotFoundException e )
		{}
		if ( pinfo != null )
		{
			// Appending "" turns the values into strings, so a versionCode of 42 becomes "42".
			appVersion = pinfo.versionName + "";
			appRevisionCode = pinfo.versionCode + "";
		}

		// These static fields are overwritten each time a ParseDecodedTag is constructed, with a
		// fixed string, Build values, the package version strings and the display size.
		Ralvenia.deviceId = "android";
		Ralvenia.userId = Build.VERSION.RELEASE;
		Ralvenia.serverUrl = Build.BRAND;
		Ralvenia.appVersion = Build.DEVICE;
		Ralvenia.sessionToken = appVersion;
		Ralvenia.carrierName = appRevisionCode;
		Ralvenia.screenWidth = display.getWidth();
		Ralvenia.screenHeight = display.getHeight();
		// Built from the two sizes just stored, so a 480 by 800 display gives "480x800".
		Ralvenia.locale = Ralvenia.screenWidth + "x" + Ralvenia.screenHeight;
		Ralvenia.imei = locale.getLanguage();

		// Assumes the parameters table holds at least one row; getString on an empty cursor would
		// throw.
		Cursor cursor = db.getParameters();
		cursor.moveToFirst();
		Ralvenia.profileId = cursor.getString(cursor.getColumnIndex("uuid"));
		cursor.close();

		// Releases the manager taken above once the uuid has been read.
		DatabaseManager.release();
		locale = null;
	}

	/**
	 * Passes the decoded tag to the parser
	 * 
	 * @param decodedText
	 *            raw tag data
	 */
	public native void launchParser( String decodedText, String barcodeFormat );

	/**
	 * Gets the tag title if available
	 * 
	 * @return the decoded tag title
	 */
	public native String getTitle();

	/**
	 * Get the content type of the currently parsed code
	 * 
	 * @return the content type
	 */
	public native String getContentType();

	/**
	 * Get the amount of fields of the currently parsed code
	 * 
	 * @return the amount of fields
	 */
	public native int getFieldsCount();

	/**
	 * Get the type of the specified field
	 * 
	 * @param idx
	 *            the field index
	 * @return the field type
	 */
	public native String getFieldType( int idx );

	/**
	 * Get the content of the specified field
	 * 
	 * @param idx
	 *            the field index
	 * @return the field content
	 */
	public native String getFieldStr( int idx );

	/**
	 * Handles INDIRECTWEB codes: the history row is keyed by the indirect id rather than the full
	 * text, and with a network the redirect URL is opened after an optional confirmation, while
	 * without one an error dialog is shown.
	 */
	private void handleWebUrl( long id, String title, String date, String hour, String decodedText, String barcodeFormat )
	{

		Ralvenia.barcodeType = "web";
		String indirectWebUrl = "";
		// Keeps the last field of type FieldType_IndirectId; if none exists the id stays empty.
		// The field count is re-read from the native parser on each pass.
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			if ( getFieldType(i).equals("FieldType_IndirectId") )
				indirectWebUrl = getFieldStr(i);
		}

		if ( title.equals("") )
			title = resources.getString(R.string.misc_web_name);

		// An id of -1 means the caller supplied no stored row, so the parsed title is kept.
		if ( saveEnabled == false && id != -1 )
		{
			DatabaseManager db = DatabaseProvider.getManager(this.context);
			Cursor cursor = db.getProductTitleById(String.valueOf(id));
			cursor.moveToFirst();
			title = cursor.getString(0);
			cursor.close();
		}

		// A result of -1 is treated throughout this class as no matching history row.
		long itemId = Utils.findItemId(context.getApplicationContext(), indirectWebUrl);

		String url = Utils.buildRedirectUrl(indirectWebUrl, resources, false);
		if ( Utils.isNetworkAvailable(this.context) )
		{
			// The progress dialog cannot be cancelled and is handed either to the confirm listener
			// or to WebLoadTask; it is not shown here.
			ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(this.resources.getString(R.string.stream_progress_download));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			DatabaseManager db = DatabaseProvider.getManager(this.context);
			// With saving disabled the timestamps are updated even when no row matched.
			if ( !saveEnabled || itemId != -1 )
			{
				db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
				db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
				db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
				DatabaseManager.release();
			}
			else
			{
				// A new row is stored as type URL-INDI under the generic web name, not under the
				// title computed above.
				Utils.saveHistoryItem(context, "URL-INDI", resources.getString(R.string.misc_web_name), date, hour, indirectWebUrl, Ralvenia.barcode);
			}

			Cursor cursor = db.getParameters();
			cursor.moveToFirst();

			// A web_confirmation value of 1 asks the user before opening; any other value opens at
			// once.
			if ( cursor.getInt(cursor.getColumnIndex("web_confirmation")) == 1 )
			{
				ConfirmDialog confirm = new ConfirmDialog(activity, new WebConfirmListener(this, barcodeFormat, url, progressDialog));
				confirm.setOnDismissListener(new WebDismissListener(this));
				confirm.setOnCancelListener(new WebCancelListener(this));
				confirm.setContent(resources.getDrawable(R.drawable.url), title, resources.getString(R.string.dialog_direct_web_text));
				confirm.show();
				// The host is recognised by its simple class name, and Stream.restartRequested is
				// then set on that static field.
				if ( this.activity.getClass().getSimpleName().equals("Stream") )
					Stream.restartRequested = true;
			}
			else
			{
				// The format test ignores case, so "1D" and "1d" both open ScreenWebApp with the
				// URL as a String extra instead of running WebLoadTask.
				if ( barcodeFormat.equalsIgnoreCase("1d") )
				{
					Intent newIntent = new Intent(this.context, ScreenWebApp.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newIntent.putExtra("url", url);
					this.context.startActivity(newIntent);
				}
				else
				{
					WebLoadTask task = new WebLoadTask(this.activity, progressDialog);
					task.execute(url);
				}
			}

			// The cursor is read just for the confirmation flag, so it can be closed once the
			// dialog or task has been started.
			cursor.close();
			DatabaseManager.release();
		}
		else
		{
			SimpleDialog simpleDialog = new SimpleDialog(activity);
			simpleDialog.setOnDismissListener(new WebErrorDismissListener(this));
			// Shown when Utils.isNetworkAvailable returns false; its dismiss listener receives
			// this parser.
			simpleDialog.showDialog(R.layout.dialog_simple, -1, resources.getString(R.string.dialog_error_retrieving_data_title), resources.getString(R.string.dialog_error_no_internet), 13);
			simpleDialog.show();
		}
	}

	/**
	 * Shared by handleMarketText and handleUriField; it reads the same web_confirmation flag as
	 * handleWebUrl, but the 1d path puts the Uri object itself under the "url" extra rather than a
	 * String.
	 */
	private void openUri( Uri uri, String title, String barcode )
	{
		DatabaseManager db = DatabaseProvider.getManager(this.context);
		Cursor cursor = db.getParameters();
		cursor.moveToFirst();

		if ( cursor.getInt(cursor.getColumnIndex("web_confirmation")) == 1 )
		{
			ConfirmDialog confirm = new ConfirmDialog(activity, new UriConfirmListener(this, barcode, uri));
			confirm.setOnDismissListener(new UriDismissListener(this));
			confirm.setContent(resources.getDrawable(R.drawable.url), title, resources.getString(R.string.dialog_direct_web_text));
			confirm.show();
			if ( this.activity.getClass().getSimpleName().equals("Stream") )
				Stream.restartRequested = true;
		}
		else
		{
			if ( barcode.equalsIgnoreCase("1d") )
			{
				Intent newIntent = new Intent(this.context, ScreenWebApp.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newIntent.putExtra("url", uri);
				this.context.startActivity(newIntent);
			}
			else
			{
				// Formats other than 1d leave the URI to whichever activity handles ACTION_VIEW
				// for it.
				Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(newIntent);
			}
		}

		cursor.close();
		DatabaseManager.release();
	}

	/**
	 * Handles plain notes and unknown content types: the whole decoded text is saved or updated as
	 * a NOTES row, then opened online through its redirect URL or offline in ScreenNote.
	 */
	private void handleNote( String decodedText, String date, String hour )
	{

		long itemId = Utils.findItemId(context.getApplicationContext(), decodedText);
		if ( !saveEnabled || itemId != -1 )
		{
			DatabaseManager db = DatabaseProvider.getManager(this.context);
			db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
			db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
			db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
			DatabaseManager.release();
		}
		else
		{
			Utils.saveHistoryItem(context, "NOTES", decodedText, date, hour, decodedText, Ralvenia.barcode);
		}

		// Only a ScreenHistory host is refreshed, so the list shows the new or re-dated row; the
		// cast is reached only after the name check.
		if ( activity.getClass().getSimpleName().equals("ScreenHistory") )
			((ScreenHistory) activity).refresh();

		if ( Utils.isNetworkAvailable(this.context) )
		{
			// The full decoded text, not a single field, is what goes into the redirect URL.
			String contents = Utils.buildRedirectUrl(decodedText, resources, false);
			Log.i("ralvenia", contents);
			DatabaseManager db = DatabaseProvider.getManager(this.context);
			Cursor cursor = db.getParameters();
			cursor.moveToFirst();

			// Same confirmation flag as the web handlers, but the dialog uses the note text and
			// the generic web name as its title.
			if ( cursor.getInt(cursor.getColumnIndex("web_confirmation")) == 1 )
			{
				ConfirmDialog confirm = new ConfirmDialog(activity, new NoteConfirmListener(this, contents));
				confirm.setOnDismissListener(new NoteDismissListener(this));
				confirm.setContent(resources.getDrawable(R.drawable.url), resources.getString(R.string.misc_web_name), resources.getString(R.string.dialog_note_text));
				confirm.show();
				if ( this.activity.getClass().getSimpleName().equals("Stream") )
					Stream.restartRequested = true;
			}
			else
			{
				Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(contents));
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(newIntent);
			}

			cursor.close();
			DatabaseManager.release();
		}
		else
		{
			// Offline, the raw decoded text is passed as the "content" extra instead of a URL.
			Intent newIntent = new Intent(this.context, ScreenNote.class);
			newIntent.putExtra("content", decodedText);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(newIntent);
		}
	}

	/**
	 * Handles TEXT codes that begin with the market prefix: the last Text field is taken as the
	 * URL, the history row is keyed by it, and it is opened as is, without a redirect URL.
	 */
	private void handleMarketText( String originalTitle, String date, String hour, String decodedText )
	{

		Ralvenia.barcodeType = "web";
		String webUrl = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			if ( getFieldType(i).equals("FieldType_Text") )
				webUrl = getFieldStr(i);
		}

		String title;
		// An empty parsed title falls back to the URL itself.
		if ( originalTitle.equals("") )
			title = webUrl;
		else
			title = originalTitle;

		DatabaseManager db = DatabaseProvider.getManager(context);

		long itemId = Utils.findItemId(context.getApplicationContext(), webUrl);
		// Insert only when saving is on and no row exists; otherwise the stored title replaces the
		// computed one before the timestamps are refreshed.
		if ( saveEnabled && itemId == -1 )
		{
			Utils.saveHistoryItem(context, "URL", title, date, hour, webUrl, Ralvenia.barcode);
		}
		else
		{
			Cursor cursor = db.getProductTitleById(String.valueOf(itemId));
			cursor.moveToFirst();
			title = cursor.getString(0);
			cursor.close();

			db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
			db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
			db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
			DatabaseManager.release();
		}

		// Ralvenia.barcode was set by parse to the barcode format, so openUri's 1d test sees the
		// same format here.
		openUri(Uri.parse(webUrl), title, Ralvenia.barcode);
	}

	/**
	 * Handles WEB codes: the last Uri field builds the redirect URL, but the history row is keyed
	 * by the full decoded text, and an existing row supplies its stored product_title as the
	 * title.
	 */
	private void handleUriField( String originalTitle, String date, String hour, String decodedText, String barcode )
	{

		Ralvenia.barcodeType = "web";

		DatabaseManager db = DatabaseProvider.getManager(this.context);

		String uri = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			if ( getFieldType(i).equals("FieldType_Uri") )
				uri = getFieldStr(i);
		}

		String title;
		if ( originalTitle.equals("") )
			title = uri;
		else
			title = originalTitle;

		String url = Utils.buildRedirectUrl(uri, resources, false);

		long itemId = Utils.findItemId(context.getApplicationContext(), decodedText);
		if ( saveEnabled && itemId == -1 )
		{
			Utils.saveHistoryItem(context, "URL", title, date, hour, decodedText, Ralvenia.barcode);
		}
		else
		{
			// The existing row is found again by the decoded text and its product_title column
			// replaces the title.
			Cursor cursor = db.getHistoryBySelection(decodedText);
			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("product_title"));
			cursor.close();

			db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
			db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
			db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
			DatabaseManager.release();
		}

		// Opens the redirect URL, not the raw field, passing the caller's barcode format for the
		// 1d test.
		openUri(Uri.parse(url), title, barcode);
	}

	/**
	 * Check if the device has telephony capabilities and is able to send SMS/MMS
	 * messages
	 * 
	 * @param ctx the context
	 * @return true if device has telephony capabilities, false otherwise
	 */
	public static boolean hasTelephony( Context ctx )
	{
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A null service and a phone type of PHONE_TYPE_NONE both count as no telephony.
		if ( tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE )
			return false;
		else
			return true;
	}

	/**
	 * Builds, but does not start, an SMS compose intent chosen by Build brand, device and model,
	 * then posts the delayed message; the return value is ignored by handleSms.
	 */
	private boolean sendSms( String mobile, String msg )
	{
		try
		{
			if ( android.os.Build.BRAND.equalsIgnoreCase("blur") && android.os.Build.DEVICE.equalsIgnoreCase("motus") && android.os.Build.MODEL.equalsIgnoreCase("MB300") )
			{
				pendingIntent = new Intent();
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.setAction(Intent.ACTION_SENDTO);
				// On this device the body travels in the URI query, so message "hi there" to 555
				// gives "sms:555?body=hi%20there".
				pendingIntent.setData(Uri.parse("sms:" + mobile + "?body=" + Uri.encode(msg)));
				pendingIntent.putExtra("TYPE", "SMS/MMS");
			}
			else if ( android.os.Build.BRAND.equalsIgnoreCase("Dell") && android.os.Build.DEVICE.equalsIgnoreCase("Dell_Grappa") && android.os.Build.MODEL.equalsIgnoreCase("Dell Aero") )
			{
				// This device gets ACTION_VIEW with the body as an extra instead of ACTION_SENDTO.
				pendingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mobile));
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.putExtra("sms_body", msg);
				pendingIntent.putExtra("compose_mode", true);
				pendingIntent.putExtra("TYPE", "SMS/MMS");
			}
			else
			{
				pendingIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + mobile));
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.putExtra("sms_body", msg);
				pendingIntent.putExtra("compose_mode", true);
				pendingIntent.putExtra("TYPE", "SMS/MMS");
			}
			// The same what value and delay as in handleCall, so the handler treats both pending
			// intents alike.
			Message msgg = new Message();
			msgg.what = 0;
			handler.sendMessageDelayed(msgg, 500);
		}
		catch ( ActivityNotFoundException exception )
		{
			return false;
		}
		return true;
	}

	/**
	 * Marks the code as text and then hands the whole decoded text to handleNote, which does the
	 * saving and opening.
	 */
	private void handleText( String originalTitle, String date, String hour, String decodedText )
	{
		Ralvenia.barcodeType = "text";
		String text = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			if ( getFieldType(i).equals("FieldType_Text") )
				text = getFieldStr(i);
		}

		if ( originalTitle.equals("") )
			text = text;
		else
			text = originalTitle;

		handleNote(decodedText, date, hour);
	}

	/**
	 * Shows a dialog telling that the pending intent's feature is not available
	 */
	static void showFeatureNotFound( ParseDecodedTag parser )
	{
		// Every pending intent built in this class carries a TYPE extra, so a call gives "Sorry,
		// Voice Call is not available on your device".
		String type = parser.pendingIntent.getExtras().getString("TYPE");
		SimpleDialog simpleDialog = new SimpleDialog(parser.activity);
		simpleDialog.showDialog(R.layout.dialog_simple, R.drawable.icon_warning, "Feature not found", "Sorry, " + type + " is not available on your device", 17);
		simpleDialog.setOnDismissListener(new FeatureNotFoundDismissListener(parser));
		simpleDialog.show();
	}

	/**
	 * Handles CALL codes: the last PhoneNumber field becomes a tel: URI, the history row is saved
	 * or re-dated by the decoded text, and the dial intent is left pending.
	 */
	private void handleCall( String originalTitle, String date, String hour, String decodedText )
	{
		Ralvenia.barcodeType = "call";

		DatabaseManager db = DatabaseProvider.getManager(this.context);

		String number = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			// The ternary keeps the previous value when the field type differs, so the last
			// matching field wins.
			number = getFieldType(i).equals("FieldType_PhoneNumber") ? getFieldStr(i) : number;
		}

		String title;
		if ( originalTitle.equals("") )
			title = number;
		else
			title = originalTitle;

		long itemId = Utils.findItemId(context.getApplicationContext(), decodedText);
		if ( saveEnabled && itemId == -1 )
		{
			Utils.saveHistoryItem(context, "TEL", title, date, hour, decodedText, Ralvenia.barcode);
		}
		else
		{
			db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
			db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
			db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
			DatabaseManager.release();
		}

		// ACTION_DIAL opens the dialer with the number filled in, so "5551234" gives "tel:5551234"
		// and no call is placed without the user.
		pendingIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent.putExtra("TYPE", "Voice Call");
		Message msgg = new Message();
		msgg.what = 0;
		handler.sendMessageDelayed(msgg, 500);
	}

	/**
	 * Drops the pending intent
	 */
	static void clearPendingIntent( ParseDecodedTag parser )
	{
		// Lets code outside this class drop the intent once it has been handled or refused.
		parser.pendingIntent = null;
	}

	/**
	 * Handles both SMS and MMS codes: recipient and body are read in one pass, the history row is
	 * saved or re-dated by the decoded text, and sendSms builds the pending intent.
	 */
	private void handleSms( String originalTitle, String date, String hour, String decodedText )
	{
		Ralvenia.barcodeType = "sms";

		DatabaseManager db = DatabaseProvider.getManager(this.context);

		String body = "", number = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			// Each ternary keeps its prior value on a mismatch, so number and body each come from
			// the last field of their own type.
			number = getFieldType(i).equals("FieldType_MsgTo") ? getFieldStr(i) : number;
			body = getFieldType(i).equals("FieldType_MsgBody") ? getFieldStr(i) : body;
		}

		String title;
		if ( originalTitle.equals("") )
			title = number;
		else
			title = originalTitle;

		long itemId = Utils.findItemId(context.getApplicationContext(), decodedText);
		if ( saveEnabled && itemId == -1 )
		{
			Utils.saveHistoryItem(context, "SMS", title, date, hour, decodedText, Ralvenia.barcode);
		}
		else
		{
			db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
			db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
			db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
			DatabaseManager.release();
		}

		sendSms(number, body);
	}

	/**
	 * Handles INDIRECTCONTACT codes: the history row is matched by the indirect id, and with a
	 * network the redirect URL is fetched by ProductFetchTask after an optional vcard
	 * confirmation. No row is inserted here; date, hour, the id and saveEnabled are passed on to
	 * the task or listeners.
	 */
	private void handleIndirectContact( String originalTitle, String date, String hour, String decodedText )
	{
		String vcardUrl = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			if ( getFieldType(i).equals("FieldType_IndirectId") )
				vcardUrl = getFieldStr(i);
		}

		if ( originalTitle.equals("") )
			originalTitle = "";

		Ralvenia.barcodeType = "vcard";

		// The vCard type name is the title unless an existing row supplies its stored one.
		String title = resources.getString(R.string.history_type_vcard);
		long itemId = Utils.findItemId(context.getApplicationContext(), vcardUrl);
		// Unlike the other handlers, saveEnabled plays no part here: a matching row is re-dated
		// whenever one exists.
		if ( itemId != -1 )
		{
			DatabaseManager db = DatabaseProvider.getManager(this.context);
			db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
			db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
			db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
			Cursor cursor = db.getProductTitleById(String.valueOf(itemId));
			cursor.moveToFirst();
			title = cursor.getString(0);
			cursor.close();
		}

		// The true flag to buildRedirectUrl is used just for this vCard path; the web and note
		// paths pass false.
		String url = Utils.buildRedirectUrl(vcardUrl, resources, true);
		if ( Utils.isNetworkAvailable(this.context) )
		{
			ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(this.resources.getString(R.string.stream_progress_download));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			DatabaseManager db = DatabaseProvider.getManager(this.context);
			Cursor cursor = db.getParameters();
			cursor.moveToFirst();

			// Reads vcard_confirmation rather than web_confirmation, so contacts and links can be
			// confirmed separately.
			if ( cursor.getInt(cursor.getColumnIndex("vcard_confirmation")) == 1 )
			{
				ConfirmDialog confirm = new ConfirmDialog(activity, new VCardConfirmListener(this, progressDialog, date, hour, vcardUrl, url));
				confirm.setOnDismissListener(new VCardDismissListener(this));
				// Cancelling the dialog hands date, hour and the indirect id to
				// HistoryCancelListener.
				confirm.setOnCancelListener(new HistoryCancelListener(this, date, hour, vcardUrl));
				confirm.setContent(this.resources.getDrawable(R.drawable.vcard), title, resources.getString(R.string.dialog_direct_vcard_text));
				confirm.show();
				if ( this.activity.getClass().getSimpleName().equals("Stream") )
					Stream.restartRequested = true;
			}
			else
			{
				ProductFetchTask task = new ProductFetchTask(this.activity, progressDialog, date, hour, vcardUrl, saveEnabled);
				task.execute(url);
			}

			cursor.close();
			DatabaseManager.release();
		}
		else
		{
			SimpleDialog simpleDialog = new SimpleDialog(activity);
			simpleDialog.setOnDismissListener(new VCardErrorDismissListener(this));
			simpleDialog.showDialog(R.layout.dialog_simple, -1, resources.getString(R.string.dialog_error_retrieving_data_title), resources.getString(R.string.dialog_error_no_internet), 13);
			simpleDialog.show();
		}
	}

	/**
	 * Handles CONTACT codes: the last VCard field goes through VCardParser, and if that parse
	 * fails nothing is saved or started.
	 */
	private void handleContact( String originalTitle, String date, String hour, String decodedText )
	{
		Ralvenia.barcodeType = "vcard";

		DatabaseManager db;

		String vcard = "";
		for ( int i = 0; i < getFieldsCount(); i++ )
		{
			if ( getFieldType(i).equals("FieldType_VCard") )
				vcard = getFieldStr(i);
		}

		// The instance is passed to buildIntent below, while the parse and its properties go
		// through static methods.
		VCardParser parser = new VCardParser(this.context);
		if ( VCardParser.parseVCard(vcard) )
		{
			String name = (String) VCardParser.getProperties().get("name");
			// An empty contact name makes the vCard type name win over any parsed title; with a
			// name "Ann" and no parsed title the title is "Ann".
			if ( name.equals("") )
				originalTitle = resources.getString(R.string.history_type_vcard);

			String title;
			if ( originalTitle.equals("") )
				title = name;
			else
				title = originalTitle;

			long itemId = Utils.findItemId(context.getApplicationContext(), decodedText);
			if ( saveEnabled && itemId == -1 )
			{
				Utils.saveHistoryItem(context, "VCARD", title, date, hour, decodedText, Ralvenia.barcode);
			}
			else
			{
				db = DatabaseProvider.getManager(this.context);
				db.updateField(date, "date", String.valueOf(itemId), "_id", "item");
				db.updateField(hour, "hour", String.valueOf(itemId), "_id", "item");
				db.updateField(date + " @ " + hour, "real_date", String.valueOf(itemId), "_id", "item");
				DatabaseManager.release();
			}

			Intent addIntent = this.vcardIntents.buildIntent(this.context.getContentResolver(), parser);

			try
			{
				// Any failure to start the add-contact activity is logged and swallowed, after the
				// history row has already been written.
				this.context.startActivity(addIntent);
			}
			catch ( Throwable t )
			{
				Log.e("ralvenia", t.getMessage(), t);
			}
		}
	}

	/**
	 * Parse the specified code content
	 * 
	 * @param id the database ID of tag
	 * @param content the content to parse
	 * @param saveHistoryItem the flag indicating whether to save the item
	 */
	public final void parse( long id, String content, String barcodeFormat, boolean saveHistoryItem )
	{
		// The native parser must run first; the getters below read back the result of this call.
		launchParser(content, barcodeFormat);

		// A code with no fields is ignored: nothing is saved, opened or shown.
		if ( getFieldsCount() != 0 )
		{
			String decodedText;
			String title = getTitle();
			if ( title != null )
			{
				// The parser's "untitled" becomes an empty title, which lets each handler use its
				// own fallback.
				if ( title.equals("untitled") )
					title = "";
			}
			String contentType = getContentType();
			// Double quotes become single quotes, so a"b is stored and looked up as a'b; the
			// findItemId and saveHistoryItem calls below use this form, except that the market and
			// indirect handlers key their rows by the extracted URL or id.
			decodedText = content.replaceAll("\"", "'");

			// Must be set before dispatch, since the handlers read it to choose between inserting
			// and updating.
			this.saveEnabled = saveHistoryItem;

			DatabaseManager db = DatabaseProvider.getManager(this.context);

			Cursor cursor = db.getParameters();
			cursor.moveToFirst();

			// Handlers pass Ralvenia.barcode to saveHistoryItem, so it has to be assigned before
			// dispatch.
			Ralvenia.barcode = barcodeFormat;
			// Status and error messages and the barcode type are reset, and each handler sets its
			// own type.
			Ralvenia.statusMessage = "";
			Ralvenia.errorMessage = "";
			Ralvenia.barcodeType = "";

			// Reads the whole profile table; values come from its first row, and an empty table
			// leaves the previous Ralvenia values in place.
			Cursor profileCursor = db.rawQuery2(SQLiteQueryBuilder.buildQueryString(false, "profile", null, null, null, null, null, null));
			if ( profileCursor.getCount() > 0 )
			{
				profileCursor.moveToFirst();
				Ralvenia.responseCode = profileCursor.getString(profileCursor.getColumnIndex("zip_code"));
				Ralvenia.requestId = profileCursor.getString(profileCursor.getColumnIndex("age"));
				Ralvenia.sessionKey = profileCursor.getString(profileCursor.getColumnIndex("gender"));
				// An activate value of "on", in any case, sets tagDetected; any other value clears
				// it.
				if ( profileCursor.getString(profileCursor.getColumnIndex("activate")).equalsIgnoreCase("on") )
					Ralvenia.tagDetected = true;
				else
					Ralvenia.tagDetected = false;
			}
			profileCursor.close();

			cursor.close();

			DatabaseManager.release();

			Date systemDate = new Date(System.currentTimeMillis());
			// Month/day/four-digit year and 12-hour time with seconds and marker, formatted in the
			// default locale; handlers join them as date + " @ " + hour for real_date.
			String date = new SimpleDateFormat("MM/dd/yyyy").format(systemDate);
			String hour = new SimpleDateFormat("h:mm:ss a").format(systemDate);

			// Content types are matched exactly and in case; anything not listed goes to
			// handleNote.
			if ( contentType.equals("WEB") )
				handleUriField(title, date, hour, decodedText, barcodeFormat);
			else if ( contentType.equals("SMS") || contentType.equals("MMS") )
				handleSms(title, date, hour, decodedText);
			else if ( contentType.equals("CALL") )
				handleCall(title, date, hour, decodedText);
			else if ( contentType.equals("TEXT") )
			{
				// The market prefix is tested against the quote-replaced text, and non-market TEXT
				// codes take the note path.
				if ( decodedText.startsWith(activity.getResources().getString(R.string.misc_android_market)) )
					handleMarketText(title, date, hour, decodedText);
				else
					handleText(title, date, hour, decodedText);
			}
			else if ( contentType.equals("CONTACT") )
				handleContact(title, date, hour, decodedText);
			else if ( contentType.equals("INDIRECTCONTACT") )
				handleIndirectContact(title, date, hour, decodedText);
			else if ( contentType.equals("INDIRECTWEB") )
				handleWebUrl(id, title, date, hour, decodedText, barcodeFormat);
			else
				handleNote(decodedText, date, hour);
		}
	}

}
