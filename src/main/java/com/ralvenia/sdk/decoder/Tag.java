/*
 * Holds one decoded barcode: its format, its content kind, the raw string and a list of typed
 * fields that the decoder fills after construction. BarcodeType carries a short name and an int
 * code, so it can be looked up from either. Both lookups scan values() in declaration order and
 * fall back to UNKNOWN. Field pairs a FieldType with its string data, and getFields() hands out
 * the live list that callers read and add to.
 */
package com.ralvenia.sdk.decoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag class
 * @description
 * 	The Tag class represents a decoded barcode (see rawBarcode) and contains its fields (see getFields).
 */
public class Tag 
{
	/**
	 * BarcodeType enumeration
	 * @description
	 * 	Defines the type (format) of a barcode by using different representations: String, int, enumeration value.
	 */
	public enum BarcodeType
	{
		/**
		 * @description
		 * 	Unknown barcode type
		 */
		UNKNOWN("unknown", -1),
		
		/**
		 * @description
		 * 	DataMatrix barcode type
		 */
		DATAMATRIX("dm", 4),
		
		/**
		 * @description
		 * 	QRCode barcode type
		 */
		QRCODE("qr", 8),
		
		/**
		 * @description
		 * 	Barcode1D barcode type
		 */
		BARCODE_1D("1d", 0),
		
		/**
		 * @description
		 * 	NFC barcode type
		 */
		NFC("nfc", 12);
		
		/**
		 * Enum value
		 */
		public String value;
		
		/**
		 * Enum value as int
		 */
		public int valueInt;
		
		/**
		 * The constants are set once here, but value and valueInt are public and not final, so any
		 * code can change them, which would also change what the lookups below return.
		 */
		BarcodeType(String value, int valueInt)
		{
			this.value=value;
			this.valueInt = valueInt;
		}
		
		/**
		 * Get the BarcodeType enum value from its String representation.
		 * @param barcodeString The String representation
		 * @return the BarcodeType enum value that matches supplied String, or UNKNOWN if not found
		 */
		public static final BarcodeType getFromString(String barcodeString)
		{
			// Compares case-insensitively, so "QR" or "Qr" both return QRCODE and an unmatched
			// name returns UNKNOWN. A null barcodeString throws NullPointerException instead.
			for (BarcodeType barType: BarcodeType.values())
			{
				if (barType.value.toLowerCase().equals(barcodeString.toLowerCase()))
				{
					return barType;
				}
			}
			return BarcodeType.UNKNOWN;
		}
		
		/**
		 * Get the BarcodeType enum value from its int representation.<br>
		 * Used internally.
		 * @param iBarcodeType The int representation
		 * @return the BarcodeType enum value that matches supplied int, or UNKNOWN if not found
		 */
		public static BarcodeType getBarcodeTypeFromInt(int iBarcodeType)
		{
			// Turns the native decoder's type code into a BarcodeType: 8 gives QRCODE, 4
			// DATAMATRIX, 0 BARCODE_1D and 12 NFC. Any unlisted code, such as 5, gives UNKNOWN, as
			// does -1 through UNKNOWN's own entry.
			for(BarcodeType barType: BarcodeType.values())
			{
				if(barType.valueInt == iBarcodeType)
				{
					return barType;
				}
			}
			
			return BarcodeType.UNKNOWN;
		}
	}
	
	/**
	 * ContentType enumeration
	 * @description
	 * 	Defines the content type of a barcode.
	 */
	public enum ContentType
	{
		/**
		 * @description
		 * 	Unknown content type.
		 */
		UNKNOWN,
		
		/**
		 * @description
		 * 	Web content type.
		 */
		WEB,
		
		/**
		 * @description
		 * 	Text content type.
		 */
		TEXT,
		
		/**
		 * @description
		 * 	Contact content type.
		 */
		CONTACT,
		
		/**
		 * @description
		 * 	Calendar content type.
		 */
		CALENDAR,
			
		/**
		 * @description
		 * 	SMS content type.
		 */
		SMS,
		/**
		 * @description
		 * 	MMS content type.
		 */
		MMS,
		/**
		 * @description
		 * 	Email content type.
		 */
		EMAIL,
		
		/**
		 * @description
		 * 	Call content type.
		 */
		CALL,
		
		/**
		 * @description
		 * 	Visio content type.
		 */
		VISIO,
			
		/**
		 * @description
		 * 	AndroidMarket content type.
		 */
		ANDROIDMARKET,
		
		/**
		 * @description
		 * 	Java application content type.
		 */
		JAVAAPP,
		
		/**
		 * @description
		 * 	IndirectWeb content type.
		 */
		INDIRECTWEB,
		
		/**
		 * @description
		 * 	IndirectContact content type.
		 */
		INDIRECTCONTACT,
		
		/**
		 * @description
		 * 	IndirectCalendar content type.
		 */
		INDIRECTCALENDAR,
		
		/**
		 * @description
		 * 	Product content type.
		 */
		PRODUCT,
		
		/**
		 * @description
		 * 	WIFI content type.
		 */
		WIFI,
	}
	
	/**
	 * One typed item of a Tag's content. The decoder creates one per parser field whose type is
	 * known, or a single FieldType_Text field holding the raw barcode.
	 */
	public static class Field
	{
		/**
		 * FieldType enumeration
		 * @description
		 * 	Defines the possible field types for a Tag.
		 */
		public enum FieldType
		{
			/**
			 * @description
			 * 	Unknown field type.
			 */
			FieldType_Unknown,
			
			/**
			 * @description
			 * 	Indirection content identifier field type.
			 */
			FieldType_IndirectId,
			
			/**
			 * @description
			 * 	Text field type.
			 */
			FieldType_Text,
			
			/**
			 * @description
			 * 	Uri field type.
			 */
			FieldType_Uri,
			
			/**
			 * @description
			 * 	VCard field type.
			 */
			FieldType_VCard,
			
			/**
			 * @description
			 * 	VCalEvent field type.
			 */
			FieldType_VCalEvent,
			
			/**
			 * @description
			 * 	Phone number field type.
			 */
			FieldType_PhoneNumber,
			
			/**
			 * @description
			 * 	Message target field type.
			 */
			FieldType_MsgTo,
			
			/**
			 * @description
			 * 	Message subject field type.
			 */
			FieldType_MsgSubject,
			
			/**
			 * @description
			 * 	Message body field type.
			 */
			FieldType_MsgBody,
			
			/**
			 * @description
			 * 	Application URL field type.
			 */
			FieldType_JAUrl,
			
			/**
			 * @description
			 * 	Application name field type.
			 */
			FieldType_JAAppName,
			
			/**
			 * @description
			 * 	Application parameters field type.
			 */
			FieldType_JAParams,
			
			/**
			 * @description
			 * 	Product identifier field type.
			 */
			FieldType_ProductId,
			
			/**
			 * @description
			 * 	WiFi network data: network SSID.
			 */
			FieldType_Wifi_SSID,
			
			/**
			 * @description
			 * 	WiFi network data: WiFi password.
			 */
			FieldType_Password;
			
			/**
			 * Returns the declaration position, for example 0 for FieldType_Unknown and 2 for
			 * FieldType_Text, so inserting or reordering constants changes every number.
			 */
			public int toInt()
			{
				return this.ordinal();
			}
		}
		
		/**
		 * CTOR
		 * @param fieldType Type of the field
		 * @param fieldData Field content
		 */
		public Field(FieldType fieldType, String fieldData)
		{
			mFieldType = fieldType;
			// fieldData is public and can be replaced later; the type is fixed at construction.
			this.fieldData = fieldData;
		}
		
		/**
		 * Field content.
		 * See also getFieldType().
		 */
		public String fieldData;
		
		/**
		 * Field type.
		 * @return The type (the role) of the field
		 */
		public FieldType getFieldType()
		{
			return mFieldType;
		}
		
		private FieldType mFieldType;
	}
	
	/**
	 * Stores format, content type and raw string without copying. Fields start empty and are added
	 * afterwards through getFields().
	 */
	public Tag(BarcodeType barcodeType, ContentType contentType, String rawBarcode, String title)
	{
		mBarcodeType = barcodeType;
		mContentType = contentType;
		mRawBarcode = rawBarcode;
		
		if (title != null)
		{
			if (!"untitled".equalsIgnoreCase(title))
			{
				this.title = title;
			}
		}
	}
	
	/**
	 * Get the barcode type of the Tag
	 * @return The barcode type (format)
	 */
	public BarcodeType getBarcodeType()
	{
		return mBarcodeType;
	}
	
	/**
	 * Get the content type of the Tag
	 * @return The content type of the Tag
	 */
	public ContentType getContentType()
	{
		return mContentType;
	}
	
	/**
	 * Get the raw string of the decoded barcode
	 * @return The raw string of the decoded barcode
	 */
	public String getRawBarcode()
	{
		return mRawBarcode;
	}
	
	/**
	 * Get the fields of the Tag
	 * @return The list of the Tag fields
	 */
	public List<Field> getFields()
	{
		// Returns the internal list, not a copy, so additions change this Tag; the decoder depends
		// on this to fill fields after construction.
		return mFields;
	}
	
	//-- private implementation:
	
	private BarcodeType mBarcodeType;
	private ContentType mContentType;
	
	private String 		mRawBarcode 	= "";
	public String		title			= "";
	
	/**
	 * Created with every instance, so getFields() never returns null.
	 */
	private List<Field> mFields = new ArrayList<Field>();
}
