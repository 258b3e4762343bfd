/*
 * Gives the SDK's indirect vCard retriever the application-wide data holder, and passes the tag
 * and indirect data id straight to the superclass.
 */
package com.garvofen.one.application;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.management.SdkIndirectVCardRetriever;
import com.garvofen.switcher.ApplicationDataHolder;

public class ApplicationVCardRetriever extends SdkIndirectVCardRetriever
{
	public ApplicationVCardRetriever(Tag tag, String indirectDataId)
	{
		super(tag, indirectDataId);
	}

	@Override
	public SdkDataHolder getSdkDataHolder()
	{
		// Every retriever returns the same shared holder, so state written through one instance is
		// visible to all.
		return ApplicationDataHolder.Instance();
	}
}
