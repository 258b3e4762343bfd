/*
 * Base activity that reads the content of a discovered NFC tag and hands it to a decoder after a
 * one-second delay. onCreate hides the title, goes full screen and loads a Decoder by reflection,
 * choosing the class from the flag set by setSDKSecurity, so that call must come before this
 * onCreate to matter. A subclass then calls launchDecodingParsing, which checks the launch intent,
 * parses the first NDEF message and posts a decode or a finish message to splashHandler.
 */
package com.ralvenia.sdk.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Constructor;

/**
 * Abstract class which can be called by the application in order to read NFC
 * tags
 */

public abstract class AbstractNfc extends Activity {

	/**
	 * Fixed value that applicationSignature must equal exactly for setSDKSecurity to set the flag.
	 */
	private static final String streamSecurity = "aa2aa204ac05185331aded90132f74b537a5a3510563263096cfc5a5e3ff36e2";
	// Splash screen timer
	private static final int STOPSPLASH = 0;
	private final static int CONTINUE = 1;
	protected static final int TOASTTIME = 2000;
	// time for splash screen
	private static final long SPLASHTIME = 1000;
	private boolean isSecured;
	private Decoder mDecoder;

	// Handler of the splash screen
	private final Handler splashHandler = new Handler() {

		// Runs on the thread that created the activity, SPLASHTIME after posting. STOPSPLASH
		// closes the activity, and CONTINUE decodes msg.obj, which buildTagViews only posts as a
		// non-null content string.
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				finish();
				break;

			case CONTINUE:
				Tag tag = mDecoder == null ? null : mDecoder.parse((String) msg.obj, Tag.BarcodeType.NFC);
				onDecodingComplete(tag);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Method which indicates if this class was initialized with the good
	 * parameters
	 */
	public final boolean isSecured() {
		return isSecured;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requesting to turn the title OFF
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// making it full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The flag as it stands here decides the class. A passing setSDKSecurity loads
		// StandardDecoder, otherwise SecurityDecoder is loaded. Either class needs a public
		// no-argument constructor.
		if (isSecured) {
			if (mDecoder == null) {
				try {
					Class<?> otherClass = Class
							.forName("com.ralvenia.sdk.decoder.StandardDecoder");
					// Cast it to the Decoder type
					Class<? extends Decoder> standardClass = otherClass
							.asSubclass(Decoder.class);
					// Get the declared constructor.
					Constructor<? extends Decoder> dc = standardClass.getConstructor();
					// Creating instance so that we can call non static methods
					mDecoder = dc.newInstance();
				} catch (Exception ex) {
					mDecoder = null;
				}
				if (mDecoder != null)
					mDecoder.initialize();
			}
		} else {
			if (mDecoder == null) {
				try {
					Class<?> otherClass = Class
							.forName("com.ralvenia.sdk.decoder.SecurityDecoder");
					// Cast it to the Decoder type
					Class<? extends Decoder> securityClass = otherClass
							.asSubclass(Decoder.class);
					// Get the declared constructor.
					Constructor<? extends Decoder> dc = securityClass.getConstructor();
					// Creating instance so that we can call non static methods
					mDecoder = dc.newInstance();
				} catch (Exception ex) {
					mDecoder = null;
				}
				if (mDecoder != null)
					mDecoder.initialize();
			}
		}
	}

	/** this method launch decoding and parsing */
	public final void launchDecodingParsing() {
		// Parse the intent
		resolveIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Method which checks the given security parameters against the package
	 * name and the expected stream.
	 * 
	 * @param applicationSignature
	 *            license available in the SDK package
	 * @param requestHash
	 *            hash request available in the SDK package
	 */
	public final void setSDKSecurity(final String requestHash,
			final String applicationSignature) {
		// Both checks must pass: the hash of this app's package name must equal requestHash, and
		// the signature must equal streamSecurity. A null applicationSignature throws
		// NullPointerException.
		isSecured = (SdkUtils.hashRequest(getPackageName()).equals(
				requestHash) && applicationSignature.equals(streamSecurity));
	}

	private final void resolveIntent(final Intent intent) {
		String action = intent.getAction();
		// Only these two actions are handled. Any other action is logged, and the activity closes
		// without calling either callback.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			NdefMessage[] msgs = null;
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// Without the NDEF extra, a single empty record of unknown type is wrapped in a
			// message, so the parser still receives one message.
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}
			buildTagViews(msgs);
		} else {
			Log.e("ralvenia", "Unknown intent " + intent);
			finish();
			return;
		}
	}

	/**
	 * Parses the first message and schedules either decoding or closing.
	 */
	private final void buildTagViews(final NdefMessage[] msgs) {
		// An empty extra array ends here, so no callback runs and the activity stays open.
		if (msgs == null || msgs.length == 0) {
			return;
		}
		String content = null;
		try {
			// Only the first message is read. An IllegalArgumentException from the parser leaves
			// content null, which is handled like a malformed tag.
			content = NdefMessageParser.parse(msgs[0]);
		} catch (IllegalArgumentException iae) {
			
		}
		if (content != null) {
			Message stopMsg = new Message();
			stopMsg.what = CONTINUE;
			stopMsg.obj = content;
			splashHandler.sendMessageDelayed(stopMsg, SPLASHTIME);
		} else {
			// The callback runs at once, while the activity closes one second later through
			// STOPSPLASH.
			onMalformedTag();
			Message stopMsg = new Message();
			stopMsg.what = STOPSPLASH;
			splashHandler.sendMessageDelayed(stopMsg, SPLASHTIME);
		}
	}

	/**
	 * Method called with the tag decoded from the NFC message
	 */
	public abstract void onDecodingComplete(final Tag mTag);

	/**
	 * Method called when the NFC tag content could not be read
	 */
	public abstract void onMalformedTag();
}
