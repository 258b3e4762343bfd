/*
 * Runs barcode decoding on a dedicated looper thread and turns each decoded string into a Tag
 * through a shared Parser. decode() only checks its input and posts a MSG_DECODE message. The
 * DecoderThread handler then copies the decode area, viewfinder area and flags under __SYNC_DATA
 * and runs the native decoder, or the Java decoder on a cropped copy when the native library
 * cannot be linked. It parses the resulting string and reports through onDecodeComplete.
 * initialize() must come before decode(); shutdown() posts MSG_QUIT and clears all state.
 */
package com.ralvenia.sdk.decoder;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.decoder.JavaDecoder;
import com.garvofen.parser.Parser;
import com.garvofen.parser.Parser.BarcodeTypeInternal;
import com.garvofen.parser.Parser.ContentField;
import com.garvofen.parser.Parser.ContentType;
import com.garvofen.parser.Parser.ParseFlag;
import com.garvofen.parser.Parser.ParseResult;

import java.nio.ByteBuffer;
import java.util.List;

public class StandardDecoder extends Decoder
{	
	/**
	 * Where locks nest, __SYNC is always taken before __SYNC_DATA (decode, isDecoding);
	 * __SYNC_PARSER is taken without either of the others, by parse() and by the worker's decode
	 * step.
	 */
	private Object 					__SYNC_DATA = new Object();
	private Object					__SYNC_PARSER = new Object();
	private Object					__SYNC = new Object();
	
	private Tag 					mLastDecodedTag = null;
	private DecodeResult 			mLastDecodeResult = DecodeResult.FAILED;
	
	private DecodeResultCallback	mDecodeResultCallback = null;
	/**
	 * Set by the worker while it handles a MSG_DECODE; decode() refuses new frames while it is
	 * true.
	 */
	private Boolean 				mDecoding = false;
	
	private DecoderThread 			mDecoderThread = null;
	private Parser 					mParser = new Parser();
	
	private NativeDecoder			mNativeDecoder = new NativeDecoder();
	
	private Rect					mDecodeArea = null;
	private Rect					mViewfinderArea = null;
	/**
	 * Read by the worker at the start of each frame and passed only to the native decoder; the
	 * Java fallback ignores it.
	 */
	private int						mDecodeFlags = 0; 
	
	/**
	 * Created on the worker thread the first time the native decoder is found unavailable, then
	 * reused for every later frame.
	 */
	private JavaDecoder				mJavaDecoder = null;
	
	public StandardDecoder()
	{
		// ORs the individual parse flags into one bit mask, limiting which content kinds mParser
		// is asked to recognise.
		mParser.SetParserMask(new ParseFlag(ParseFlag.ParseFlag_Text.toInt() | ParseFlag.ParseFlag_Web.toInt()			|
											ParseFlag.ParseFlag_Contact.toInt() | ParseFlag.ParseFlag_Sms.toInt()		|
											ParseFlag.ParseFlag_Mms.toInt() | ParseFlag.ParseFlag_Call.toInt()			|
											ParseFlag.ParseFlag_IndirectWeb.toInt() | ParseFlag.ParseFlag_IndirectContact.toInt()	|
											ParseFlag.ParseFlag_Product.toInt() | ParseFlag.ParseFlag_AndroidMarket.toInt()	|
											ParseFlag.ParseFlag_Wifi.toInt()));
	}

	/**
	 * Starts the worker once. A later call returns true while that thread is alive and false if it
	 * has ended without shutdown(). mDecodeFlags is reset to 0 on every new start, so flags set
	 * before initialize() are lost.
	 */
	@Override
	public Boolean initialize() 
	{
		Boolean res = false;
		
		synchronized(__SYNC)
		{
			if(mDecoderThread == null)
			{
				if((mDecoderThread = (this).new DecoderThread()) != null)
				{
					mDecodeFlags = 0;
					mDecoderThread.start();
					res = true;
				}
			}
			else if(mDecoderThread.isAlive())
			{
				res = true;
			}
			
			return res;
		}
	}

	/**
	 * Sends MSG_QUIT to the worker; frames already queued ahead of it are still handled first. The
	 * finally block clears the thread, results, callback and areas even when sending throws. If
	 * the handler does not exist yet, the worker is told to end instead of entering its loop.
	 */
	@Override
	public void shutdown() 
	{
		synchronized(__SYNC)
		{
			if(mDecoderThread != null)
			{
				try
				{
					if(!mDecoderThread.quitIfNoHandler())
					{
						Message msgQuit = Message.obtain(mDecoderThread.getHandler(), DecoderThread.MSG_QUIT);

						msgQuit.sendToTarget();
					}
				}
				catch(Throwable e)
				{
					return;
				}
				finally
				{
					mDecoderThread = null;
					mLastDecodedTag = null;
					mLastDecodeResult = DecodeResult.FAILED;
					mDecodeResultCallback = null;
					mDecoding = false;
					mDecodeArea = null;
					mViewfinderArea = null;
				}
			}
		}
	}

	/**
	 * Returns false if there is no worker or its handler does not exist yet, because run() creates
	 * the handler asynchronously and a call straight after initialize() can find none. It also
	 * returns false for a null or non-positive frame or while a frame is decoding. Otherwise it
	 * queues the frame, with width in arg1 and height in arg2, and returns true. The array is
	 * passed by reference, so the caller must leave imgData unchanged until the result arrives.
	 */
	@Override
	public Boolean decode(byte[] imgData, int imgWidth, int imgHeight) 
	{
		Boolean res = false;
		
		synchronized(__SYNC)
		{
			if(mDecoderThread == null)
			{
				return res;
			}

			Handler handler = mDecoderThread.getHandler();
			if(handler == null)
			{
				return res;
			}

			synchronized(__SYNC_DATA)
			{
				if(imgData == null || imgWidth <= 0 || imgHeight <= 0 || mDecoding)
				{
					return res;
				}

				Message msgDecode = Message.obtain(handler, DecoderThread.MSG_DECODE, imgWidth, imgHeight, imgData);
				msgDecode.sendToTarget();
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Parses on the caller's thread and shares mParser with the worker through __SYNC_PARSER.
	 * Returns null when parsing fails, when the parser yields no usable content, or when any
	 * exception is thrown; a null barcodeType, for example, makes the switch throw.
	 */
	@Override
	public Tag parse(String rawBarcode, BarcodeType barcodeType) 
	{
		Tag res = null;
		
		try
		{
			synchronized(__SYNC_PARSER)
			{
				Parser.Tag parsedTag = new Parser.Tag();
				
				if(ParseResult.PResult_Success == mParser.Parse(TagBarcodeTypeToParserBarcodeType(barcodeType), rawBarcode, parsedTag))
				{
					res = parserTagToDecoderTag(barcodeType, rawBarcode, parsedTag);
				}
			}			
		}
		catch(Exception e)
		{
			res = null;
		}
		
		return res;
	}

	/**
	 * True only while a worker thread exists and is still running.
	 */
	@Override
	public Boolean isInitialized() 
	{
		boolean res = false;
		
		synchronized(__SYNC)
		{
			if(mDecoderThread != null && mDecoderThread.isAlive())
			{
				res = true;
			}
		}
		
		return res;
	}

	/**
	 * Reports mDecoding, forced to false when no worker exists; takes the locks in the same order
	 * as decode().
	 */
	@Override
	public Boolean isDecoding() 
	{
		Boolean res = false;
		
		synchronized(__SYNC)
		{
			synchronized(__SYNC_DATA)
			{
				if(mDecoderThread != null)
				{
					res = mDecoding;
				}
			}
		}
		
		return res;
	}

	/**
	 * Read under __SYNC_DATA so the caller sees the tag written by the worker; null until a frame
	 * succeeds and again after shutdown().
	 */
	@Override
	public Tag getLastDecodedTag() 
	{
		synchronized(__SYNC_DATA)
		{
			Tag res = mLastDecodedTag;
			
			return res;
		}
	}

	/**
	 * Starts as FAILED and returns to FAILED after shutdown().
	 */
	@Override
	public DecodeResult getLastDecodeResult() 
	{
		synchronized(__SYNC_DATA)
		{
			DecodeResult res = mLastDecodeResult;
			
			return res;
		}
	}

	/**
	 * Always returns true; passing null stops result delivery.
	 */
	@Override
	public Boolean setDecodeResultCallback(DecodeResultCallback callback) 
	{
		synchronized(__SYNC_DATA)
		{
			mDecodeResultCallback = callback;
		}
		
		return true;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's Rect have no effect; null means the whole
	 * frame.
	 */
	@Override
	public void setDecodeArea(Rect rcArea) 
	{
		synchronized(__SYNC_DATA)
		{
			mDecodeArea = rcArea == null ? null : new Rect(rcArea);
		}
	}
	
	/**
	 * Copied like the decode area; null means the viewfinder covers the whole clipped decode area.
	 */
	@Override
	public void setViewfinderArea(Rect rcArea) 
	{
		synchronized(__SYNC_DATA)
		{
			mViewfinderArea = rcArea == null ? null : new Rect(rcArea);
		}
	}
	
	@Override
	public void setDecodeFlags(int flags)
	{
		synchronized(__SYNC_DATA)
		{
			mDecodeFlags = flags;
		}
	}
	
	@Override
	public String getDecoderVersion()
	{
		return "";
	}
	
	/**
	 * Runs on the worker thread with __SYNC_DATA held, so the callback must not wait on another
	 * thread that needs that lock (decode, setters, getters).
	 */
	private void onDecodeComplete(DecodeResult decodeResult, Tag tag)
	{
		synchronized(__SYNC_DATA)
		{
			mLastDecodeResult = decodeResult;
			mLastDecodedTag = tag;

			if(mDecodeResultCallback != null)
			{
				mDecodeResultCallback.onDecodeComplete(decodeResult, tag);
			}
		}
	}
	
	/**
	 * DATAMATRIX and BARCODE_1D have their own parser types; QRCODE and every other value,
	 * including UNKNOWN and NFC, fall back to the QR type.
	 */
	private static BarcodeTypeInternal TagBarcodeTypeToParserBarcodeType(BarcodeType barcodeType)
	{
		BarcodeTypeInternal res = BarcodeTypeInternal.BarcodeTypeQr;
		
		switch(barcodeType)
		{
		case DATAMATRIX:
			res = BarcodeTypeInternal.BarcodeTypeDm;
			break;
		case BARCODE_1D:
			res = BarcodeTypeInternal.BarcodeType1D;
			break;
		case QRCODE:
		default:
			break;
		}
		
		return res;
	}
	
	/**
	 * Returns null when the parser found no content type or no content fields. For mapped content
	 * types it copies every field whose type is not FieldType_Unknown, turning null field data
	 * into an empty string. For any other type the result is TEXT with one FieldType_Text field
	 * holding the raw barcode.
	 */
	private static Tag parserTagToDecoderTag(BarcodeType barcodeType, String rawBarcode, Parser.Tag tag)
	{
		Tag res = null;
		
		if(ContentType.ContentType_None == tag.contentType)
		{
			 return res;
		}
		
		if(null == tag.pContentFields || tag.pContentFields.length <= 0)
		{
			return res;
		}
		
		com.ralvenia.sdk.decoder.Tag.ContentType contentType;
		boolean bForceContentText = false;
		
		switch(tag.contentType)
		{
		case ContentType_Text:
			contentType = Tag.ContentType.TEXT;
			break;
		case ContentType_Web:
			contentType = Tag.ContentType.WEB;
			break;
		case ContentType_Contact:
			contentType = Tag.ContentType.CONTACT;
			break;
		case ContentType_Sms:
			contentType = Tag.ContentType.SMS;
			break;
		case ContentType_Mms:
			contentType = Tag.ContentType.MMS;
			break;
		case ContentType_Email:
			contentType = Tag.ContentType.EMAIL;
			break;
		case ContentType_Call:
			contentType = Tag.ContentType.CALL;
			break;
		case ContentType_AndroidMarket:
			contentType = Tag.ContentType.ANDROIDMARKET;
			break;
		case ContentType_IndirectWeb:
			contentType = Tag.ContentType.INDIRECTWEB;
			break;
		case ContentType_IndirectContact:
			contentType = Tag.ContentType.INDIRECTCONTACT;
			break;
		case ContentType_Product:
			contentType = Tag.ContentType.PRODUCT;
			break;
		case ContentType_Wifi:
			contentType = Tag.ContentType.WIFI;
			break;
		case ContentType_None:
		default:
			// unsupported content types are exposed as plain text
			contentType = Tag.ContentType.TEXT;
			bForceContentText = true;
			break;
		}
		
		res = new Tag(barcodeType, contentType, rawBarcode, tag.pTitle == null ? "" : new String(tag.pTitle));

		// getFields() returns the Tag's own list, so the additions below fill the Tag in place.
		List<com.ralvenia.sdk.decoder.Tag.Field> fields = res.getFields();

		if(!bForceContentText)
		{
			for(ContentField field : tag.pContentFields)
			{
				if(com.ralvenia.sdk.decoder.Tag.Field.FieldType.FieldType_Unknown != field.fieldType)
				{
					fields.add(new com.ralvenia.sdk.decoder.Tag.Field(	field.fieldType,
																		field.pFieldStr == null ? "" : new String(field.pFieldStr)));
				}
			}
		}
		else
		{
			fields.add(new com.ralvenia.sdk.decoder.Tag.Field(com.ralvenia.sdk.decoder.Tag.Field.FieldType.FieldType_Text, rawBarcode));
		}
			
		return res;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// -- Implementation of DecoderThread
	// ----------------------------------------------------------------------------------------------------------------
	
	private class DecoderThread extends Thread
	{
		/**
		 * For MSG_DECODE, arg1 and arg2 carry the frame width and height and obj carries the pixel
		 * array.
		 */
		public static final int			MSG_QUIT = 0;
		public static final int			MSG_DECODE = 1;
		
		/**
		 * Shadows the outer __SYNC; inside DecoderThread it guards only mHandler.
		 */
		private Object					__SYNC = new Object();
		private Handler					mHandler = null;
		private boolean					mQuitRequested = false;
		
		/**
		 * Set once on the first frame and kept for the thread's lifetime: AVAILABLE when
		 * launchDecoder returns, UNAVAILABLE on UnsatisfiedLinkError. Any other throwable leaves
		 * it UNKNOWN, so the next frame probes again.
		 */
		private int						mNativeDecoderStatus = NativeDecoderStatus.UNKNOWN;

		
		public DecoderThread()
		{
		}
		
		/**
		 * Errors in each step are swallowed. If handler creation fails, getHandler() keeps
		 * returning null and decode() always refuses frames.
		 */
		@Override 
		public void run()
		{
			try
			{
				Looper.prepare(); // new Handler(Thread) will be based on this Looper
			}
			catch(Throwable e)
			{}
			
			if(mHandler == null)
			{
				try
				{
					synchronized(__SYNC)
					{
						mHandler = createHandler();
					}
				}
				catch(Exception e)
				{}
			}
			
			boolean quitRequested;
			synchronized(__SYNC)
			{
				quitRequested = mQuitRequested;
			}
			
			if(!quitRequested)
			{
				try
				{
					Looper.loop(); // Message loop
				}
				catch(Throwable e)
				{}
			}
		}
		
		private boolean quitIfNoHandler()
		{
			synchronized(__SYNC)
			{
				if(mHandler == null)
				{
					mQuitRequested = true;
					return true;
				}
				return false;
			}
		}
		
		/**
		 * Null until run() has created the handler, which is why decode() checks the result.
		 */
		public Handler getHandler()
		{
			synchronized(__SYNC)
			{
				Handler res = mHandler;
				
				return res;
			}
		}
		
		/**
		 * The no-argument Handler binds to the calling thread's Looper, so this must run on the
		 * worker after Looper.prepare().
		 */
		private Handler createHandler()
		{
			return new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					switch(message.what)
					{
					case MSG_QUIT:
						// Ends Looper.loop() in run(), which lets the thread finish.
						Looper.myLooper().quit();
						break;
						
					case MSG_DECODE:
						
						int flags;
						Rect rcDecodeArea, rcViewfinderArea;
						
						// Copies the shared settings under the lock and clips them to the frame.
						// Example: a 640x480 frame with decode area (100,100,700,300) gives
						// (100,100,640,300); with no viewfinder area the viewfinder becomes the
						// full frame clipped to that, also (100,100,640,300).
						synchronized(__SYNC_DATA)
						{
						    mDecoding = true;
						    
						    flags = mDecodeFlags;
						    
						    if(null == mDecodeArea)
						    {
						    	rcDecodeArea = new Rect(0, 0, message.arg1, message.arg2);
						    }
						    else
						    {
						    	rcDecodeArea = new Rect(mDecodeArea);
						    }
							rcDecodeArea.intersect(new Rect(0, 0, message.arg1, message.arg2));
							
							if(null == mViewfinderArea)
						    {
								rcViewfinderArea = new Rect(0, 0, message.arg1, message.arg2);
						    }
						    else
						    {
						    	rcViewfinderArea = new Rect(mViewfinderArea);
						    }
						    rcViewfinderArea.intersect(rcDecodeArea);
						}
						
						// Runs outside __SYNC_DATA so getters and setters are not blocked during
						// decoding; mDecoding stays true until it returns.
						DecodeResultHolder rh = decode(	(byte[])message.obj, 
														message.arg1, 
														message.arg2, 
														rcDecodeArea, 
														rcViewfinderArea, 
														flags);

						synchronized(__SYNC_DATA)
						{
						    mDecoding = false;
						    onDecodeComplete(rh.decodeResult, rh.tag);
						}
						
						break;
						
					default:
						break;
					}
				}
			};
		}
		
		/**
		 * Returns INVALID_ARGUMENT for a missing frame or empty area, and OUT_OF_MEMORY if an
		 * allocation fails. Returns SUCCESSFUL only when a string with a known barcode type was
		 * decoded and parsed into a Tag; every other outcome is FAILED.
		 */
		private DecodeResultHolder decode( 	byte[] imgData, int imgWidth, int imgHeight, 
											Rect rcDecodeArea, Rect rcViewfinderArea, 
											int flags)
		{
			DecodeResult decodeResult = DecodeResult.FAILED;
			Tag tag = null;
			
			if(imgData == null || imgWidth <= 0 || imgHeight <= 0 || rcDecodeArea == null || rcDecodeArea.isEmpty() || rcViewfinderArea == null ||rcViewfinderArea.isEmpty())
			{
				decodeResult = DecodeResult.INVALID_ARGUMENT;
			}
			else
			{
				String barcodeString = null;
				BarcodeType barcodeType = BarcodeType.UNKNOWN;
				
				ByteBuffer buf = null;
				
				// On the first frame the native call doubles as the availability probe; its result
				// is discarded and the frame is decoded again below, reusing buf.
				if(NativeDecoderStatus.UNKNOWN == mNativeDecoderStatus)
				{
					try
					{
						buf = ByteBuffer.allocateDirect(imgData.length);
						buf.put(imgData, 0, imgData.length);
						
						mNativeDecoder.launchDecoder(	buf, imgWidth, imgHeight,
														rcDecodeArea.left, rcDecodeArea.top,
														rcDecodeArea.right, rcDecodeArea.bottom,
														rcViewfinderArea.left, rcViewfinderArea.top,
														rcViewfinderArea.right, rcViewfinderArea.bottom,
														flags,
														SdkUtils.buildVersion);
	
						mNativeDecoderStatus = NativeDecoderStatus.AVAILABLE;
					}
					catch(UnsatisfiedLinkError e)
					{
						mNativeDecoderStatus = NativeDecoderStatus.UNAVAILABLE;
					}
					catch(Throwable e)
					{}
				}

				try
				{
					if(NativeDecoderStatus.AVAILABLE != mNativeDecoderStatus)
					{
						//-- no native decoder: switch to java decoder
						{
							// Copies the decode area row by row into a tightly packed
							// one-byte-per-pixel buffer. For a 640-wide frame and area
							// (100,100,640,300), 200 rows of 540 bytes are copied, starting at
							// source index 100*640+100 = 64100 and advancing 640 in the source and
							// 540 in the destination per row.
							int _imgWidth = rcDecodeArea.width();
							int _imgHeight = rcDecodeArea.height();
							
							byte _imgData[] = new byte[_imgWidth * _imgHeight];
							
							int _srcImgIndex = rcDecodeArea.top * imgWidth + rcDecodeArea.left;
							int _dstImgIndex = 0;
							
							for(int i = 0 ; i < _imgHeight ; ++i)
							{
								System.arraycopy(imgData, _srcImgIndex, _imgData, _dstImgIndex, _imgWidth);
								
								_srcImgIndex += imgWidth; 
								_dstImgIndex += _imgWidth;
							}
							
							if(null == mJavaDecoder)
							{
								mJavaDecoder = new JavaDecoder();
								
								mJavaDecoder.setDecodersToUse(JavaDecoder.AvailableDecoders.DECODER_QR | JavaDecoder.AvailableDecoders.DECODER_DM | JavaDecoder.AvailableDecoders.DECODER_1D);
							}
							
							if(mJavaDecoder.decode(_imgData, _imgWidth, _imgHeight))
							{
								barcodeString = mJavaDecoder.getDecodedString();

								// Any code type other than DECODER_DM or DECODER_1D is reported as QRCODE.
								switch(mJavaDecoder.getCodeType())
								{
								case JavaDecoder.AvailableDecoders.DECODER_DM:
									barcodeType = BarcodeType.DATAMATRIX;
									
									break;
								case JavaDecoder.AvailableDecoders.DECODER_1D:
									barcodeType = BarcodeType.BARCODE_1D;

									break;
								default:
									barcodeType = BarcodeType.QRCODE;
									
									break;
								}
							}
						}
					}
					else
					{
						//-- launch native decoder
						{
							// Non-null only on the probing frame, so the pixels are copied into a
							// direct buffer once per frame.
							if(null == buf)
							{
								buf = ByteBuffer.allocateDirect(imgData.length);
								buf.put(imgData, 0, imgData.length);
							}

							if(mNativeDecoder.launchDecoder(buf, imgWidth, imgHeight, 
															rcDecodeArea.left, rcDecodeArea.top, rcDecodeArea.right, rcDecodeArea.bottom,
															rcViewfinderArea.left, rcViewfinderArea.top, rcViewfinderArea.right, rcViewfinderArea.bottom,
															flags,
															SdkUtils.buildVersion))
							{
								// The native type code is matched against BarcodeType.valueInt; an
								// unmatched code gives UNKNOWN, which counts as a failure below.
								barcodeType = BarcodeType.getBarcodeTypeFromInt(mNativeDecoder.getTagType());
								barcodeString = mNativeDecoder.getDecodedString();
							}
						}
					}
					
					// A string that decodes but does not parse into a Tag leaves decodeResult at
					// its initial FAILED.
					if(barcodeString != null && BarcodeType.UNKNOWN != barcodeType)
					{
						synchronized(__SYNC_PARSER)
						{
							Parser.Tag parsedTag = new Parser.Tag();
							
							if(ParseResult.PResult_Success == mParser.Parse(TagBarcodeTypeToParserBarcodeType(barcodeType), barcodeString, parsedTag))
							{
								tag = parserTagToDecoderTag(barcodeType, barcodeString, parsedTag);
							}
							
							if(tag != null)
							{
								decodeResult = DecodeResult.SUCCESSFUL;
							}
						}
					}
					else
					{
						// failed
						decodeResult = DecodeResult.FAILED;
					}
				}
				catch(OutOfMemoryError e)
				{
					// Also covers failures of the direct-buffer and crop allocations, as long as
					// they happen inside this try.
					decodeResult = DecodeResult.OUT_OF_MEMORY;
					tag = null;
				}
				catch(Throwable e)
				{
					decodeResult = DecodeResult.FAILED;
					tag = null;
				}
			}

			return new DecodeResultHolder(decodeResult, tag);
		}
		
		
		/**
		 * Lets the handler carry the result code and tag together to onDecodeComplete.
		 */
		class DecodeResultHolder
		{
			public DecodeResultHolder(DecodeResult decodeResult, Tag tag)
			{
				this.decodeResult = decodeResult;
				this.tag = tag;
			}
			
			public DecodeResult		decodeResult;
			public Tag				tag;
		}
		
		/**
		 * Int states for mNativeDecoderStatus; only UNKNOWN triggers a new probe.
		 */
		class NativeDecoderStatus
		{
			public static final int	UNKNOWN 		= -1;
			public static final int AVAILABLE 		= 1;
			public static final int	UNAVAILABLE 	= 2;
		}
	}
}
