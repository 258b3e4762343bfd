/*
 * Turns each decoded tag into an Android Intent and hands it to the ITagProcessed delegate on the
 * UI thread: web, text and indirect results pass through SdkDataHolder's redirect URL, while SMS,
 * MMS, call and contact tags use SdkUtils builders. Indirect web, contact and 1D tags are first
 * downloaded through the Parser, with the orientation locked and a cancellable progress dialog
 * shown until the Finished callback restores and dismisses them. Tags that cannot be handled
 * produce a null intent, and Wi-Fi tags start a connection attempt instead of producing one.
 */
package com.ralvenia.sdk.premium.parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.activity.StreamLight;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.activity.StreamCapptain;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.management.SdkIndirectVCardRetriever;
import com.ralvenia.sdk.premium.management.SdkIndirectWebRetriever;
import com.ralvenia.sdk.utils.SdkUtils;
import com.ralvenia.sdk.utils.WifiUtils;

public class DefaultCallBackParser extends AbstractCallBackParser {
	private Activity mActivity;
	private Parser mParser;
	private Parser.ParserCallback mParserCallback;
	private ITagProcessed mTagProcessedDelegate;
	private DatabaseUtils mDbUtils;
	
	/**
	 * Orientation saved when a download starts; -1 means there is nothing to restore.
	 */
	private int previousOrientation;
	private ProgressDialog mProgressDialog;

	
	@Override
	public void initialize(Activity activity, Parser parser, Parser.ParserCallback superCallback, ITagProcessed delegate) {
		mActivity = activity;
		mParser = parser;
		// When no outer callback is given, download results come back to this object's own
		// handlers.
		mParserCallback = (superCallback == null ? this : superCallback);
		mTagProcessedDelegate = delegate;
	}

	@Override
	public void shutdown() {
		mActivity = null;
		mParser = null;
		mParserCallback = null;
		mTagProcessedDelegate = null;
		// mProgressDialog is kept, so onIndirectRetrieverFinished still dismisses a dialog shown
		// before a pause.
	}

	@Override
	public void onTextTag(String raw_barcode, Tag tag, Object user_data, int flags) {
		// General text: open the redirect url
		String redirection = SdkDataHolder.Instance().loadRedirectUrl(tag.getRawBarcode(), tag.getBarcodeType().value, SdkDataHolder.URL_PARAM_TYPE.OTHERS.value, true, false);
		Intent WebIntent = new Intent("android.intent.action.VIEW", Uri.parse(redirection));
		WebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// A rowId of -1 tells onTagProcessed not to touch the database.
		onTagProcessed(WebIntent, -1L);
	}


	@Override
	public void onAndroidMarketTag(String androidMarketUrl, Tag tag, Object user_data, int flags) {
		// Web: Open a web page
		onTagProcessed(SdkUtils.prepare_web(mActivity, androidMarketUrl), -1L);
	}
	
	@Override
	public void onSmsTag(String number, String text, Tag tag, Object user_data, int flags) {
		// SMS: Open default SMS app
		onTagProcessed(SdkUtils.prepare_SMS_MMS(number, text), -1L);
	}

	@Override
	public void onMmsTag(String number, String text, Tag tag, Object user_data, int flags) {
		// MMS: Open default MMS app
		onTagProcessed(SdkUtils.prepare_SMS_MMS(number, text), -1L);
	}

	@Override
	public void onCallTag(String phonenumber, Tag tag, Object user_data, int flags) {
		// Call: Open default dialer with filled phone number
		onTagProcessed(SdkUtils.prepare_Call(phonenumber), -1L);
	}

	@Override
	public void onWebTag(String url, Tag tag, Object user_data, int flags) {
		// Web: Open a web page
		onTagProcessed(SdkUtils.prepare_web(mActivity, 
		        SdkDataHolder.Instance().loadRedirectUrl(url, tag.getBarcodeType().value, SdkDataHolder.URL_PARAM_TYPE.WEB.value, false, false)), -1L);
	}

	@Override
	public void onContactTag(String vCard, Tag tag, Object user_data, int flags) {
		// VCard: Open native contact inserter in your Phone app
		onTagProcessed(SdkUtils.prepare_Contact(mActivity, vCard, "", null), -1L);
	}

	@Override
	public void onIndirectWebTag(String dataMatrix, Tag tag, Object user_data, int flags) {
		// WEB - Download the full url in background and handle it as a web tag
		if (flags == 0) {
			mParser.retrieveIndirectData(mActivity, new SdkIndirectWebRetriever(tag, dataMatrix), mParserCallback, null);
		} else if (flags == Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION) {
			onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
		}
	}

	@Override
	public void onIndirectContactTag(String dataMatrix, Tag tag, Object user_data, int flags) {
		if (flags == 0) {
			mParser.retrieveIndirectData(mActivity, new SdkIndirectVCardRetriever(tag, dataMatrix), mParserCallback, null);
		} else if (flags == Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION) {
			onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
		}
	}
	
	@Override
	public void onIndirectRetrieverStarted(Parser.IndirectRetriever retreiver, Object user_data) {
		// Update & lock screen
	    previousOrientation = SdkUtils.setLockedOrientation(mActivity);

	    // Run dialog
	    mProgressDialog = new ProgressDialog(mActivity);
	    mProgressDialog.setMessage("Downloading");
	    mProgressDialog.setIndeterminate(true);
	    // Cancelable so a back press can abort the download through the listener below.
	    mProgressDialog.setCancelable(true);

	    // Cancelling stops the download and sets the decoding status to UNLOCKED then ENABLED on
	    // the two stream activity types; other activities get no status change, and the
	    // orientation is restored only when the Finished callback arrives.
	    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface arg0) {
	            mParser.cancelIndirectRetriving();
	            if( mActivity instanceof StreamLight ) {
	        		((StreamLight) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED) ;
	        		((StreamLight) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
	            } else if( mActivity instanceof StreamCapptain ) {
	        		((StreamCapptain) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED) ;
	        		((StreamCapptain) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
	            }
	        }});

	    // Show progress dialog
	    mProgressDialog.show();
	}

	@Override
	public void onIndirectRetrieverFinished(Parser.IndirectRetriever retreiver, Object user_data) {
		// Remove the dialog and unlock screen
	    if (previousOrientation != -1) {        
	        // A failure to restore is logged rather than thrown, and the reset to -1 keeps a
	        // repeated call from restoring twice.
	        try { mActivity.setRequestedOrientation(previousOrientation); } catch (Throwable t) { Log.e("ralvenia", t.getMessage(), t); }
	        previousOrientation = -1;
	    }

	    // Swallows any error, such as a dialog that was never created.
	    try { mProgressDialog.dismiss(); } catch (Throwable t) { }
	}

	@Override
	public void onIndirectWebTagRetrieved(Parser.IndirectRetriever retriever, Object user_data, int error_code) {
		Log.e("ralvenia", "flags "+error_code);
		Log.e("ralvenia", "retriever.getTag().getRawBarcode() "+retriever.getTag().getRawBarcode());
		
		// Only a DATA_OK result yields a web intent; any other result sends null so the delegate
		// still learns the tag is done. The fourth argument is true only for 1D barcodes, which
		// arrive here through on1DTag.
		if( Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_OK == retriever.getRetrieverResult() ) {
			onTagProcessed( SdkUtils.prepare_web(mActivity,
					SdkDataHolder.Instance().loadRedirectUrl(retriever.getData(), retriever.getTag().getBarcodeType().value, SdkDataHolder.URL_PARAM_TYPE.WEB.value, Tag.BarcodeType.BARCODE_1D == retriever.getTag().getBarcodeType(), false)), -1L);
		} else {
			onTagProcessed(null, -1L);
		}
	}

	/**
	 * Posts delivery to the UI thread and drops the result silently once shutdown has cleared the
	 * activity or delegate. Any exception from the delegate or the database update is swallowed,
	 * and the item is marked viewed only for a rowId of 0 or more; every caller here passes -1.
	 */
	protected void onTagProcessed(final Intent intent, final long rowId) {
	    if( (mActivity != null) && (mTagProcessedDelegate != null) ) {
	        mActivity.runOnUiThread(new Runnable () {
    	        public void run() {
    	            try { 
    	                mTagProcessedDelegate.onTagProcessed(intent);
    	                
    	                if( rowId >= 0 ) {
    	                    mDbUtils.setItemUserViewed(rowId, true);
    	                }
    	            } catch (Throwable t) { 
    	            }
    	        }
    	    });
	    }
	}

    @Override
    public void onIndirectContactTagRetrieved(Parser.IndirectRetriever retriever, Object user_data, int error_code) {
        // Only a DATA_OK result goes to the contact builder; any other result sends null.
        if( Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_OK == retriever.getRetrieverResult() ) {
            onTagProcessed(SdkUtils.prepare_Contact(mActivity, retriever.getData(), "", null), -1L);
        } else {
            onTagProcessed(null, -1L);
        }
    }
    
    @Override
    public void onUnknownTag(Tag tag, Object user_data) {
        // A null intent reports that the tag produced no action.
        onTagProcessed(null, -1L);
    }
    
    @Override
    public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever retriever, Object user_data) {
        onTagProcessed(null, -1L);
    }
    
    @Override
    public void onIncorrectTag(Tag tag, Object user_data) {
        onTagProcessed(null, -1L);
    }
    
    /**
     * Does nothing, so the no-internet notices sent from the indirect handlers have no visible
     * effect unless a subclass overrides this.
     */
    @Override
    public void onInfo(String info_message, Object user_data) {
    }

    @Override
    public void on1DTag(String productId, Tag tag, Object user_data, int flags) {
    	// A 1D product id is treated as an indirect web tag, so it is downloaded and its result
    	// comes back through onIndirectWebTagRetrieved.
    	onIndirectWebTag(productId, tag, user_data, flags);
    }		
    
    @Override
    public void onWifiTag(String ssid, String password, Tag tag, Object user_data, int error_code) {
    	
    	WifiUtils.WifiCallback wifiCallBack = new WifiUtils.WifiCallback() {
			
			@Override
			public void onSucessScanning() {
			}
			
			@Override
			public void onStartScanning() {
			}
			
			@Override
			public void onNumberOfTrialsExceed() {
			}
			
			@Override
			public void onNetWorkDetected(ScanResult arg0) {
			}
			
			@Override
			public void onFailedScanning() {
			}
			
			@Override
			public int getNumberOfTrials() {
				// One attempt only; the other Wi-Fi callbacks are empty, so the delegate is never
				// told how the connection went.
				return 1;
			}
		};
		WifiUtils.connectToWifiSpot(mActivity, ssid, password, wifiCallBack);
    }
}
