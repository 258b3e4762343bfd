/*
 * Same NFC reading flow as the plain activity base, built on CapptainActivity instead. onCreate
 * sets a full-screen, untitled window and loads a Decoder by reflection, picking the class from
 * the setSDKSecurity flag as it stands at that moment. launchDecodingParsing checks the launch
 * intent, parses the first NDEF message and queues either decoding or closing on splashHandler
 * with a one-second delay. The handler then calls onDecodingComplete or finishes the activity.
 */
package com.ralvenia.sdk.nfc;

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
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.lang.reflect.Constructor;

/**
 * Abstract class which can be called by the application in order to read NFC
 * tags
 */

public abstract class AbstractNfcCapptain extends CapptainActivity {

	/**
	 * Constant that the applicationSignature argument is compared against with equals.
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

		// Handles the delayed messages on the creating thread. CONTINUE passes the parsed string
		// to the decoder as an NFC barcode type and forwards the Tag to the subclass.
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

		// The decoder class is chosen from the current flag value: StandardDecoder when
		// setSDKSecurity passed, SecurityDecoder otherwise. A later call to setSDKSecurity does
		// not reload it.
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
		// The flag is true only if requestHash matches the hash of getPackageName() and the
		// signature equals streamSecurity. A null signature throws instead of giving false.
		isSecured = (SdkUtils.hashRequest(getPackageName()).equals(
				requestHash) && applicationSignature.equals(streamSecurity));
	}

	private final void resolveIntent(final Intent intent) {
		// Any action other than tag or tech discovered is logged and closes the activity, and
		// neither abstract callback runs.
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			NdefMessage[] msgs = null;
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// When the intent carries no NDEF messages, one message holding a single unknown-type
			// record with empty fields is built, so parsing still proceeds.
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
		// Returns silently when the extra held zero messages. Nothing is scheduled and the
		// activity is not closed.
		if (msgs == null || msgs.length == 0) {
			return;
		}
		String content = null;
		try {
			// Later messages are ignored. A parser IllegalArgumentException is swallowed and ends
			// up on the malformed-tag path.
			content = NdefMessageParser.parse(msgs[0]);
		} catch (IllegalArgumentException iae) {
			
		}
		if (content != null) {
			Message stopMsg = new Message();
			stopMsg.what = CONTINUE;
			stopMsg.obj = content;
			splashHandler.sendMessageDelayed(stopMsg, SPLASHTIME);
		} else {
			// The subclass is told immediately, and STOPSPLASH finishes the activity after
			// SPLASHTIME.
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
