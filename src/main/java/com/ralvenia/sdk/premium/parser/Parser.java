/*
 * Dispatches decoded tags to ParserCallback methods by content type, and runs indirect retrievals
 * on background threads whose results come back through the same Handler. parse and
 * retrieveIndirectData only queue work: parse posts the tag to the Handler, retrieveIndirectData
 * starts an IndirectRetrieverThread, and each returns whether that happened. The Handler, created
 * in the constructor, runs parseInternal for queued tags. For retrievals it calls
 * onIndirectRetrieverStarted, then onIndirectRetrieverFinished followed by the per-type retrieved
 * callback. Every callback therefore runs on the thread that constructed the Parser.
 */
package com.ralvenia.sdk.premium.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.decoder.Tag.ContentType;
import com.ralvenia.sdk.decoder.Tag.Field.FieldType;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;

public final class Parser 
{
	/**
	 * Guards the mHandler reads and the irt assignment in parse and retrieveIndirectData.
	 * cancelIndirectRetriving reads irt without taking it.
	 */
	private Object __SYNC = new Object();
	private Handler mHandler = null;

	/**
	 * Only the most recently started retrieval thread is kept, so cancelling reaches that one
	 * alone.
	 */
	private IndirectRetrieverThread irt = null;

	/**
	 * The three codes must stay distinct, because handleMessage tells work items apart only by
	 * msg.what.
	 */
	private static final int MSG_PARSE_TAG = 74565;
	private static final int MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED = 74566;
	private static final int MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED = 74567;

	/**
	 * Static cache: the user agent is looked up on the first retrieval and reused by every Parser
	 * afterwards.
	 */
	private static String mUserAgentString = null;
	
	/**
	 * Bundles the arguments of parse so they travel in a single Message.obj to the Handler's
	 * thread.
	 */
	private static class ParseDataHolder
	{
		private Tag mTag;
		private Object mParam;
		private Context mContext;
		private ParserCallback mCallback;

		public ParseDataHolder(Tag tag, ParserCallback callback, Object param, Context context)
		{
			mTag = tag;
			mParam = param;
			mContext = context;
			mCallback = callback;
		}

		public Tag getTag()
		{
			return mTag;
		}

		public ParserCallback getCallback()
		{
			return mCallback;
		}

		public Object getParam()
		{
			return mParam;
		}

		public Context getContext()
		{
			return mContext;
		}
	}

	public interface ParserCallback 
	{
		public final class INFO_MESSAGES
		{
			public static String NO_INTERNET_CONNECTION = "NO_INET_CONN";
			public static String UNSUPPORTED_FEATURE = "UNKNOWN_FEATURE";
		}

		/**
		 * Bit values for the int flags argument. Each parseInternal branch ORs in at most one of
		 * them; for example, a call tag on a device without a phone gets 1.
		 */
		public final class FLAGS
		{
			public static int UNSUPPORTED_FEATURE = 1;
			public static int NO_INTERNET_CONNECTION = 2;
		}

		void onIndirectRetrieverStarted(IndirectRetriever indirectRetriever, Object param);	//might be used to wait for retriever finished
		void onIndirectRetrieverFinished(IndirectRetriever indirectRetriever, Object param);	//is called before onIndirectXXXTagRetrieved function call 

		//Indirect data retriever callbacks
		void onIndirectWebTagRetrieved(IndirectRetriever indirectRetriever, Object param, int flags);
		void onIndirectContactTagRetrieved(IndirectRetriever indirectRetriever, Object param, int flags);
		void onUnknownIndirectTagCompleted(IndirectRetriever indirectRetriever, Object param);

		void onIncorrectTag(Tag tag, Object param);
		void onInfo(String infoMessage, Object param);

		void onTextTag(String text, Tag tag, Object param, int flags);
		void onWebTag(String uri, Tag tag, Object param, int flags);
		void onCallTag(String phoneNumber, Tag tag, Object param, int flags);
		void onSmsTag(String phoneNumber, String message, Tag tag, Object param, int flags);
		void onMmsTag(String phoneNumber, String message, Tag tag, Object param, int flags);
		void onWifiTag(String ssid, String password, Tag tag, Object param, int flags);
		void onContactTag(String vcard, Tag tag, Object param, int flags);
		void onAndroidMarketTag(String uri, Tag tag, Object param, int flags);
		void on1DTag(String itemId, Tag tag, Object param, int flags);
		void onIndirectWebTag(String urlId, Tag tag, Object param, int flags);
		void onIndirectContactTag(String contactId, Tag tag, Object param, int flags);
		void onUnknownTag(Tag tag, Object param);
	}

	/**
	 * Subclasses supply the URL and redirect policy that IndirectRetrieverThread fetches, parse
	 * the response in processWebRespond and record the outcome with setRetrieverResult. The thread
	 * itself only ever sets DATA_FAILED, and only when the request throws.
	 */
	public static abstract class IndirectRetriever
	{
		public static enum INDIRECT_RETRIEVER_RESULT
		{
			DATA_OK,
			DATA_FAILED,
			DATA_NONE
		};

		private String mIndirectDataId;
		private Tag mTag;
		/**
		 * Starts as DATA_FAILED, so a processWebRespond that never sets a result still reads as
		 * failed.
		 */
		private INDIRECT_RETRIEVER_RESULT mRetrieverResult = INDIRECT_RETRIEVER_RESULT.DATA_FAILED;

		public IndirectRetriever(Tag tag, String indirectDataId)
		{
			mIndirectDataId = indirectDataId;
			mTag = tag;
		}

		public SdkDataHolder getSdkDataHolder()
		{
			return SdkDataHolder.Instance();
		}

		/**
		 * Overloaded function should call following methods
		 * 
		 * 1)	this.setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_FAILED) 
		 * 2)	this.setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_OK);			
		 * 
		 */
		public abstract boolean isRedirectionAllowed();
		public abstract String getUrl();
		public abstract void processWebRespond(HttpResponse response);
		public abstract String getData();

		protected void setRetrieverResult(INDIRECT_RETRIEVER_RESULT res)
		{
			mRetrieverResult = res;
		}

		public INDIRECT_RETRIEVER_RESULT getRetrieverResult()
		{
			return mRetrieverResult;
		}

		public Tag getTag()
		{
			return mTag;
		}

		public String getIndirectDataId()
		{
			return mIndirectDataId;
		}
	};

	/**
	 * Returns true only when the tag was queued. Parsing and callbacks happen later on the
	 * Handler's thread, so a false return means no callback will come.
	 */
	public boolean parse(Tag tag, ParserCallback callback, Object param, Context context)
	{
		boolean res = false;
		
		synchronized (__SYNC) 
		{
			if(mHandler != null && tag != null && callback != null)
			{
				//init thread message data
				ParseDataHolder pdh = new ParseDataHolder(tag, callback, param, context);

				if(pdh != null)
				{
					Message.obtain(mHandler, MSG_PARSE_TAG, pdh).sendToTarget();
					res = true;
				}
			}	
		}

		return res;		
	}

	/**
	 * Before any retrieval irt is null, so the call throws, the exception is caught and the method
	 * returns false. Otherwise it returns true, even if that thread has already finished.
	 */
	public boolean cancelIndirectRetriving() {

		boolean res = false;

		try
		{
			irt.stopThread();
			res = true;
		}
		catch (Throwable e) 
		{
			res = false;
		}

		return res;
	}
	
	/**
	 * Each call starts a new thread and replaces irt. After that, an earlier retrieval that is
	 * still running can no longer be cancelled through this Parser.
	 */
	public boolean retrieveIndirectData(Context context, IndirectRetriever retriever, ParserCallback callback, Object param)
	{
		boolean res = false;

		synchronized (__SYNC) 
		{
			if(mHandler != null && retriever != null && retriever.getTag() != null && callback != null)
			{
				// Resolved here on the calling thread, not inside the background thread, because
				// getUserAgentString may construct a WebView.
				if(mUserAgentString == null)
					mUserAgentString = getUserAgentString(context);

				irt = new IndirectRetrieverThread(retriever, callback, param, mHandler, MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED, MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED, mUserAgentString);
				if(irt != null)
				{
					irt.start();				
					res = true;
				}
			}
		}

		return res;
	}

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so a Parser must be
	 * created on a thread that has one, such as the main thread.
	 */
	public Parser()
	{
		mHandler = getHandler();
	}

	private boolean checkInternetConnection(Context context)
	{
		return SdkUtils.haveInternet(context);
	}

	/**
	 * Each branch scans the tag's fields for the types it needs and calls one callback. The method
	 * returns true whenever tag and callback are non-null, whichever branch ran.
	 */
	private boolean parseInternal(Tag tag, ParserCallback callback, Object param, Context context)
	{
		boolean res = false;

		if(tag != null && callback != null)
		{
			List <Tag.Field> fields = tag.getFields();

			if(ContentType.TEXT == tag.getContentType())
			{
				// Starts empty, so a tag without a text field yields onTextTag with an empty
				// string. onIncorrectTag fires only when the matched field holds null data.
				String text = "";

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_Text == f.getFieldType())
					{
						text = f.fieldData;
						break;
					}
				}

				if(text == null)	//pobieramy jedno pole typu FieldType_Text
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onTextTag(text, tag, param, 0);
				}
			}
			else if(ContentType.WIFI == tag.getContentType())
			{
				String ssid = null;
				String pass = null;

				Iterator<Tag.Field> iter = fields.iterator();

				// No break here, so with two SSID fields the later one wins. Both SSID and
				// password must be found before onWifiTag is called.
				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_Wifi_SSID == f.getFieldType())	//pobieramy jedno pole typu FieldType_Wifi_SSID
					{
						ssid = f.fieldData;
					}
					else
					if(FieldType.FieldType_Password == f.getFieldType())	//pobieramy jedno pole typu FieldType_Password
					{
						pass = f.fieldData;
					}	
				}

				if(ssid == null || pass == null)
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onWifiTag(ssid, pass, tag, param, 0);					
				}
			}
			else if(ContentType.ANDROIDMARKET == tag.getContentType())
			{
				int parserFlag = 0;
				String uriString = null;

				// Missing connectivity only sets a flag and the callback still fires; when
				// offline, for example, flags is 2.
				if(checkInternetConnection(context) == false)
					parserFlag |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_Uri == f.getFieldType())
					{
						uriString = f.fieldData;
						break;
					}
				}

				if(uriString == null)	//pobieramy jedno pole typu FieldType_Uri
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onAndroidMarketTag(uriString, tag, param, parserFlag);
				}
			}
			else if(ContentType.SMS == tag.getContentType() || ContentType.MMS == tag.getContentType())
			{
				int parserFlag = 0;
				String message = null;
				String phoneNumber = null;

				if(!SdkUtils.hasPhoneAvailable(context))
					parserFlag |= ParserCallback.FLAGS.UNSUPPORTED_FEATURE;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_MsgTo == f.getFieldType())	//pobieramy jedno pole typu FieldType_MsgTo
					{
						phoneNumber = f.fieldData;
					}
					else
					if(FieldType.FieldType_MsgBody == f.getFieldType())	//pobieramy jedno pole typu FieldType_MsgBody
					{
						message = f.fieldData;
					}
				}

				// Either recipient or body is enough, and the missing one becomes an empty string.
				// For example, a tag with only a body gives onSmsTag an empty number.
				if(phoneNumber != null || message != null)
				{
					if(phoneNumber == null)
						phoneNumber = "";

					if(message == null)
						message = "";

					if(ContentType.SMS == tag.getContentType())
						callback.onSmsTag(phoneNumber, message, tag, param, parserFlag);
					else
						callback.onMmsTag(phoneNumber, message, tag, param, parserFlag);					
				}
				else
				{
					// Reached when neither field exists. The tag is then reported as incorrect.
					callback.onIncorrectTag(tag, param);
				}
			}
			else if(ContentType.CALL == tag.getContentType())
			{
				int parserFlag = 0;
				String phoneNumber = null;

				if(!SdkUtils.hasPhoneAvailable(context))
					parserFlag |= ParserCallback.FLAGS.UNSUPPORTED_FEATURE;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_PhoneNumber == f.getFieldType())
					{
						phoneNumber = f.fieldData;
						break;
					}
				}

				// A call tag never reaches onIncorrectTag, because a missing number becomes an
				// empty string.
				if(phoneNumber == null)	//pobieramy jedno pole typu FieldType_PhoneNumber
					phoneNumber = "";

				callback.onCallTag(phoneNumber, tag, param, parserFlag);
			}
			else if(ContentType.WEB == tag.getContentType())
			{
				int parserFlag = 0;
				String uriString = null;

				if(checkInternetConnection(context) == false)
					parserFlag |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_Uri == f.getFieldType())
					{
						uriString = f.fieldData;
						break;
					}
				}				

				if(uriString == null)	//pobieramy jedno pole typu FieldType_Uri
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onWebTag(uriString, tag, param, parserFlag);
				}
			}
			else if(ContentType.CONTACT == tag.getContentType())
			{
				String vcard = null;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_VCard == f.getFieldType())
					{
						vcard = f.fieldData;
						break;
					}
				}

				if(vcard == null)	//pobieramy jedno pole typu FieldType_VCard
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onContactTag(vcard, tag, param, 0);					
				}
			}
			else if(ContentType.PRODUCT == tag.getContentType())
			{
				int parserFlag = 0;

				if(checkInternetConnection(context) == false)
					parserFlag |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;

				String itemId = null;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_ProductId == f.getFieldType())
					{
						itemId = f.fieldData;
						break;
					}
				}

				if(itemId == null)	//pobieramy jedno pole typu FieldType_ProductId
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.on1DTag(itemId, tag, param, parserFlag);
				}
			}
			else if(ContentType.INDIRECTWEB == tag.getContentType())
			{
				int parserFlag = 0;

				if(checkInternetConnection(context) == false)
					parserFlag |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;

				String urlId = null;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					// Indirect web and indirect contact tags both read FieldType_IndirectId and
					// differ only in which callback receives it.
					if(FieldType.FieldType_IndirectId == f.getFieldType())
					{
						urlId = f.fieldData;
						break;
					}
				}

				if(urlId == null)	//pobieramy jedno pole typu FieldType_IndirectId
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onIndirectWebTag(urlId, tag, param, parserFlag);
				}
			}
			else if(ContentType.INDIRECTCONTACT == tag.getContentType())
			{
				int parserFlag = 0;

				if(checkInternetConnection(context) == false)
					parserFlag |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;

				String contactId = null;

				Iterator<Tag.Field> iter = fields.iterator();

				while(iter.hasNext())
				{
					Tag.Field f = iter.next();

					if(FieldType.FieldType_IndirectId == f.getFieldType())
					{
						contactId = f.fieldData;
						break;
					}
				}

				if(contactId == null)	//pobieramy jedno pole typu FieldType_IndirectId
				{
					callback.onIncorrectTag(tag, param);
				}
				else
				{
					callback.onIndirectContactTag(contactId, tag, param, parserFlag);
				}
			}
			else
			{
				callback.onUnknownTag(tag, param);
			}

			res = true;
		}

		return res;
	}

	/**
	 * Routes a finished retrieval by its tag's type, and PRODUCT tags share
	 * onIndirectWebTagRetrieved with INDIRECTWEB. The callbacks receive the retriever itself, so
	 * they read getRetrieverResult and getData to learn the outcome.
	 */
	private boolean parseIndirectRetrieverInternal(IndirectRetriever ir, ParserCallback callback, Object param)
	{
		boolean res = false;
		
		if(ir != null && callback != null)
		{
			Tag tag = ir.getTag();

			if(tag != null)
			{
				if(ContentType.INDIRECTWEB == tag.getContentType())
				{
					callback.onIndirectWebTagRetrieved(ir, param, 0);
				}
				else
				if(ContentType.PRODUCT == tag.getContentType())
				{
					callback.onIndirectWebTagRetrieved(ir, param, 0);
				}
				else
				if(ContentType.INDIRECTCONTACT == tag.getContentType())
				{
					callback.onIndirectContactTagRetrieved(ir, param, 0);
				}
				else
				{
					//jezeli gdzies po calym retrieverze skaczemy na inny rozdzaj tagu
					//to tak naprawde cos poszlo nie tak - dlatego calkowita zbiórka niepowodzenie w takim przypadku
					//dlatego kledziemy onUnknownIndirectTagCompleted, ktory tak naprawde jest komunikatem o niepowodzeniu
					callback.onUnknownIndirectTagCompleted(ir, param);
				}
			}
		}
			
		return res;
	}

	/**
	 * Dispatches on msg.what. The instanceof checks skip any message whose payload has the wrong
	 * type.
	 */
	private Handler getHandler()
	{
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(MSG_PARSE_TAG == msg.what)
				{
					if(msg.obj != null && msg.obj instanceof ParseDataHolder)
					{
						ParseDataHolder pdh = (ParseDataHolder)msg.obj;

						if(pdh != null)
						{
							parseInternal(pdh.getTag(), pdh.getCallback(), pdh.getParam(), pdh.getContext());
						}	
					}
				}
				else
				if(MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED == msg.what)
				{
					if(msg.obj != null && msg.obj instanceof IndirectRetrieverParamsHolder)
					{
						IndirectRetrieverParamsHolder irph = (IndirectRetrieverParamsHolder)msg.obj;
						
						if(irph != null)
						{
							// Exceptions thrown by the client callback are swallowed here, so they
							// never escape handleMessage.
							try
							{
								irph.getParserCallback().onIndirectRetrieverStarted(irph.getIndirectRetriever(), irph.getParam());
							}
							catch (Exception e) {}
						}
					}
				}

				// This if is not chained to the one above. Parse and started messages therefore
				// also fall into its else and reach super.handleMessage.
				if(MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED == msg.what)
				{
					if(msg.obj != null && msg.obj instanceof IndirectRetrieverParamsHolder)
					{
						IndirectRetrieverParamsHolder irph = (IndirectRetrieverParamsHolder)msg.obj;

						if(irph != null)
						{
							// onIndirectRetrieverFinished always runs before the type-specific
							// retrieved callback, and an exception in it skips that callback.
							try
							{
								irph.getParserCallback().onIndirectRetrieverFinished(irph.getIndirectRetriever(), irph.getParam());

								//parse finished request only after retrieving finished
								parseIndirectRetrieverInternal(irph.getIndirectRetriever(), irph.getParserCallback(), irph.getParam());
							}
							catch (Exception e) {}
						}
					}
				}
				else
				{
					super.handleMessage(msg);	//default handler
				}
			}
		};
	}
	
	/**
	 * Tries the hidden WebSettings constructor through reflection, with a null WebView. Any
	 * failure falls back to the settings of a newly built WebView.
	 */
	private static String getUserAgentString(Context context)
	{
		String res = null;

		try
		{
			Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
			constructor.setAccessible(true);
			WebSettings settings = constructor.newInstance(context, null);
			res = settings.getUserAgentString();
		}
		catch (Throwable t)
		{
			res = new WebView(context).getSettings().getUserAgentString();
		}

		return res;
	}
	
	/**
	 * Carries the retriever, callback and parameter from IndirectRetrieverThread to the Handler,
	 * for both started and finished messages.
	 */
	static final class IndirectRetrieverParamsHolder
	{
		private IndirectRetriever mRetriever;
		private ParserCallback mCallback;
		private Object mParam;

		public IndirectRetrieverParamsHolder (IndirectRetriever retriever, ParserCallback callback, Object param)
		{
			mRetriever = retriever;
			mCallback = callback;
			mParam = param;
		}

		public IndirectRetriever getIndirectRetriever()
		{
			return mRetriever;
		}

		public ParserCallback getParserCallback()
		{
			return mCallback;
		}

		public Object getParam()
		{
			return mParam;
		}			
	}
}
