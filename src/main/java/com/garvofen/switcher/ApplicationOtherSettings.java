/*
 * Adds a DNS-prefix setting to the SDK's other-settings store, written and read through the base
 * class's writeString and readString under one key.
 */
package com.garvofen.switcher;

import android.content.Context;

import com.ralvenia.sdk.premium.management.SdkOtherSettings;

/**
 * Hold or access the basic global parameters (Other Settings)
 */
public class ApplicationOtherSettings extends SdkOtherSettings
{
	/**
	 * Storage key shared by setPrefixDNS and getPrefixDNS; renaming it loses access to values
	 * stored under the old key.
	 */
	protected static final String	PREFIX_DNS	= "others_history_prefixdns";

	/**
	 * Constructor
	 * 
	 * @param context Application context (see {@link android.app.Service#getApplicationContext()})
	 */
	public ApplicationOtherSettings(Context context)
	{
		super(context);
	}

	/**
	 * Set the DNS prefix
	 * 
	 * @param prefix The DNS prefix
	 */
	public void setPrefixDNS(String prefix)
	{
		writeString(PREFIX_DNS, prefix);
	}

	/**
	 * Get the DNS prefix
	 * 
	 * @return The DNS prefix
	 */
	public String getPrefixDNS()
	{
		return readString(PREFIX_DNS);
	}
}
